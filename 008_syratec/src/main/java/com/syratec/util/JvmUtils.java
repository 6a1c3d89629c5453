package com.syratec.util;

import java.net.URL;
import java.security.CodeSource;

/**
 * Facts about the running JVM, for error messages.
 */
public final class JvmUtils {

	private JvmUtils() {
	}

	/**
	 * Where the class was loaded from, and by which class loader (the one of the context class):
	 * e.g. "file:/opt/app/lib/x.jar (loader ...)".
	 */
	public static String getClassPath(Class<?> cls, Class<?> context) {
		// Each step is checked for null, so a message is still built for a class with no known
		// code source.
		CodeSource source = cls.getProtectionDomain() == null ? null : cls.getProtectionDomain().getCodeSource();
		URL location = source == null ? null : source.getLocation();
		// The loader named is the context class's loader, which need not be the one that loaded
		// cls.
		return (location == null ? "<unknown location>" : location.toString()) + " (loader " + context.getClassLoader() + ")";
	}
}
