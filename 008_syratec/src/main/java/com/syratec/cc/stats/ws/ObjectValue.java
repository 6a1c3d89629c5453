/*
 * Serializable pair of an object name and its property map, whose toString concatenates both, e.g.
 * "agent1{state=idle}".
 */
package com.syratec.cc.stats.ws;

import java.io.Serializable;
import java.util.Map;

public class ObjectValue implements Serializable {
	private static final long serialVersionUID = 7238562054182745L;

	/**
	 * Name of the object
	 */
	public final String objectName;
	/**
	 * Properties of the object.
	 */
	public final Map<String, String> object;

	public ObjectValue(String objectName, Map<String, String> object) {
		this.objectName = objectName;
		this.object = object;
	}

	@Override
	public String toString() {
		return objectName + object;
	}
}
