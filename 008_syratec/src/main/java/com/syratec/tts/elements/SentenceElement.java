/*
 * Sentence element: it accepts only inline items, so neither paragraphs nor other sentences can be
 * placed inside it.
 */
package com.syratec.tts.elements;

/**
 * The s element of a TTS prompt: sentence.
 */
public class SentenceElement extends Element {

    private static final long serialVersionUID = 1L;

    @Override
    public String getTagName() {
        return "s";
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitSentenceElement(this);
    }

    /**
     * Text and variables count as inline, so a sentence holds its words directly.
     */
    @Override
    public boolean canAppendItem(Element item) {
        return SpeakElement.isInline(item);
    }

    @Override
    protected Element createEmpty() {
        return new SentenceElement();
    }
}
