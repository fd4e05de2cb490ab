/*
 * Finds the program's classpath resources and its install folder, and on class load reads the
 * language choice and the key-value settings. Two static blocks run in textual order. The first
 * loads four logo sizes into the shared icons list. The second derives the run location from the
 * class's code source, picks the locale from a lang file beside it, creates the data folder, and
 * loads or seeds settings.txt. All other members are static getters over that state, and a
 * Throwable caught by either outer catch is only printed, so fields not yet reached stay unset.
 */
package com.peltetix.sshbackup.ui;

import com.peltetix.sshbackup.Backup_Settings;

import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.ImageIcon;

import org.fhissen.settings.KeyvalueFile;
import org.fhissen.utils.FileUtils;
import org.fhissen.utils.StreamCopy;

/**
 *         ResourceCenter
 *         <br>Zentrale Klasse mit Help Funktionen um Resources finden zu können.
 *         <br/>
 * 
 */

public class ResourceCenter {
	/**
	 * Declared before BASE because static fields initialize in textual order; BASE calls
	 * getAbsoluteRes, which reads this field, so it must already hold the class.
	 */
	private final static Class THECLASS = ResourceCenter.class;

	// Interne Pfade
	private static final String PATH_BASE = "com/peltetix/sshbackup/ui/";
	/**
	 * Takes the URL of the classpath-root resource x and drops its last character, which leaves
	 * the root URL with its trailing slash; for example file:/app/classes/x becomes
	 * file:/app/classes/.
	 */
	private static final String BASE = getAbsoluteRes("x").toString().substring(0, getAbsoluteRes("x").toString().length() - 1);
	/**
	 * The HTML and image bases are this same root URL, and all four relative paths below equal
	 * PATH_BASE, so every resource is looked up in one package folder.
	 */
	private static final String ABSOLUTE_HTML = BASE;
	private static final String ABSOLUTE_IMAGES = BASE;
	private static final String PATH_TEXTS = PATH_BASE;
	private static final String PATH_HTML = PATH_BASE;
	private static final String PATH_IMAGES = PATH_BASE;
	private static final String PATH_EXT = PATH_BASE;

	// Fixe Project Angaben
	public static final String VERSION = "1.0";
	public static final int VERSIONCODE = 1;
	public static final int DBVER_CODE = 1;
	private static String TITLE = null;
	private static String TITLE_VERSION = null;

	// Icons
	public static final ArrayList<Image> icons = new ArrayList<Image>();

	public static Image logo16;
	public static Image logo32;
	public static Image logo48;
	public static Image logo64;

	static {
		try {
			// Each logo comes from the package folder through its classpath URL; a Throwable here
			// skips the remaining logos and every add below, so the icons list stays empty.
			logo16 = new ImageIcon(getAbsoluteRes(PATH_IMAGES + "logo16.png")).getImage();
			logo32 = new ImageIcon(getAbsoluteRes(PATH_IMAGES + "logo32.png")).getImage();
			logo48 = new ImageIcon(getAbsoluteRes(PATH_IMAGES + "logo48.png")).getImage();
			logo64 = new ImageIcon(getAbsoluteRes(PATH_IMAGES + "logo64.png")).getImage();
			icons.add(logo64);
			icons.add(logo32);
			icons.add(logo48);
			icons.add(logo16);
		} catch (Throwable t) {
			System.err.println(t.getLocalizedMessage());
		}
	}

	/**
	 * Verzeichnis in dem das Programm Daten hält
	 */
	private static File datafolder;

	/**
	 * Verzeicnis in dem das Programm Läuft
	 */
	private static File whereami;
	private static File portable_container;
	private static String runtimePosition;
	private static String s_portable_container;

	private static KeyvalueFile settings;
	private static Locale locale;
	private static String locale_code;

	/**
	 * Flag ob wir aus einem jar heraus laufen
	 */
	private static boolean JARMODE = false;
	private static URL runtimeurl;

	private static String str_whereami;

	static {
		try {
			try {
				// The code source location is the jar file when running from a jar. The path is
				// URL-decoded as UTF-8 so escapes such as %20 turn back into spaces before it is
				// used as a file path.
				runtimeurl = THECLASS.getProtectionDomain().getCodeSource().getLocation();
				runtimePosition = URLDecoder.decode(THECLASS.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
				// Jar mode is chosen only by the .jar suffix, compared case-insensitively; a
				// folder location leaves JARMODE false.
				if (runtimePosition.toLowerCase().endsWith(".jar")) {
					JARMODE = true;
				}

				// whereami is the parent of that location: the folder holding the jar, or the
				// parent of a class folder, since File drops a trailing slash before taking the
				// parent.
				whereami = new File(runtimePosition).getParentFile();

				try {
					// The canonical path resolves links and dot segments; if it cannot be built,
					// the absolute path is used instead.
					str_whereami = whereami.getCanonicalPath();
				} catch (Exception e) {
					str_whereami = whereami.getAbsolutePath();
				}
				// Backslashes become slashes and a missing trailing slash is added, so C:\app\bin
				// becomes C:/app/bin/ and callers can append names directly.
				str_whereami = str_whereami.replace('\\', '/');
				if (!str_whereami.endsWith("/")) {
					str_whereami = str_whereami + "/";
				}

				// Ermitteln ob es eine lang Datei gibt
				File lang = new File(whereami, "lang");
				// The lang file holds a language code such as de; it is trimmed so a trailing
				// newline does not become part of the code.
				if (lang.exists() && lang.isFile()) {
					String langtext = FileUtils.readFile(lang);
					if (langtext != null && langtext.length() > 0) {
						langtext = langtext.trim();
						locale = new Locale(langtext);
					}
				}
				//Default auf english wenn sonst nicht geht
				if (locale == null) {
					locale = Locale.ENGLISH;
				}

				locale_code = locale.getLanguage();

				// Locale dann noch default setzen
				try {
					// The JVM default makes later lookups without an explicit locale follow the
					// chosen language; if setting it is refused, English is tried instead.
					Locale.setDefault(locale);
				} catch (Exception e) {
					Locale.setDefault(Locale.ENGLISH);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Pfad erstellen
			datafolder = new File(whereami, "data");
			datafolder.mkdir();

			// Datenbasis laden oder erstellen
			File settingsFile = new File(datafolder, "settings.txt");
			// A new settings file is created empty, loaded, filled with each Backup_Settings
			// default and saved, so later reads find every key. An existing file is only loaded,
			// with no defaults added for keys it lacks.
			if (!settingsFile.exists()) {
				settingsFile.createNewFile();
				settings = new KeyvalueFile(settingsFile);
				settings.load();
				// Defaults einschreiben
				for (Backup_Settings key : Backup_Settings.values()) {
					settings.set(key, key.defval());
				}
				settings.save();
			} else {
				settings = new KeyvalueFile(settingsFile);
				settings.load();
			}
		} catch (Throwable t) {
			System.err.println(t.getLocalizedMessage());
		}

	}

	/**
	 * <b>getTitle</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den Standard Titel des Programmes zurück.
	 * </pre>
	 * 
	 * </p>
	 */
	public static final String getTitle() {
		return "ExampleSoft WordpressSSHBackup v1.0";
	}

	/**
	 * <b>getAbsoluteBase</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den absoluten Basis Pfad der Resourcen zurück
	 * </pre>
	 * 
	 * </p>
	 */
	public static final String getAbsoluteBase() {
		return BASE;
	}

	/**
	 * <b>getHTMLAbsolute</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den Absolute path für Resourcen im JAR zurück
	 * </pre>
	 * 
	 * </p>
	 */
	public static final String getHTMLAbsolute() {
		return ABSOLUTE_HTML;
	}

	/**
	 * <b>getHTMLRelative</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den relativen Pfad zu den HTML Sachen zurück
	 * </pre>
	 * 
	 * </p>
	 */
	public static final String getHTMLRelative() {
		return PATH_HTML;
	}

	/**
	 * <b>getImagesAbsolute</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den Absolute path für Resourcen im JAR zurück
	 * </pre>
	 * 
	 * </p>
	 */
	public static final String getImagesAbsolute() {
		return ABSOLUTE_IMAGES;
	}

	/**
	 * <b>getImagesRelative</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den relativen Pfad zu den Bildern zurück
	 * </pre>
	 * 
	 * </p>
	 */
	public static final String getImagesRelative() {
		return PATH_IMAGES;
	}

	/**
	 * <b>getTexts</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den Pfad für die texts im Jar zurück (für bundles)
	 * </pre>
	 * 
	 * </p>
	 */
	public static final String getTexts() {
		return PATH_TEXTS;
	}

	/**
	 * <b>getAbsoluteRes</b>
	 * <p>
	 * 
	 * <pre>
	 * Absoluter pfad zurück zur Resource innerhalb des Javas
	 * </pre>
	 * 
	 * </p>
	 */
	public static final URL getAbsoluteRes(String path) {
		// The leading slash makes getResource resolve from the classpath root, not from this
		// class's package, so path must be a full package path such as PATH_BASE plus a file name;
		// a missing resource yields null.
		return THECLASS.getResource("/" + path);
	}

	/**
	 * <b>getAbsoluteStreamRes</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt einen Stream auf die Resource innerhalb des Javas zurück
	 * </pre>
	 * 
	 * </p>
	 */
	public static final InputStream getAbsoluteStreamRes(String path) {
		return THECLASS.getResourceAsStream("/" + path);
	}

	/**
	 * <b>getRootExeFolder</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den Pfad des ROOTs zum JAR.EXE bzw wenns nicht aus Jar/exe läuft den Pfad des Main Classes zurück
	 * </pre>
	 * 
	 * </p>
	 */
	public static final File getRootExeFolder() {
		// In jar mode whereami is the jar's folder, so its parent is returned; otherwise whereami
		// itself is returned.
		if (isJar()) {
			return whereami.getParentFile();
		} else {
			return whereami;
		}
	}

	/**
	 * <b>getDatafolder</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den Pfad zurück in dem Daten abgespeichert werden können
	 * </pre>
	 * 
	 * </p>
	 */
	public static final File getDatafolder() {
		return datafolder;
	}

	/**
	 * <b>getDatafile</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt eine neue Datendatei zurück (kann überschrieben werden)
	 * </pre>
	 * 
	 * </p>
	 */
	public static final File getDatafile(String newFilename) {
		// Only builds the path inside the data folder; nothing is created or checked, so an
		// existing file of that name is what the caller would overwrite.
		return new File(datafolder, newFilename);
	}

	/**
	 * <b>getWhereiam</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt Pfad zurück in dem sich das Programm befindet
	 * </pre>
	 * 
	 * </p>
	 */
	public static final File getWhereiam() {
		return whereami;
	}

	/**
	 * <b>getWhereiamString</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den String zum Ort zurück an dem sich das Programm befindet. Als Slash am Ende. Als canonical path.
	 * </pre>
	 * 
	 * </p>
	 */
	public static final String getWhereiamString() {
		return str_whereami;
	}

	/**
	 * <b>getWhereiamRunning</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den Pfad im Tatsächlichen Laufenden System zurück kann ich nun auch Exe sein.
	 * </pre>
	 * 
	 * </p>
	 */
	public static final String getWhereiamRunning() {
		return runtimePosition;
	}

	/**
	 * <b>getWhereiamRunningURL</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt die URL des laufenden Jars zurück.
	 * </pre>
	 * 
	 * </p>
	 */
	public static final URL getWhereiamRunningURL() {
		return runtimeurl;
	}

	/**
	 * <b>isJar</b>
	 * 
	 * @return true if running in a exe or jar mode
	 */
	public static final boolean isJar() {
		return JARMODE;
	}

	/**
	 * <b>getPortableContainer</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt das File des Containers zurück
	 * </pre>
	 * 
	 * </p>
	 */
	public static final File getPortableContainer() {
		return portable_container;
	}

	/**
	 * <b>getPortableContainerString</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den String zur Containerbezeichnung zurück.
	 * </pre>
	 * 
	 * </p>
	 */
	public static final String getPortableContainerString() {
		return s_portable_container;
	}

	/**
	 * <b>getSettings</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt das Settings Objekt aus dem Datenpfad zurück
	 * </pre>
	 * 
	 * </p>
	 */
	public static final KeyvalueFile getSettings() {
		return settings;
	}

	/**
	 * <b>getLocale</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt das Lang file aus dem root als locale zurück.
	 * </pre>
	 * 
	 * </p>
	 */
	public static final Locale getLocale() {
		return locale;
	}

	/**
	 * <b>getLocaleCode</b>
	 * <p>
	 * 
	 * <pre>
	 * Gibt den Locale code zurück oder null
	 * </pre>
	 * 
	 * </p>
	 */
	public static final String getLocaleCode() {
		return locale_code;
	}

	/**
	 * <b>isLocaleDE</b>
	 * <p>
	 * 
	 * <pre>
	 * Liest ob Local DE ist
	 * </pre>
	 * 
	 * </p>
	 */
	public static final boolean isLocaleDE() {
		// This is a substring match on the lowercased code, so any code containing de counts, and
		// a null code gives false.
		if (locale_code != null && locale_code.toLowerCase().contains("de")) {
			return true;
		} else {
			return false;
		}
	}

	public static String lic() {
		return StreamCopy.read(getAbsoluteStreamRes(PATH_EXT + "LICENSE.txt"));
	}

}
