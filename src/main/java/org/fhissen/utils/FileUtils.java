/*
 * Reads a whole text file, such as the lang file beside the program.
 */
package org.fhissen.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

	public static String readFile(File f) throws IOException {
		return StreamCopy.read(new FileInputStream(f));
	}
}
