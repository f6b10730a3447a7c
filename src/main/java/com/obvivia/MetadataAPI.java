/*
 * Reads a stored object's bytes by raw ID, tries them against an ordered list of format detectors,
 * and writes the first matching detector's name/value pairs to the database through a
 * MetadataStorageController. CaptureSingleMetadata handles one ID, while CaptureMetadata works
 * through a batch of unprocessed IDs and commits after each one. UpdateMetadataRawAttributes hands
 * its work to a RawAttributeStorageController. No state is shared between calls: each call builds
 * its own connection and detector list. The connection comes with auto-commit off, so nothing
 * persists until commit, and any exception triggers a rollback.
 */
package com.obvivia;

import com.obvivia.database.ObviviaConnectionUser;
import com.obvivia.metadata.capture.AdobeCapture;
import com.obvivia.metadata.capture.BitmapCapture;
import com.obvivia.metadata.capture.CaptureSet;
import com.obvivia.metadata.capture.ImageCapture;
import com.obvivia.metadata.capture.MP3Capture;
import com.obvivia.metadata.capture.Office2007Capture;
import com.obvivia.metadata.capture.SVGAdobeCapture;
import com.obvivia.metadata.capture.UnknownCapture;
import com.obvivia.metadata.capture.WaveCapture;
import com.obvivia.metadata.capture.ole2doc.OLE2DocCapture;
import com.obvivia.metadata.storage.MetadataBlobBytes;
import com.obvivia.metadata.storage.MetadataColumn;
import com.obvivia.metadata.storage.MetadataStorageController;
import com.obvivia.metadata.storage.MetadataType;
import com.obvivia.metadata.storage.MetadataTypeColumn;
import com.obvivia.metadata.storage.RawAttributeStorageController;
import com.obvivia.utilities.MetadataVersion;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.Vector;

/**
 * <code>MetadataAPI</code> offers static entry points for capturing metadata of raw objects
 * and storing it in the database.
 * 
 */
public class MetadataAPI extends ObviviaConnectionUser {
	/**
	 * Captures metadata for the raw object identified by the supplied raw ID
	 * 
	 */
	public static void CaptureSingleMetadata ( double _rawId )
	{
    	// These stdout lines are the only trace of the call and its parameter.
    	System.out.println( "CaptureSingleMetadata called with parameter _rawId = " + _rawId);
    	System.out.println( "Metadata code version = " +  MetadataVersion.getVersion());
    	
				// Creating the instance runs the ObviviaConnectionUser constructor, which sets the
				// test flag that decides how getBaseConnection connects.
				MetadataAPI baseConnectionUser = new MetadataAPI();
						
				Connection jdbcConnection = null;

				try
				{
					// The connection has auto-commit off, so every write below stays pending until
					// the commit.
					jdbcConnection = baseConnectionUser.getBaseConnection();
				}
				catch (Exception e)
				{
					// A failure is only logged and the connection stays null. The next block then
					// fails on its first use of the connection, and its catch skips the rollback
					// because the connection is null.
					System.out.println("Could not get a database connectio: "+ e.getMessage());
				}

				try
				{
					System.out.println("Schema=" + jdbcConnection.getMetaData().getUserName());

					// Detectors are tried first to last and the first one whose IsOfFormat returns
					// true wins. UnknownCapture sits last, so every more specific format is
					// checked before it.
					Vector captureList = new Vector();

					captureList.add(new OLE2DocCapture());
					captureList.add(new BitmapCapture());
					captureList.add(new AdobeCapture());
					captureList.add(new ImageCapture());
					captureList.add(new WaveCapture());
					captureList.add(new MP3Capture());
					captureList.add(new SVGAdobeCapture());
					captureList.add(new Office2007Capture());
					captureList.add(new UnknownCapture());
					
					MetadataStorageController sc = new MetadataStorageController(jdbcConnection);

					sc.PopulateDesign();

					// The storage controller methods take Double objects, so the primitive ID is
					// boxed once here.
					Double rawId = new Double(_rawId);

					MetadataBlobBytes bytes = sc.getBlobFromDB(rawId);
					// When the blob is null or empty, nothing is captured and no commit is issued.
					if (bytes != null && bytes.nSize > 0)
					{
						for (int i = 0; i < captureList.size(); i++)
						{
							CaptureSet capture = (CaptureSet) captureList.get(i);
							// Every detector receives the same bytes object, and IsOfFormat judges
							// the format from those bytes.
							capture.SetInputBytes(bytes);

							if (capture.IsOfFormat())
							{
								//Clear out any metadata we may have for this object that is not user-defined

								sc.ClearNonUserMetadata(rawId);

								// Non-user metadata has already been cleared once a format
								// matches. So if no metadata type exists for the format name, the
								// old rows are gone and no new ones are added.
								MetadataType metadataType = sc.GetMetadataType(capture.GetFormatName());

								if (metadataType != null)
								{	
									// Stores the matched type's ID on the blob record;
									// CaptureMetadata passes -1 in this same slot for empty
									// objects.
									sc.MarkBlobRecord(rawId, metadataType.getId());

									List names = capture.GetMetadataNameList();
									if (names != null)
									{
										for (int j = 0; j < names.size(); j++)
										{
											String name = (String) names.get(j);

											// A captured name is stored only when a column with
											// that name exists and that column is linked to the
											// matched type. Any other name is skipped without a
											// message.
											MetadataColumn metadataColumn = sc.GetMetadataColumn(name);

											if (metadataColumn != null)
											{
												//Find the metadata_type_column entry.
												MetadataTypeColumn metadataTypeColumn = sc.GetMetadataTypeColumn(metadataType, metadataColumn);

												if (metadataTypeColumn != null)
												{
													// The value is fetched from the detector by the same
													// name that selected the column.
													sc.AddMetadata(rawId, metadataColumn.getId(), name, capture.GetMetadataValue(name));
        										    System.out.println("Successfully captured metadata for Raw ID" + rawId + " metadata type is "+ capture.GetFormatName() + ". Metadata name is "+ name);
												}
											}
										}
									}
								}

								// Stops after the first matching detector, whether or not any rows
								// were stored.
								break;
							}

						}
					
					// A single commit covers the clear, the mark and every AddMetadata for this
					// ID.
					jdbcConnection.commit();
					}			
				}
				catch (Exception e)
				{
				    // Any exception in the steps above discards all pending changes for this ID
				    // through the rollback below.
				    System.out.println("Error while capturing metadata : " + e.getMessage());		

					if(jdbcConnection !=null)
					{
						try{
						    System.out.println("Attempting to rollback changes...");
							jdbcConnection.rollback();
						}
						catch(Exception rex){
						    System.out.println("Error while attempting to rollback changes : " + e.getMessage());		
						}
					}
				}
	}	
	
	/**
	 * Captures metadata for all unprocessed objects in DB
	 * 
	 */
	
	public static void CaptureMetadata ( int nMaxToProcess )
	{
    	// The batch size is logged before any database work starts.
    	System.out.println("CaptureMetadata called with parameter nMaxToProcess = " + nMaxToProcess);
    	System.out.println( "Metadata code version = " +  MetadataVersion.getVersion());

				MetadataAPI baseConnectionUser = new MetadataAPI();
						
				Connection jdbcConnection = null;

				try
				{
					jdbcConnection = baseConnectionUser.getBaseConnection();
				}
				catch (Exception e)
				{
					System.out.println("Could not get a database connection: "+ e.getMessage());
				}

				try
				{
					System.out.println("Schema=" + jdbcConnection.getMetaData().getUserName());

					Vector captureList = new Vector();

					captureList.add(new OLE2DocCapture());
					captureList.add(new BitmapCapture());
					captureList.add(new AdobeCapture());
					captureList.add(new ImageCapture());
					captureList.add(new WaveCapture());
					captureList.add(new MP3Capture());
					captureList.add(new SVGAdobeCapture());
					captureList.add(new Office2007Capture());
					captureList.add(new UnknownCapture());
					
					MetadataStorageController sc = new MetadataStorageController(jdbcConnection);

					sc.PopulateDesign();

					// Requests one more ID than the limit; with nMaxToProcess = 10, the controller
					// receives 11.
					Vector rawIDs = sc.GetUnprocessedRawIDs(new Integer(nMaxToProcess+1));
					// A null result ends the call without a commit.
					if (rawIDs != null)
					{
						for (int n = 0; n < rawIDs.size(); n++)
						{
							// IDs come back as Double objects and are cast directly.
							Double rawId = (Double) rawIDs.get(n);
							MetadataBlobBytes bytes = sc.getBlobFromDB(rawId);
							// Objects without content are marked so they are not picked up again
							if (bytes == null || bytes.nSize == 0)
							{
								// -1 is passed in place of a metadata type ID.
								sc.MarkBlobRecord(rawId, new Double(-1));
							}
							// This test is the complement of the one above, so each ID takes
							// exactly one of the two branches.
							if (bytes != null && bytes.nSize > 0)
							{
								for (int i = 0; i < captureList.size(); i++)
								{
									CaptureSet capture = (CaptureSet) captureList.get(i);
									capture.SetInputBytes(bytes);

									// Detection, clearing and storing follow the same rules as in
									// CaptureSingleMetadata.
									if (capture.IsOfFormat())
									{
										//Clear out any metadata we may have for this object that is not user-defined

										sc.ClearNonUserMetadata(rawId);

										MetadataType metadataType = sc.GetMetadataType(capture.GetFormatName());

										if (metadataType != null)
										{	
											sc.MarkBlobRecord(rawId, metadataType.getId());

											List names = capture.GetMetadataNameList();
											if (names != null)
											{
												for (int j = 0; j < names.size(); j++)
												{
													String name = (String) names.get(j);

													MetadataColumn metadataColumn = sc.GetMetadataColumn(name);

													if (metadataColumn != null)
													{
														//Find the metadata_type_column entry.
														MetadataTypeColumn metadataTypeColumn = sc.GetMetadataTypeColumn(metadataType, metadataColumn);

														if (metadataTypeColumn != null)
														{
															sc.AddMetadata(rawId, metadataColumn.getId(), name, capture.GetMetadataValue(name));
														}
													}
												}
											}
										}

										break;
									}

								}
							}
							// Commits after each ID, so a failure rolls back only the ID in
							// progress. For IDs A, B and C with a failure on C, the rows for A and
							// B remain.
							jdbcConnection.commit();
						}
					
					// Runs after the loop; because each iteration has already committed, little or
					// nothing is pending here.
					jdbcConnection.commit();
					}
				}
				catch (Exception e)
				{
					// Any failure ends the whole batch, so the remaining IDs are left for a later
					// run.
					System.out.println("Error while capturing metadata : " + e.getMessage());		
					if(jdbcConnection !=null)
					{
						try{
						    System.out.println("Attempting to rollback changes...");
							jdbcConnection.rollback();
						}
						catch(Exception rex){
							System.out.println("Error while attempting to rollback changes : " + e.getMessage());		
						}
					}
				}
			
	}	
		
	/**
	 * The main method is a test harness for CaptureMetadata
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException
	{
        // With 10, one run asks the controller for 11 IDs.
        int nMaxToProcess = 10;
				
        //Process one batch
        CaptureMetadata ( nMaxToProcess );
	}
	
		
	/**
	 * DumpMetadata dumps the metadata to stdout for a supplied object
	 * @param set
	 */
	public static void DumpMetadata(CaptureSet set)
	{
    	// Only prints; there is no database access here.
    	System.out.println("File is of type: "
				+ set.GetFormatName());

		
		List names = set.GetMetadataNameList();
		if (names != null)
		{
			for (int j = 0; j < names.size(); j++)
			{
				String name = (String) names.get(j);
				String value = set.GetMetadataValue(name);
				// Null and empty values are left out of the dump.
				if (value != null && value.length() > 0)
					System.out.println(name + " = " + value);
			}
		}
	}		
	
	/**
	 * Runs TransferMetadataToRawAttributes on a fresh connection and commits only when it returns
	 * true. A false result leaves its work uncommitted, and no rollback is issued.
	 */
	public static void UpdateMetadataRawAttributes (  )
	{
     	System.out.println( "UpdateMetadataRawAttributes called ");
    	System.out.println( "Metadata code version = " +  MetadataVersion.getVersion());

       		MetadataAPI baseConnectionUser = new MetadataAPI();
				
				Connection jdbcConnection = null;
				RawAttributeStorageController rsc = null;
				
				try
				{
					jdbcConnection = baseConnectionUser.getBaseConnection();
				}
				catch (Exception e)
				{
					System.out.println("Could not get a database connection: "+ e.getMessage());
				}

				try
				{
					// The controller is built before the connection is first used here, so when
					// the connection is null the constructor receives null.
					rsc = new RawAttributeStorageController(jdbcConnection);
					System.out.println("Schema=" + jdbcConnection.getMetaData().getUserName());

					if (rsc != null && rsc.TransferMetadataToRawAttributes())
					{
						jdbcConnection.commit();
					}
				}
				catch (Exception e)
				{ 
				    System.out.println("Error while UpdateMetadataRawAttributes : " + e.getMessage());		

					if(jdbcConnection !=null)
					{
						try{
						    System.out.println("Attempting to rollback changes...");
						    jdbcConnection.rollback();
						}
						catch(Exception rex){
						    System.out.println("Error while attempting to rollback changes : " + e.getMessage());		
						}
					}
				}
			
	}	

	/**
	 * Writes the result into ver[0] instead of returning it, so the caller must pass an array with
	 * at least one element.
	 */
	public static void getObviviaMetadataVersion(String[] ver){
		ver[0] = "ObviviaMetadata code version: " + MetadataVersion.getVersion();
	}
}
