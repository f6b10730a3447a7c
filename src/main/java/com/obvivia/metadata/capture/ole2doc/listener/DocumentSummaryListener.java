/*
 * Handles the DocumentSummaryInformation stream of a word-processing file. It pulls the company,
 * line and paragraph counts and e-mail related properties out of the stream's sections, then
 * copies the ones it found into a caller's map. POIFSReader.read must call processPOIFSReaderEvent
 * before FillMap or the getters can return anything but null.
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

public class DocumentSummaryListener implements POIFSReaderListener
{
	private String company = null;
	/**
	 * Counts are held as the Long read from the property set. Null means the property was absent
	 * or parsing failed.
	 */
	private Long lineCount = null;
	private Long paraCount = null;
	private String emailSubject = null;
	private String authorEmail = null;
	private String authorEmailName = null;
	
/**
 * Implement processPOIFSReaderEvent
 */
	public void processPOIFSReaderEvent( POIFSReaderEvent event )
	{
		DocumentSummaryInformation si = null;
		try
		{
			// A parse failure is printed and leaves si null, so every field keeps its earlier
			// value.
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
				// All sections are scanned, so named custom entries such as _EmailSubject are
				// found as well as the standard PID ones. When a name appears more than once, the
				// last one read wins.
				for ( int i = 0; i < sects.size(); i++ )
				{
					Section sect = ( Section )sects.get( i );
					if ( sect != null )
					{
						Property[] props = sect.getProperties();
						for ( int j = 0; j < props.length; j++ )
						{
							Property prop = props[j];
							// The numeric ID is resolved to a name within this section, and the
							// names are compared without regard to case.
							String pidString = sect.getPIDString( prop.getID() );
							if ( pidString != null && pidString.length() > 0 )
							{
								if ( pidString.equalsIgnoreCase( "PID_COMPANY" ) )
								{
									company = ( String )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "PID_LINECOUNT" ) )
								{
									lineCount = ( Long )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "PID_PARCOUNT" ) )
								{
									paraCount = ( Long )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "_EmailSubject" ) )
								{
									emailSubject = ( String )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "_AuthorEmail" ) )
								{
									authorEmail = ( String )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "AuthorEmailDisplayName" ) )
								{
									authorEmailName = ( String )prop.getValue();
								}
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * Adds only non-empty strings and counts above zero, so a lineCount of 0 produces no "Lines"
	 * key. Entries already under the same key, such as "Company", are replaced. A null map is
	 * ignored.
	 */
	public void FillMap( Hashtable _map )
	{
		if ( _map != null )
		{
			if ( authorEmail != null && authorEmail.length() > 0 )
			{
				_map.put( "Author Email", authorEmail );
			}
			if ( authorEmailName != null && authorEmailName.length() > 0 )
			{
				_map.put( "Author Email Name", authorEmailName );
			}
			if ( company != null && company.length() > 0 )
			{
				_map.put( "Company", company );
			}
			if ( emailSubject != null && emailSubject.length() > 0 )
			{
				_map.put( "Email Subject", emailSubject );
			}
			if ( lineCount != null && lineCount > 0 )
			{
				_map.put( "Lines", lineCount.toString() );
			}
			if ( paraCount != null && paraCount > 0 )
			{
				_map.put( "Paragraphs", paraCount.toString() );
			}
		}
	}

	
	public String getCompany()
	{
		return( company );
	}
	
	public Long getLineCount()
	{
		return( lineCount );
	}

	public Long getParaCount()
	{
		return( paraCount );
	}

	public String getEmailSubject()
	{
		return( emailSubject );
	}

	public String getAuthorEmail()
	{
		return( authorEmail );
	}

	public String getAuthorEmailName()
	{
		return( authorEmailName );
	}

}
