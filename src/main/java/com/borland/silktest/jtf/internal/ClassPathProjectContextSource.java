/*
 * Supplies settings from a class-path resource, resolved through this class's loader; getStream
 * returns null when the resource is missing, and getName gives the resource for messages.
 */
package com.borland.silktest.jtf.internal;

import com.borland.silktest.recorder.project.persistance.IProjectContextSource;

import java.io.InputStream;

/**
 * Settings read from a resource on the class path.
 */
public class ClassPathProjectContextSource implements IProjectContextSource {

	private final String resource;

	public ClassPathProjectContextSource(String resource) {
		this.resource = resource;
	}

	@Override
	public InputStream getStream() {
		return ClassPathProjectContextSource.class.getClassLoader().getResourceAsStream(resource);
	}

	@Override
	public String getName() {
		return resource;
	}
}
