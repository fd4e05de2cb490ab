/*
 * Reads a whole stream, such as a text resource, into a String.
 */
package org.fhissen.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamCopy {

	/**
	 * Reads the stream to its end as UTF-8 and closes it; gives null when reading fails.
	 */
	public static String read(InputStream in) {
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
