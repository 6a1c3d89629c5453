/*
 * Checked exception reporting that a database connection could not be opened, optionally carrying
 * the cause.
 */
package com.syratec.cc.campaign.nlm.db;

@SuppressWarnings("serial")
public class DbConnectionCreationException extends Exception {
	public DbConnectionCreationException() {
	}

	public DbConnectionCreationException(Throwable cause) {
		super(cause);
	}
}
