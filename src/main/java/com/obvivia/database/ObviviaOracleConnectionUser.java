package com.obvivia.database;

import com.obvivia.exceptions.ObviviaException;

import java.sql.DriverManager;

import oracle.jdbc.driver.OracleConnection;
import oracle.jdbc.driver.OracleDriver;

/**
 * ObviviaOracleConnectionUser provides the means for StoredProcedures or 
 * the remote tests to gain access to a Oracle Database Connection
 *
 */
public class ObviviaOracleConnectionUser
{
  private static boolean test = false;
   
  private static String jdbcUrl = "jdbc:oracle:thin:@db.example:1521:devu";
  private static String databaseUser = "DB_USER";
  private static String databasePassword = "DB_PASSWORD";
  private static String driverClassName = "oracle.jdbc.OracleDriver";
  
  
	/**
	 * Creates a database connection
	 * @return a 'Oracle' type Connection
	 * @throws ObviviaException if a database connection cannot be established
	 */
	protected OracleConnection getBaseConnection()throws ObviviaException
	{
      OracleConnection oracleConnection = null;
      try{
    	  
        if(test)
        {
        	Class.forName(driverClassName);
        	oracleConnection = (OracleConnection)DriverManager.getConnection(jdbcUrl ,
                                                            databaseUser, 
                                                            databasePassword);
        	oracleConnection.setAutoCommit(false);
        }
        else
        {
          oracleConnection = (OracleConnection) new OracleDriver().defaultConnection();
          oracleConnection.setAutoCommit(false);
        }
      }catch(Exception e){
    	  oracleConnection=null;
      }
      
      if(oracleConnection==null)
      {
	    	if (test)
	        throw new ObviviaException("Could not get a local database connection for " + jdbcUrl);
	    	else
	        throw new ObviviaException("Could not get a database connection on the server in call to ObviviaConnectionUser.getBaseConnection");
      }
      else
          return oracleConnection;      
	}
	
}
