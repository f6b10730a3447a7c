/*
 * Stand-in for Oracle's JDBC driver: a column value in Oracle's own form, its bytes.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Datum
{
	private byte[] bytes;

	public Datum(byte[] _bytes)
	{
		bytes = _bytes;
	}

	public long getLength()
	{
		return bytes.length;
	}

	public InputStream getStream()
	{
		return new ByteArrayInputStream(bytes);
	}
}
