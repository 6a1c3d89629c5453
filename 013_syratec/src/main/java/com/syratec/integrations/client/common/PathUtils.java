package com.syratec.integrations.client.common;

import java.io.File;

/** Where the Five9 desktop integrations keep their files on the client machine. */
public final class PathUtils {

	/**
	 * The Five9 folder of the user: {@code %APPDATA%\Five9} on Windows (the user's home when
	 * APPDATA is not set), {@code ~/.five9} elsewhere.
	 */
	public static final String FIVE9_BASE_DIR = baseDir();

	private PathUtils() {
	}

	private static String baseDir() {
		String home = System.getProperty("user.home", ".");
		if (OSDetector.isWindows()) {
			String appData = System.getenv("APPDATA");
			return (appData == null || appData.isEmpty() ? home : appData) + File.separator + "Five9";
		}
		return home + File.separator + ".five9";
	}
}
