package com.syratec.i18n;

import java.io.Serializable;

/**
 * Tells the core hosts that the language pack was updated.
 */
public class LanguagePackUpdatedMsg implements Serializable {

	/**
	 * Sent to other hosts; changing the fields breaks reading messages from hosts on the other
	 * form.
	 */
	private static final long serialVersionUID = 1L;

	private final long timestamp;

	public LanguagePackUpdatedMsg(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		return "LanguagePackUpdatedMsg(timestamp=" + timestamp + ")";
	}
}
