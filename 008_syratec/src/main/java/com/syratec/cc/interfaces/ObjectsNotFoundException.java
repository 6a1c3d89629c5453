package com.syratec.cc.interfaces;

import java.util.Collection;

/**
 * Some objects asked for by id do not exist.
 */
public class ObjectsNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Collection<Long> ids;

	/**
	 * Keeps the given collection itself, not a copy, so later changes by the caller show through
	 * getIds.
	 */
	public ObjectsNotFoundException(Collection<Long> ids, String message) {
		super(message);
		this.ids = ids;
	}

	/**
	 * Ids of the objects not found.
	 */
	public Collection<Long> getIds() {
		return ids;
	}
}
