/*
 * String checks shared by the settings readers.
 */
package org.fhissen.utils;

public class StringUtils {

	/**
	 * True when any of the values is null or holds nothing but whitespace.
	 */
	public static boolean isEmptyTrimmed(String... values) {
		for (String s : values) {
			if (s == null || s.trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
