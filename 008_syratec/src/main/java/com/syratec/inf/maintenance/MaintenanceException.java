/*
 * Unchecked exception used as the base for maintenance errors, with the usual four
 * RuntimeException constructor forms.
 */
package com.syratec.inf.maintenance;

public class MaintenanceException extends RuntimeException {

	public MaintenanceException() {
	}

	public MaintenanceException(String message, Throwable cause) {
		super(message, cause);
	}

	public MaintenanceException(String message) {
		super(message);
	}

	public MaintenanceException(Throwable cause) {
		super(cause);
	}

}
