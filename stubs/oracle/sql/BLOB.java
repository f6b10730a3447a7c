/*
 * Stand-in for Oracle's JDBC driver: the value of a BLOB column.
 */
package oracle.sql;

import java.io.InputStream;

public class BLOB extends Datum
{
	public BLOB(byte[] _bytes)
	{
		super(_bytes);
	}

	public long length()
	{
		return getLength();
	}

	public InputStream getBinaryStream()
	{
		return getStream();
	}
}
