package com.borland.silktest.recorder.project.persistance;

import java.io.InputStream;

/**
 * Where a project's settings are read from.
 */
public interface IProjectContextSource {

	/**
	 * @return a new stream on the settings, or null when there are none
	 */
	InputStream getStream();

	String getName();
}
