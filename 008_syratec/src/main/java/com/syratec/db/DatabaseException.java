package com.syratec.db;

/**
 * A database operation failed.
 */
public class DatabaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(Throwable cause) {
		super(cause);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param subject what the failed operation worked on (a field, table or object name)
	 */
	public DatabaseException(String subject, String message, Throwable cause) {
		// Example: subject "users" and message "insert failed" give "users: insert failed".
		super(subject + ": " + message, cause);
	}
}
