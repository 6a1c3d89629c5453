/*
 * Closes resources with a warning log on failure; closeQuietly wraps close and drops the rethrown
 * exception.
 */
package com.syratec.cc.geo.data;

import org.jboss.logging.Logger;

public class IOUtils {

	private static final Logger logger = Logger.getLogger(IOUtils.class);

	public static void closeQuietly(AutoCloseable autoCloseable) {
		try {
			close(autoCloseable);
		} catch (Exception ignored) {
		}
	}

	/**
	 * A null argument is a no-op; any close exception is logged at WARN, when enabled, and then
	 * rethrown unchanged.
	 */
	public static void close(AutoCloseable autoCloseable) throws Exception {
		if (autoCloseable == null) {
			return;
		}

		try {
			autoCloseable.close();
		} catch (Exception e) {
			if (logger.isEnabled(Logger.Level.WARN)) {
				logger.warn("Close failure on " + autoCloseable, e);
			}
			throw e;
		}
	}
}
