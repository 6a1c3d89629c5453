package com.syratec.cc.interfaces;

/**
 * An object of the same name or key exists already.
 */
public class ObjectAlreadyExistException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Long id;

	/**
	 * The id stays null when only a message is given.
	 */
	public ObjectAlreadyExistException(String message) {
		this(message, null);
	}

	/**
	 * @param id id of the object that exists already
	 */
	public ObjectAlreadyExistException(String message, Long id) {
		super(message);
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
