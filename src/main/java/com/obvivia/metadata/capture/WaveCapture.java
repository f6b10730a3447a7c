/*
 * Probes the bytes with Java Sound's AudioSystem. When the detected file type is WAVE or null, it
 * sets ofType and stores six audio properties as strings in the inherited map. Any other type
 * returns before ofType is set. A stream AudioSystem cannot read throws inside getAudioFileFormat,
 * and the catch turns that into a silent non-match.
 */
package com.obvivia.metadata.capture;

import com.obvivia.metadata.storage.MetadataBlobBytes;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

public class WaveCapture extends BaseCapture implements CaptureSet
{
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
				AudioFileFormat faf = AudioSystem.getAudioFileFormat( stream );
				if ( faf != null )
				{
					AudioFileFormat.Type type = faf.getType();
					// A null type is not rejected here and goes on to the format read.
					if ( ( this instanceof WaveCapture ) && ( type != null ) && ( type != AudioFileFormat.Type.WAVE ) ) return;

					AudioFormat af = faf.getFormat();
					if ( af != null )
					{
						ofType = true;

						// Traverse out meta data
						float frameRate = af.getFrameRate();
						int frameSize = af.getFrameSize();
						float sampleRate = af.getSampleRate();
						int sampleSizeBits = af.getSampleSizeInBits();
						int channels = af.getChannels();
						// Gives the encoding's name, for example PCM_SIGNED.
						String encoding = af.getEncoding().toString();
						if ( encoding == null || encoding.length() < 1 )
							encoding = "Unknown";

						// Float.toString renders 44100 Hz as "44100.0". Properties the file leaves
						// unspecified arrive as AudioSystem.NOT_SPECIFIED and are stored as "-1"
						// or "-1.0".
						map.put( "Frame Rate", Float.toString( frameRate ) );
						map.put( "Frame Size", Integer.toString( frameSize ) );
						map.put( "Sample Rate", Float.toString( sampleRate ) );
						map.put( "Sample Size Bits", Integer.toString( sampleSizeBits ) );
						map.put( "Channels", Integer.toString( channels ) );
						map.put( "Encoding", encoding );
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
		return "WAV Audio";
	}
}
