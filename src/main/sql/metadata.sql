-- Tables and sequence that Obvivia Metadata Capture reads and writes, in the schema owner's schema.

-- Stored objects; metadata_type_id is NULL or 0 until captured, -1 when there is no content
CREATE TABLE mm (
	raw_id NUMBER PRIMARY KEY,
	file_extension VARCHAR2(10),
	metadata_type_id NUMBER
);

CREATE TABLE mm_blob (
	raw_id NUMBER PRIMARY KEY,
	mm_blob BLOB
);

CREATE TABLE metadata_types (
	metadata_type_id NUMBER PRIMARY KEY,
	name VARCHAR2(255) NOT NULL,
	user_defined CHAR(1)
);

CREATE TABLE metadata_columns (
	metadata_column_id NUMBER PRIMARY KEY,
	name VARCHAR2(255) NOT NULL
);

CREATE TABLE metadata_type_columns (
	metadata_column_id NUMBER,
	metadata_type_id NUMBER,
	show_column CHAR(1),
	user_defined CHAR(1),
	PRIMARY KEY (metadata_type_id, metadata_column_id)
);

-- One value for each object and column: a second insert fails, and the value is updated instead
CREATE TABLE metadata (
	raw_id NUMBER,
	metadata_column_id NUMBER,
	metadata_value VARCHAR2(4000),
	user_data CHAR(1),
	PRIMARY KEY (raw_id, metadata_column_id)
);

CREATE TABLE raw_material (
	raw_id NUMBER PRIMARY KEY,
	raw_type_id NUMBER
);

CREATE TABLE raw_type (
	raw_type_id NUMBER PRIMARY KEY,
	raw_class_id NUMBER
);

CREATE TABLE attribute_link (
	attribute_link_id NUMBER PRIMARY KEY,
	sgml_name VARCHAR2(255)
);

CREATE TABLE raw_type_attribute (
	raw_type_id NUMBER,
	attribute_link_id NUMBER,
	PRIMARY KEY (raw_type_id, attribute_link_id)
);

-- One value for each object and attribute: a second insert fails, and the value is updated instead
CREATE TABLE raw_attribute (
	raw_id NUMBER,
	attribute_link_id NUMBER,
	seq_no NUMBER,
	varchar2_var VARCHAR2(4000),
	varchar2_key VARCHAR2(90),
	PRIMARY KEY (raw_id, attribute_link_id, seq_no)
);

-- Encoded settings, such as the schema owner's name and password
CREATE TABLE global (
	param_id VARCHAR2(64) PRIMARY KEY,
	param_value VARCHAR2(255)
);

CREATE TABLE system_profile (
	profile_id VARCHAR2(64) PRIMARY KEY,
	profile_value VARCHAR2(255)
);

CREATE SEQUENCE seq_metadata_id START WITH 1 INCREMENT BY 1;
