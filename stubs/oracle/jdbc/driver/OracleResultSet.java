/*
 * Stand-in for Oracle's JDBC driver: the result set of an Oracle statement.
 */
package oracle.jdbc.driver;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.Datum;

public interface OracleResultSet extends ResultSet
{
	/**
	 * @return the column's value as a BLOB for a BLOB column, else as a Datum; null for SQL NULL
	 */
	Datum getOracleObject(int _column) throws SQLException;
}
