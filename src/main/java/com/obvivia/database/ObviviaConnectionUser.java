/*
 * Supplies JDBC connections with auto-commit off to subclasses. The constructor looks for the
 * oracle.jserver.version system property; when it is missing, test is set and getBaseConnection
 * first tries a thin-driver connection from the configured URL and account, then falls back to the
 * driver's default connection. getSeparateConnection opens a second physical connection. On first
 * use it fills the schema name and password from the global table, passing them through
 * transformInput, and reads the instance, host and listener port from the database, caching all of
 * them in fields.
 */
package com.obvivia.database;

import com.obvivia.exceptions.ObviviaException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.jdbc.driver.OracleDriver;

/**
 * <code>ObviviaConnectionUser</code> provides the means for StoredProcedures or 
 * the remote tests to gain access to a Oracle Database Connection.
 *
 */
public class ObviviaConnectionUser {
  
	/**
	 * Filled by GetSchemaOwnerInfo. It also serves as the schema prefix in loadServerInfo's
	 * listener-port query, so it must be loaded first.
	 */
	protected String schemaName = null;
	/**
	 * Has no getter; only getSeparateConnection reads it.
	 */
	private String schemaPassword = null;
	protected String instanceName = null;
	protected String serverName = null;
	protected String oracleListenerPort = null;
	/**
	 * Can change from true to false in getBaseConnection after the fallback.
	 */
	protected boolean test = false;	
	/**
	 * Read once at class load from the obvivia.jdbcUrl system property, with a built-in default.
	 */
	private static String jdbcUrl = System.getProperty("obvivia.jdbcUrl", "jdbc:oracle:thin:@db.example:1521:devu");
	private static String databaseUser = "DB_USER";
	private static String databasePassword = "DB_PASSWORD";
	private static String driverClassName = "oracle.jdbc.OracleDriver";

	public ObviviaConnectionUser()
	{
	  // A missing property sets test, which getBaseConnection reads to choose how it connects.
	  String test_property = System.getProperty("oracle.jserver.version");

	  if(test_property==null)
	  {
	      System.out.println("oracle.jserver.version isnull");
          test = true;
       }
    }

	
	protected Connection getBaseConnection()throws ObviviaException
	{
      Connection connection = null;
      try{

        if(test)
        {
        	try
        	{
                // Loading the driver class makes it available to DriverManager.
                Class.forName(driverClassName);
                connection = DriverManager.getConnection(jdbcUrl ,
                                                                databaseUser, 
                                                                databasePassword);
                connection.setAutoCommit(false);
        	}
        	catch (Exception e)
        	{
                // If the thin connection fails, the default connection is used instead. test is
                // cleared so the error below uses the server message and later calls on this
                // instance skip the thin attempt.
                connection = new OracleDriver().defaultConnection();
                connection.setAutoCommit(false);
                test = false;
        	}
        }
        else
        {
          connection = new OracleDriver().defaultConnection();
          connection.setAutoCommit(false);
        }
        
      }catch(Exception e){
        // Every exception collapses to null, so callers see only the generic ObviviaException
        // below and never the original cause.
        connection=null;
      }
      
      if(connection==null)
      {
    	if (test)
          throw new ObviviaException("Could not get a local database connection for " + jdbcUrl);
    	else
          throw new ObviviaException("Could not get a database connection on the server in call to ObviviaConnectionUser.getBaseConnection");
      }
      else
          return connection;      
	}
	
	/**
	 * Gets a new physical Database Connection
	 * For use when you need to execute database changes and commit apart from the main Connection's lifetime
	 * Always use in an elegant fashion:
	 * try
		{
	 	conn = getSeparateConnection(_baseConnection);
	 	... do work ...
	 	conn.close();
		}
	        catch (Exception e)
		{ throw e; }
		finally
		{
			if(conn != null)
			{
				try
				{
					conn.rollback();
					conn.close();
				}
				catch(Exception ignore)
				{}
			}
		}
	 */
	protected Connection getSeparateConnection(Connection _baseConnection) throws ObviviaException
	{
		Connection c = null;
		try
		{
			// A null serverName means server info is not loaded yet; once it is set, later calls
			// reuse the cached fields.
			if (serverName == null)
			{
				// Must run before loadServerInfo, because that method builds its SQL with
				// schemaName.
				GetSchemaOwnerInfo(_baseConnection);
				loadServerInfo(_baseConnection);
			}
				
			// All five values must be non-empty; otherwise the method returns null without
			// throwing, so callers must check the result for null.
			if (serverName != null && serverName.length() > 0 && instanceName != null && instanceName.length() > 0  && schemaName != null && schemaName.length() > 0  && schemaPassword != null && schemaPassword.length() > 0 && oracleListenerPort != null && oracleListenerPort.length() > 0)
			{
				Class.forName("oracle.jdbc.OracleDriver");
				c = DriverManager.getConnection (     "jdbc:oracle:thin:@"+serverName+":"+oracleListenerPort+":"+instanceName,schemaName,schemaPassword);
				c.setAutoCommit(false);
			}
			return c;
		}
	        catch (Exception e)
		{ 
			c=null;
	    	throw new ObviviaException("Could not get a database connection on the server: "+e.getMessage());
		}
	}

	// Decodes a value: its first character selects a rotation of alphabet A,
	// each further character is mapped from alphabet B onto that rotation
	private String transformInput(String _input)
	{
		String output;
		
		// Both alphabets are reversed before use.
		String textA = reverseText(getAlphabetA());
		String textB = reverseText(getAlphabetB());
		
		// Inputs shorter than two characters yield an empty string, because the first character
		// serves only as the key.
		if (_input == null || _input.length() < 2)
			return "";
		
		int nCounter = textA.indexOf(_input.substring(0,1));

		// Doubling the text lets the 92-character window that starts at nCounter run past the end
		// and wrap to the start.
		String concat = textA + textA;
		output = concat.substring(nCounter,nCounter+92);
		
		String finalOutput = "";
		
		for(int i=1; i < _input.length(); i++)
		{
			// Each later character's position in textB picks the character at the same position in
			// the rotated window, so a 5-character input yields 4 characters.
			int nLoc = textB.indexOf(_input.substring(i,i+1));
			finalOutput += output.substring(nLoc,nLoc+1);
		}
		
		// The loop appends one character per pass, so this holds whenever the loop completes.
		if (finalOutput.length() == _input.length()-1)
			return finalOutput;
		return "";
	}

	private String getSegmentA()
	{
		return "3@Kj4iJ\\G1F>E/D5Ys%0B{Az(y)x";
	}

	/**
	 * Both param_id values and the returned values pass through transformInput. Failures are only
	 * logged, leaving the fields null, which makes getSeparateConnection return null.
	 */
	protected void GetSchemaOwnerInfo(Connection _connection)
	{
		try
		{
			if (_connection != null)
			{
				String sqlStmnt=null;
				PreparedStatement stmnt=null;
				ResultSet rs = null;

				//get schema owner
				sqlStmnt = "SELECT param_value FROM global WHERE param_id = '" + transformInput("W4mr8OU.|8HU%r")+"'";
				stmnt = _connection.prepareStatement(sqlStmnt);
				rs = stmnt.executeQuery();

				// Only the first row is read; a null or empty value leaves the field unchanged.
				if (rs.next())
				{
					String temp = rs.getString(1);
					if (temp != null && temp.length() > 0)
						schemaName = transformInput(temp);
				}

				rs.close();
				stmnt.close();

				//get schema password
				sqlStmnt = "SELECT param_value FROM global WHERE param_id = '" + transformInput("?gBn[|7VAnppKgB`") + "'";
				stmnt = _connection.prepareStatement(sqlStmnt);
				rs = stmnt.executeQuery();

				if (rs.next())
				{
					String temp = rs.getString(1);
					if (temp != null && temp.length() > 0)
						schemaPassword = transformInput(temp);
				}

				rs.close();
				stmnt.close();
			}
			else
			{
				System.out.println("Failed while trying to get schema owner info - could not get connection");
			}
		}
		catch ( Exception e )
		{
			System.out.println("Failed while trying to get schema owner info"+e.getMessage());
		}
	}

	/**
	 * Appends characters from last to first, so "abc" becomes "cba".
	 */
	private String reverseText(String _input)
	{
		String newString = "";
		
		for (int i =_input.length()-1; i >= 0; i--)
		{
			newString += _input.charAt(i);
		}
		return newString;
	}

	private String getSegmentB()
	{
		return ".!v|TR[P6f^e2IdOnl_k`";
	}
	/**
	 * Reads instance and host from sys.v_$instance, then the listener port from system_profile in
	 * schemaName's schema. Every failure, including the ObviviaExceptions thrown inside, is caught
	 * and rethrown with the inner message appended.
	 */
	private void loadServerInfo(Connection _connection) throws ObviviaException
	{
		try
		{
			if (_connection == null)
			{
				throw new ObviviaException("Failed while trying to get Oracle server info - no connection available ???");
			}
			else
			{
				String sqlStmnt=null;
				PreparedStatement stmnt=null;
				ResultSet rs = null;

				//get instance name and host name
				sqlStmnt = "SELECT instance_name, host_name FROM sys.v_$instance";
				stmnt = _connection.prepareStatement(sqlStmnt);
				rs = stmnt.executeQuery();

				if (rs.next())
				{
					instanceName = rs.getString(1);
					serverName = rs.getString(2);
				}

				rs.close();
				stmnt.close();

				if (instanceName == null || instanceName.length() < 1)
					throw new ObviviaException("Failed while trying to get Oracle instance name - this should be available in the Oracle view V_$INSTANCE. Instance Name was null. Perhaps the schema owner does not have rights to this view.");

				if (serverName == null || serverName.length() < 1)
					throw new ObviviaException("Failed while trying to get Oracle server name - this should be available in the Oracle view V_$INSTANCE. Server name was null. Perhaps the schema owner does not have rights to this view.");

				//get listener port num - this is already in system profiles table
				sqlStmnt = "SELECT profile_value FROM " + schemaName + ".system_profile WHERE profile_id = 'ORACLE_LISTENER_PORT'";
				stmnt = _connection.prepareStatement(sqlStmnt);
				rs = stmnt.executeQuery();

				if (rs.next())
				{
					oracleListenerPort = rs.getString(1);
				}

				rs.close();
				stmnt.close();

				if (oracleListenerPort == null || oracleListenerPort.length() < 1)
					throw new ObviviaException("Failed while trying to get Oracle listener port number - the port to connect to Oracle from the JBoss server must be stored as a record in the SYSTEM_PROFILES table where PROFILE_ID='ORACLE_LISTENER_PORT'");
			}
		}
		catch ( Exception e )
		{
			throw new ObviviaException("Failed while trying to get Oracle server info - this should be available in the Oracle view V_$INSTANCE. Perhaps the schema owner does not have rights to this view."+e.getMessage());
		}
	}

	private String getSegmentC()
	{
		return "o#C$}m*u+t9MH,L8h?gU=&aQ-cjb";
	}

	private String getAlphabetA()
	{
		return "Zr:q;p3@Kj4iJ\\G1F>E/D5Ys%0B{Az(y)x wXS<7WVN.!v|TR[P6f^e2IdOnl_k`o#C$}m*u+t9MH,L8h?gU=&aQ-c]b";
	}
	

	public String getSchemaName()
	{
		return schemaName;
	}

	private String getAlphabetB()
	{
        return "#*,IXS}mJ\\l_kj5TR4iN.260L8h<7f`oYs%HdOn/u+t9MD;p3@K^G1F>C$B{Az(y)x ?gUWV=&aQ[PZr:q-c]b!v|Eew";
	}
	
	
	public String getInstanceName()
	{
		return instanceName;
	}

	private String getSegmentD()
	{
		return "Zr:q;p";
	}

	public String getServerName()
	{
		return serverName;
	}

	public String getOracleListenerPort()
	{
		return oracleListenerPort;
	}

	private String getSegmentE()
	{
		return "wXS<7WVN";
	}

	/**
	 * May report false after an earlier true, once getBaseConnection has fallen back to the
	 * default connection.
	 */
	public boolean IsTest()
	{
		return test;
	}

}
