package com.obvivia.metadata.capture;

import com.obvivia.metadata.storage.MetadataBlobBytes;

public class UnknownCapture extends BaseCapture implements CaptureSet
{

	public void SetInputBytes( MetadataBlobBytes _bytes )
	{
		try
		{
			// Your standard stuff
			super.SetInputBytes( _bytes );

			// If this is called, record that we have it.
			ofType = true;
		}
		catch ( Exception ex )
		{
			System.out.println( "Error while capturing file metadata : " + ex.getMessage() );
		}
	}

	@Override
	public String GetFormatName()
	{
		return "Unknown";
	}
}
