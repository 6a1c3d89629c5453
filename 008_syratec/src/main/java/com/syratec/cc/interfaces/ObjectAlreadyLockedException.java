/*
 * Reports that an object cannot be locked because another user already holds its lock. It carries
 * the holder's RoledId, the object's type and its name.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.objects.ObjectType;

/**
 * The object is locked by another user.
 */
public class ObjectAlreadyLockedException extends Exception {
	private static final long serialVersionUID = 1L;

	private final RoledId lockOwner;
	private final ObjectType objectType;
	private final String objectName;

	public ObjectAlreadyLockedException(RoledId lockOwner, ObjectType objectType, String objectName) {
		// The type and the lock owner appear through their toString, and a null name prints as
		// "null".
		super(objectType + " \"" + objectName + "\" is already locked by " + lockOwner);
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
