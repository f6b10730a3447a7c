package com.obvivia.metadata.storage;

import com.obvivia.exceptions.ObviviaException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jdbc.driver.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.Datum;

/**
 * Responsible for storing Metadata values for processed files.
 */

public class MetadataStorageController {

	private Connection connection;
	private MetadataDesignFactory designFactory;
	// columns for each type
	private Hashtable typeColumnsByType;
	private Hashtable columnsByName;
	private RawAttributeStorageController rawAttributeStorage = null;
	
	public MetadataStorageController(Connection _connection) throws ObviviaException {
		if (_connection==null)
			throw new ObviviaException("Unable to create MetadataStorageController - database conneciton was null");
		this.connection = _connection;
		// The design caches stay empty until PopulateDesign is called.
		this.designFactory = new MetadataDesignFactory(connection);
		this.rawAttributeStorage = new RawAttributeStorageController(connection);
		this.typeColumnsByType = new Hashtable();	// columns for each type
		this.columnsByName = new Hashtable();
	}

	public void PopulateDesign() throws ObviviaException {
		// populate all the information....
		Hashtable columns = designFactory.GetMetadataColumns();
		Hashtable types = designFactory.GetMetadataTypes();
		Vector typeColumns = designFactory.GetMetadataTypeColumns();
		
		// If any of the three design sets is null, nothing is loaded and the caches stay as they
		// were.
		if(columns != null && types != null  &&  typeColumns != null){
			// every type, with an empty column list until its columns are added
			Enumeration allTypes = types.elements();
			while(allTypes.hasMoreElements()){
				// Every type is seeded with an empty list so GetMetadataType, which scans only
				// these keys, also finds types that have no columns. Calling this again replaces
				// each known type's list.
				typeColumnsByType.put(allTypes.nextElement(), new Vector());
			}
			
			// for each type column, add the corresponding column and type
			for(int nI = 0; nI < typeColumns.size(); nI++){
				MetadataTypeColumn mtc = (MetadataTypeColumn) typeColumns.get(nI);
				// get the type
				MetadataType mt = (MetadataType) types.get(mtc.getTypeId());
				// Type columns whose type or column id is not in the loaded sets are dropped.
				if(mt != null){
					// get the column
					MetadataColumn mc = (MetadataColumn) columns.get(mtc.getColumnId());
					if(mc !=null){
						mtc.setColumn(mc);
						
						// get this type
						Vector columnsOfType = (Vector) typeColumnsByType.get(mt);
						if(columnsOfType == null){
							columnsOfType = new Vector();
							typeColumnsByType.put(mt,columnsOfType);
						}
						columnsOfType.add(mtc);
					}
				}
			}
			
			// build up the metadataColumns
			Enumeration cols = columns.elements();
			if(cols != null){
				while(cols.hasMoreElements()){
					MetadataColumn mc = (MetadataColumn) cols.nextElement();
					this.columnsByName.put(mc.getName(), mc);
				}
			}
		}
	}
	
	public MetadataType GetMetadataType(String _name) throws ObviviaException {
		// try to get the type from the current list
		MetadataType metadataType = null;
		
		// walk through and try and match the name
		Enumeration keys = this.typeColumnsByType.keys();
		if(keys != null){
			while(keys.hasMoreElements()){
				MetadataType mt = (MetadataType) keys.nextElement();
				// _name must not be null. Matching is an exact, case-sensitive linear scan of the
				// cached types.
				if(_name.equals(mt.getName())){
					metadataType = mt;
					break;
				}
			}
		}
		if(metadataType == null){
			// couldn't find the name in the existing list - try and create a new one
			Double typeId = this.designFactory.AddMetadataType(_name);
			
			// so did we get the id...
			if(typeId != null  &&  typeId > 0){
				// add the new type and an empty column list
				metadataType = new MetadataType();
				metadataType.setId(typeId);
				metadataType.setName(_name);
				this.typeColumnsByType.put(metadataType, new Vector());
			}
		}
		return metadataType;
	}

	public MetadataColumn GetMetadataColumn(String _name) throws ObviviaException {
		// try to get the column from the current list
		MetadataColumn mc =(MetadataColumn) this.columnsByName.get(_name);
		if(mc == null){
			// column not there - try and add it
			Double columnId =  this.designFactory.AddMetadataColumn(_name);
			// Same rule as for types: no cache entry and a null result unless a positive id comes
			// back.
			if(columnId != null && columnId > 0){
				// add this column to the list
				mc = new MetadataColumn();
				mc.setId(columnId);
				mc.setName(_name);
				this.columnsByName.put(_name, mc);
			}
		}
		return mc;
	}
	
	public MetadataTypeColumn GetMetadataTypeColumn(MetadataType _mt, MetadataColumn _mc) throws ObviviaException {
		// try to get the column from the current list
		MetadataTypeColumn mtc = null;

		// get the columns for this type
		Vector columnList = (Vector) this.typeColumnsByType.get(_mt);
		if(columnList == null){
			columnList = new Vector();
			// The type gets an empty list even if adding the link below fails.
			this.typeColumnsByType.put(_mt, columnList);
		}
		
		// now check the columns
		for(int nI = 0; nI < columnList.size(); nI++){
			MetadataTypeColumn mtcTemp = (MetadataTypeColumn) columnList.get(nI);
			// Ids are compared as primitive values, because comparing the Double objects with ==
			// would test identity.
			if(mtcTemp.getColumnId().doubleValue() == _mc.getId().doubleValue()){
				// it is the same
				mtc = mtcTemp;
				break;
			}
		}
		
		// if we didn't find the column, then add it
		if(mtc == null){
			if(this.designFactory.AddMetadataTypeColumn(_mc.getId(), _mt.getId())){
				// added ok
				mtc = new MetadataTypeColumn();
				// New links start shown. Returns null if the factory does not add the link.
				mtc.setShow(true);
				mtc.setColumnId(_mc.getId());
				mtc.setColumn(_mc);
				mtc.setTypeId(_mt.getId());
				// add in this column to the type
				columnList.add(mtc);
			}
		}
		return mtc;
	}
	
	/**
	 * Retrieves the Raw Ids that are unprocessed (have no metadata type assigned).
	 * @param Integer resultSetMaxSize
	 * @return
	 */

	public Vector GetUnprocessedRawIDs(Integer _resultSetMaxSize) throws ObviviaException {
		// get a list of the blob data rowIds of record that are unprocessed, maximum of X at a time..
		
		Vector rawIds = new Vector();
		
		// listing of data is stored in the MM table, and unprocessed rows have no metadata_type_id or 0...
		// retrieve a list of rows that are unprocessed...
		String selectSQL = "SELECT raw_id " + 
			" FROM mm " + 
			" WHERE ( metadata_type_id IS NULL " + 
			" OR metadata_type_id = 0 ) " +
			" AND rownum < " + _resultSetMaxSize.toString();
		
		try{
			Statement select = connection.createStatement();
			// rownum < N returns at most N-1 rows; for example, 100 returns up to 99.
			// _resultSetMaxSize must not be null, since it is read before the try block.
			if (select.execute(selectSQL)) {	// if there is a result set
				ResultSet results = select.getResultSet();  // get result set
				while (results.next()) {
					// raw_id is read as a Double to match the Double ids the other methods take.
					Double rawId = new Double(results.getDouble("raw_id"));
					rawIds.add(rawId);
				}
				results.close();
			}
			select.close();
		}catch(Exception e){
			throw new ObviviaException("Could not GetUnprocessedRawIDs from database: " + e.getMessage());
		}
		return rawIds;
	}
	
		private boolean isOfficeFile(double _rawId){
		boolean isOffice = false;
		String extension = "";
		
		try{
			String selectSql = "SELECT file_extension FROM mm WHERE raw_id = " + _rawId;
			Statement select = this.connection.createStatement();
			if(select.execute(selectSql)) {
				ResultSet results = select.getResultSet();
				if(results.next()){
					extension = results.getString("file_extension");				
				}
				results.close();
			}
			select.close();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	
		// Without a row, or if the query fails, the extension stays empty and the result is false.
		// The match is case-insensitive against the bare extension, with no dot.
		if(extension.length() > 0)
	 		if( extension.compareToIgnoreCase("DOC") == 0 ||
			 	extension.compareToIgnoreCase("XLS") == 0 || 
			 	extension.compareToIgnoreCase("PPT") == 0 ||
			 	extension.compareToIgnoreCase("MDB") == 0 ||
			 	extension.compareToIgnoreCase("DOT") == 0 ||
			 	extension.compareToIgnoreCase("XLT") == 0 ||
			 	extension.compareToIgnoreCase("VSD") == 0 ){
			 		isOffice = true;
		}
		
		return isOffice;
	}
	
	/**
	 * Retrieves the raw data from the database.
	 * @param double _rawId  The rawId to retrieve the data for.
	 * @return MetadataBlobBytes
	 */
	public MetadataBlobBytes getBlobFromDB(double _rawId){
		// If there is no row or the read fails, bytes stays null and the error is only printed, so
		// callers must check bytes before use.
		MetadataBlobBytes blobBytes = new MetadataBlobBytes();
		blobBytes.bytes = null;
		
		try{
			// get a reference to the blob for this document..
			String selectSql = "SELECT mm_blob FROM mm_blob WHERE raw_id = " + _rawId;					
			PreparedStatement stmnt = connection.prepareStatement(selectSql);
			OracleResultSet rs = (OracleResultSet) stmnt.executeQuery();
					
			if(rs.next()){
				// Blobs longer than this are truncated: a 25,000,000-byte blob yields a
				// 10,000,000-byte array, while a 4,000-byte blob yields exactly 4,000 bytes.
				int bytesToRead = 10000000;
			
				int mmBlobLength = 0;
				InputStream mmBlobStream = null; 
				Datum oraclePrimative = rs.getOracleObject(1);

				// is it a blob?
				if (oraclePrimative instanceof BLOB) {
					mmBlobLength = (int) ((BLOB) oraclePrimative).length();
					mmBlobStream = ((BLOB) oraclePrimative).getBinaryStream();
				}
				else {
					// Must be a OPAQUE?
					mmBlobLength = (int)oraclePrimative.getLength();
					mmBlobStream = oraclePrimative.getStream();
				}

				if(mmBlobLength < bytesToRead){
					bytesToRead = mmBlobLength;
				}
				
				if(mmBlobStream != null){
					byte[] bytes = new byte[bytesToRead];
					mmBlobStream.readNBytes(bytes, 0, bytesToRead);
					blobBytes.bytes = bytes;
					// nSize is the array length, not the count returned by readNBytes.
					blobBytes.nSize = blobBytes.bytes.length;
					mmBlobStream.close();
				}
			}
			rs.close();
			stmnt.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return blobBytes;
	}

	/**
	 * Add's metadata for the specified raw id and MetadataColumn Id
	 * @param _rawId - the raw id of the blob record to update
	 * @param _metadataColumnId - Id of the MetadataColumn to associate this value with
	 * @param _value - Value to persist for this metadata item
	 * @return true - if successfully added
	 */
	public boolean AddMetadata(Double _rawId, Double _metadataColumnId, String _columnName, String _value) throws ObviviaException{
		int nInsertedRowCount = 0;
		String sql = "Insert into metadata ( raw_id, metadata_column_id, metadata_value, user_data ) values ( ?, ?, ?, 'n' )";
		PreparedStatement pStmt = null;
		try {
			// A failed insert, typically because the row already exists, falls back to
			// UpdateMetadata. In that case nInsertedRowCount stays 0, so this returns false even
			// when the update succeeded. UpdateMetadata records the raw attribute itself, and its
			// ObviviaException propagates from here.
			pStmt = connection.prepareCall(sql);
			pStmt.setDouble(1, _rawId);
			pStmt.setDouble(2, _metadataColumnId);
			pStmt.setString(3, _value);
			nInsertedRowCount = pStmt.executeUpdate();
			pStmt.close();
		}
		catch (SQLException sqlEx) {
			// well, we couldn't add it, so we must try and update it, so we will be searching for the raw_id and the metadata_column_value
			UpdateMetadata(_rawId, _metadataColumnId, _columnName, _value);
		}
		finally {
			try { if(pStmt != null) pStmt.close(); } catch (SQLException e) {}
		}
		// The raw attribute is recorded only after a row was actually written.
		if(nInsertedRowCount > 0){
			//  - if it is successfully saved, and the raw attribute controller is active, then update the attribute controller...
			if(this.rawAttributeStorage != null){
				this.rawAttributeStorage.AddRawAttribute(_rawId,  _columnName, _value);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Updates metadata for the specified raw id and MetadataColumn Id
	 * @param _rawId - the raw id of the blob record to update
	 * @param _metadataColumnId - Id of the MetadataColumn to associate this value with
	 * @param _columnName - name of the columnt to update
	 * @param _value - Value to persist for this metadata item
	 * @return true - if successfully Updated
	 */
	public boolean UpdateMetadata(Double _rawId, Double _metadataColumnId, String _columnName, String _value) throws ObviviaException{
		int nUpdatedRowCount = 0;
		// Resetting user_data to 'n' makes an updated value eligible for ClearNonUserMetadata
		// again.
		String sql = "Update metadata SET metadata_value = ?, user_data = 'n' WHERE raw_id = ? AND metadata_column_id = ?";
		PreparedStatement pStmt = null;
		try {
			pStmt = connection.prepareCall(sql);
			pStmt.setString(1, _value);
			pStmt.setDouble(2, _rawId);
			pStmt.setDouble(3, _metadataColumnId);
			nUpdatedRowCount = pStmt.executeUpdate();
			pStmt.close();
		}
		catch (SQLException sqlEx) {
			throw new ObviviaException("Error in MetadataStorageController.UpdateMetadata. Update metadata SET metadata_value = " + _value + ", user_data = 'n' WHERE raw_id = " + _rawId +
			" AND metadata_column_id = " + _metadataColumnId + "  -  - " + sqlEx.getMessage());
		}
		finally {
			try { if(pStmt != null) pStmt.close(); } catch (SQLException e) {}
		}
		
		if(nUpdatedRowCount > 0){
			//  - if it is successfully saved, and the raw attribute controller is active, then update the attribute controller...
			if(this.rawAttributeStorage != null){
				this.rawAttributeStorage.AddRawAttribute(_rawId,  _columnName, _value);
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * Clears all the automatically added metadata for the specified Raw_id.
	 * @param _rawId
	 * @return the number of deleted rows
	 */
	public int ClearNonUserMetadata(Double _rawId) throws ObviviaException{
		int nDeletedRowCount = 0;
		// This removes only rows written with user_data 'n', which are those from AddMetadata and
		// UpdateMetadata. A Double raw id is rendered like 42.0.
		String sql = "DELETE FROM metadata WHERE user_data = 'n' AND raw_id = " + _rawId;
		try {
			Statement stmt = connection.createStatement();
			if(stmt != null){
				nDeletedRowCount = stmt.executeUpdate(sql);
				stmt.close();
			}
		}
		catch (SQLException sqlEx) {
			throw new ObviviaException(sqlEx.getMessage());
		}		
		return nDeletedRowCount;
	}

	/**
	 * Sets the specified Blob Record to reference the specified MetadataTypeId
	 * @param _metadataTypeId
	 * @param _rawId
	 * @return true - if successfully changed the metadata_type_id
	 */
	public boolean MarkBlobRecord(Double _rawId, Double _metadataTypeId) throws ObviviaException{
		int nUpdatedRowCount = 0;
		// A non-zero type id takes the record out of GetUnprocessedRawIDs. A null _metadataTypeId
		// renders as SQL null, which leaves the record unprocessed.
		String sql = "UPDATE mm SET metadata_type_id = " + _metadataTypeId + " WHERE raw_id = " + _rawId;
		try {
			Statement stmt = connection.createStatement();
			if(stmt != null){
				nUpdatedRowCount = stmt.executeUpdate(sql);
				stmt.close();
			}
		}
		catch (SQLException sqlEx) {
			throw new ObviviaException(sqlEx.getMessage());
		}		
		if(nUpdatedRowCount > 0){
			return true;
		}
		return false;
	}
	
	

	
}
