/*
 * Each constant is a key into the text bundle in the package folder, loaded once with
 * ResourceCenter's locale, or with English if that load throws.
 */
package com.peltetix.sshbackup.ui;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <u><b>T</b></u>
 * <p>
 * 
 * <pre>
 * Gibt immer auf den zentralen Text Eintrag zurück
 * </pre>
 * 
 * </p>
 */
public enum T {
	// Dialog Texts
	Yes, No, Warning, PWPlease, CheckConfig, Cfg_No_DB, Cfg_No_Files, General_settings, lic,

	settingchangewarn,

	// Option Keys
	fullButton,

	//Hinting and info text

	dbback, CREATEBACK_1, CREATEBACK_2, CREATEBACK_3, BACKSTART, BACKEND, NETWORK_ERR1, SSHFAIL, FILECREATED, DOWNLFILE, DOWNLFILEEND, CLEANSERVER, connatt, nothingconf, authcancel, wrongpass;

	private static ResourceBundle rb;
	static {
		try {
			rb = ResourceBundle.getBundle(ResourceCenter.getTexts() + "text", ResourceCenter.getLocale());
		} catch (Exception e) {
			rb = ResourceBundle.getBundle(ResourceCenter.getTexts() + "text", Locale.ENGLISH);
		}
	}

	/**
	 * <b>val</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den String Value des ENUMs zurück
	 * </pre>
	 * 
	 * </p>
	 */
	public String val() {
		return toString();
	}

	/**
	 * <b>msg</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den verwendeten Wert an {x} Stellen mit , getrennt zurück
	 * </pre>
	 * 
	 * </p>
	 */
	public String msg(Object... obj) {
		// The translated text serves as the MessageFormat pattern, so a pattern "{0} of {1}" with
		// msg(2, 5) gives "2 of 5"; single quotes in bundle texts must be doubled to appear.
		return MessageFormat.format(toString(), obj);
	}

	@Override
	public String toString() {
		try {
			// A key missing from the bundle prints a stack trace and returns the constant's own
			// name, so the user sees the key instead of a failure.
			return rb.getString(name());
		} catch (Exception e) {
			e.printStackTrace();
			return name();
		}
	}
}
