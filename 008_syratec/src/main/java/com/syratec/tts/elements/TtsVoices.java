package com.syratec.tts.elements;

import com.syratec.inf.interfaces.TtsVoiceValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The TTS voices of the speech provider, and the default voice of each language: the voice
 * flagged default, else the first voice of the language.
 */
public class TtsVoices {

    private final Collection<TtsVoiceValue> voices;
    private final Map<String, TtsVoiceValue> defaultVoices = new LinkedHashMap<String, TtsVoiceValue>();

    public TtsVoices(Collection<TtsVoiceValue> voices) {
        // A copy, so later changes to the given collection do not show.
        this.voices = Collections.unmodifiableList(new ArrayList<TtsVoiceValue>(voices));
        for (TtsVoiceValue v : voices) {
            // A voice with no language is listed but is the default of no language.
            if (v.getTtsLanguage() == null) {
                continue;
            }
            String code = v.getTtsLanguage().getCode();
            TtsVoiceValue current = defaultVoices.get(code);
            // The first voice of a language holds until a flagged one comes; the first flagged one
            // is never replaced. E.g. A, B flagged, C flagged gives B.
            if (current == null || (!current.getDefaultFlag() && v.getDefaultFlag())) {
                defaultVoices.put(code, v);
            }
        }
    }

    public Collection<TtsVoiceValue> getVoices() {
        return voices;
    }

    /** Language code (e.g. "en-US") to its default voice. */
    public Map<String, TtsVoiceValue> getDefaultVoices() {
        return Collections.unmodifiableMap(defaultVoices);
    }
}
