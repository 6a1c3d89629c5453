package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.AdminConfigTranslationValue;
import com.syratec.cc.interfaces.ConfigTranslationValue;
import com.syratec.i18n.ObjectTextKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Locales by the ids the server stores for them ("en-US" or "en_US"), and helpers for their
 * translations.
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
        // Underscores become hyphens, since forLanguageTag only reads "-": "en_US" gives en-US.
        // Blanks around the id are trimmed first.
        return Locale.forLanguageTag(localeId.trim().replace('_', '-'));
    }

    /**
     * The new translations that change something: those of texts that have no translation yet
     * and those whose text differs from the current one.
     */
    public static Collection<AdminConfigTranslationValue> diffConfigurationTranslations(
            Collection<ConfigTranslationValue> current, Collection<AdminConfigTranslationValue> newValues) {
        // A later current entry with the same key replaces an earlier one.
        Map<ObjectTextKey, String> currentValues = new HashMap<>();
        if (current != null) {
            for (ConfigTranslationValue value : current) {
                currentValues.put(value.getObjectTextKey(), value.getValue());
            }
        }
        Collection<AdminConfigTranslationValue> diff = new ArrayList<>();
        // Null collections count as empty: null newValues gives an empty diff, null current puts
        // every new value in it.
        if (newValues != null) {
            for (AdminConfigTranslationValue value : newValues) {
                // The containsKey test keeps a new null value for a key that has none;
                // Objects.equals alone would match it with the missing entry.
                if (!currentValues.containsKey(value.getObjectTextKey())
                        || !Objects.equals(currentValues.get(value.getObjectTextKey()), value.getValue())) {
                    diff.add(value);
                }
            }
        }
        return diff;
    }
}
