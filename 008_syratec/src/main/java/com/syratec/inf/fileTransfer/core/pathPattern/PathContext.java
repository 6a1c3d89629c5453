/*
 * Holds the per-object state of path building: the object and its id, the variables map that
 * handlers fill, the chosen pattern and the resulting name.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PathContext<ObjId, Obj, ObjName> implements Serializable {
	private static class Error {
	}

	private static Error error;

	public PathContext(final ObjId objectId) {
		this.objectId = objectId;
	}

	public PathContext(final ObjId objectId, final Obj object) {
		this.objectId = objectId;
		this.object = object;
	}

	public final ObjId objectId;
	public Obj object = null;
	public final Map<Object, Object> variables = new HashMap<Object, Object>();
	public PathsContext.PathPattern<ObjId, Obj, ObjName> pathPattern = null;
	public ObjName objName = null;

	/**
	 * Errors accumulate in variables under the static error key, joined by newlines:
	 * markError("a") then markError("b") leaves "a\nb".
	 */
	public void markError(final String cause) {
		if (true == variables.containsKey(error)) {
			variables.put(error, variables.get(error) + "\n" + cause);
		} else {
			variables.put(error, cause);
		}
	}

	public boolean hasError() {
		return variables.containsKey(error);
	}

	/**
	 * Call only after hasError returned true.
	 */
	public String getErrorText() {
		return variables.get(error).toString();
	}
}
