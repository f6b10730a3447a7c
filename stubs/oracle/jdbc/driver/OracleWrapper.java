/*
 * Stand-in for Oracle's JDBC driver: hands each JDBC call on to the H2 connection, statement or
 * result set that it wraps, so that they are an OracleConnection, Oracle statements and
 * OracleResultSets, and answers as Oracle does where the project's code depends on it.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;

import oracle.sql.BLOB;
import oracle.sql.Datum;

class OracleWrapper implements InvocationHandler
{
	private Object wrapped;

	private OracleWrapper(Object _wrapped)
	{
		wrapped = _wrapped;
	}

	static OracleConnection wrapConnection(Connection _connection)
	{
		return (OracleConnection) wrap(_connection, OracleConnection.class);
	}

	private static Object wrap(Object _wrapped, Class _type)
	{
		return Proxy.newProxyInstance(OracleWrapper.class.getClassLoader(), new Class[] { _type }, new OracleWrapper(_wrapped));
	}

	public Object invoke(Object _proxy, Method _method, Object[] _args) throws Throwable
	{
		if (_method.getName().equals("getOracleObject"))
			return getOracleObject(((Integer) _args[0]).intValue());

		// Oracle names the column of seq.NEXTVAL NEXTVAL, H2 names it NEXT VALUE FOR seq
		if (wrapped instanceof ResultSet && _args != null && "NEXTVAL".equalsIgnoreCase(String.valueOf(_args[0])))
		{
			ResultSetMetaData meta = ((ResultSet) wrapped).getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++)
			{
				if (meta.getColumnLabel(i).startsWith("NEXT VALUE FOR"))
				{
					_method = ResultSet.class.getMethod(_method.getName(), int.class);
					_args[0] = Integer.valueOf(i);
				}
			}
		}

		Object result;
		try
		{
			result = _method.invoke(wrapped, _args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}

		if (result instanceof ResultSet)
			return wrap(result, OracleResultSet.class);
		if (result instanceof Statement)
			return wrap(result, _method.getReturnType());
		return result;
	}

	private Datum getOracleObject(int _column) throws Exception
	{
		ResultSet rs = (ResultSet) wrapped;
		byte[] bytes = rs.getBytes(_column);
		if (bytes == null)
			return null;
		if (rs.getMetaData().getColumnType(_column) == Types.BLOB)
			return new BLOB(bytes);
		return new Datum(bytes);
	}
}
