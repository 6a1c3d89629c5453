package com.syratec.cc.ui;

import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.inf.interfaces.LocaleUtils;
import com.syratec.ui.Five9OptionPane;
import com.syratec.util.Logger;

import java.awt.Component;
import java.util.Locale;
import java.util.Set;
import java.util.prefs.Preferences;

/**
 * The language of a desktop application's user interface: the user's choice is kept in the
 * application's preferences and taken at start (the texts are read in that language), and it must
 * be one of the languages the domain offers.
 */
public final class UILocalizationHelper {

    private static final Logger LOG = new Logger(UILocalizationHelper.class);

    /**
     * These are set by initialize, which must come first. storeLocale reads prefs without a null
     * check.
     */
    private static Preferences prefs;
    private static String prefKey;
    private static String defaultLocaleId;
    /** The locale id the user interface started in. */
    private static String startedLocaleId;

    /** Told how the translations of the domain's configuration can be set up. */
    public interface InitializationCallback {

        /** The domain offers the language of the user interface, under this locale value id. */
        void onSuccess(Long selectedLocaleValueId);

        /** The user interface started in a language the domain no longer offers: it must start again. */
        void onRestartRequired();
    }

    private UILocalizationHelper() {
    }

    /**
     * Takes the stored language (or the default one) for the user interface; called before any
     * text is read.
     */
    public static synchronized void initialize(Preferences preferences, String key, String defaultLocale) {
        prefs = preferences;
        prefKey = key;
        defaultLocaleId = defaultLocale;
        // The stored id, else the default. This is null only when nothing is stored and the
        // default is null.
        startedLocaleId = preferences.get(key, defaultLocale);
        Locale locale = LocaleUtils.getLocaleByLocaleId(startedLocaleId);
        LOG.info("User interface locale: " + locale);
        // This changes the default locale for the whole JVM. Texts read before this call stay in
        // the old language.
        Locale.setDefault(locale);
    }

    /**
     * Finds the domain's locale value of the user interface's language. A stored language the
     * domain does not offer is forgotten; if the user interface started in it, it must start again.
     */
    public static synchronized void initializeTranslations(Set<LocaleValue> domainLocales, InitializationCallback callback) {
        String stored = prefs == null ? null : prefs.get(prefKey, null);
        if (stored != null && find(domainLocales, stored) == null) {
            LOG.warn("Stored locale " + stored + " is not offered by the domain; the default one is taken");
            // The dropped language is forgotten, so the next start takes the default.
            prefs.remove(prefKey);
            // A restart is asked for only when the UI runs in the dropped language and that
            // language is not the default. onSuccess is then not called.
            if (!stored.equals(defaultLocaleId) && stored.equals(startedLocaleId)) {
                callback.onRestartRequired();
                return;
            }
        }
        // The language the UI started in is looked up, even when the stored choice changed since
        // the start.
        LocaleValue value = find(domainLocales, startedLocaleId != null ? startedLocaleId : defaultLocaleId);
        if (value != null) {
            callback.onSuccess(value.getId());
        } else {
            LOG.info("The domain has no locale " + startedLocaleId + "; configuration texts stay untranslated");
        }
    }

    /** The stored language, if the domain offers it; else null. */
    public static synchronized String getStoredLocale(Set<LocaleValue> domainLocales) {
        String stored = prefs == null ? null : prefs.get(prefKey, null);
        return stored != null && find(domainLocales, stored) != null ? stored : null;
    }

    /**
     * Stores the language the user chose (it is taken at the next start), and tells the user when
     * it changed.
     *
     * @throws IllegalArgumentException if the domain does not offer the language
     */
    public static synchronized void storeLocale(Component parent, Locale locale, Set<LocaleValue> domainLocales, String changedMessage) {
        if (locale == null) {
            throw new IllegalArgumentException("No locale");
        }
        // find matches either the same id or an id that gives the same Locale.
        LocaleValue value = find(domainLocales, locale.toLanguageTag());
        if (value == null) {
            throw new IllegalArgumentException("Locale " + locale + " is not offered by the domain");
        }
        // With nothing stored, previous is the default, so choosing the default shows no message.
        String previous = prefs.get(prefKey, defaultLocaleId);
        // The domain's id is stored, not the language tag.
        prefs.put(prefKey, value.getLocaleId());
        if (!value.getLocaleId().equals(previous)) {
            Five9OptionPane.showMessageDialog(parent, changedMessage);
        }
    }

    /** The name of the language in the language itself. */
    public static String getFriendlyLocaleName(Locale locale) {
        return locale.getDisplayName(locale);
    }

    private static LocaleValue find(Set<LocaleValue> locales, String localeId) {
        if (locales == null || localeId == null) {
            return null;
        }
        // Each value is matched first by its exact id, then by the Locale it gives.
        Locale wanted = LocaleUtils.getLocaleByLocaleId(localeId);
        for (LocaleValue value : locales) {
            if (localeId.equals(value.getLocaleId())
                    || wanted.equals(LocaleUtils.getLocaleByLocaleId(value.getLocaleId()))) {
                return value;
            }
        }
        return null;
    }
}
