package com.obvivia.utilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Provides a mechanism for fetching a new unique value from a sequence
 * utilized for generating unique id's.
 *
 */
public class SequenceIdGenerator
{
	/**
	 * Fetch a unique id from the requested sequence.
	 * @param seqnm       The name of the sequence generating the id.
	 * @param connection  Connection to the database from which to generate the id.
	 * @return    The value that is from the sequence.
	 */
	public double getSequenceId(String seqnm, Connection connection)
	{
		double returnVal = querySequenceNextVal(seqnm, connection);
		
		// if querying the sequence failed there is additional handling / recovery to be done
		if(returnVal==0 && canRetry(seqnm, connection))
		{
			// code stub to add additional recovery options should they become necessary in the future
			returnVal = querySequenceNextVal(seqnm, connection);
		}
		
		return returnVal;
	}

	/**
	 * Method to query the sequence for the nextval.
	 * @param seqnm
	 * @param connection
	 * @return the next sequence value, or 0 on failure
	 */
	private double querySequenceNextVal(String seqnm, Connection connection)
	{
		String selectSQL = new StringBuffer("SELECT ").append(seqnm).append(".nextval FROM DUAL").toString();
		double returnVal = 0;

		try 
		{
			Statement select = connection.createStatement();
			if(select.execute(selectSQL))
			{
				ResultSet results = select.getResultSet();
				if(results.next())
					returnVal = results.getDouble("NEXTVAL");

				results.close();
				select.close();
			}
		}
		catch (Exception e) 
		{
			// catch and mute -- the error is logged and 0 is returned.
			returnVal = 0;
			e.printStackTrace();
		}

		return returnVal;
	}

	/**
	 * Determines if the calling method should try to recover from a failure to generate a unique id.
	 * @param seqnm
	 * @param connection
	 * @return always false
	 */
	private boolean canRetry(String seqnm, Connection connection)
	{
		boolean canRetry = false;

		// code stub to add additional recovery options should they become
		// necessary in the future
		return canRetry;
	}

}
