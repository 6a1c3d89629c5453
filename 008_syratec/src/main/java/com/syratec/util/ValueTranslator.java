package com.syratec.util;

/**
 * Turns a value of type F into the T that is shown for it.
 */
public interface ValueTranslator<F, T> {

	T translate(F value);
}
