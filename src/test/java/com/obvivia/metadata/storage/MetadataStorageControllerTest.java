package com.obvivia.metadata.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obvivia.StandInServer;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MetadataStorageControllerTest {

	private Connection connection;
	private MetadataStorageController sc;

	@Before
	public void setUp() throws Exception {
		connection = StandInServer.reset();
		sc = new MetadataStorageController(connection);
		sc.PopulateDesign();
	}

	@After
	public void tearDown() throws Exception {
		connection.close();
	}

	@Test
	public void typeColumnAndTypeColumnMadeOnceThenReused() throws Exception {
		MetadataType type = sc.GetMetadataType("Bitmap");
		MetadataColumn column = sc.GetMetadataColumn("Width");
		MetadataTypeColumn typeColumn = sc.GetMetadataTypeColumn(type, column);
		assertSame(type, sc.GetMetadataType("Bitmap"));
		assertSame(column, sc.GetMetadataColumn("Width"));
		assertSame(typeColumn, sc.GetMetadataTypeColumn(type, column));

		// the next run reads the design back
		MetadataStorageController next = new MetadataStorageController(connection);
		next.PopulateDesign();
		MetadataType nextType = next.GetMetadataType("Bitmap");
		MetadataColumn nextColumn = next.GetMetadataColumn("Width");
		next.GetMetadataTypeColumn(nextType, nextColumn);
		assertEquals(type.getId(), nextType.getId());
		assertEquals(column.getId(), nextColumn.getId());
		assertEquals("1 1 1", StandInServer.query(connection, "SELECT (SELECT COUNT(*) FROM metadata_types) || ' ' || (SELECT COUNT(*) FROM metadata_columns)"
			+ " || ' ' || (SELECT COUNT(*) FROM metadata_type_columns) FROM dual"));
	}

	@Test
	public void metadataAndRawAttributeInsertedThenUpdatedWithTheKeyCutTo89() throws Exception {
		connection.createStatement().execute("INSERT INTO raw_material (raw_id, raw_type_id) VALUES (1, 1)");
		connection.createStatement().execute("INSERT INTO attribute_link (attribute_link_id, sgml_name) VALUES (1, 'Part_Number')");
		connection.createStatement().execute("INSERT INTO raw_type_attribute (raw_type_id, attribute_link_id) VALUES (1, 1)");
		String parts = "PN-100 PN-101 PN-102 PN-103 PN-104 PN-105 PN-106 PN-107 PN-108 PN-109 PN-110 PN-111 PN-112 PN-113";

		sc.AddMetadata(1d, 10d, "Part Number", "PN-100");
		sc.AddMetadata(1d, 10d, "Part Number", parts);

		assertEquals("1 " + parts, StandInServer.query(connection, "SELECT COUNT(*) || ' ' || MAX(metadata_value) FROM metadata"));
		assertEquals("1 " + parts + " " + parts.substring(0, 89),
			StandInServer.query(connection, "SELECT COUNT(*) || ' ' || MAX(varchar2_var) || ' ' || MAX(varchar2_key) FROM raw_attribute"));
	}
}
