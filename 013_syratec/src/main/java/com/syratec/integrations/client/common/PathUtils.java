package com.syratec.integrations.client.common;

import java.io.File;

/** Where the desktop integrations keep their files on the client machine. */
public final class PathUtils {

	/**
	 * The program's folder of the user: under {@code %APPDATA%} on Windows, as the installers
	 * use it (the user's home when APPDATA is not set), a hidden folder of the home elsewhere.
	 */
	public static final String FIVE9_BASE_DIR = baseDir();

	private PathUtils() {
	}

	private static String baseDir() {
		// Read once, when the class is loaded. Later changes to user.home or the environment are
		// not seen.
		String home = System.getProperty("user.home", ".");
		if (OSDetector.isWindows()) {
			String appData = System.getenv("APPDATA");
			// An empty APPDATA counts as unset, and the home folder is used instead.
			return (appData == null || appData.isEmpty() ? home : appData) + File.separator + "Five9";
		}
		return home + File.separator + ".five9";
	}
}
