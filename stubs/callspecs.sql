-- Stand-in for the call specs that publish the stored procedures in Oracle
-- (CREATE PROCEDURE ... AS LANGUAGE JAVA NAME '...'): H2 aliases, run inside the stand-in server.
CREATE ALIAS IF NOT EXISTS capture_metadata FOR 'com.obvivia.MetadataAPI.CaptureMetadata';
CREATE ALIAS IF NOT EXISTS capture_single_metadata FOR 'com.obvivia.MetadataAPI.CaptureSingleMetadata';
CREATE ALIAS IF NOT EXISTS update_metadata_raw_attributes FOR 'com.obvivia.MetadataAPI.UpdateMetadataRawAttributes';
