package com.syratec.inf.interfaces;

import java.util.Locale;

/**
 * Locales by the ids the server stores for them ("en-US" or "en_US").
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The locale of the id; the default locale for null or an empty id.
     */
    public static Locale getLocaleByLocaleId(String localeId) {
        if (localeId == null || localeId.trim().isEmpty()) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(localeId.trim().replace('_', '-'));
    }
}
