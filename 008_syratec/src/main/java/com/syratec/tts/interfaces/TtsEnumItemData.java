package com.syratec.tts.interfaces;

/**
 * Exposes an item's value together with its DTMF string.
 */
public interface TtsEnumItemData {
    public String getValue();
    public String getDTMFString();
}
