/*
 * Reads the SummaryInformation stream of an OLE2 document: title, authors, dates, counts and the
 * name of the writing application. POIFSReader delivers the stream to processPOIFSReaderEvent
 * during read, and that call fills the fields in one pass. FillMap then copies the values that are
 * present into a map as strings. getApplicationName lets the caller choose its next, type-specific
 * pass.
 */
package com.obvivia.metadata.capture.ole2doc.listener;

import java.util.Date;
import java.util.Hashtable;

import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderEvent;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;

public class SummaryListener implements POIFSReaderListener
{
	/**
	 * Stays null if the stream is missing or unreadable, and callers treat null as an unknown
	 * document type.
	 */
	private String applicationName = null;
	private String author = null;			// of this document
	private Date createDateTime = null;
	private Long editTime = null;
	private Date lastPrintDate = null;
	private String lastAuthor = null;
	private Date lastSaveDateTime = null;
	/**
	 * Number of sections in the property set. FillMap does not write it; it is exposed only
	 * through its getter.
	 */
	private Long sectionCount = null;
	private String subject = null;
	/**
	 * These are filled from POI's primitive int getters, which give 0 for a missing property.
	 * FillMap therefore treats 0 the same as absent.
	 */
	private Integer wordCount = null;
	private Integer charCount = null;
	private Integer pageCount = null;

	private String revisionNumber = null;
	private String comments = null;
	private String keywords = null;
	private String title = null;
	

/**
 * Implement processPOIFSReaderEvent
 */
	public void processPOIFSReaderEvent( POIFSReaderEvent event )
	{
		SummaryInformation si = null;
		try
		{
			// A parse failure or a stream of another kind throws here. The catch prints the
			// message, and any fields assigned before the failure keep their values.
			si = ( SummaryInformation )PropertySetFactory.create( event.getStream() );
			if ( si != null )
			{
				applicationName = si.getApplicationName();
				author = si.getAuthor();
				comments = si.getComments();
				keywords = si.getKeywords();
				createDateTime = si.getCreateDateTime();
				lastAuthor = si.getLastAuthor();
				lastSaveDateTime = si.getLastSaveDateTime();
				// Wrapping the primitives makes sectionCount and the word, character and page
				// counts non-null after any successful read, even when a value is zero.
				sectionCount = new Long( si.getSectionCount() );
				subject = si.getSubject();
				revisionNumber = si.getRevNumber();
				wordCount = new Integer( si.getWordCount() );
				charCount = new Integer( si.getCharCount() );
				pageCount = new Integer( si.getPageCount() );
				lastPrintDate = si.getLastPrinted();
				title = si.getTitle();
			}
		}
		catch( Exception ex )
		{
			System.out.println( new StringBuffer( "Error while reading Summary Info: " ).append( ex.getMessage() ).toString() );
		}
	}

	
	/**
	 * Strings are added only when non-empty, counts only when positive, and dates whenever
	 * present. Dates are rendered with Date.toString() in the JVM's default time zone. For
	 * example, a wordCount of 0 adds no "Words" key, while a pageCount of 3 adds "Pages" = "3".
	 * Existing entries under the same keys are replaced, and a null map is ignored.
	 */
	public void FillMap( Hashtable _map )
	{
		if ( _map != null )
		{
			if ( applicationName != null && applicationName.length() > 0 )
			{
				_map.put( "Application Name", applicationName );
			}
			if ( author != null && author.length() > 0 )
			{
				_map.put( "Author", author );
			}
			if ( comments != null && comments.length() > 0 )
			{
				_map.put( "Comments", comments );
			}
			if ( keywords != null && keywords.length() > 0 )
			{
				_map.put( "Keywords", keywords );
			}
			if ( lastAuthor != null && lastAuthor.length() > 0 )
			{
				_map.put( "Last Author", lastAuthor );
			}
			if ( subject != null && subject.length() > 0 )
			{
				_map.put( "Subject", subject );
			}
			if ( title != null && title.length() > 0 )
			{
				_map.put( "Title", title );
			}

			if ( createDateTime != null )
			{
				_map.put( "Create Date", createDateTime.toString() );
			}

			if ( editTime != null && editTime > 0 )
			{
				_map.put( "Edit Time", editTime.toString() );
			}
			if ( lastPrintDate != null )
			{
				_map.put( "Last Print Date", lastPrintDate.toString() );
			}
			if ( lastSaveDateTime != null )
			{
				_map.put( "Last Saved Date", lastSaveDateTime.toString() );
			}
			if ( revisionNumber != null && revisionNumber.length() > 0 )
			{
				_map.put( "Revision Number", revisionNumber );
			}

			if ( wordCount != null && wordCount > 0 )
			{
				_map.put( "Words", wordCount.toString() );
			}
			if ( charCount != null && charCount > 0 )
			{
				_map.put( "Characters", charCount.toString() );
			}
			if ( pageCount != null && pageCount > 0 )
			{
				_map.put( "Pages", pageCount.toString() );
			}
		}
	}


	/**
	 * The getters return null until processPOIFSReaderEvent has parsed the stream.
	 */
	public String getApplicationName()
	{
		return( applicationName );
	}

	public String getAuthor()
	{
		return( author );
	}

	public Date getCreateDateTime()
	{
		return( createDateTime );
	}

	public Long getEditTime()
	{
		return( editTime );
	}

	public String getLastAuthor()
	{
		return( lastAuthor );
	}

	public Date getLastSaveDateTime()
	{
		return( lastSaveDateTime );
	}

	public Date getLastPrintDate()
	{
		return( lastPrintDate );
	}

	public Long getSectionCount()
	{
		return( sectionCount );
	}

	public String getSubject()
	{
		return( subject );
	}

	public Integer getWordCount()
	{
		return( wordCount );
	}

	public Integer getCharCount()
	{
		return( charCount );
	}

	public Integer getPageCount()
	{
		return( pageCount );
	}

	public String getRevisionNumber()
	{
		return( revisionNumber );
	}

	public String getComments()
	{
		return( comments );
	}

	public String getKeywords()
	{
		return( keywords );
	}

	public String getTitle()
	{
		return( title );
	}

}
