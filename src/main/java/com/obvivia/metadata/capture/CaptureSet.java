/*
 * Contract for format capturers: feed bytes through SetInputBytes, then ask whether they matched,
 * the format name and the captured name/value pairs.
 */
package com.obvivia.metadata.capture;

import com.obvivia.metadata.storage.MetadataBlobBytes;

import java.util.List;

public interface CaptureSet
{
	void SetInputBytes( MetadataBlobBytes _blobBytes );

	boolean IsOfFormat();

	String GetFormatName();

	List GetMetadataNameList();

	String GetMetadataValue( String _name );

	void Reset();
}
