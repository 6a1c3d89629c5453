/*
 * Voice element: it accepts paragraphs, sentences and inline items, and because it is inline
 * itself it may also sit inside a sentence or paragraph.
 */
package com.syratec.tts.elements;

/**
 * The voice element of a TTS prompt: voice.
 */
public class VoiceElement extends Element {

    private static final long serialVersionUID = 1L;

    @Override
    public String getTagName() {
        return "voice";
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitVoiceElement(this);
    }

    /**
     * A speak root is never accepted here.
     */
    @Override
    public boolean canAppendItem(Element item) {
        return item instanceof ParagraphElement || item instanceof SentenceElement || SpeakElement.isInline(item);
    }

    @Override
    protected Element createEmpty() {
        return new VoiceElement();
    }
}
