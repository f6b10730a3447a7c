/*
 * Feeds sample content to each CaptureSet implementation and checks the format it reports and
 * chosen metadata values. The capture helper wraps bytes in a MetadataBlobBytes, hands them to
 * SetInputBytes and returns the same capture, so that calls chain. assertCaptured then checks
 * IsOfFormat, GetFormatName, and pairs of name and expected value through GetMetadataValue. Two
 * tests build non-ASCII content on the fly, and the last reuses each capture across two inputs as
 * the batch run does.
 */
package com.obvivia.metadata.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvivia.MetadataAPI;
import com.obvivia.StandInServer;
import com.obvivia.metadata.capture.ole2doc.OLE2DocCapture;
import com.obvivia.metadata.storage.MetadataBlobBytes;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class CaptureTest
{
	private static CaptureSet capture( CaptureSet _capture, String _sample ) throws Exception
	{
		return capture( _capture, StandInServer.sample( _sample ) );
	}

	/**
	 * Sets nSize to the array length alongside the bytes, so each new input replaces both on a
	 * reused capture.
	 */
	private static CaptureSet capture( CaptureSet _capture, byte[] _content )
	{
		MetadataBlobBytes bytes = new MetadataBlobBytes();
		bytes.bytes = _content;
		bytes.nSize = bytes.bytes.length;
		_capture.SetInputBytes( bytes );
		return _capture;
	}

	private static void assertCaptured( CaptureSet _capture, String _format, String... _namesAndValues )
	{
		assertTrue( _format, _capture.IsOfFormat() );
		assertEquals( _format, _capture.GetFormatName() );
		// Arguments alternate name and expected value; for ("Width", "40", "Height", "30") it
		// checks Width = 40, then Height = 30.
		for ( int i = 0; i < _namesAndValues.length; i += 2 )
			assertEquals( _namesAndValues[i], _namesAndValues[i + 1], _capture.GetMetadataValue( _namesAndValues[i] ) );
	}

	@Test
	public void dumpPrintsTheFormatAndEachValue() throws Exception
	{
		CaptureSet bitmap = capture( new BitmapCapture(), "sample.bmp" );
		// DumpMetadata prints rather than returns, so its output is captured and checked for the
		// format line first.
		String out = StandInServer.output( () -> MetadataAPI.DumpMetadata( bitmap ) );
		assertTrue( out, out.startsWith( "File is of type: Bitmap" ) );
		assertTrue( out, out.contains( "Width = 40" ) );
	}

	@Test
	public void wordDocument() throws Exception
	{
		assertCaptured( capture( new OLE2DocCapture(), "sample.doc" ), "Microsoft Office Word", "Company", "Acme Ltd", "Lines", "42", "Paragraphs", "7" );
	}

	@Test
	public void excelWorkbook() throws Exception
	{
		assertCaptured( capture( new OLE2DocCapture(), "sample.xls" ), "Microsoft Excel", "Company", "Acme Ltd", "Sheets", "2",
			"Sheet 1 Name", "Prices", "Sheet 2 Name", "Stock", "Fonts", "4" );
	}

	@Test
	public void powerPointPresentation() throws Exception
	{
		assertCaptured( capture( new OLE2DocCapture(), "sample.ppt" ), "Microsoft PowerPoint", "Company", "Acme Ltd", "Slides", "12", "Notes", "3",
			"Presentation Format", "On-screen Show (4:3)" );
	}

	@Test
	public void bitmap() throws Exception
	{
		// Colors 16777216 is 2 to the power of the bit count 24.
		assertCaptured( capture( new BitmapCapture(), "sample.bmp" ), "Bitmap", "Width", "40", "Height", "30", "Bit Planes", "1", "Bit Count", "24",
			"Compression", "0", "Colors", "16777216" );
	}

	@Test
	public void pdf() throws Exception
	{
		assertCaptured( capture( new AdobeCapture(), "sample.pdf" ), "Adobe PDF-AI", "Version", "4", "Pages", "2", "Title", "Pump Manual" );
	}

	@Test
	public void image() throws Exception
	{
		assertCaptured( capture( new ImageCapture(), "sample.jpg" ), "Image", "Width", "50", "Height", "20", "Color Info", "24 bit RGB" );
	}

	@Test
	public void wave() throws Exception
	{
		assertCaptured( capture( new WaveCapture(), "sample.wav" ), "WAV Audio", "Sample Rate", "8000.0", "Channels", "1", "Sample Size Bits", "16",
			"Encoding", "PCM_SIGNED" );
	}

	/**
	 * Layer III is MP3 Audio, MPEG-1 (the common MP3) as well as MPEG-2
	 */
	@Test
	public void mp3() throws Exception
	{
		MP3Capture mp3 = new MP3Capture();
		// Reusing one instance also checks that the second input's title replaces the first's.
		assertCaptured( capture( mp3, "sample.mp3" ), "MP3 Audio", "title", "Safety Briefing" );
		assertCaptured( capture( mp3, "sample-22k.mp3" ), "MP3 Audio", "title", "Shift Notes" );
	}

	/**
	 * Non-ASCII values read in the document's own encoding
	 */
	@Test
	public void svgWithAdobeXmp() throws Exception
	{
		assertCaptured( capture( new SVGAdobeCapture(), "sample.svg" ), "SVG-AdobeIllustrator", "Title", "Valve diagram", "Base", "Base-7",
			"Product", "Valve kit", "Part Number", "PN-100 PN-200" );

		// Swaps the title for non-ASCII text inside the sample's UTF-8 bytes.
		byte[] svg = new String( StandInServer.sample( "sample.svg" ), "UTF-8" ).replace( "Valve diagram", "Ventil Ø 50" ).getBytes( "UTF-8" );
		assertCaptured( capture( new SVGAdobeCapture(), svg ), "SVG-AdobeIllustrator", "Title", "Ventil Ø 50" );
	}

	/**
	 * Non-ASCII values read in the document's own encoding
	 */
	@Test
	public void office2007() throws Exception
	{
		assertCaptured( capture( new Office2007Capture(), "sample.docx" ), "Office 2007 File", "Company", "Acme Ltd", "title", "Spec sheet" );

		// A minimal docx holding only the two property parts, each UTF-8 XML with non-ASCII text.
		ByteArrayOutputStream docx = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream( docx );
		zip.putNextEntry( new ZipEntry( "docProps/app.xml" ) );
		zip.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Properties><Company>Société Générale</Company></Properties>".getBytes( "UTF-8" ) );
		zip.putNextEntry( new ZipEntry( "docProps/core.xml" ) );
		zip.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?><coreProperties><title>Fiche – Ø 50</title></coreProperties>".getBytes( "UTF-8" ) );
		zip.close();
		assertCaptured( capture( new Office2007Capture(), docx.toByteArray() ), "Office 2007 File", "Company", "Société Générale", "title", "Fiche – Ø 50" );
	}

	@Test
	public void unknown() throws Exception
	{
		// File Size is the sample's byte count, 12.
		assertCaptured( capture( new UnknownCapture(), "sample.txt" ), "Unknown", "File Size", "12" );
	}

	/**
	 * The program reuses each capture for every object: one of its own format, then one that is not
	 */
	@Test
	public void eachCaptureRefusesOtherContentAfterItsOwn() throws Exception
	{
		// captures[i] pairs with samples[i]; ImageCapture gets a PNG here, where the image test
		// above uses a JPEG.
		CaptureSet[] captures = { new OLE2DocCapture(), new BitmapCapture(), new AdobeCapture(), new ImageCapture(), new WaveCapture(),
			new MP3Capture(), new SVGAdobeCapture(), new Office2007Capture() };
		String[] samples = { "sample.doc", "sample.bmp", "sample.pdf", "sample.png", "sample.wav", "sample.mp3", "sample.svg", "sample.docx" };
		for ( int i = 0; i < captures.length; i++ )
		{
			assertTrue( samples[i], capture( captures[i], samples[i] ).IsOfFormat() );
			capture( captures[i], "sample.txt" );
			assertFalse( samples[i], captures[i].IsOfFormat() );
			// After refusing sample.txt, each capture's name list holds a single entry, so no
			// values from the previous sample remain.
			assertEquals( samples[i], 1, captures[i].GetMetadataNameList().size() );
		}
	}
}
