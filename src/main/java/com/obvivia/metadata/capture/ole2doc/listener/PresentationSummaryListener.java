/*
 * Collects a presentation's company, presentation format, and its slide, note, hidden, multimedia
 * clip, paragraph and byte counts from the DocumentSummaryInformation stream that POIFSReader
 * delivers. It then writes these values into a map. The reader callback fills the fields, while
 * FillMap and the getters only read them, so both must follow POIFSReader.read.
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

public class PresentationSummaryListener implements POIFSReaderListener
{
	private String company = null;
	private String presentationFormat = null;
	/**
	 * Count fields hold the Long read from the property set and stay null when the property is
	 * absent.
	 */
	private Long slideCount = null;
	private Long paraCount = null;
	private Long noteCount = null;
	private Long hiddenCount = null;
	private Long mmClipCount = null;
	private Long byteCount = null;
	
/**
 * Implement processPOIFSReaderEvent
 */
	public void processPOIFSReaderEvent( POIFSReaderEvent event )
	{
		DocumentSummaryInformation si = null;
		try
		{
			// A parse failure is printed and leaves si null, so no field changes.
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
				// Every section and property is visited. When a property name repeats, the value
				// read last is kept.
				for ( int i = 0; i < sects.size(); i++ )
				{
					Section sect = ( Section )sects.get( i );
					if ( sect != null )
					{
						Property[] props = sect.getProperties();
						for ( int j = 0; j < props.length; j++ )
						{
							Property prop = props[j];
							// Each property ID is resolved to a name within its section and
							// matched case-insensitively. Names that match none of the cases below
							// are skipped.
							String pidString = sect.getPIDString( prop.getID() );
							if ( pidString != null && pidString.length() > 0 )
							{
								if ( pidString.equalsIgnoreCase( "PID_PRESFORMAT" ) )
								{
									presentationFormat = ( String )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "PID_COMPANY" ) )
								{
									company = ( String )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "PID_PARCOUNT" ) )
								{
									paraCount = ( Long )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "PID_SLIDECOUNT" ) )
								{
									slideCount = ( Long )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "PID_NOTECOUNT" ) )
								{
									noteCount = ( Long )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "PID_HIDDENCOUNT" ) )
								{
									hiddenCount = ( Long )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "PID_MMCLIPCOUNT" ) )
								{
									mmClipCount = ( Long )prop.getValue();
								}
								else if ( pidString.equalsIgnoreCase( "PID_BYTECOUNT" ) )
								{
									byteCount = ( Long )prop.getValue();
								}
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * Writes only non-empty strings and positive counts. For example, a slideCount of 12 becomes
	 * "Slides" = "12", while 0 or null adds nothing. Entries already in the map under the same
	 * key, such as "Company" or "Paragraphs", are replaced. A null map is ignored.
	 */
	public void FillMap( Hashtable _map )
	{
		if ( _map != null )
		{
			if ( presentationFormat != null && presentationFormat.length() > 0 )
			{
				_map.put( "Presentation Format", presentationFormat );
			}
			if ( company != null && company.length() > 0 )
			{
				_map.put( "Company", company );
			}
			if ( slideCount != null && slideCount > 0 )
			{
				_map.put( "Slides", slideCount.toString() );
			}
			if ( noteCount != null && noteCount > 0 )
			{
				_map.put( "Notes", noteCount.toString() );
			}
			if ( hiddenCount != null && hiddenCount > 0 )
			{
				_map.put( "Hidden Count", hiddenCount.toString() );
			}
			if ( mmClipCount != null && mmClipCount > 0 )
			{
				_map.put( "Multimedia Clip Count", mmClipCount.toString() );
			}
			if ( paraCount != null && paraCount > 0 )
			{
				_map.put( "Paragraphs", paraCount.toString() );
			}
			if ( byteCount != null && byteCount > 0 )
			{
				_map.put( "Bytes", byteCount.toString() );
			}
		}
	}

	
	/**
	 * paraCount and presentationFormat have no getter and reach callers only through FillMap.
	 */
	public String getCompany()
	{
		return( company );
	}
	
	public Long getMMClipCount()
	{
		return( mmClipCount );
	}

	public Long getSlideCount()
	{
		return( slideCount );
	}

	public Long getHiddenCount()
	{
		return( hiddenCount );
	}
	
	public Long getNoteCount()
	{
		return( noteCount );
	}

	public Long getByteCount()
	{
		return( byteCount );
	}

}
