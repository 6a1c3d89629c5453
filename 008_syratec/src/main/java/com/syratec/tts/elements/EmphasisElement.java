/*
 * Emphasis element: it holds only inline content, so paragraphs and sentences are refused, and
 * accept dispatches to visitEmphasisElement.
 */
package com.syratec.tts.elements;

/**
 * The emphasis element of a TTS prompt: emphasis.
 */
public class EmphasisElement extends Element {

    private static final long serialVersionUID = 1L;

    @Override
    public String getTagName() {
        return "emphasis";
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitEmphasisElement(this);
    }

    /**
     * Nested emphasis is allowed, because isInline includes EmphasisElement.
     */
    @Override
    public boolean canAppendItem(Element item) {
        return SpeakElement.isInline(item);
    }

    @Override
    protected Element createEmpty() {
        return new EmphasisElement();
    }
}
