/*
 * Parses the bytes as XML and, for SVG whose metadata element holds an Adobe XMP packet, copies
 * selected RDF description fields into the map under fixed display names. The path walked is svg,
 * metadata, x:xmpmeta, rdf:RDF and then each Description child, and each field is taken from a
 * known element by local name. Non-XML input or any other failure is caught and printed, and any
 * entries already stored are kept.
 */
package com.obvivia.metadata.capture;

import com.obvivia.metadata.storage.MetadataBlobBytes;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class SVGAdobeCapture extends BaseCapture implements CaptureSet
{
	public void SetInputBytes( MetadataBlobBytes _blobBytes )
	{
		try
		{
			// Your standard stuff
			super.SetInputBytes( _blobBytes );

			ByteArrayInputStream bis = new ByteArrayInputStream( _blobBytes.bytes );
			SAXBuilder sb = new SAXBuilder( "org.apache.xerces.parsers.SAXParser" );

			// Turn off validation
			sb.setFeature( "http://xml.org/sax/features/validation", false );
			// Turn off loading of external DTD
			sb.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			// Turn on Namespaces
			sb.setFeature( "http://xml.org/sax/features/namespaces", true );
			// Turn on Namespace prefixes
			sb.setFeature( "http://xml.org/sax/features/namespace-prefixes", true );
			// Do not resolve external entities
			sb.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			sb.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

			Document doc = sb.build( bis );
			if ( doc != null )
			{
				// Is this SVG?
				Element root = doc.getRootElement();
				// Only the root's local name is compared, so an svg root in any namespace or none
				// passes; metadata must then share the root's namespace.
				if ( root != null && root.getName() != null && root.getName().compareTo( "svg" ) == 0 )
				{
					// Get and see if we can find the metadata tag
					Element eleMetadata = root.getChild( "metadata", root.getNamespace() );
					// A missing metadata, xmpmeta or RDF element ends the capture with only File
					// Size stored and the flag false.
					if ( eleMetadata != null )
					{
						// Is this an Adobe Namespace?
						Namespace nsX = Namespace.getNamespace( "x", "adobe:ns:meta/" );
						Element eleXmpMeta = eleMetadata.getChild( "xmpmeta", nsX );
						if ( eleXmpMeta != null )
						{
							// Is this our namespace?
							Namespace nsRdf = Namespace.getNamespace( "rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#" );
							Element eleRdf = eleXmpMeta.getChild( "RDF", nsRdf );
							if ( eleRdf != null )
							{
								// The flag is set as soon as an RDF element is found, even if no
								// field below produces an entry.
								ofType = true;

								// Dig to the prize
								List listDescriptions = eleRdf.getContent();
								if ( listDescriptions != null )
								{
									// Loop over the incoming entities
									for ( int nI = 0; nI < listDescriptions.size(); nI++ )
									{
										// Get the next possible node
										Content testContent = ( Content ) listDescriptions.get( nI );
										if ( testContent instanceof Element )
										{
											Element ele = ( Element ) ( testContent );
											// Description is matched by local name alone, and when
											// several are present a later one overwrites keys
											// stored by an earlier one.
											if ( ele.getName().compareTo( "Description" ) == 0 )
											{
												// We dive through each RDF to pick up any rdf:LI nodes
												List listInternal = ele.getContent();
												if ( listInternal != null )
												{
													// Loop again
													for ( int nJ = 0; nJ < listInternal.size(); nJ++ )
													{
														Content testInternal = ( Content ) listInternal.get( nJ );
														if ( testInternal instanceof Element )
														{
															Element eleInternal = ( Element ) ( testInternal );

															// Now traverse the next level and pick up any Alt>li
															if ( eleInternal.getName().compareTo( "title" ) == 0 )
															{
																// getChild returns only the first matching child, so
																// only the first li of an Alt or Seq is stored.
																Element eleAlt = eleInternal.getChild( "Alt", nsRdf );
																if ( eleAlt != null )
																{
																	Element eleLi = eleAlt.getChild( "li", nsRdf );
																	if ( eleLi != null )
																	{
																		// getText returns the element's direct text
																		// untrimmed, and an empty li still stores an empty
																		// Title.
																		map.put( "Title", eleLi.getText() );
																	}
																}
															}

															// Creator values are read from an rdf:Seq rather
															// than an Alt and are stored under Base.
															if ( eleInternal.getName().compareTo( "creator" ) == 0 )
															{
																Element eleAlt = eleInternal.getChild( "Seq", nsRdf );
																if ( eleAlt != null )
																{
																	Element eleLi = eleAlt.getChild( "li", nsRdf );
																	if ( eleLi != null )
																	{
																		map.put( "Base", eleLi.getText() );
																	}
																}
															}

															if ( eleInternal.getName().compareTo( "AuthorsPosition" ) == 0 )
															{
																// These simple properties take the element's own
																// text directly, with no Alt or li wrapper.
																map.put( "Audience", eleInternal.getText() );
															}

															if ( eleInternal.getName().compareTo( "description" ) == 0 )
															{
																Element eleAlt = eleInternal.getChild( "Alt", nsRdf );
																if ( eleAlt != null )
																{
																	Element eleLi = eleAlt.getChild( "li", nsRdf );
																	if ( eleLi != null )
																	{
																		map.put( "Platform", eleLi.getText() );
																	}
																}
															}

															if ( eleInternal.getName().compareTo( "CaptionWriter" ) == 0 )
															{
																map.put( "Product", eleInternal.getText() );
															}

															if ( eleInternal.getName().compareTo( "subject" ) == 0 )
															{
																Element eleBag = eleInternal.getChild( "Bag", nsRdf );
																if ( eleBag != null )
																{
																	// Bag items are joined with single spaces, so li
																	// texts "A1" and "B2" give "A1 B2". An empty first
																	// item adds no separator, so "" then "X" gives "X".
																	String partNumberAccumulator = "";

																	List partNumberList = eleBag.getChildren( "li", nsRdf );
																	for ( int nK = 0; nK < partNumberList.size(); nK++ )
																	{
																		Element elePN = ( Element ) partNumberList.get( nK );
																		if ( partNumberAccumulator.length() > 0 )
																		{
																			partNumberAccumulator += " ";
																		}
																		partNumberAccumulator += elePN.getText();
																	}

																	// No Part Number entry is written when every item is
																	// empty or the Bag has no li.
																	if ( partNumberAccumulator.length() > 0 )
																	{
																		map.put( "Part Number", partNumberAccumulator );
																	}
																}
															}

															if ( eleInternal.getName().compareTo( "rights" ) == 0 )
															{
																Element eleAlt = eleInternal.getChild( "Alt", nsRdf );
																if ( eleAlt != null )
																{
																	Element eleLi = eleAlt.getChild( "li", nsRdf );
																	if ( eleLi != null )
																	{
																		map.put( "Data 1", eleLi.getText() );
																	}
																}
															}

															if ( eleInternal.getName().compareTo( "WebStatement" ) == 0 )
															{
																map.put( "Data 2", eleInternal.getText() );
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch ( Exception e )
		{
			// The printed message is the only report, and ofType keeps whatever value it had
			// reached before the failure.
			System.out.println( "Error while capturing sampled SVG Adobe metadata : " + e.getMessage() );
		}
	}

	@Override
	public String GetFormatName()
	{
		return "SVG-AdobeIllustrator";
	}
}
