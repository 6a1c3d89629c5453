/*
 * Checks that asking for a language with no items falls back to the default language's items.
 */
package com.syratec.ivr.common.media;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class MultiLanguagesPromptTest {

    @Test
    void languageWithoutItemsFallsBackToDefault() {
        MultiLanguagesPrompt prompt = new MultiLanguagesPrompt("greeting");
        PromptItem item = new FilePrompt();
        prompt.addPromptItem("en-US", item);
        // getPrompts is called for fr-FR before the lookup, so the fallback must still hold after
        // that language has been queried once.
        prompt.getPrompts("fr-FR");

        assertEquals(Collections.singletonList(item), prompt.getForLanguageOrDefault("fr-FR"));
    }
}
