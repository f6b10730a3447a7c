package com.obvivia.metadata.capture;

import com.obvivia.metadata.storage.MetadataBlobBytes;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

import org.tritonus.share.sampled.file.TAudioFileFormat;

public class MP3Capture extends BaseCapture implements CaptureSet
{
	/** Description of the audio format of the last parsed stream
	 */
	private String audioFormat;

	public void SetInputBytes( MetadataBlobBytes _blobBytes )
	{

		try
		{
			// Your standard stuff
			super.SetInputBytes( _blobBytes );

			// Open the stream
			ByteArrayInputStream stream = new ByteArrayInputStream( _blobBytes.bytes );
			if ( stream != null )
			{
				// Skip PowerBuilder files
				byte[] header = new byte[16];
				// Input shorter than 16 bytes leaves the rest of the header zeroed, so it cannot
				// match the marker.
				stream.read( header, 0, header.length );
				String headerString = new String( header );
				if ( headerString.equals( "HDR*PowerBuilder" ) )
				{
					stream.close();
					return;
				}

				// No mark was set, so this rewinds to byte 0; without it the reader would miss the
				// first 16 bytes.
				stream.reset();

				// Create an MP3 Audio File Reader, and parse the stream
				MpegAudioFileReader mp_afr = new MpegAudioFileReader();
				AudioFileFormat faf = mp_afr.getAudioFileFormat( stream );
				AudioFormat af = faf.getFormat();
				// Stored before the type check and not cleared by Reset, so GetFormatName uses the
				// last stream that got this far.
				audioFormat = af.toString();

				// If we have a valid file
				if ( faf instanceof TAudioFileFormat )
				{
					ofType = true;

					// Traverse out meta data
					TAudioFileFormat taff = ( TAudioFileFormat ) faf;
					Map props = taff.properties();
					if ( props != null )
					{
						Set keys = props.keySet();

						if ( keys != null && keys.size() > 0 )
						{
							Iterator itr = keys.iterator();

							while ( itr.hasNext() )
							{
								String key = ( String ) itr.next();

								if ( key != null && key.length() > 0 )
								{
									Object obj = props.get( key );
									// Only string-valued properties are copied; values of other
									// types are dropped.
									if ( obj instanceof java.lang.String )
									{
										String value = ( String ) obj;

										if ( value != null && value.length() > 0 )
										{
											map.put( key, value );
										}
									}
								}
							}
						}
					}
				}

				stream.close();
			}
		}
		catch ( Exception e )
		{
			// When it blows up, we assume that the format is not understood.
		}
	}

	@Override
	public String GetFormatName()
	{
		// Override the format name, splitting between MPEG and MP3
		if ( audioFormat != null && audioFormat.length() > 4 )
		{
			// The length check guards substring(0, 5). "MPEG1L2..." gives "MPEG Video";
			// "MPEG1L3..." and "MPEG2L3..." give "MP3 Audio".
			if ( audioFormat.substring( 0, 5 ).equals( "MPEG1" ) && !audioFormat.startsWith( "MPEG1L3" ) ) return "MPEG Video";

			return "MP3 Audio";
		}

		return "MPEG";
	}
}
