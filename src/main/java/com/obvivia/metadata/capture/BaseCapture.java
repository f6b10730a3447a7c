/*
 * Keeps captured metadata as string name/value pairs in a Hashtable, plus a flag telling whether
 * the input matched the format. Subclasses call SetInputBytes here first and then add their own
 * entries, and callers read names and values afterwards.
 */
package com.obvivia.metadata.capture;

import com.obvivia.metadata.storage.MetadataBlobBytes;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class BaseCapture
{

	protected boolean ofType = false;

	/** A Java Hashtable, keying the metadata names with metadata values
	 */
	protected Hashtable map;

	public BaseCapture()
	{
		map = new Hashtable();
	}

	public void SetInputBytes( MetadataBlobBytes _bytes )
	{
		// Clearing first keeps a reused capture from mixing in the entries or the format flag of
		// an earlier input.
		Reset(); // clear any previous capture
		map.put( "File Size", Long.toString( _bytes.nSize ) );
	}

	public Hashtable getMap()
	{
		return map;
	}

	public List GetMetadataNameList()
	{
		Vector names = new Vector();

		if ( map != null )
		{
			Enumeration keys = map.keys();
			if ( keys != null )
			{
				while ( keys.hasMoreElements() )
				{
					String key = ( String ) keys.nextElement();

					names.add( key );
				}
			}
		}

		return names;
	}

	public String GetMetadataValue( String _name )
	{
		if ( map != null )
		{
			return ( ( String ) map.get( _name ) );
		}

		return null;
	}

	public void Reset()
	{
		map.clear();
		ofType = false;
	}

	public boolean IsOfFormat()
	{
		return ofType;
	}

}
