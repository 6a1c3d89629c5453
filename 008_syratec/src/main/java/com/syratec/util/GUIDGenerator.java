package com.syratec.util;

import java.util.Locale;
import java.util.UUID;

/**
 * Makes globally unique ids: 32 upper-case hexadecimal digits (a random UUID without dashes).
 */
public class GUIDGenerator {

	private static final GUIDGenerator SINGLETON = new GUIDGenerator();

	protected GUIDGenerator() {
	}

	public static GUIDGenerator getSingleton() {
		return SINGLETON;
	}

	public static String newGUID() {
		// UUID.toString gives 36 characters with four dashes. Locale.ROOT keeps upper-casing
		// independent of the default locale.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
	}

	public String createGUID() {
		return newGUID();
	}
}
