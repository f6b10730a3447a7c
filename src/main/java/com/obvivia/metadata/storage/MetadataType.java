package com.obvivia.metadata.storage;

/**
 * MetadataType - class for maintaining a reference to a series of MetadataColumn_Type
 * relationships and provide for organization of the extracted metadata.
 * Table - metadata_types
 *
 */
public class MetadataType extends MetadataColumn {

}
