package com.teldezo.guobo.entity;

public class Configuration {
	// The app's server; the system property guobo.server points the app at another one.
	private static final String SERVER = "guobo.server";
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

	private static String getServer() {
		return System.getProperty(SERVER, DEFAULT_SERVER);
	}

	public static String getClientUrl() {
		return getServer() + "/update.json";
	}

	public static String getPageUrl() {
		return getServer() + "/";
	}
}
