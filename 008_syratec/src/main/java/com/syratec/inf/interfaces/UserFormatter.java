package com.syratec.inf.interfaces;

/**
 * Writes values for people, after a format pattern (see UserFormat).
 */
public interface UserFormatter {

    /**
     * UserFormat returns an empty string for a null value.
     */
    String format(Object value, String pattern);
}
