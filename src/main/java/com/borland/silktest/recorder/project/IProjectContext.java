package com.borland.silktest.recorder.project;

import java.util.Map;

/**
 * The settings of a project.
 */
public interface IProjectContext {

	Map<String, Object> getOptions();
}
