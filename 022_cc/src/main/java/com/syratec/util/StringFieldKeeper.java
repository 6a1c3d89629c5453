package com.syratec.util;

import java.util.Collection;

/**
 * Holds field values and the holders (patterns) that stand for them in a text.
 */
public interface StringFieldKeeper {

	/**
	 * The ids are the keys to use with getFieldHolder and getValue.
	 */
	Collection<?> getIds();

	/** Pattern (regular expression) that stands for the field in a text. */
	String getFieldHolder(Object id);

	Object getValue(Object id);
}
