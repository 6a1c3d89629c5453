package com.syratec.ivr.common.media;

/**
 * A multi-language prompt is missing or has no items for the language asked for.
 */
public class MultiLanguagesException extends Exception {

    private static final long serialVersionUID = 1L;

    public MultiLanguagesException(String message) {
        // Only a message is kept; callers get no language or prompt name as fields.
        super(message);
    }
}
