/*
 * Counts null and the empty string as empty; a blank string has content.
 */
package com.borland.util;

/**
 * String helpers.
 */
public class StringUtils {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
