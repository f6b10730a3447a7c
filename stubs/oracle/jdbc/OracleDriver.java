/*
 * Stand-in for Oracle's JDBC driver and server: the driver class that Class.forName loads.
 * Loading it registers the thin driver, which hands each connection on to the H2 database
 * behind the stand-in Oracle server (see oracle.jdbc.driver.OracleDriver).
 */
package oracle.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

public class OracleDriver extends oracle.jdbc.driver.OracleDriver
{
	static
	{
		try
		{
			DriverManager.registerDriver(new OracleDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}
}
