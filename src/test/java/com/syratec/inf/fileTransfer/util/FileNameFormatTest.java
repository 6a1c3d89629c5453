/*
 * Checks that the oldStyleHumanReadable system property sets the format string of the
 * human-readable old-style FileNameFormat. The class is loaded again in a fresh loader so it reads
 * the property after the test has set it.
 */
package com.syratec.inf.fileTransfer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;

class FileNameFormatTest {

	@Test
	void theHumanReadablePropertySetsTheHumanReadableFormat() throws Exception {
		String key = "com.syratec.fileTransfer.filenameFormat.oldStyleHumanReadable";
		System.setProperty(key, "%agent% by %number%.%ext%");
		// the formats are read when the class is loaded, so it is loaded afresh here
		URL classes = FileNameFormat.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent leaves only the bootstrap loader above this one, so FileNameFormat is
		// loaded and initialized anew from its own code location rather than reused.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, null)) {
			Class<?> fresh = loader.loadClass(FileNameFormat.class.getName());
			// Reflection is needed because the fresh class is a different Class from the imported
			// FileNameFormat, so its objects cannot be cast to it.
			Object readable = fresh.getMethod("createOldStyle", boolean.class).invoke(null, true);
			assertEquals("%agent% by %number%.%ext%", fresh.getMethod("getFormatString").invoke(readable));
		} finally {
			// The property is cleared even on failure so it does not change formats read by other
			// tests.
			System.clearProperty(key);
		}
	}
}
