package com.syratec.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of one message bundle, in the default locale.
 */
public class Messages {

	private final ResourceBundle bundle;

	private Messages(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * The bundle of the given base name (usually the name of the class holding the texts).
	 *
	 * @throws MissingResourceException when there is no such bundle
	 */
	public static Messages getMessages(String bundleName) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = Messages.class.getClassLoader();
		}
		return new Messages(ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader));
	}

	/**
	 * The text of the key.
	 *
	 * @throws MissingResourceException when the bundle has no such key
	 */
	public String getString(String key) {
		return bundle.getString(key);
	}
}
