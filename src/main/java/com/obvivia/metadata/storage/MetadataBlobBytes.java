package com.obvivia.metadata.storage;

/**
 *  Returned by getBlobFromDB, this class wraps the results.
 */

public class MetadataBlobBytes {
		
	public byte[] bytes;
	public long nSize;
	
	public MetadataBlobBytes(){
		nSize = 0;
	}
	
}
