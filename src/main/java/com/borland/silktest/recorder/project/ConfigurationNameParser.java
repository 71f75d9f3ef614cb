package com.borland.silktest.recorder.project;

/**
 * Reads a configuration from its name.
 */
public class ConfigurationNameParser {

	/**
	 * A name is "browser type" or "browser type;connection string", split at the first ';'. An empty
	 * part is null.
	 */
	public static Configuration parseFromConfigurationName(String configurationName) {
		int separator = configurationName.indexOf(';');
		if (separator < 0) {
			return new Configuration(nullIfEmpty(configurationName), null);
		}
		return new Configuration(nullIfEmpty(configurationName.substring(0, separator)), nullIfEmpty(configurationName.substring(separator + 1)));
	}

	private static String nullIfEmpty(String part) {
		return part.isEmpty() ? null : part;
	}
}
