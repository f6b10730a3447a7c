/*
 * Stand-in for Oracle's JDBC driver: the connection type that the driver hands out.
 */
package oracle.jdbc.driver;

import java.sql.Connection;

public interface OracleConnection extends Connection
{
}
