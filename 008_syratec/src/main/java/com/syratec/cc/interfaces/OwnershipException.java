package com.syratec.cc.interfaces;

/**
 * The ownership of an object cannot be set up or changed; the nested classes tell why.
 */
public class OwnershipException extends Exception {
	private static final long serialVersionUID = 1L;

	public OwnershipException(String message) {
		super(message);
	}

	public OwnershipException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Gives a plain OwnershipException, not one of the nested subclasses, so a catch of a subclass
	 * does not see it.
	 */
	public static OwnershipException userDoesNotHavePermissionToChangeOwnership() {
		return new OwnershipException("User does not have permission to change ownership");
	}

	/**
	 * Keeps the exception about the existing object as the cause, so its message and stack stay
	 * reachable.
	 */
	public static OwnershipAlreadyExistsException ownershipAlreadyExistsException(ObjectAlreadyExistException cause) {
		return new OwnershipAlreadyExistsException(cause);
	}

	/**
	 * Returns the nested subclass type, so callers can catch a missing ownership on its own.
	 */
	public static OwnershipNotFoundException ownershipNotFoundException() {
		return new OwnershipNotFoundException();
	}

	/** The owner must keep all permissions on the object. */
	public static class OwnerDoesNotHaveAllPermissionsException extends OwnershipException {
		private static final long serialVersionUID = 1L;

		public OwnerDoesNotHaveAllPermissionsException() {
			super("Owner must have all permissions");
		}
	}

	/** No owner is given. */
	public static class OwnerIsNotDefinedOwnershipException extends OwnershipException {
		private static final long serialVersionUID = 1L;

		public OwnerIsNotDefinedOwnershipException() {
			super("Owner is not defined");
		}
	}

	/** The object has an owner already. */
	public static class OwnershipAlreadyExistsException extends OwnershipException {
		private static final long serialVersionUID = 1L;

		public OwnershipAlreadyExistsException(Throwable cause) {
			super("Ownership already exists", cause);
		}
	}

	/** The object has no owner. */
	public static class OwnershipNotFoundException extends OwnershipException {
		private static final long serialVersionUID = 1L;

		public OwnershipNotFoundException() {
			super("Ownership is not found");
		}
	}
}
