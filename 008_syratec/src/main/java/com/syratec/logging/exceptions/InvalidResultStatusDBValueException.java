/*
 * Checked exception for an integer database value that has no matching result status; the message
 * includes that value.
 */
package com.syratec.logging.exceptions;

public class InvalidResultStatusDBValueException extends Exception {
    private static final String MSG_INVALID_RESULT_STATUS_DB_VALUE = "DB value of result status is invalid: %1$s";

    public InvalidResultStatusDBValueException(final int dbValue) {
        super(String.format(MSG_INVALID_RESULT_STATUS_DB_VALUE, dbValue));
    }
}
