/*
 * Checks the two connection classes. Inside the host both return the calling session; outside it,
 * ObviviaOracleConnectionUser throws ObviviaException. ObviviaConnectionUser can also open a
 * separate connection as the schema owner, whose name and password it reads encoded from global,
 * with the listener port from system_profile.
 */
package com.obvivia.database;

import static org.junit.Assert.assertEquals;

import com.obvivia.StandInServer;
import com.obvivia.exceptions.ObviviaException;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ObviviaConnectionUserTest
{
	private Connection connection;
	private Statement stmnt;

	/**
	 * A stored procedure of the kind these classes serve: how many mm rows each of its connections sees
	 */
	public static String SessionRows() throws Exception
	{
		// Each class's base connection counts mm rows; in the host both must see the caller's
		// uncommitted row, giving "1 1".
		return StandInServer.query(new ObviviaConnectionUser().getBaseConnection(), "SELECT COUNT(*) FROM mm") + " "
			+ StandInServer.query(new ObviviaOracleConnectionUser().getBaseConnection(), "SELECT COUNT(*) FROM mm");
	}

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
	 * Inside the host both connection classes get the calling session, which alone sees its uncommitted row
	 */
	@Test
	public void storedProcedureGetsTheCallingSessionInsideTheHost() throws Exception
	{
		// The H2 alias lets SQL call SessionRows as a stored procedure, the way a call spec runs
		// Java in the server.
		stmnt.execute("CREATE ALIAS session_rows FOR 'com.obvivia.database.ObviviaConnectionUserTest.SessionRows'");
		// With autocommit off, the loaded row is visible only to this session, so a count of 1 on
		// each connection proves that both used it.
		connection.setAutoCommit(false);
		StandInServer.load(connection, 1, null);

		System.setProperty("oracle.jserver.version", "stand-in");
		try
		{
			assertEquals("1 1", StandInServer.query(connection, "CALL session_rows()"));
		}
		finally
		{
			System.clearProperty("oracle.jserver.version");
		}
	}

	@Test(expected = ObviviaException.class)
	public void noSessionOutsideTheHost() throws Exception
	{
		new ObviviaOracleConnectionUser().getBaseConnection();
	}

	/**
	 * A separate connection as the schema owner that global holds encoded, a new one each call
	 */
	@Test
	public void separateConnectionAsTheDecodedSchemaOwner() throws Exception
	{
		// Encoded owner name and password that getSeparateConnection reads; the port points at the
		// test server.
		stmnt.execute("INSERT INTO global (param_id, param_value) VALUES ('ORACLE_SCHEMA', 'WVP.t|Um'), ('ORACLE_PASSWORD', '?`dVAnppKgB`')");
		stmnt.execute("INSERT INTO system_profile (profile_id, profile_value) VALUES ('ORACLE_LISTENER_PORT', '" + StandInServer.PORT + "')");

		ObviviaConnectionUser user = new ObviviaConnectionUser();
		Connection separate = user.getSeparateConnection(user.getBaseConnection());

		assertEquals("DB_USER", separate.getMetaData().getUserName());
		separate.close();
		// A second call must open a working connection, since the first one is already closed.
		separate = user.getSeparateConnection(user.getBaseConnection());
		assertEquals("DB_USER", separate.getMetaData().getUserName());
		separate.close();
	}

	@Test(expected = ObviviaException.class)
	public void separateConnectionRefusedWhenThePasswordDecodesWrong() throws Exception
	{
		// The password row holds the same encoded text as the schema row, which does not decode to
		// the right password, so the connection is refused.
		stmnt.execute("INSERT INTO global (param_id, param_value) VALUES ('ORACLE_SCHEMA', 'WVP.t|Um'), ('ORACLE_PASSWORD', 'WVP.t|Um')");
		stmnt.execute("INSERT INTO system_profile (profile_id, profile_value) VALUES ('ORACLE_LISTENER_PORT', '" + StandInServer.PORT + "')");

		ObviviaConnectionUser user = new ObviviaConnectionUser();
		user.getSeparateConnection(user.getBaseConnection());
	}
}
