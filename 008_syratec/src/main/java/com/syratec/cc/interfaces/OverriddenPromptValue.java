package com.syratec.cc.interfaces;

import java.util.HashMap;

/**
 * A system prompt as a domain has overridden it: the domain's audio and text replace the system's.
 */
public class OverriddenPromptValue extends PromptValue {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no fields or behaviour; only the type tells a domain's override from the system prompt.
     */
    public OverriddenPromptValue(Long id, String name, long flags, String description, String filename, String ttsXml,
                                 Long duration, Long fileSize, HashMap<String, LanguagePromptValue> languagePrompts) {
        super(id, name, flags, description, filename, ttsXml, duration, fileSize, languagePrompts);
    }
}
