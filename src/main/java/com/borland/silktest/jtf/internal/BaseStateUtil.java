/*
 * Static helpers shared by the base state classes: they load a settings source into a
 * ProjectContext and check that it matches the requested base state type. They also fill blank
 * executable and command line patterns from the base state info, apply a configuration named
 * outside the code, and read default options from a classpath settings file. They share no state,
 * so each call stands alone.
 */
package com.borland.silktest.jtf.internal;

import com.borland.silktest.jtf.BaseState;
import com.borland.silktest.jtf.BrowserBaseState;
import com.borland.silktest.jtf.Messages;
import com.borland.silktest.jtf.MobileBaseState;
import com.borland.silktest.jtf.common.TechDomain;
import com.borland.silktest.recorder.project.Configuration;
import com.borland.silktest.recorder.project.ConfigurationNameParser;
import com.borland.silktest.recorder.project.IProjectContext;
import com.borland.silktest.recorder.project.ProjectContext;
import com.borland.silktest.recorder.project.RecorderApplicationConfiguration;
import com.borland.silktest.recorder.project.RecorderBaseStateInfo;
import com.borland.silktest.recorder.project.RecorderBaseStateType;
import com.borland.silktest.recorder.project.persistance.FileProjectContextSource;
import com.borland.silktest.recorder.project.persistance.IProjectContextSource;
import com.borland.silktest.recorder.project.persistance.ProjectSerializer;
import com.borland.util.FileUtils;
import com.borland.util.StringUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An internal class: Utility class for collecting common code of base state classes.
 *
 */
public class BaseStateUtil {

	/**
	 * Creates file project context source for a given file.
	 */
	public static FileProjectContextSource getFileProjectContextSource(File silk4jSettingsFile) {
		return new FileProjectContextSource(silk4jSettingsFile);
	}

	public static String getConfigurationFromSystemPropertyOrEnvironment() {
		// The system property wins; the environment variable of the same name is used only when
		// the property is unset, and null comes back when neither exists.
		return System.getProperty("silktest.configurationName", System.getenv("silktest.configurationName"));
	}

	// Treats an empty connection string as no connection string.
	public static String getConnectionStringOrNullIfEmpty(String connectionString) {
		if ("".equals(connectionString)) {
			connectionString = null;
		}
		return connectionString;
	}

	public static String createExecutablePatternFromExecutable(String executable) {
		// Null or empty input gives the empty string; otherwise the file name from
		// FileUtils.getName is prefixed by a wildcard and the platform separator, so the pattern
		// matches that executable in any directory.
		return StringUtils.isNullOrEmpty(executable) ? "" : "*" + File.separator + FileUtils.getName(executable);
	}

    /**
     * Read options from the default silk4j.settings file.
     *
     * @return map with default options
     */
	public static Map<String, Object> getOptionsFromSilk4JSettingsFile() {
		// A LinkedHashMap keeps option order, and it is the empty result returned when no
		// silk4j.settings resource is found on the classpath.
		Map<String, Object> options = new LinkedHashMap<>();
		IProjectContextSource defaultSettingsFileSource = new ClassPathProjectContextSource("silk4j.settings");
		if (defaultSettingsFileSource.getStream() != null) {
			IProjectContext project = new ProjectSerializer().loadProject(defaultSettingsFileSource, Collections.emptyMap());
			options = project.getOptions();
		}
		return options;
	}

	public static Set<String> convertTechDomains(TechDomain[] techDomains) {
		Set<String> result = new LinkedHashSet<>();
		// A null array throws NullPointerException here; insertion order is kept and domains
		// sharing a name collapse into one entry.
		for (TechDomain techDomain : techDomains) {
			result.add(techDomain.getName());
		}
		return result;
	}

	public static void completeExecutablePatternAndCommandLinePattern(RecorderApplicationConfiguration appConfig) {
		RecorderBaseStateInfo baseStateInfo = appConfig.getBaseStateInfo();

		// Only blank values are filled, so patterns already set in the configuration are kept; the
		// base state info is read only when one of them is blank.
		if (StringUtils.isNullOrEmpty(appConfig.getCommandLinePattern())) {
			appConfig.setCommandLinePattern(baseStateInfo.getCommandLineArguments());
		}

		if (StringUtils.isNullOrEmpty(appConfig.getModuleNamePattern())) {
			appConfig.setModuleNamePattern(createExecutablePatternFromExecutable(baseStateInfo.getExecutable()));
		}
	}

	public static void applyConfiguration(ProjectContext projectContext) {
		// Apply configuration
		String configurationName = getConfigurationFromSystemPropertyOrEnvironment();
		// An unset or empty name leaves the project context unchanged; otherwise the parsed
		// configuration is applied to it in place.
		if (!StringUtils.isNullOrEmpty(configurationName)) {
			Configuration configuration = ConfigurationNameParser.parseFromConfigurationName(configurationName);
			projectContext.applyConfiguration(configuration);
		}
	}

	/**
	 * Reads the project context from the given file.
	 * Throws exceptions if the file is not valid
	 */
	public static ProjectContext readProjectContextAndValidateBaseStateInfo(IProjectContextSource settingsFileSource, RecorderBaseStateType baseStateType) {
		ProjectContext projectContext;

		// Checks run in this order: the source must have a stream, then at least one application
		// configuration, then base state info whose type equals the requested one. Each failure
		// throws IllegalArgumentException naming the source.
		if (settingsFileSource.getStream() == null) {
            throw new IllegalArgumentException(MessageFormat.format(Messages.BaseState_FileNotFound, settingsFileSource.getName()));
		}

		projectContext = new ProjectSerializer().loadProject(settingsFileSource, Collections.emptyMap());

		List<RecorderApplicationConfiguration> applicationConfigurations = projectContext.getApplicationConfigurations();
		if (applicationConfigurations == null || applicationConfigurations.isEmpty()) {
			throw new IllegalArgumentException(MessageFormat.format(Messages.BaseState_NoAppConfigInFile, settingsFileSource.getName()));
		}

		if (projectContext.hasBaseStateInfo()) {
			if (projectContext.getBaseStateInfo().getType() != baseStateType) {
				// The message gets the class for the requested type first, then the class for the
				// type stored in the file.
				Class actualClass = getBaseStateClassForType(baseStateType);
				Class expectedClass = getBaseStateClassForType(projectContext.getBaseStateInfo().getType());
	            throw new IllegalArgumentException(MessageFormat.format(Messages.BaseState_TypeNotSupported, settingsFileSource.getName(), actualClass.getSimpleName(), expectedClass.getSimpleName()));
	        }
		} else {
			throw new IllegalArgumentException(MessageFormat.format(Messages.BaseState_NoInformationInFile, settingsFileSource.getName()));
		}


		return projectContext;
	}

	private static Class getBaseStateClassForType(RecorderBaseStateType baseStateType) {
		// Maps each known base state type to its class; any other value throws
		// IllegalStateException.
		switch (baseStateType) {
			case Windows:
				return BaseState.class;
			case Browser:
				return BrowserBaseState.class;
			case Mobile:
				return MobileBaseState.class;
			default:
				throw new IllegalStateException("Unknown base state type '" +
						baseStateType + "'");
		}
	}
}
