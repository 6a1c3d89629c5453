/*
 * Checks UILocalizationHelper's choice of UI locale. The helper is set up with a preferences node,
 * a key and a default tag, then matched against the domain's locales. It reports a chosen locale
 * id or a required restart through a callback. Each test runs on its own preferences node and
 * restores the JVM default locale afterwards.
 */
package com.syratec.cc.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.cc.interfaces.LocaleValue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UILocalizationHelperTest {

    /**
     * The preference key under which the helper stores the locale tag.
     */
    private static final String KEY = "Localization.Locale.Test";

    private Preferences prefs;
    private Locale defaultLocale;

    /**
     * The domain offers id 1 for "en-US" and id 2 for "en"; the tests match the stored or default
     * tag against these tags.
     */
    private final Set<LocaleValue> domainLocales = new HashSet<LocaleValue>(Arrays.asList(
            new LocaleValue(1L, "en-US"), new LocaleValue(2L, "en")));

    /** What the helper told. */
    private Long selected;
    private boolean restart;

    /**
     * Records the callback's outcome in selected and restart so the tests can assert which path
     * was taken.
     */
    private final UILocalizationHelper.InitializationCallback callback = new UILocalizationHelper.InitializationCallback() {
        public void onSuccess(Long selectedLocaleValueId) {
            selected = selectedLocaleValueId;
        }

        public void onRestartRequired() {
            restart = true;
        }
    };

    @BeforeEach
    void setUp() {
        // Saved so tearDown can put back any default locale changed during a test, keeping tests
        // independent.
        defaultLocale = Locale.getDefault();
        // A test-only node, removed in tearDown so a stored value never carries over into the next
        // test.
        prefs = Preferences.userRoot().node("com/syratec/test/uilocalizationhelper");
    }

    @AfterEach
    void tearDown() throws Exception {
        prefs.removeNode();
        Locale.setDefault(defaultLocale);
    }

    @Test
    void noStoredLocaleTakesTheDefaultOne() {
        UILocalizationHelper.initialize(prefs, KEY, "en-US");
        UILocalizationHelper.initializeTranslations(domainLocales, callback);
        // Nothing is stored, so the default tag "en-US" selects id 1, and getStoredLocale stays
        // null.
        assertEquals(Long.valueOf(1L), selected);
        assertFalse(restart);
        assertNull(UILocalizationHelper.getStoredLocale(domainLocales));
    }

    @Test
    void storedLocaleOfTheDomainIsTaken() {
        prefs.put(KEY, "en");
        UILocalizationHelper.initialize(prefs, KEY, "en-US");
        UILocalizationHelper.initializeTranslations(domainLocales, callback);
        // The stored "en" is one of the domain's tags, so it wins over the default and selects id
        // 2.
        assertEquals(Long.valueOf(2L), selected);
        assertEquals("en", UILocalizationHelper.getStoredLocale(domainLocales));
    }

    @Test
    void storedLocaleTheDomainDropsIsForgottenAndTheUiRestarts() {
        prefs.put(KEY, "de-DE");
        UILocalizationHelper.initialize(prefs, KEY, "en-US");
        UILocalizationHelper.initializeTranslations(domainLocales, callback);
        // "de-DE" is not offered by the domain, so the restart path runs instead of onSuccess, and
        // the stored key is removed.
        assertTrue(restart);
        assertNull(selected);
        assertNull(prefs.get(KEY, null));
    }
}
