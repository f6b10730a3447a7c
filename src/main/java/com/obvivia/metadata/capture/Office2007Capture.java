/*
 * Reads document properties from an Office Open XML zip by scanning its entries twice, once for
 * docProps/app.xml and once for docProps/core.xml. Each root child's local name is stored with its
 * text content. The format flag is set only when at least one non-empty pair is stored. Because
 * core.xml is read second, its values replace app.xml values that share a name. Any exception ends
 * the capture with a printed message, and entries already stored are kept.
 */
package com.obvivia.metadata.capture;

import com.obvivia.metadata.storage.MetadataBlobBytes;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Office2007Capture extends BaseCapture implements CaptureSet
{

	public void SetInputBytes( MetadataBlobBytes _blobBytes )
	{
		try
		{
			// Your standard stuff
			super.SetInputBytes( _blobBytes );

			// There are two possible files inside the stream: app.xml and core.xml
			ByteArrayInputStream bis = new ByteArrayInputStream( _blobBytes.bytes );
			if ( bis != null )
			{
				ZipInputStream zis = new ZipInputStream( new BufferedInputStream( bis ) );

				ZipEntry ze;
				while ( ( ze = zis.getNextEntry() ) != null )
				{
					if ( ze.isDirectory() ) continue;

					// Names are matched ignoring case, and the break below stops at the first
					// match, so a duplicate entry later in the archive is ignored.
					if ( ze.getName().compareToIgnoreCase( "docProps/app.xml" ) == 0 )
					{
						// Build the Xml Document
						SAXBuilder sb = new SAXBuilder( "org.apache.xerces.parsers.SAXParser" );
						// Do not resolve external entities or DTDs
						sb.setFeature( "http://xml.org/sax/features/external-general-entities", false );
						sb.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
						sb.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
						// The parser reads only the current entry's data, since ZipInputStream
						// presents each entry as its own stream until getNextEntry is called.
						Document doc = sb.build( zis );
						if ( doc != null )
						{
							// Assume nothing
							Element root = doc.getRootElement();
							if ( root != null )
							{
								// Visit the roots children
								List children = root.getChildren();
								for ( int nI = 0; nI < children.size(); nI++ )
								{
									Element child = ( Element ) children.get( nI );

									String key = child.getName();
									if ( key != null && key.length() > 0 )
									{
										// getValue joins the text of all descendants, so nested
										// elements holding "a" and "b" become "ab".
										String value = child.getValue();
										if ( value != null && value.length() > 0 )
										{
											map.put( key, value );
											ofType = true;
										}
									}
								}
							}
						}
						break;
					}
				}

				zis.close();
			}
			bis.close();

			// Second pass over a fresh stream, this time for core.xml
			ByteArrayInputStream bis2 = new ByteArrayInputStream( _blobBytes.bytes );
			if ( bis2 != null )
			{
				// A ZipInputStream only reads forward, so each target file gets its own pass over
				// a fresh stream that starts at the beginning of the bytes.
				ZipInputStream zis2 = new ZipInputStream( new BufferedInputStream( bis2 ) );

				ZipEntry ze2;
				while ( ( ze2 = zis2.getNextEntry() ) != null )
				{
					if ( ze2.isDirectory() ) continue;

					if ( ze2.getName().compareToIgnoreCase( "docProps/core.xml" ) == 0 )
					{
						// Build the Xml Document
						SAXBuilder sb2 = new SAXBuilder( "org.apache.xerces.parsers.SAXParser" );
						// Do not resolve external entities or DTDs
						sb2.setFeature( "http://xml.org/sax/features/external-general-entities", false );
						sb2.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
						sb2.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
						Document doc2 = sb2.build( zis2 );
						if ( doc2 != null )
						{
							// Assume nothing
							Element root = doc2.getRootElement();
							if ( root != null )
							{
								// Visit the roots children
								List children = root.getChildren();
								for ( int nI = 0; nI < children.size(); nI++ )
								{
									Element child = ( Element ) children.get( nI );

									String key = child.getName();
									if ( key != null && key.length() > 0 )
									{
										String value = child.getValue();
										if ( value != null && value.length() > 0 )
										{
											map.put( key, value );
											ofType = true;
										}
									}
								}
							}
						}
						break;
					}
				}

				zis2.close();
			}
			bis2.close();
		}
		catch ( Exception e )
		{
			// Only the message is reported; the map keeps the pairs from any pass that finished
			// before the failure.
			System.out.println( "Error while capturing sampled Office 2007 metadata : " + e.getMessage() );
		}
	}

	@Override
	public String GetFormatName()
	{
		return "Office 2007 File";
	}
}
