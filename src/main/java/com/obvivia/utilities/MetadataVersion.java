package com.obvivia.utilities;

/**
 * Class to store the metadata version. 
 */
public class MetadataVersion {
	private static String version = "Obvivia Metadata Capture Version 14.6.1 2013-01-08";
	
	/**
	 * Returns the obvivia meta data version number
	 * @return String
	 */
	public static String getVersion(){
		return version;
	}
}
