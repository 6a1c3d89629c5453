package com.syratec.telecom;

/**
 * What call analysis detected on the far end.
 */
public enum AnalyzeType {
    /**
     * Only two kinds: a voice or a tone detected at the far end.
     */
    VOICE,
    TONE
}
