package com.obvivia.exceptions;

/**
 * Base Exception for Obvivia client code
 */
public class ObviviaException extends Exception {
	
	/**
	 * Create a ObviviaException
	 * 
	 * @param msg The error message
	 */
	public ObviviaException (String msg) {
		super (msg);
	}

}
