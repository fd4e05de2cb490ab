/*
 * A key of a KeyvalueFile: its name() is the key as written in the file, defval() the value a new
 * settings file is seeded with.
 */
package org.fhissen.settings;

public interface IKeys {

	String name();

	String defval();
}
