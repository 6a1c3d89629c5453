package com.syratec.inf.cdr.interfaces;

/**
 * An id that is known only once the record it names is written.
 */
public interface LazyId {

	/**
	 * Has no meaning until the record it names has been written.
	 */
	long getId();
}
