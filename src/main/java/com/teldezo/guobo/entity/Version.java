/*
 * Holds the client version string as a constant, which getVersion returns.
 */
package com.teldezo.guobo.entity;

public class Version {
	private static final String VERSION = "1.8.1";
	
	public static String getVersion() {
		return VERSION;
	}
}
