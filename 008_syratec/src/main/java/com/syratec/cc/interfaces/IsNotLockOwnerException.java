package com.syratec.cc.interfaces;

import com.syratec.cc.objects.ObjectType;

/**
 * The user does not hold the lock of the object.
 */
public class IsNotLockOwnerException extends Exception {
	private static final long serialVersionUID = 1L;

	private final RoledId lockOwner;
	private final ObjectType objectType;
	private final String objectName;

	/**
	 * @param lockOwner who holds the lock; null when the object is not locked
	 */
	public IsNotLockOwnerException(RoledId lockOwner, ObjectType objectType, String objectName) {
		// E.g. an unlocked object named X reads "<type> "X" is not locked"; otherwise the owner's
		// toString() follows "locked by".
		super(objectType + " \"" + objectName + "\" is " + (lockOwner != null ? "locked by " + lockOwner : "not locked"));
		this.lockOwner = lockOwner;
		this.objectType = objectType;
		this.objectName = objectName;
	}

	public RoledId getLockOwner() {
		return lockOwner;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public String getObjectName() {
		return objectName;
	}
}
