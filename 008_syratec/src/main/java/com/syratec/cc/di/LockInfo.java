package com.syratec.cc.di;

import java.util.concurrent.locks.Lock;

/**
 * Helper class to keep association between object type and lock instance
 */
class LockInfo {
	/**
	 * Type is used only for ordering and logging; lock is the read or write side actually taken.
	 */
	ObjectType type;
	Lock lock;
	
	LockInfo(ObjectType type, Lock lock) {
		this.type = type;
		this.lock = lock;
	}
	
	public String toString() {
	    return "Lock "+this.type+" with "+this.lock;
	}
}
