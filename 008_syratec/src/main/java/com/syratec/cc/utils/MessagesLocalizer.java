/*
 * Holds the MESSAGES application translations for one domain, partition and locale as a
 * key-to-text map. The factory loads a fresh instance on each call unless a test instance was
 * installed. Once installed, that instance is returned whatever the arguments.
 */
package com.syratec.cc.utils;

import com.syratec.cc.interfaces.AppTranslationValue;
import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.i18n.ApplicationTranslationsGetException;
import com.syratec.i18n.LocalizationManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.ejb.ObjectNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessagesLocalizer {

    private static final Logger log = LoggerFactory.getLogger(MessagesLocalizer.class);

    private static MessagesLocalizer stubMessagesLocalizer = null;

    public static MessagesLocalizer getMessagesLocalizer(long domainId, long partitionId, Locale locale)
            throws ObjectNotFoundException, ApplicationTranslationsGetException {
        if (stubMessagesLocalizer == null) {
            LocalizationManager localizationManager = new LocalizationManager(partitionId, domainId);
            MessagesLocalizer messagesLocalizer = null;
            messagesLocalizer = new MessagesLocalizer(localizationManager.getApplicationTranslations(I18nAppName.MESSAGES, locale));
            return messagesLocalizer;
        } else {
            return stubMessagesLocalizer;
        }
    }

    private Map<String, String> translatedMessages = new HashMap<>();

    /**
     * A null collection yields an empty map; for duplicate keys the last value wins.
     */
    private MessagesLocalizer(Collection<AppTranslationValue> localizedResources) {
        if (localizedResources != null) {
            for (AppTranslationValue value: localizedResources) {
                translatedMessages.put(value.getKey(), value.getValue());
            }
        }
    }

    /**
     * Returns null for unknown keys, which callers treat as a signal to try the next source.
     */
    public String getResource(String key) {
        return translatedMessages.get(key);
    }

    //mock setter
    public static void setMessagesLocalizerForTest(MessagesLocalizer messagesLocalizer) {
        // Passing null restores normal loading.
        stubMessagesLocalizer = messagesLocalizer;
    }
}
