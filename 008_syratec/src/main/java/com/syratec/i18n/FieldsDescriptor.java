package com.syratec.i18n;

/**
 * The translated texts of one object in a localized config file (read by Gson).
 */
public class FieldsDescriptor {

	/**
	 * Set by Gson from the JSON; null when the file leaves it out.
	 */
	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
