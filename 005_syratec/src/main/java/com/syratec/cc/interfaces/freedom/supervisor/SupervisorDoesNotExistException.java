/*
 * Unchecked exception carrying the id of a missing supervisor, so callers need not declare it; the
 * message includes that id.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

public class SupervisorDoesNotExistException extends RuntimeException {

	private final long supervisorId;

	public SupervisorDoesNotExistException(long supervisorId) {
		super("Supervisor with id=" + supervisorId + " does not exist");
		this.supervisorId = supervisorId;
	}

	public long getSupervisorId() {
		return supervisorId;
	}
}
