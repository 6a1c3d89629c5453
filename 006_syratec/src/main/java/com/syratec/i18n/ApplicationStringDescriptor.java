package com.syratec.i18n;

import java.io.Serializable;

import lombok.Data;

/**
 * One translated string of an application: its key and text.
 */
@Data
public class ApplicationStringDescriptor implements Serializable {

	/**
	 * Keep it while the fields stay compatible; changing it makes older serialized copies
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String key;

	private String value;
}
