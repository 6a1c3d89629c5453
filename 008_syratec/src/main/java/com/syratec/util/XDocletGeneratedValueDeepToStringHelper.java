package com.syratec.util;

/**
 * Renders the value objects of the configuration (the generated *Value classes) field by field for
 * debug logs, with binary data and long texts suppressed. Has a logger of its own, so this output
 * can be switched on apart from the callers' logs.
 */
public final class XDocletGeneratedValueDeepToStringHelper {

	/**
	 * Logger here is a class of this package, built per owner class, so this output has a logger
	 * name of its own.
	 */
	private static final Logger LOG = new Logger(XDocletGeneratedValueDeepToStringHelper.class);

	private XDocletGeneratedValueDeepToStringHelper() {
	}

	public static Logger getLogger() {
		return LOG;
	}

	/** The value with the values of its fields, deeply; byte arrays show their length only. */
	public static String suppressedDeepToString(Object value) {
		// The true flag asks for the suppressed form described above.
		return DeepToStringHelper.deepToString(value, true);
	}
}
