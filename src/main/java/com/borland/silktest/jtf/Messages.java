package com.borland.silktest.jtf;

/**
 * Message patterns for java.text.MessageFormat.
 */
public class Messages {

	/** {0}: the name of the settings file. */
	public static String BaseState_FileNotFound = "The settings file ''{0}'' does not exist.";

	/** {0}: the name of the settings file. */
	public static String BaseState_NoAppConfigInFile = "The settings file ''{0}'' holds no application configuration.";

	/** {0}: the name of the settings file. */
	public static String BaseState_NoInformationInFile = "The settings file ''{0}'' holds no base state information.";

	/** {0}: the name of the settings file, {1}: the base state class asked for, {2}: the one the file holds. */
	public static String BaseState_TypeNotSupported = "The settings file ''{0}'' cannot be used for a {1}: it describes a {2}.";
}
