package com.syratec.tts.elements;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The default TTS voice of each language.
 */
public class VoicesCollection {

    private final Map<Locale, String> voices = new HashMap<Locale, String>();

    public void setVoice(Locale locale, String voiceName) {
        voices.put(locale, voiceName);
    }

    /**
     * Sets voices written "language:voice" (e.g. "en-US:Samantha"), several separated by ';' or ',';
     * null or empty sets none.
     */
    public void setVoices(String languagesAndVoices) {
        if (languagesAndVoices == null) {
            return;
        }
        // Empty text gives one empty entry, which the check below skips.
        for (String entry : languagesAndVoices.split("[;,]")) {
            int colon = entry.indexOf(':');
            // Skips entries with no language before ':' or nothing after it.
            if (colon <= 0 || colon == entry.length() - 1) {
                continue;
            }
            // Codes that give no locale are skipped.
            Locale locale = Utils.langCode2Locale(entry.substring(0, colon).trim());
            if (locale != null) {
                // A later entry for the same locale replaces an earlier one.
                setVoice(locale, entry.substring(colon + 1).trim());
            }
        }
    }

    /** The voice of the locale, or null when none is set. */
    public String getVoice(Locale locale) {
        return voices.get(locale);
    }
}
