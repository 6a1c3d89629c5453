/*
 * Abstract base for constants that pair an int id with a caption. getBoardConstantById finds one
 * in a given collection by id.
 */
package com.syratec.telecom.interfaces;

import java.util.Collection;
import java.util.Iterator;

public abstract class BoardConstant {
	private int id;

	private String caption;

	protected BoardConstant(int id, String caption) {
		this.id = id;
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}

	public int getId() {
		return id;
	}

	/**
	 * Linear scan that returns the first match; the long id is compared with each int id widened.
	 * An empty collection or no match throws InvalidIdException carrying the id as text.
	 */
	protected static BoardConstant getBoardConstantById(Collection allConstants,
																					long id) throws InvalidIdException {
		for (Iterator i = allConstants.iterator(); i.hasNext(); ) {
			BoardConstant boardConstant = (BoardConstant)i.next();
			if (id == boardConstant.getId()) {
				return boardConstant;
			}
		}
		throw new InvalidIdException(String.valueOf(id));
	}

	protected static void test() {

	}
}
