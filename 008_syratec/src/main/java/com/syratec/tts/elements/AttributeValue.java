package com.syratec.tts.elements;

import java.util.Locale;

/**
 * The value of an element attribute: as stored, and as written into SSML for a locale.
 */
public interface AttributeValue {

    /** The value as stored in a prompt. */
    String getValue();

    /** The value written into the SSML of a locale. */
    String getDOMValue(Locale locale);
}
