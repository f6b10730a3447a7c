/*
 * Mutable bean for one metadata_columns row, pairing a Double id with a name through plain getters
 * and setters.
 */
package com.obvivia.metadata.storage;

/**
 * Table - metadata_columns
 *
 */
public class MetadataColumn {
	
	/**
	 * metadata_columns.metadata_column_id
	 */
	private Double id;
	
	/**
	 * metadata_columns.name
	 */
	private String name;
	
	/**
	 * Returns null until setId is called, since the boxed Double field starts unset.
	 */
	public Double getId() {
		return id;
	}
	public void setId(Double id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
