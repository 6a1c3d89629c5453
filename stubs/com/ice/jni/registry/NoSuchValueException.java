/*
 * Stand-in for the Windows registry library com.ice.jni.registry (JNI registry access): no
 * registry serves it. Only the members the project calls. The registry is kept in memory and
 * starts empty, as on a machine that is not Windows: opening a key that is not there throws
 * NoSuchKeyException, reading a value that is not there throws NoSuchValueException.
 */
package com.ice.jni.registry;

public class NoSuchValueException extends RegistryException {

	private static final long serialVersionUID = 1L;

	public NoSuchValueException(String message) {
		super(message);
	}
}
