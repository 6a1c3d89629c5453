package com.syratec.cc.interfaces;

import java.util.Collection;

/**
 * The object cannot be removed: the objects of the given ids use it.
 */
public class ObjectInUseException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Collection<Long> usedBy;

	/**
	 * The ids are appended to the message through the collection's toString, e.g. "In use: [3,
	 * 8]"; the collection is kept as given.
	 */
	public ObjectInUseException(String message, Collection<Long> usedBy) {
		super(message + ": " + usedBy);
		this.usedBy = usedBy;
	}

	public Collection<Long> getUsedBy() {
		return usedBy;
	}
}
