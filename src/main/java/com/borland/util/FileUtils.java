package com.borland.util;

/**
 * File name helpers.
 */
public class FileUtils {

	/**
	 * Returns the part of the path after its last '/' or '\', or the whole path when it has neither.
	 */
	public static String getName(String path) {
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}
}
