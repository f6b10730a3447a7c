/*
 * Recognises Windows bitmaps by their leading "BM" bytes and reads header fields at fixed offsets
 * into the shared map. Any failure, such as input too short for the offsets, is caught and
 * printed, and whatever was already stored is kept.
 */
package com.obvivia.metadata.capture;

import com.obvivia.metadata.storage.MetadataBlobBytes;

public class BitmapCapture extends BaseCapture implements CaptureSet
{

	public void SetInputBytes( MetadataBlobBytes _blobBytes )
	{

		try
		{
			// Your standard stuff
			super.SetInputBytes( _blobBytes );

			// Input that is not a bitmap returns here with only File Size stored and the format
			// flag still false.
			if ( ( char ) _blobBytes.bytes[0] != 'B' || ( char ) _blobBytes.bytes[1] != 'M' ) return;

			// The flag is set before any field is read, so a later failure still reports the input
			// as a bitmap.
			ofType = true;

			// Multi-byte fields are little-endian: bytes 18 to 21 holding 0x20, 0x03, 0x00, 0x00
			// give 0x320, so Width is 800.
			int nwidth = ( _blobBytes.bytes[21] & 0xff ) << 24
					| ( _blobBytes.bytes[20] & 0xff ) << 16
					| ( _blobBytes.bytes[19] & 0xff ) << 8 | ( _blobBytes.bytes[18] & 0xff );
			map.put( "Width", Integer.toString( nwidth ) );

			int nheight = ( _blobBytes.bytes[25] & 0xff ) << 24
					| ( _blobBytes.bytes[24] & 0xff ) << 16
					| ( _blobBytes.bytes[23] & 0xff ) << 8 | ( _blobBytes.bytes[22] & 0xff );
			map.put( "Height", Integer.toString( nheight ) );

			int nplanes = ( _blobBytes.bytes[27] & 0xff ) << 8
					| ( _blobBytes.bytes[26] & 0xff );
			map.put( "Bit Planes", Integer.toString( nplanes ) );

			int nbitcount = ( _blobBytes.bytes[29] & 0xff ) << 8
					| ( _blobBytes.bytes[28] & 0xff );
			map.put( "Bit Count", Integer.toString( nbitcount ) );

			int ncompression = _blobBytes.bytes[33] << 24 | _blobBytes.bytes[32] << 16 | _blobBytes.bytes[31] << 8
					| _blobBytes.bytes[30];
			map.put( "Compression", Integer.toString( ncompression ) );

			int nxpm = ( _blobBytes.bytes[41] & 0xff ) << 24
					| ( _blobBytes.bytes[40] & 0xff ) << 16
					| ( _blobBytes.bytes[39] & 0xff ) << 8 | ( _blobBytes.bytes[38] & 0xff );
			map.put( "X-Pixels per meter", Integer.toString( nxpm ) );

			int nypm = ( _blobBytes.bytes[45] & 0xff ) << 24
					| ( _blobBytes.bytes[44] & 0xff ) << 16
					| ( _blobBytes.bytes[43] & 0xff ) << 8 | ( _blobBytes.bytes[42] & 0xff );
			map.put( "Y-Pixels per meter", Integer.toString( nypm ) );

			int nclrused = ( _blobBytes.bytes[49] & 0xff ) << 24
					| ( _blobBytes.bytes[48] & 0xff ) << 16
					| ( _blobBytes.bytes[47] & 0xff ) << 8 | ( _blobBytes.bytes[46] & 0xff );

			int nNumColors = 0;
			// A colours-used field of zero or less means the full palette implied by the bit
			// count, so 8 bits with nclrused 0 gives 256 Colors.
			if ( nclrused > 0 )
				nNumColors = nclrused;
			else
				nNumColors = ( 1 << nbitcount );

			map.put( "Colors", Integer.toString( nNumColors ) );
		}
		catch ( Exception e )
		{
			// When it fails, we assume the file is not a Bitmap,
			// but report the capture problem.
			System.out.println( "Caught exception in Bitmap capture: " + e.getMessage() );
		}
	}

	@Override
	public String GetFormatName()
	{
		return "Bitmap";
	}
}
