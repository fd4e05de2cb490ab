/*
 * Settings kept as plain key=value lines in a text file that the user may edit by hand. Lines
 * without '=' are skipped; the key is the text before the first '=', trimmed, and the value is
 * everything after it, so a value may itself contain '='. Keys keep their order when saved.
 */
package org.fhissen.settings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyvalueFile {

	private final File file;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public KeyvalueFile(File file) {
		this.file = file;
	}

	public void load() throws IOException {
		values.clear();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				values.put(line.substring(0, eq).trim(), line.substring(eq + 1));
			}
		}
	}

	public void save() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append(System.lineSeparator());
		}
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	public void set(IKeys key, String value) {
		values.put(key.name(), value);
	}

	/**
	 * Returns the value stored under the key's name, or null when the file lacks the key.
	 */
	public String get(IKeys key) {
		return values.get(key.name());
	}
}
