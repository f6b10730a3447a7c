/*
 * Copies metadata values into the raw_attribute table through one JDBC connection given at
 * construction. A single attribute is stored by resolving an attribute link id from the attribute
 * name and the raw record's type, then inserting a row; if the insert throws, the same row is
 * updated instead. TransferMetadataToRawAttributes does this in bulk: for each metadata column it
 * finds raw types of class 5 linked to that column name, reads each matching raw record's metadata
 * value, and writes it through the same insert-then-update path. Most failures are caught and
 * printed rather than thrown.
 */
package com.obvivia.metadata.storage;

import com.obvivia.exceptions.ObviviaException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Class used to copy metadata into raw attributes.
 */
public class RawAttributeStorageController 
{
	/**
	 * Every statement in this class is prepared on this connection; the class never closes it, so
	 * the caller keeps ownership.
	 */
	private Connection connection;

	/**
	 * Rejecting null here means later prepareStatement calls never run on a null connection.
	 */
	public RawAttributeStorageController( Connection connection ) throws ObviviaException {
		if( connection == null ) {
			throw new ObviviaException( "Unable to create RawAttributeStorageController - database conneciton was null" );
		}
		
		this.connection = connection;
	}
	
	/**
	 * Method to add a raw attribute
	 * 
	 * @param rawId
	 * @param attributeName
	 * @param attributeValue
	 */	
	public void AddRawAttribute( Double rawId,
								 String attributeName, 
								 String attributeValue )
	{
		// Spaces become underscores to match sgml_name, e.g. "Date Created" becomes
		// "Date_Created", the same rule the bulk transfer uses. This runs outside the try, so a
		// null attributeName throws NullPointerException to the caller.
		attributeName = attributeName.replace( ' ', '_' );
		
		try {
			// Failures in the lookup or the insert are swallowed, and a null or non-positive link
			// id means nothing is written.
			Double attributeLinkID = findAttributeLinkId( attributeName, rawId );
			if( (attributeLinkID != null) && (attributeLinkID > 0) ) {    		
				insertRawAttribute( rawId, attributeLinkID, attributeValue );
			}
		} catch ( Exception e ) {
			// mute 			
		} 
	}
    
    /**
     * Returns ID of link between a raw record and the name of the desired attribute.
     * 
     * @param attributename
     * @param rawId
     * @return the attribute link id, or null if none was found
     */
    private Double findAttributeLinkId( String attributename, Double rawId ) 
    {
    	Double attributeLinkID = null;
    	PreparedStatement stmnt = null;
        ResultSet rs = null;		
		
		try {			
			// Joins the attribute name to the raw record's type through raw_type_attribute; if
			// several rows match, only the first is read.
			String selectSql =
				"SELECT al.attribute_link_id " +
				" FROM attribute_link al, raw_type_attribute rta, raw_material rm " + 
				" WHERE al.sgml_name = ? " +
				" AND rm.raw_id = ? " +
				" AND al.attribute_link_id = rta.attribute_link_id " + 
				" AND rm.raw_type_id = rta.raw_type_id ";

			stmnt = connection.prepareStatement( selectSql );
			stmnt.setString( 1, attributename );
			// A null rawId fails on unboxing here; that exception is caught below and the method
			// returns null.
			stmnt.setDouble( 2, rawId );
            rs = stmnt.executeQuery();
            
			if( rs.next() ) {
				double alid = rs.getDouble( 1 );
				// A non-positive id, including a SQL NULL that getDouble reads as 0, counts as not
				// found.
				if( alid > 0 ) {
					attributeLinkID = new Double( alid );
				}
			}
		} catch( Exception ex ) {
    		ex.printStackTrace(); 
		} finally {    		
			if( rs != null ) {
				try { rs.close(); } catch( Exception e ) {}
			}				
			if( stmnt != null ) {
				try { stmnt.close(); } catch( Exception e ) {}
			}
		}    	
    	
    	return attributeLinkID;
    }
    
    /**
     * Update a raw attribute with a given value.
     * 
     * @param rawId
     * @param attributeLinkId
     * @param value
     * @throws ObviviaException
     */
	private void updateRawAttribute( double rawId,  
									 double attributeLinkId,
			 						 String value ) throws ObviviaException 
	{
		String cmd = "UPDATE raw_attribute SET varchar2_var = ?, varchar2_key = ? " + 
		             "WHERE raw_id = ? AND attribute_link_id = ?";
		try 
		{
			PreparedStatement pstmt = connection.prepareStatement( cmd );
			pstmt.setString( 1, value );
			
			String keyValue;
			// A value longer than 90 characters keys on substring(0, 89), its first 89 characters;
			// a 100-character value gives an 89-character key, while a 90-character value is kept
			// whole.
			if (value != null && value.length() > 90){  // key column holds a truncated copy of long values
				keyValue = value.substring(0, 89);
			}else{
				keyValue = value;
			}
			
			pstmt.setString( 2, keyValue );
			pstmt.setDouble( 3, rawId );
			pstmt.setDouble( 4, attributeLinkId );
			pstmt.executeUpdate();
			pstmt.close();
		}
		catch (SQLException sqlEx) 
		{
			// Only the SQL message is carried into the ObviviaException.
			throw new ObviviaException( sqlEx.getMessage() );
		}		
		
	}

    /**
     * Insert a raw attribute into the raw_attribute table.
     * 
     * @param identifier
     * @param attributeLinkId
     * @param value
     * @throws ObviviaException
     */
	private void insertRawAttribute( double identifier,
									 double attributeLinkId, 
			 						 String value ) throws ObviviaException 
	{		
		// seq_no is always bound to 1, and varchar2_key gets the same truncation as in
		// updateRawAttribute.
		String cmd = "INSERT INTO raw_attribute (raw_id, attribute_link_id, seq_no, varchar2_var, varchar2_key) " + 
					 " VALUES ( ?,?,?,?,? )";
		
		String keyValue = "";
		PreparedStatement pstmt = null;
		
		try 
		{
			pstmt = connection.prepareStatement( cmd );
			pstmt.setDouble( 1, identifier );
			pstmt.setDouble( 2, attributeLinkId );
			pstmt.setDouble( 3, 1 );
			pstmt.setString( 4, value );
			
			if (value != null && value.length() > 90){  // key column holds a truncated copy of long values
				keyValue = value.substring(0, 89);
			}else{
				keyValue = value;
			}		
			
			pstmt.setString( 5, keyValue );

			pstmt.executeUpdate();
			pstmt.close();
		} 
		catch (SQLException sqlEx) 
		{
			// Insert failed; update the existing row with the current value instead.
			updateRawAttribute(identifier, attributeLinkId, value);
		}
		finally
		{
			// Runs after both the success path and the update fallback; an exception thrown by
			// updateRawAttribute still propagates after this close.
			try { if(pstmt != null) pstmt.close(); } catch (SQLException e) {}
		}
	}
	
	/**
	 * Method to transfer metadata to raw attributes.
	 */
	public boolean TransferMetadataToRawAttributes()
	{
		// Set to true after each transferred value and back to false after any caught failure, so
		// the result reflects the last outcome.
		boolean retval = false;
		Hashtable metadataColumns = null;
		
		try {
			MetadataDesignFactory factory = new MetadataDesignFactory( connection );
			// If the factory throws, metadataColumns stays null and the method returns false
			// without touching raw attributes.
			metadataColumns = factory.GetMetadataColumns();
		} catch ( ObviviaException ex ) {
			retval = false;
		}
		
		if ( (metadataColumns != null) && (metadataColumns.size() > 0) ) {
			PreparedStatement stmnt = null;
	        ResultSet rs = null;		
			
			try {
					
				String selectSql =
					  "	SELECT rta.raw_type_id, al.attribute_link_id " +
					  " FROM raw_type_attribute rta, attribute_link al, raw_type rt " +
					  " WHERE al.attribute_link_id = rta.attribute_link_id " +
					  " AND rt.raw_type_id = rta.raw_type_id " +
					  " AND rt.raw_class_id = 5 " +
					  " AND al.sgml_name = ?";

				// Prepared once and re-executed for each column; under JDBC, re-executing a
				// statement closes its previous ResultSet, and the last one is closed in the
				// finally block.
				stmnt = connection.prepareStatement( selectSql );
				
				// iterate over Metadata columns
				Collection values = metadataColumns.values();
				Iterator itr = values.iterator();
				
				while ( ( itr != null ) && itr.hasNext() ) {

					// The outer catch ends the whole loop if a value in the table is not a
					// MetadataColumn.
					MetadataColumn mc = (MetadataColumn)itr.next();
					String columnName = mc.getName();
					
					// replace spaces with underscores
					String revisedColumnName = columnName.replaceAll(" ", "_");
					stmnt.setString( 1, revisedColumnName );
		            rs = stmnt.executeQuery();
		            
		            // for each column we will look up the metadata
					PreparedStatement stmnt2 = null;
			        ResultSet rs2 = null;		
					
					String selectSql2 =
						  "	SELECT mm.raw_id, metadata_value " +
						  " FROM mm, raw_material rm, metadata md " +
						  " WHERE mm.raw_id = rm.raw_id " +
						  " AND md.raw_id = rm.raw_id "	+
						  " AND md.metadata_column_id = ? " +
						  " AND rm.raw_type_id = ?";

					try {
						// Prepared once per column and rebound for each raw type returned by the
						// first query.
						stmnt2 = connection.prepareStatement( selectSql2 );

						while ( rs.next() ) {			
							double rawTypeId = rs.getDouble( 1 );
							double attributeLinkId = rs.getDouble( 2 );

							// Selects this column's metadata for raw records of the current type;
							// every row returned is written as a raw attribute.
							stmnt2.setDouble( 1, mc.getId() );
							stmnt2.setDouble( 2, rawTypeId );
							
							rs2 = stmnt2.executeQuery();
							while ( rs2.next() ) {
								double rawId = rs2.getDouble( 1 );
								String metadataValue = rs2.getString( 2 );
								
								// transfer metadata value to raw attribute
								insertRawAttribute(rawId, attributeLinkId, metadataValue);
								System.out.println("Updating raw_id " + Double.toString(rawId) +
										"  attribute = " + revisedColumnName + " value = " + metadataValue );						
								retval = true;
							}
						}						

					} catch( Exception ex ) {
						// A failure here abandons only the current column; the outer while loop
						// goes on to the next column.
						retval = false;
			    		ex.printStackTrace(); 
					} finally {    		
						if( rs2 != null ) {
							try { rs2.close(); } catch( Exception e ) {}
						}				
						if( stmnt2 != null ) {
							try { stmnt2.close(); } catch( Exception e ) {}
						}	
					}				
				} // WHILE ( itr != null ) && itr.hasNext()
			} catch( Exception ex ) {
				// A failure outside the per-column try stops all remaining columns.
				retval = false;
	    		ex.printStackTrace(); 
			} finally {    		
				if( rs != null ) {
					try { rs.close(); } catch( Exception e ) {}
				}				
				if( stmnt != null ) {
					try { stmnt.close(); } catch( Exception e ) {}
				}	
			}
		}
		
		return retval;
		
	}
}
