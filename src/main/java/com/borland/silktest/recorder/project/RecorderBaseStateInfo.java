/*
 * Describes a loaded base state. Type, executable and arguments are fixed at construction, while
 * the browser type and connection string stay settable so that a configuration can replace them
 * later.
 */
package com.borland.silktest.recorder.project;

/**
 * The base state of a project: the application to start, and the browser that a configuration
 * chooses.
 */
public class RecorderBaseStateInfo {

	private final RecorderBaseStateType type;
	private final String executable;
	private final String commandLineArguments;
	/**
	 * Set from the file at load, then overwritten, possibly with null, by
	 * ProjectContext.applyConfiguration.
	 */
	private String browserType;
	/**
	 * Replaced only when a configuration gives a non-null connection string.
	 */
	private String connectionString;

	public RecorderBaseStateInfo(RecorderBaseStateType type, String executable, String commandLineArguments) {
		this.type = type;
		this.executable = executable;
		this.commandLineArguments = commandLineArguments;
	}

	public RecorderBaseStateType getType() {
		return type;
	}

	public String getExecutable() {
		return executable;
	}

	public String getCommandLineArguments() {
		return commandLineArguments;
	}

	public String getBrowserType() {
		return browserType;
	}

	public void setBrowserType(String browserType) {
		this.browserType = browserType;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}
}
