/*
 * Stand-in for Oracle's JDBC driver and server: the thin driver connects to the H2 TCP server at
 * HOST:PORT, database SID, in H2's Oracle mode, and answers as Oracle does where the project's code
 * depends on it. defaultConnection() is the calling session inside the server, as in Oracle's JVM.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver
{
	private static final String THIN_PREFIX = "jdbc:oracle:thin:@";

	/**
	 * Connects to jdbc:oracle:thin:@HOST:PORT:SID
	 */
	public Connection connect(String _url, Properties _info) throws SQLException
	{
		if (!acceptsURL(_url))
			return null;

		String[] hostPortSid = _url.substring(THIN_PREFIX.length()).split(":");
		Connection connection = DriverManager.getConnection("jdbc:h2:tcp://" + hostPortSid[0] + ":" + hostPortSid[1] + "/./" + hostPortSid[2]
			+ ";MODE=Oracle;DEFAULT_CONNECTION=TRUE", _info);

		// As in Oracle: a user's tables live in the schema of that name, and sys.v_$instance names the instance and its host
		String user = _info.getProperty("user");
		Statement stmnt = connection.createStatement();
		stmnt.execute("CREATE SCHEMA IF NOT EXISTS " + user);
		stmnt.execute("SET SCHEMA " + user);
		stmnt.execute("CREATE SCHEMA IF NOT EXISTS sys");
		stmnt.execute("CREATE VIEW IF NOT EXISTS sys.v_$instance AS SELECT '" + hostPortSid[2] + "' instance_name, '" + hostPortSid[0] + "' host_name FROM dual");
		stmnt.close();

		return OracleWrapper.wrapConnection(connection);
	}

	/**
	 * The calling session's connection, which only a call spec running inside the server has
	 * @throws SQLException anywhere else
	 */
	public Connection defaultConnection() throws SQLException
	{
		return OracleWrapper.wrapConnection(DriverManager.getConnection("jdbc:default:connection"));
	}

	public boolean acceptsURL(String _url)
	{
		return _url != null && _url.startsWith(THIN_PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String _url, Properties _info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
