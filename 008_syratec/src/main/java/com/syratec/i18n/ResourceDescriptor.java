package com.syratec.i18n;

import com.syratec.cc.interfaces.I18nObjectType;

/**
 * One object of a localized config file: its type, its key (the name it has in the default
 * language) and its translated texts. Field names follow the JSON file.
 */
public class ResourceDescriptor {

	/**
	 * Underscored names match the JSON keys, which Gson reads by field name; renaming them stops
	 * reading.
	 */
	private I18nObjectType object_type;
	private String object_key;
	private FieldsDescriptor fields;

	public I18nObjectType getObject_type() {
		return object_type;
	}

	public String getObject_key() {
		return object_key;
	}

	public FieldsDescriptor getFields() {
		return fields;
	}
}
