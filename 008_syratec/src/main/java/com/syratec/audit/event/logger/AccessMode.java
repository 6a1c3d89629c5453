package com.syratec.audit.event.logger;

/** Platform staff access to the domain; the names match Five9AccessSettings.AccessMode. */
public enum AccessMode {
	/**
	 * Adding or renaming a constant needs the same change in the matching settings enum.
	 */
	NO_ACCESS,
	FULL_ACCESS,
	LIMITED_ACCESS
}
