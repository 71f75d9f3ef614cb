package com.borland.silktest.recorder.project;

import java.util.List;
import java.util.Map;

/**
 * A project as loaded from its settings file: options, base state and application configurations.
 */
public class ProjectContext implements IProjectContext {

	private final Map<String, Object> options;
	private final RecorderBaseStateInfo baseStateInfo;
	private final List<RecorderApplicationConfiguration> applicationConfigurations;

	public ProjectContext(Map<String, Object> options, RecorderBaseStateInfo baseStateInfo, List<RecorderApplicationConfiguration> applicationConfigurations) {
		this.options = options;
		this.baseStateInfo = baseStateInfo;
		this.applicationConfigurations = applicationConfigurations;
	}

	@Override
	public Map<String, Object> getOptions() {
		return options;
	}

	public List<RecorderApplicationConfiguration> getApplicationConfigurations() {
		return applicationConfigurations;
	}

	public boolean hasBaseStateInfo() {
		return baseStateInfo != null;
	}

	public RecorderBaseStateInfo getBaseStateInfo() {
		return baseStateInfo;
	}

	/**
	 * Sets the browser type of the base state and, where the configuration gives one, its connection
	 * string. A project without base state is left as it is.
	 */
	public void applyConfiguration(Configuration configuration) {
		if (baseStateInfo != null) {
			baseStateInfo.setBrowserType(configuration.getBrowserType());
			if (configuration.getConnectionString() != null) {
				baseStateInfo.setConnectionString(configuration.getConnectionString());
			}
		}
	}
}
