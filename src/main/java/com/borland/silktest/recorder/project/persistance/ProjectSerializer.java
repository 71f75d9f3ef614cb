/*
 * Turns a Properties-format source into a ProjectContext in three passes over the loaded keys:
 * options merged over the defaults, an optional base state, then numbered application
 * configurations that all share that base state. Read errors surface as UncheckedIOException
 * naming the source.
 */
package com.borland.silktest.recorder.project.persistance;

import com.borland.silktest.recorder.project.ProjectContext;
import com.borland.silktest.recorder.project.RecorderApplicationConfiguration;
import com.borland.silktest.recorder.project.RecorderBaseStateInfo;
import com.borland.silktest.recorder.project.RecorderBaseStateType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Loads a project from a settings file in java.util.Properties form:
 * <pre>
 * option.NAME=value                  one option each
 * baseState.type=Windows             or Browser, Mobile; without it the project has no base state
 * baseState.executable=...
 * baseState.commandLineArguments=...
 * baseState.browserType=...
 * baseState.connectionString=...
 * appConfig.1.moduleNamePattern=...  application configurations 1, 2, ... in order
 * appConfig.1.commandLinePattern=...
 * </pre>
 */
public class ProjectSerializer {

	private static final String OPTION_PREFIX = "option.";

	/**
	 * @param defaultOptions options that the file's own options override
	 */
	public ProjectContext loadProject(IProjectContextSource source, Map<String, Object> defaultOptions) {
		Properties settings = new Properties();
		// The stream must not be null here, because Properties.load throws NullPointerException on
		// a null stream; try-with-resources closes it after loading.
		try (InputStream stream = source.getStream()) {
			settings.load(stream);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the settings file '" + source.getName() + "'", e);
		}

		// Defaults go in first, so a file option with the same name replaces its value; for
		// example, a default OPT_SYNC_TIMEOUT=5000 and option.OPT_SYNC_TIMEOUT=3000 give "3000".
		Map<String, Object> options = new LinkedHashMap<>(defaultOptions);
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith(OPTION_PREFIX)) {
				// "option.OPT_X" is stored as "OPT_X", always with a String value.
				options.put(key.substring(OPTION_PREFIX.length()), settings.getProperty(key));
			}
		}

		RecorderBaseStateInfo baseStateInfo = null;
		String type = settings.getProperty("baseState.type");
		if (type != null) {
			// valueOf is case-sensitive and throws IllegalArgumentException for a name other than
			// Windows, Browser or Mobile; surrounding blanks are trimmed first.
			baseStateInfo = new RecorderBaseStateInfo(RecorderBaseStateType.valueOf(type.trim()),
					settings.getProperty("baseState.executable"), settings.getProperty("baseState.commandLineArguments"));
			baseStateInfo.setBrowserType(settings.getProperty("baseState.browserType"));
			baseStateInfo.setConnectionString(settings.getProperty("baseState.connectionString"));
		}

		List<RecorderApplicationConfiguration> applicationConfigurations = new ArrayList<>();
		// Counting stops at the first n that has neither key, so with 1 and 3 but no 2,
		// configuration 3 is never read; a key with an empty value still counts.
		for (int n = 1; settings.containsKey("appConfig." + n + ".moduleNamePattern")
				|| settings.containsKey("appConfig." + n + ".commandLinePattern"); n++) {
			// Every configuration gets the same baseStateInfo, which is null when the file has no
			// baseState.type.
			applicationConfigurations.add(new RecorderApplicationConfiguration(baseStateInfo,
					settings.getProperty("appConfig." + n + ".moduleNamePattern"), settings.getProperty("appConfig." + n + ".commandLinePattern")));
		}

		return new ProjectContext(options, baseStateInfo, applicationConfigurations);
	}
}
