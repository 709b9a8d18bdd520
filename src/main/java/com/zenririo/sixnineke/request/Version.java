/*
 * Holds a return code and a version string, exposed only through getters.
 */
package com.zenririo.sixnineke.request;

public class Version {
	
	private String returnCode;
	private String version;
	
	public String getReturnCode() {
		return returnCode;
	}
	public String getVersion() {
		return version;
	}

	
}
