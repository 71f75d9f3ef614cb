package com.borland.silktest.recorder.project;

/**
 * A configuration to run a project with: a browser type and an optional connection string.
 */
public class Configuration {

	private final String browserType;
	private final String connectionString;

	public Configuration(String browserType, String connectionString) {
		this.browserType = browserType;
		this.connectionString = connectionString;
	}

	public String getBrowserType() {
		return browserType;
	}

	public String getConnectionString() {
		return connectionString;
	}
}
