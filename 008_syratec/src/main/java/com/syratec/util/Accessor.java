package com.syratec.util;

/**
 * Reads a value of type T (e.g. the current choice of a form's model).
 */
public interface Accessor<T> {

	T get();
}
