/*
 * Extracts metadata from an OLE2 compound document held in memory and stores it as string pairs in
 * the inherited map. The SummaryInformation stream is read first. The application name found there
 * picks which DocumentSummaryInformation listener runs next. For Excel files an HSSFWorkbook also
 * adds sheet names and a font count. One ByteArrayInputStream serves every pass and is rewound
 * between them, so each reader starts at offset zero.
 */
package com.obvivia.metadata.capture.ole2doc;

import com.obvivia.metadata.capture.BaseCapture;
import com.obvivia.metadata.capture.CaptureSet;
import com.obvivia.metadata.capture.ole2doc.listener.DocumentSummaryListener;
import com.obvivia.metadata.capture.ole2doc.listener.PresentationSummaryListener;
import com.obvivia.metadata.capture.ole2doc.listener.SpreadsheetSummaryListener;
import com.obvivia.metadata.capture.ole2doc.listener.SummaryListener;
import com.obvivia.metadata.storage.MetadataBlobBytes;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.eventfilesystem.POIFSReader;

public class OLE2DocCapture extends BaseCapture implements CaptureSet
{
	/**
	 * Application name taken from the summary stream. It stays null until SetInputBytes reads one,
	 * and GetFormatName falls back to a generic name while it is null or empty.
	 */
	private String applicationName = null ;

	/**
	 * Capture the metadata of the document.  Called with a byte array of the tagged document.
	 */
	public void SetInputBytes( MetadataBlobBytes _blobBytes )
	{
		try
		{
			// The blob goes to the base class before any parsing, so base handling happens even if
			// the parse below throws.
			super.SetInputBytes( _blobBytes );
			
			ByteArrayInputStream	b = new ByteArrayInputStream( _blobBytes.bytes );

			if ( b != null )
			{
				POIFSReader rdrSI = new POIFSReader();
				if ( rdrSI != null )
				{
					SummaryListener	sl = new SummaryListener();
					if ( sl != null )
					{
						// Only the stream with this name, including its \005 prefix byte, reaches
						// the listener. read() walks the whole file system and calls the listener
						// back while it runs.
						rdrSI.registerListener( sl, "\005SummaryInformation" );
						rdrSI.read( b );
						// ByteArrayInputStream.reset() returns to its initial mark at position
						// zero, so the next POIFSReader or HSSFWorkbook can parse the same bytes
						// from the start.
						b.reset();
						sl.FillMap( map );

						// capture the type of Office file we're dealing with
						applicationName = sl.getApplicationName();
						// A null name means no name was read from the summary. In that case ofType
						// is left as it was and no type-specific pass runs.
						if ( applicationName != null )
						{
							ofType = true;
							// The branch is chosen by substring in this order: a name containing
							// "Word" takes this branch before "Excel" is tested. A name matching
							// none of the three yields only the summary entries.
							if ( applicationName.indexOf( "Word" ) > -1 )
							{
								DocumentSummaryListener dsl = new DocumentSummaryListener();
								if ( dsl != null )
								{
									POIFSReader rdrDocSI = new POIFSReader();
									rdrDocSI.registerListener( dsl, "\005DocumentSummaryInformation" );
									rdrDocSI.read( b );
									b.reset();
									dsl.FillMap( map );
								}
							}
							else if ( applicationName.indexOf( "Excel" ) > -1 )
							{
								SpreadsheetSummaryListener ssl = new SpreadsheetSummaryListener();
								if ( ssl != null )
								{
									POIFSReader rdrDocSI = new POIFSReader();
									rdrDocSI.registerListener( ssl, "\005DocumentSummaryInformation" );
									rdrDocSI.read( b );
									b.reset();
									ssl.FillMap( map );
									// The workbook is parsed from the rewound stream, which makes
									// this the third full read of the same bytes.
									HSSFWorkbook wb = new HSSFWorkbook( b );
									if ( wb != null )
									{
										int nSheets = wb.getNumberOfSheets();
										if ( nSheets > 0 )
										{
											map.put( "Sheets", Integer.toString( nSheets ) );
											for ( int i = 0; i < nSheets; i++ )
											{
												String sheetName = wb.getSheetName( i );
												// Keys are one-based: sheet index 0 is stored as
												// "Sheet 1 Name" and index 2 as "Sheet 3 Name".
												String sheetNumber = new StringBuffer( "Sheet " ).append( Integer.toString( i + 1 ) ).append( " Name" ).toString();
												map.put( sheetNumber, sheetName );
											}
										}
										short fontCount = wb.getNumberOfFonts();
										if ( fontCount > 0 )
										{
											map.put( "Fonts", Integer.toString( fontCount ) );
										}
									}
								}
								b.reset();
							}
							else if ( applicationName.indexOf( "PowerPoint" ) > -1 )
							{
								PresentationSummaryListener psl = new PresentationSummaryListener();
								if ( psl != null )
								{
									POIFSReader rdrDocSI = new POIFSReader();
									rdrDocSI.registerListener( psl, "\005DocumentSummaryInformation" );
									rdrDocSI.read( b );
									b.reset();
									psl.FillMap( map );
								}
								b.reset();
							}
						}
					}
				}
			}
		}
		catch( IOException ioex )
		{
			// A header error means the bytes are not an OLE2 file. The method then returns
			// quietly, keeping whatever the map already holds.
			if ( ioex.getMessage().startsWith( "Invalid header signature" ) )
			{
				return;
			}
			if ( ioex.getMessage().startsWith( "Unable to read entire header" ) )
			{
				return;
			}
			// Other failures are printed to standard output and not rethrown. Entries added before
			// the failure stay in the map.
			System.out.println( new StringBuffer( "IO Error while capturing document metadata : " ).append( ioex.getMessage() ).toString() );
		}
		catch( Exception exx )
		{
			System.out.println( new StringBuffer( "Error while capturing document metadata : " ).append( exx.getMessage() ).toString() );
		}
	}

	
	/**
	 * Returns the summary's application name, or "OLE2 Document" when none was read, for example
	 * before SetInputBytes runs or when the summary had no name.
	 */
	public String GetFormatName()
	{
		if ( applicationName == null || applicationName.length() == 0 )
		{
			return "OLE2 Document";
		}
		else
		{
			return applicationName;
		}
	}

}
