package com.syratec.i18n;

/**
 * A localized config file: the locale (as a language tag) and the translated objects.
 */
public class LocalizedConfig {

	/**
	 * A language tag, such as "en-US".
	 */
	private String locale;
	private ResourceDescriptor[] resources;

	public String getLocale() {
		return locale;
	}

	public ResourceDescriptor[] getResources() {
		return resources;
	}
}
