/*
 * Stand-in for the Windows registry library com.ice.jni.registry (JNI registry access): no
 * registry serves it. Only the members the project calls. The registry is kept in memory and
 * starts empty, as on a machine that is not Windows: opening a key that is not there throws
 * NoSuchKeyException, reading a value that is not there throws NoSuchValueException.
 */
package com.ice.jni.registry;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

/** A registry key: its subkeys and its string values (the default value has the empty name). */
public class RegistryKey {

	public static final int ACCESS_READ = 0x20019;
	public static final int ACCESS_ALL = 0xF003F;

	private final String name;
	private final Map<String, RegistryKey> subKeys = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	RegistryKey(String name) {
		this.name = name;
	}

	public String getFullName() {
		return name;
	}

	public RegistryKey openSubKey(String subkeyName) throws NoSuchKeyException, RegistryException {
		return openSubKey(subkeyName, ACCESS_READ);
	}

	/** Opens a subkey by its path below this key, the parts separated by backslashes. */
	public synchronized RegistryKey openSubKey(String subkeyName, int access) throws NoSuchKeyException, RegistryException {
		RegistryKey key = this;
		for (String part : subkeyName.split("\\\\")) {
			if (part.isEmpty()) {
				continue;
			}
			RegistryKey next = key.subKeys.get(part);
			if (next == null) {
				throw new NoSuchKeyException(key.name + "\\" + part);
			}
			key = next;
		}
		return key;
	}

	public synchronized String getStringValue(String valueName) throws NoSuchValueException, RegistryException {
		String value = values.get(valueName);
		if (value == null) {
			throw new NoSuchValueException(name + "\\" + valueName);
		}
		return value;
	}

	public String getDefaultValue() throws NoSuchValueException, RegistryException {
		return getStringValue("");
	}

	/** Names of the subkeys. */
	public synchronized Enumeration<String> keyElements() throws RegistryException {
		return Collections.enumeration(subKeys.keySet().stream().toList());
	}

	public synchronized void deleteSubKey(String subkeyName) throws NoSuchKeyException, RegistryException {
		RegistryKey key = subKeys.get(subkeyName);
		if (key == null) {
			throw new NoSuchKeyException(name + "\\" + subkeyName);
		}
		if (!key.subKeys.isEmpty()) {
			throw new RegistryException(key.name + " has subkeys");
		}
		subKeys.remove(subkeyName);
	}

	/**
	 * This stub keeps its keys only in memory, so closing does nothing; the real library releases
	 * the native key handle here.
	 */
	public void closeKey() throws RegistryException {
	}

	@Override
	public String toString() {
		return name;
	}
}
