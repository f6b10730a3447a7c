/*
 * Exercises the metadata capture entry points against an empty database that StandInServer.reset
 * builds before each test. The entry points are the batch run through main and CaptureMetadata,
 * single capture through the capture_single_metadata call spec, copying metadata to raw
 * attributes, and the version string. Each test seeds mm, mm_blob and the linking tables with
 * plain SQL, runs one entry point, and reads the results back with StandInServer.query, which
 * returns the first column of the first row or null. The format and metadata helpers join to
 * metadata_types and metadata_columns, so assertions compare names rather than ids.
 */
package com.obvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MetadataAPITest
{
	private Connection connection;
	private Statement stmnt;

	@Before
	public void setUp() throws Exception
	{
		connection = StandInServer.reset();
		stmnt = connection.createStatement();
	}

	@After
	public void tearDown() throws Exception
	{
		connection.close();
	}

	/**
	 * Returns null when the object's type id matches no metadata_types row, for instance an object
	 * not yet captured.
	 */
	private String format(int _rawId) throws Exception
	{
		return StandInServer.query(connection, "SELECT t.name FROM mm, metadata_types t WHERE t.metadata_type_id = mm.metadata_type_id AND mm.raw_id = " + _rawId);
	}

	/**
	 * Returns the value of the named column for one raw object, or null when there is none; the
	 * name goes into the SQL between quotes as given.
	 */
	private String metadata(int _rawId, String _name) throws Exception
	{
		return StandInServer.query(connection, "SELECT m.metadata_value FROM metadata m, metadata_columns c WHERE c.metadata_column_id = m.metadata_column_id"
			+ " AND m.raw_id = " + _rawId + " AND c.name = '" + _name + "'");
	}

	/**
	 * The harness's way: ten objects a run, each marked with the format of the first capture that claims it
	 */
	@Test
	public void harnessCapturesTenObjectsARunEachWithItsFormat() throws Exception
	{
		String[] samples = { "sample.doc", "sample.xls", "sample.ppt", "sample.bmp", "sample.pdf", "sample.jpg", "sample.wav",
			"sample.mp3", "sample-22k.mp3", "sample.svg", "sample.docx", "sample.txt" };
		String[] formats = { "Microsoft Office Word", "Microsoft Excel", "Microsoft PowerPoint", "Bitmap", "Adobe PDF-AI", "Image", "WAV Audio",
			"MP3 Audio", "MP3 Audio", "SVG-AdobeIllustrator", "Office 2007 File", "Unknown" };
		for (int i = 0; i < samples.length; i++)
			StandInServer.load(connection, i + 1, samples[i]);
		// Links raw object 1 to a Company attribute through its raw type, so the run must also
		// fill raw_attribute, which is checked at the end.
		stmnt.execute("INSERT INTO raw_material (raw_id, raw_type_id) VALUES (1, 1)");
		stmnt.execute("INSERT INTO attribute_link (attribute_link_id, sgml_name) VALUES (1, 'Company')");
		stmnt.execute("INSERT INTO raw_type_attribute (raw_type_id, attribute_link_id) VALUES (1, 1)");

		// The first run claims ten of the twelve objects, which the count checks; the second run
		// takes the remaining two.
		MetadataAPI.main(null);
		assertEquals("10", StandInServer.query(connection, "SELECT COUNT(*) FROM mm WHERE metadata_type_id IS NOT NULL"));
		MetadataAPI.main(null);

		// Each sample expects the format of the first capture that claims it, so sample.txt, which
		// no specific capture takes, ends as Unknown.
		for (int i = 0; i < samples.length; i++)
			assertEquals(samples[i], formats[i], format(i + 1));
		assertEquals("Acme Ltd", metadata(1, "Company"));
		assertEquals("Acme Ltd", StandInServer.query(connection, "SELECT varchar2_var FROM raw_attribute WHERE raw_id = 1 AND attribute_link_id = 1"));
	}

	/**
	 * Single capture in the host, through its call spec: a recapture replaces the metadata it made and keeps the user's own
	 */
	@Test
	public void singleCaptureInTheHostReplacesItsMetadataAndKeepsTheUsers() throws Exception
	{
		StandInServer.load(connection, 1, "sample.bmp");
		// Starts from a -1 mark and two metadata rows, one made by capture (user_data 'n') and one
		// by the user ('y'). The assertions then show that the call captures the object anyway,
		// deletes column 900 and keeps 901.
		stmnt.execute("UPDATE mm SET metadata_type_id = -1");
		stmnt.execute("INSERT INTO metadata (raw_id, metadata_column_id, metadata_value, user_data) VALUES (1, 900, 'stale', 'n'), (1, 901, 'mine', 'y')");

		// The property makes the code take the in-host path. Clearing it in finally stops it
		// leaking into later tests even when the call fails.
		System.setProperty("oracle.jserver.version", "stand-in");
		try
		{
			stmnt.execute("CALL capture_single_metadata(1)");
		}
		finally
		{
			System.clearProperty("oracle.jserver.version");
		}

		assertEquals("Bitmap", format(1));
		assertEquals("40", metadata(1, "Width"));
		assertNull(StandInServer.query(connection, "SELECT metadata_value FROM metadata WHERE metadata_column_id = 900"));
		assertEquals("mine", StandInServer.query(connection, "SELECT metadata_value FROM metadata WHERE metadata_column_id = 901"));
	}

	/**
	 * Metadata copied to the raw attributes of raw class 5 whose name is the column's with underscores,
	 * an empty value (NULL in Oracle) among them
	 */
	@Test
	public void metadataCopiedToTheRawAttributesOfRawClassFive() throws Exception
	{
		// Object 0 has a NULL value and object 1 a value, both of a type in raw class 5; object 2
		// is of class 4. The column name 'Part Number' corresponds to the attribute 'Part_Number'
		// with the space turned into an underscore.
		stmnt.execute("INSERT INTO mm (raw_id) VALUES (0), (1), (2)");
		stmnt.execute("INSERT INTO raw_type (raw_type_id, raw_class_id) VALUES (1, 5), (2, 4)");
		stmnt.execute("INSERT INTO raw_material (raw_id, raw_type_id) VALUES (0, 1), (1, 1), (2, 2)");
		stmnt.execute("INSERT INTO attribute_link (attribute_link_id, sgml_name) VALUES (1, 'Part_Number')");
		stmnt.execute("INSERT INTO raw_type_attribute (raw_type_id, attribute_link_id) VALUES (1, 1), (2, 1)");
		stmnt.execute("INSERT INTO metadata_columns (metadata_column_id, name) VALUES (10, 'Part Number')");
		stmnt.execute("INSERT INTO metadata (raw_id, metadata_column_id, metadata_value, user_data) VALUES (0, 10, NULL, 'y'), (1, 10, 'PN-100', 'n'), (2, 10, 'PN-200', 'n')");

		MetadataAPI.UpdateMetadataRawAttributes();

		assertEquals("PN-100", StandInServer.query(connection, "SELECT varchar2_var FROM raw_attribute WHERE raw_id = 1 AND attribute_link_id = 1"));
		// Two rows, for objects 0 and 1, the empty value included; object 2, of class 4, gets
		// none.
		assertEquals("2", StandInServer.query(connection, "SELECT COUNT(*) FROM raw_attribute"));
		assertEquals("0", StandInServer.query(connection, "SELECT COUNT(*) FROM raw_attribute WHERE raw_id = 2"));
	}

	@Test
	public void versionHoldsTheCodeVersion()
	{
		// A one-element array carries the result out, as a call spec's OUT parameter would.
		String[] ver = new String[1];
		MetadataAPI.getObviviaMetadataVersion(ver);
		assertTrue(ver[0], ver[0].endsWith("Obvivia Metadata Capture Version 14.6.1 2013-01-08"));
	}

	@Test
	public void rowWithoutContentIsMarkedAndNotTakenAgainWithinTheBatchLimit() throws Exception
	{
		// An mm row with no mm_blob row has no content; the capture marks it -1.
		StandInServer.load(connection, 1, null);
		MetadataAPI.CaptureMetadata(10);
		assertEquals("-1", StandInServer.query(connection, "SELECT metadata_type_id FROM mm WHERE raw_id = 1"));

		StandInServer.load(connection, 2, "sample.txt");
		StandInServer.load(connection, 3, "sample.txt");
		StandInServer.load(connection, 4, "sample.txt");
		// A limit of 2 over three new rows yields two positive types. If the -1 row 1 were
		// selected again, it would take a slot and leave only one positive.
		MetadataAPI.CaptureMetadata(2);
		assertEquals("2", StandInServer.query(connection, "SELECT COUNT(*) FROM mm WHERE metadata_type_id > 0"));
	}

	@Test
	public void noDatabaseAtTheUrlIsReportedAndNothingWritten() throws Exception
	{
		StandInServer.load(connection, 1, "sample.txt");
		// Closing the connection and stopping the server leaves nothing listening at the
		// configured URL.
		connection.close();
		StandInServer.stop();

		// The failure is expected on stdout, not as an exception escaping CaptureMetadata.
		String out = StandInServer.output(() -> MetadataAPI.CaptureMetadata(10));

		// connect starts the server again, because stop set it to null and start creates it when
		// null.
		connection = StandInServer.connect();
		assertTrue(out, out.contains("Could not get a database connection"));
		assertNull(StandInServer.query(connection, "SELECT metadata_type_id FROM mm WHERE raw_id = 1"));
	}
}
