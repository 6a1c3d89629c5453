/*
 * Tests DomainLocalizer lookups against maps served by mocked LocalizationManager instances, where
 * the en-US tag yields the default map and any other locale the German one. It covers that an
 * empty default translation returns the key itself and that getValueForce falls back to the
 * default bundle when the requested locale lacks the key.
 */
package com.syratec.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.I18nAppName;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;

class DomainLocalizerTest {

	private MockedConstruction<LocalizationManager> managers;

	@BeforeEach
	void setUp() {
		// DomainCache is static, so it is cleared before and after each test to keep a localizer
		// cached by one test out of the next.
		DomainCache.domainMap.clear();
		Map<String, String> english = new HashMap<>();
		english.put("empty", "");
		english.put("only.default", "Default");
		Map<String, String> german = new HashMap<>();
		german.put("other", "Andere");
		// Every LocalizationManager constructed while this is open is a mock that picks its map by
		// the language tag of the locale argument.
		managers = mockConstruction(LocalizationManager.class, (manager, context) ->
				when(manager.getApplicationTranslationsMap(any(), any())).thenAnswer(inv ->
						"en-US".equals(((Locale) inv.getArgument(1)).toLanguageTag()) ? english : german));
	}

	@AfterEach
	void tearDown() {
		// Closing the construction mock restores normal construction for later tests.
		managers.close();
		DomainCache.domainMap.clear();
	}

	@Test
	void emptyTranslationInTheDefaultBundleGivesTheKey() {
		DomainLocalizer localizer = DomainLocalizer.getDefaultLocalizer(I18nAppName.MESSAGES);

		assertEquals("empty", localizer.getValue("empty"));
	}

	@Test
	void getValueForceFallsBackToTheDefaultBundle() {
		DomainLocalizer localizer = DomainLocalizer.getLocalizer(0L, Locale.forLanguageTag("de-DE"), I18nAppName.MESSAGES);

		assertEquals("Default", localizer.getValueForce("only.default"));
	}
}
