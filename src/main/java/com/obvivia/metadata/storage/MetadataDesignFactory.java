package com.obvivia.metadata.storage;

import com.obvivia.exceptions.ObviviaException;
import com.obvivia.utilities.SequenceIdGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Responsible for reading or updates the Metadata configuration tables.
 */

public class MetadataDesignFactory {
	
	private Connection connection;

	public MetadataDesignFactory(Connection _connection) throws ObviviaException{
		if (_connection==null)
			throw new ObviviaException("Unable to create MetadataDesignFactory - database conneciton was null");
		this.connection = _connection;
	}
	
	/**
	 * Retrieves all rows from the database table metadata_types
	 * @return
	 * @throws ObviviaException
	 */
	public Hashtable GetMetadataTypes() throws ObviviaException {
		Hashtable hashtable = new Hashtable();	

		String selectSQL = "SELECT metadata_type_id, name FROM metadata_types";
		try{
			Statement select = connection.createStatement();
			if (select.execute(selectSQL)) {	// if there is a result set
				ResultSet results = select.getResultSet();  // get result set
				while (results.next()) {
					MetadataType metadataType = new MetadataType();
					metadataType.setId(new Double(results.getDouble("metadata_type_id")));
					metadataType.setName(results.getString("name"));
					hashtable.put(metadataType.getId(), metadataType);
				}
				results.close();
			}
			select.close();
		}catch(Exception e){
			throw new ObviviaException("Could not get MetadataTypes from database: " + e.getMessage());
		}
		return hashtable;
}
	
	/**
	 * Retrieves all rows from the database table metadata_columns
	 * @return
	 * @throws ObviviaException
	 */
	public Hashtable GetMetadataColumns() throws ObviviaException {
		Hashtable hashtable = new Hashtable();	

		String selectSQL = "SELECT metadata_column_id, name FROM metadata_columns";
		try{
			Statement select = connection.createStatement();
			if (select.execute(selectSQL)) {	// if there is a result set
				ResultSet results = select.getResultSet();  // get result set
				while (results.next()) {
					MetadataColumn metadataColumn = new MetadataColumn();
					metadataColumn.setId(new Double(results.getDouble("metadata_column_id")));
					metadataColumn.setName(results.getString("name"));
					hashtable.put(metadataColumn.getId(), metadataColumn);
				}
				results.close();
			}
			select.close();
		}catch(Exception e){
			throw new ObviviaException("Could not get MetadataColumns from database: " + e.getMessage());
		}
		return hashtable;
}
	
	/**
	 * Retrieves all rows from the database table metadata_type_columns
	 * @return
	 * @throws ObviviaException
	 */
	public Vector GetMetadataTypeColumns() throws ObviviaException {
		Vector vector = new Vector();	

		String selectSQL = "SELECT metadata_column_id, metadata_type_id, show_column FROM metadata_type_columns";
		try{
			Statement select = connection.createStatement();
			if (select.execute(selectSQL)) {	// if there is a result set
				ResultSet results = select.getResultSet();  // get result set
				while (results.next()) {
					MetadataTypeColumn metadataTypeColumn = new MetadataTypeColumn();
					metadataTypeColumn.setColumnId(new Double(results.getDouble("metadata_column_id")));
					metadataTypeColumn.setTypeId(new Double(results.getDouble("metadata_type_id")));
					String show = results.getString("show_column"); 
					if(show.equalsIgnoreCase("y"))
						metadataTypeColumn.setShow(true);
					else
						metadataTypeColumn.setShow(false);
					vector.add(metadataTypeColumn);
				}
				results.close();
			}
			select.close();
		}catch(Exception e){
			throw new ObviviaException("Could not get MetadataTypeColumns from database: " + e.getMessage());
		}
		return vector;
	}
	
	/**
	 * Add a new MetadataType, using the specified name.
	 * @param _metadataTypeName
	 * @return Double - metadata_type_id of the added Metadata Type (null if unsuccessful in adding)
	 */
	public Double AddMetadataType(String _metadataTypeName) throws ObviviaException {
		int nInsertedRowCount = 0;
		SequenceIdGenerator idGen = new SequenceIdGenerator();
		double typeId = idGen.getSequenceId("seq_metadata_id", connection);
		if(typeId > 0){
			String sql = "Insert into metadata_types ( metadata_type_id, name, user_defined ) values (?, ?, 'n')";
			try {
				PreparedStatement pStmt = connection.prepareCall(sql);
				pStmt.setDouble(1, typeId);
				pStmt.setString(2, _metadataTypeName);
				nInsertedRowCount = pStmt.executeUpdate();
				pStmt.close();
			}
			catch (SQLException sqlEx) {
				throw new ObviviaException(sqlEx.getMessage());
			}
		}
		if(nInsertedRowCount > 0)
			return new Double(typeId);
		return null;
	}
	
	/**
	 * Add a new MetadataColumn, using the specified name.
	 * @param _metadataColumnName
	 * @return Double - metadata_column_id of the added Metadata Column (null if unsuccessful in adding)
	 */
	public Double AddMetadataColumn(String _metadataColumnName) throws ObviviaException {
		int nInsertedRowCount = 0;
		SequenceIdGenerator idGen = new SequenceIdGenerator();
		double columnId = idGen.getSequenceId("seq_metadata_id", connection);
		if(columnId > 0){
			String sql = "Insert into metadata_columns ( metadata_column_id, name ) values (?, ?)";
			try {
				PreparedStatement pStmt = connection.prepareCall(sql);
				pStmt.setDouble(1, columnId);
				pStmt.setString(2, _metadataColumnName);
				nInsertedRowCount = pStmt.executeUpdate();
				pStmt.close();
			}
			catch (SQLException sqlEx) {
				throw new ObviviaException(sqlEx.getMessage());
			}
		}
		if(nInsertedRowCount > 0)
			return new Double(columnId);
		return null;
	}
	
	/**
	 * Add a new MetadataTypeColumn, based on the specified columnId and typeId.
	 * @param _columnId
	 * @param _typeId
	 * @return boolean - true if successfully added
	 */
	public boolean AddMetadataTypeColumn(Double _columnId, Double _typeId) throws ObviviaException {
		int nInsertedRowCount = 0;
		if(_columnId!= null && _columnId > 0  &&  _typeId != null && _typeId > 0){
			String sql = "Insert into metadata_type_columns ( metadata_column_id, metadata_type_id, show_column, user_defined ) values (?, ?, 'y', 'n')";
			try {
				PreparedStatement pStmt = connection.prepareCall(sql);
				pStmt.setDouble(1, _columnId);
				pStmt.setDouble(2, _typeId);
				nInsertedRowCount = pStmt.executeUpdate();
				pStmt.close();
			}
			catch (SQLException sqlEx) {
				throw new ObviviaException(sqlEx.getMessage());
			}
		}
		return nInsertedRowCount > 0;
	}

}
