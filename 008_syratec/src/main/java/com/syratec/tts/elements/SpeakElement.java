/*
 * Root speak element: it accepts paragraphs, sentences and inline items, and its static isInline
 * check defines the inline set that the other container elements reuse in their own canAppendItem
 * rules.
 */
package com.syratec.tts.elements;

/**
 * The speak element of a TTS prompt: SSML root.
 */
public class SpeakElement extends Element {

    private static final long serialVersionUID = 1L;

    @Override
    public String getTagName() {
        return "speak";
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitSpeakElement(this);
    }

    /**
     * Another speak element is never accepted, so the root cannot nest.
     */
    @Override
    public boolean canAppendItem(Element item) {
        return item instanceof ParagraphElement || item instanceof SentenceElement || isInline(item);
    }

    @Override
    protected Element createEmpty() {
        return new SpeakElement();
    }

    /** Text, variables, say-as, breaks and the inline markup elements. */
    static boolean isInline(Element item) {
        // Prosody and voice count as inline too, so they may sit inside sentences as well as
        // around paragraphs.
        return item instanceof TextElement || item instanceof VariableElement || item instanceof SayAsElement
                || item instanceof BreakElement || item instanceof EmphasisElement || item instanceof ProsodyElement
                || item instanceof VoiceElement;
    }
}
