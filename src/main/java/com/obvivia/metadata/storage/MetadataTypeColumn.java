package com.obvivia.metadata.storage;

/**
 * Used to describe the metadata_columns and metadata that are associated with this metadata_type
 *
 */
public class MetadataTypeColumn {
	
	/**
	 * metadata_type_columns.metadata_type_id
	 */
	private Double typeId;

	/**
	 * metadata_type_columns.metadata_column_id
	 */
	private Double columnId;
	
	/**
	 * metadata_type_columns.show_column
	 */
	private boolean show;
	
	/**
	 * references the MetadataColumn associated to this columnId
	 */
	private MetadataColumn column;

	public Double getTypeId() {
		return typeId;
	}

	public void setTypeId(Double typeId) {
		this.typeId = typeId;
	}

	public Double getColumnId() {
		return columnId;
	}

	public void setColumnId(Double columnId) {
		this.columnId = columnId;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public MetadataColumn getColumn() {
		return column;
	}

	public void setColumn(MetadataColumn column) {
		this.column = column;
	}

}
