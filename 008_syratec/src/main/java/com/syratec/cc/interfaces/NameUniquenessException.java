package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;

/**
 * An object of the same name exists already.
 */
public class NameUniquenessException extends Exception {
	private static final long serialVersionUID = 1L;

	private final NamedIdObject<Long> existing;

	/**
	 * @param existing the object that holds the name
	 * @param typeName kind of the object, for the message (e.g. "List")
	 */
	public NameUniquenessException(NamedIdObject<Long> existing, String typeName) {
		super(typeName + " with name \"" + existing.getName() + "\" already exists (id=" + existing.getId() + ")");
		this.existing = existing;
	}

	public NamedIdObject<Long> getExisting() {
		return existing;
	}
}
