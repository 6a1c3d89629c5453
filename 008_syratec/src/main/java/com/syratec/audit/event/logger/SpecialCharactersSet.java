package com.syratec.audit.event.logger;

/** The sets of special characters a password policy may allow: 13 or 32 characters. */
public enum SpecialCharactersSet {
	/**
	 * The names give the size of the set: 13 and 32 characters.
	 */
	S13,
	S32
}
