package com.obvivia;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * The stand-in Oracle server for the tests: H2's TCP server in this JVM, at the port of the
 * setting obvivia.jdbcUrl, reached through the stand-in driver as the harness reaches it.
 */
public class StandInServer
{
	public static final String PORT = "15210";

	private static Server server;

	public static void start() throws Exception
	{
		// One server per JVM, since a second one on the same port could not bind it. -ifNotExists
		// lets the first connection create the database.
		if (server == null)
			server = Server.createTcpServer("-tcpPort", PORT, "-baseDir", "target/test-oracle", "-ifNotExists").start();
	}

	public static void stop()
	{
		server.stop();
		// Cleared so that start(), and so connect(), brings up a new server after a stop.
		server = null;
	}

	public static Connection connect() throws Exception
	{
		start();
		// Loading the class registers the driver with DriverManager. obvivia.jdbcUrl must be set,
		// or the URL is null.
		Class.forName("oracle.jdbc.OracleDriver");
		return DriverManager.getConnection(System.getProperty("obvivia.jdbcUrl"), "DB_USER", "DB_PASSWORD");
	}

	/**
	 * An empty database with the schema and the call specs loaded
	 */
	public static Connection reset() throws Exception
	{
		Connection connection = connect();
		connection.createStatement().execute("DROP ALL OBJECTS");
		connection.close();

		connection = connect();
		RunScript.execute(connection, new FileReader("src/main/sql/metadata.sql"));
		RunScript.execute(connection, new FileReader("stubs/callspecs.sql"));
		return connection;
	}

	/**
	 * Adds an mm row, with the sample's content in mm_blob unless _sample is null
	 */
	public static void load(Connection _connection, int _rawId, String _sample) throws Exception
	{
		_connection.createStatement().execute("INSERT INTO mm (raw_id) VALUES (" + _rawId + ")");
		if (_sample != null)
		{
			PreparedStatement stmnt = _connection.prepareStatement("INSERT INTO mm_blob (raw_id, mm_blob) VALUES (?, ?)");
			stmnt.setInt(1, _rawId);
			stmnt.setBytes(2, sample(_sample));
			stmnt.execute();
		}
	}

	public static byte[] sample(String _name) throws Exception
	{
		// A sample missing from /samples gives a null stream and so a NullPointerException.
		InputStream stream = StandInServer.class.getResourceAsStream("/samples/" + _name);
		byte[] bytes = stream.readAllBytes();
		stream.close();
		return bytes;
	}

	/**
	 * The first column of the query's first row, or null
	 */
	public static String query(Connection _connection, String _sql) throws Exception
	{
		ResultSet rs = _connection.createStatement().executeQuery(_sql);
		// Null also when that value is SQL NULL.
		return rs.next() ? rs.getString(1) : null;
	}

	/**
	 * What the task prints to stdout
	 */
	public static String output(Runnable _task)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush means printed text is in the buffer when it is read. System.out comes back
		// even if the task throws.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			_task.run();
		}
		finally
		{
			System.setOut(out);
		}
		return buffer.toString();
	}
}
