/*
 * Checks MetadataStorageController against an empty database. PopulateDesign loads stored types,
 * columns and type-column links so that lookups reuse them, getBlobFromDB reads a BLOB in full,
 * and AddMetadata inserts, then updates, metadata and raw attributes. setUp gives each test a
 * controller after PopulateDesign. Several tests make a second controller on the same connection
 * to act as a later run.
 */
package com.obvivia.metadata.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvivia.StandInServer;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Random;
import java.util.Vector;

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
		// The first lookups create the rows; repeated lookups must return the very same objects
		// from the controller.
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
		// Equal ids and one row per table show that the second run found the design instead of
		// inserting it again.
		assertEquals(type.getId(), nextType.getId());
		assertEquals(column.getId(), nextColumn.getId());
		assertEquals("1 1 1", StandInServer.query(connection, "SELECT (SELECT COUNT(*) FROM metadata_types) || ' ' || (SELECT COUNT(*) FROM metadata_columns)"
			+ " || ' ' || (SELECT COUNT(*) FROM metadata_type_columns) FROM dual"));
	}

	@Test
	public void typeThatHasNoColumnsYetIsFoundNotMadeAgain() throws Exception {
		// A type with no columns must still be loaded; otherwise GetMetadataType would insert a
		// second Bitmap.
		connection.createStatement().execute("INSERT INTO metadata_types (metadata_type_id, name, user_defined) VALUES (900, 'Bitmap', 'y')");
		MetadataStorageController next = new MetadataStorageController(connection);
		next.PopulateDesign();

		assertEquals(900d, next.GetMetadataType("Bitmap").getId(), 0);
		assertEquals("1", StandInServer.query(connection, "SELECT COUNT(*) FROM metadata_types"));
	}

	@Test
	public void blobReadWholeThoughItsStreamHandsOnAChunkAtATime() throws Exception {
		// 20000 bytes span three reads of the BLOB stream's 8192-byte chunks (8192 + 8192 + 3616),
		// so one read would return only part.
		byte[] content = new byte[20000];
		// The fixed seed keeps the content the same on every run.
		new Random(1).nextBytes(content);
		PreparedStatement stmnt = connection.prepareStatement("INSERT INTO mm_blob (raw_id, mm_blob) VALUES (1, ?)");
		stmnt.setBytes(1, content);
		stmnt.execute();

		assertArrayEquals(content, sc.getBlobFromDB(1).bytes);
	}

	@Test
	public void statementsClosedWhenTheInsertFallsBackToAnUpdate() throws Exception {
		Vector statements = new Vector();
		// The proxy records every Statement the connection hands out, plain or prepared, so that
		// each can be checked closed afterwards.
		Connection recording = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (proxy, method, args) -> {
			Object result = method.invoke(connection, args);
			if (result instanceof Statement)
				statements.add(result);
			return result;
		});

		new MetadataStorageController(recording).AddMetadata(1d, 10d, "Width", "40");
		// The second insert meets the existing row and falls back to an update, leaving 41.
		new MetadataStorageController(recording).AddMetadata(1d, 10d, "Width", "41");

		assertEquals("41", StandInServer.query(connection, "SELECT metadata_value FROM metadata"));
		for (int nI = 0; nI < statements.size(); nI++)
			assertTrue(((Statement) statements.get(nI)).isClosed());
	}

	@Test
	public void metadataAndRawAttributeInsertedThenUpdatedWithTheKeyCutTo89() throws Exception {
		connection.createStatement().execute("INSERT INTO raw_material (raw_id, raw_type_id) VALUES (1, 1)");
		connection.createStatement().execute("INSERT INTO attribute_link (attribute_link_id, sgml_name) VALUES (1, 'Part_Number')");
		connection.createStatement().execute("INSERT INTO raw_type_attribute (raw_type_id, attribute_link_id) VALUES (1, 1)");
		// Fourteen part numbers make 97 characters (14 × 6 + 13 spaces), longer than the
		// 89-character key.
		String parts = "PN-100 PN-101 PN-102 PN-103 PN-104 PN-105 PN-106 PN-107 PN-108 PN-109 PN-110 PN-111 PN-112 PN-113";

		sc.AddMetadata(1d, 10d, "Part Number", "PN-100");
		sc.AddMetadata(1d, 10d, "Part Number", parts);

		assertEquals("1 " + parts, StandInServer.query(connection, "SELECT COUNT(*) || ' ' || MAX(metadata_value) FROM metadata"));
		// varchar2_var keeps the full value while varchar2_key holds its first 89 characters, and
		// each table still has one row.
		assertEquals("1 " + parts + " " + parts.substring(0, 89),
			StandInServer.query(connection, "SELECT COUNT(*) || ' ' || MAX(varchar2_var) || ' ' || MAX(varchar2_key) FROM raw_attribute"));
	}
}
