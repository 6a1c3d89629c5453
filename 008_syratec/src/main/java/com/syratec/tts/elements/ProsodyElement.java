/*
 * Prosody element: it accepts paragraphs, sentences and inline items, the same content rule as
 * speak and voice, so it can wrap block-level text.
 */
package com.syratec.tts.elements;

/**
 * The prosody element of a TTS prompt: prosody (rate, pitch, volume).
 */
public class ProsodyElement extends Element {

    private static final long serialVersionUID = 1L;

    @Override
    public String getTagName() {
        return "prosody";
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitProsodyElement(this);
    }

    /**
     * A speak root is never accepted as a child here.
     */
    @Override
    public boolean canAppendItem(Element item) {
        return item instanceof ParagraphElement || item instanceof SentenceElement || SpeakElement.isInline(item);
    }

    @Override
    protected Element createEmpty() {
        return new ProsodyElement();
    }
}
