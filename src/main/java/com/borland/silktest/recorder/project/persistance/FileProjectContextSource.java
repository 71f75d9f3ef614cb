/*
 * Supplies settings from a file; getStream opens a new FileInputStream on each call and returns
 * null instead of throwing when the file cannot be opened.
 */
package com.borland.silktest.recorder.project.persistance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Settings read from a file.
 */
public class FileProjectContextSource implements IProjectContextSource {

	private final File file;

	public FileProjectContextSource(File file) {
		this.file = file;
	}

	@Override
	public InputStream getStream() {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public String getName() {
		return file.getPath();
	}
}
