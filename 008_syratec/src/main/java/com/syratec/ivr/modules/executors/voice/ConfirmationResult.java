package com.syratec.ivr.modules.executors.voice;

/**
 * <p>An enumeration describing result of confirming.</p>
 *
 */
public enum ConfirmationResult {
    /** The input confirmation step is not actually requested. Normally not returned. */
    NOT_REQUIRED,
    /** The value is confirmed.  */
    CONFIRMED,
    /** The value is not confirmed. */
    NOT_CONFIRMED;
}
