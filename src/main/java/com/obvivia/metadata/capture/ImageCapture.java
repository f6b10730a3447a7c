/*
 * Decodes the bytes with the installed ImageIO readers and, when one succeeds, records height,
 * width and a colour description taken from the decoded image's type. Decode errors are swallowed
 * silently, which leaves only File Size and a false format flag.
 */
package com.obvivia.metadata.capture;

import com.obvivia.metadata.storage.MetadataBlobBytes;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

public class ImageCapture extends BaseCapture implements CaptureSet
{

	public void SetInputBytes( MetadataBlobBytes _blobBytes )
	{

		try
		{
			// Your standard stuff
			super.SetInputBytes( _blobBytes );

			ByteArrayInputStream stream = new ByteArrayInputStream( _blobBytes.bytes );
			if ( stream != null )
			{
				BufferedImage bi = ImageIO.read( stream );
				// ImageIO.read returns null when no installed reader accepts the data, which
				// leaves the format flag false.
				if ( bi != null )
				{
					ofType = true;

					int nHeight = bi.getHeight();
					if ( nHeight > 0 ) // only record non-zero values
						map.put( "Height", Integer.toString( nHeight ) );

					int nWidth = bi.getWidth();
					if ( nWidth > 0 ) // only record non-zero values
						map.put( "Width", Integer.toString( nWidth ) );

					// An empty description means no Color Info entry is stored, which is what
					// happens for custom and unlisted image types.
					String colorInfo = "";

					int nType = bi.getType();
					switch ( nType )
					{
					case BufferedImage.TYPE_CUSTOM:
						break;

					case BufferedImage.TYPE_INT_RGB:
					case BufferedImage.TYPE_INT_BGR:
						colorInfo = "8 bit RGB";
						break;

					case BufferedImage.TYPE_INT_ARGB:
					case BufferedImage.TYPE_INT_ARGB_PRE:
						colorInfo = "8 bit RGB with alpha channel";
						break;

					case BufferedImage.TYPE_3BYTE_BGR:
						colorInfo = "24 bit RGB";
						break;

					case BufferedImage.TYPE_4BYTE_ABGR:
					case BufferedImage.TYPE_4BYTE_ABGR_PRE:
						colorInfo = "32 bit RGB with alpha channel";
						break;

					case BufferedImage.TYPE_USHORT_565_RGB:
						colorInfo = "15 bit RGB";
						break;

					case BufferedImage.TYPE_USHORT_555_RGB:
						colorInfo = "16 bit RGB";
						break;

					case BufferedImage.TYPE_BYTE_GRAY:
					case BufferedImage.TYPE_USHORT_GRAY:
						colorInfo = "Gray scale";
						break;

					case BufferedImage.TYPE_BYTE_BINARY:

						// Packed binary images can hold 1, 2 or 4 bits per pixel, so the size
						// comes from the colour model; for example, 2 gives "2 bit color".
						ColorModel cm = bi.getColorModel();
						if ( cm != null )
						{
							int nBits = cm.getPixelSize();
							colorInfo = Integer.toString( nBits ) + " bit color";
						}
						else
							colorInfo = "1 bit BW";
						break;

					case BufferedImage.TYPE_BYTE_INDEXED:
						colorInfo = "Indexed";
						break;

					default:
						break;
					}

					if ( colorInfo.length() > 0 )
						map.put( "Color Info", colorInfo );
				}

				// Closing a ByteArrayInputStream has no effect, so it does not matter that an
				// exception bypasses this line.
				stream.close();
			}
		}
		catch ( Exception e )
		{
			// When it fails, we assume the file is not an image.
		}
	}

	@Override
	public String GetFormatName()
	{
		return "Image";
	}
}
