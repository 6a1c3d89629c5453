package com.syratec.integrations.client.common;

import java.util.Locale;

/** Which operating system the client runs on, from the {@code os.name} system property. */
public final class OSDetector {

	private OSDetector() {
	}

	public static boolean isWindows() {
		// The empty default avoids a null when os.name is unset. ROOT lower-casing keeps the
		// default locale out of the match.
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
	}
}
