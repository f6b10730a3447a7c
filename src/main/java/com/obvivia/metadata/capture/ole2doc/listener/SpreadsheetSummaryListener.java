/*
 * Reads only the company name from a spreadsheet's DocumentSummaryInformation stream and copies it
 * into a map. POIFSReader calls processPOIFSReaderEvent during read, and that must happen before
 * FillMap or getCompany can see a value.
 */
package com.obvivia.metadata.capture.ole2doc.listener;

import java.util.Hashtable;
import java.util.List;

import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.Property;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.Section;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderEvent;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;

public class SpreadsheetSummaryListener implements POIFSReaderListener
{
	private String company = null;
	
/**
 * Implement processPOIFSReaderEvent
 */
	public void processPOIFSReaderEvent( POIFSReaderEvent event )
	{
		DocumentSummaryInformation si = null;
		try
		{
			// A parse failure is printed and leaves si null, so company stays as it was.
			si = ( DocumentSummaryInformation )PropertySetFactory.create( event.getStream() );
		}
		catch( Exception ex )
		{
			System.out.println( new StringBuffer( "Error while reading Summary Info: " ).append( ex.getMessage() ).toString() );
		}

		if ( si != null )
		{
			List sects = si.getSections();
			if ( sects != null )
			{
				// All sections are scanned. If PID_COMPANY appears more than once, the last value
				// read wins.
				for ( int i = 0; i < sects.size(); i++ )
				{
					Section sect = ( Section )sects.get( i );
					if ( sect != null )
					{
						Property[] props = sect.getProperties();
						for ( int j = 0; j < props.length; j++ )
						{
							Property prop = props[j];
							String pidString = sect.getPIDString( prop.getID() );
							if ( pidString != null && pidString.length() > 0 )
							{
								if ( pidString.equalsIgnoreCase( "PID_COMPANY" ) )
								{
									company = ( String )prop.getValue();
								}
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * Adds "Company" only when it is non-empty, replacing any existing entry. A null map is
	 * ignored.
	 */
	public void FillMap( Hashtable _map )
	{
		if ( _map != null )
		{
			if ( company != null && company.length() > 0 )
			{
				_map.put( "Company", company );
			}
		}
	}

	
	public String getCompany()
	{
		return( company );
	}
	
}
