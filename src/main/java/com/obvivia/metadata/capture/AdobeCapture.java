/*
 * Reads the bytes as a PDF with iText's PdfReader. It copies the version, the page count and each
 * non-empty document info entry into the inherited map, after setting ofType. If the PdfReader
 * constructor throws, the catch swallows the exception and nothing is recorded.
 */
package com.obvivia.metadata.capture;

import com.lowagie.text.pdf.PdfReader;
import com.obvivia.metadata.storage.MetadataBlobBytes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AdobeCapture extends BaseCapture implements CaptureSet
{

	public void SetInputBytes( MetadataBlobBytes _blobBytes )
	{

		try
		{
			// Your standard stuff
			super.SetInputBytes( _blobBytes );

			PdfReader reader = new PdfReader( _blobBytes.bytes );
			if ( reader != null )
			{
				ofType = true;

				// Get PDF-AI version
				char version = reader.getPdfVersion();
				// The single char the reader reports becomes a one-character string.
				map.put( "Version", String.valueOf( version ) );

				// Page count
				int nPages = reader.getNumberOfPages();
				// A page count of zero is left out, so "Pages" is absent rather than "0".
				if ( nPages > 0 )
					map.put( "Pages", Integer.toString( nPages ) );

				// Get the meta data
				HashMap hash = reader.getInfo();
				if ( hash != null && hash.size() > 0 )
				{
					Set keys = hash.keySet();

					if ( keys != null && keys.size() > 0 )
					{
						Iterator itr = keys.iterator();

						while ( itr.hasNext() )
						{
							String key = ( String ) itr.next();

							if ( key != null && key.length() > 0 )
							{
								// Entries with an empty key or an empty value are skipped, so only
								// text-bearing pairs reach the map.
								String value = ( String ) hash.get( key );

								if ( value != null && value.length() > 0 )
								{
									map.put( key, value );
								}
							}
						}
					}
				}

				reader.close();
			}
		}
		catch ( Exception e )
		{
			// When it fails, we assume the file is not a PDF.
		}
	}

	@Override
	public String GetFormatName()
	{
		return "Adobe PDF-AI";
	}
}
