package com.syratec.tts.elements;

/**
 * The name attribute of a voice: the TTS voice to speak with.
 */
public class VoiceNameAttr extends ElementAttribute {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "name";

    public VoiceNameAttr(String voiceName) {
        super(NAME, new TextValue(voiceName));
    }

    @Override
    public ElementAttribute copy() {
        // Copies through the constructor, so the copy keeps this class and the NAME key.
        return new VoiceNameAttr(getValue().getValue());
    }
}
