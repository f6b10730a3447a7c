/*
 * Stand-in for Oracle's JDBC driver: the value of a BLOB column.
 */
package oracle.sql;

import java.io.FilterInputStream;
import java.io.IOException;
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

	/**
	 * As Oracle's, the stream hands on at most one chunk of the LOB a read
	 */
	public InputStream getBinaryStream()
	{
		return new FilterInputStream(getStream())
		{
			public int read(byte[] _bytes, int _offset, int _length) throws IOException
			{
				return super.read(_bytes, _offset, Math.min(_length, 8192));
			}
		};
	}
}
