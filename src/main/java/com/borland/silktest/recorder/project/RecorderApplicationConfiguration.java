/*
 * Holds one application's module-name and command-line patterns with the base state they belong
 * to; the patterns stay settable so that they can be completed after loading.
 */
package com.borland.silktest.recorder.project;

/**
 * An application configuration: the patterns that identify the application of the base state.
 */
public class RecorderApplicationConfiguration {

	/**
	 * When loaded from a settings file, this is the same object as the project's base state and
	 * every other configuration's, so a change to it shows through all of them.
	 */
	private final RecorderBaseStateInfo baseStateInfo;
	private String moduleNamePattern;
	private String commandLinePattern;

	public RecorderApplicationConfiguration(RecorderBaseStateInfo baseStateInfo, String moduleNamePattern, String commandLinePattern) {
		this.baseStateInfo = baseStateInfo;
		this.moduleNamePattern = moduleNamePattern;
		this.commandLinePattern = commandLinePattern;
	}

	public RecorderBaseStateInfo getBaseStateInfo() {
		return baseStateInfo;
	}

	public String getCommandLinePattern() {
		return commandLinePattern;
	}

	public void setCommandLinePattern(String commandLinePattern) {
		this.commandLinePattern = commandLinePattern;
	}

	public String getModuleNamePattern() {
		return moduleNamePattern;
	}

	public void setModuleNamePattern(String moduleNamePattern) {
		this.moduleNamePattern = moduleNamePattern;
	}
}
