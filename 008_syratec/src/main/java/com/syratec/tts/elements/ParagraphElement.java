/*
 * Paragraph element: it may hold sentences and inline content, but not another paragraph or a
 * speak root.
 */
package com.syratec.tts.elements;

/**
 * The p element of a TTS prompt: paragraph.
 */
public class ParagraphElement extends Element {

    private static final long serialVersionUID = 1L;

    @Override
    public String getTagName() {
        return "p";
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitParagraphElement(this);
    }

    /**
     * A ParagraphElement child is refused, so one p cannot nest inside another p.
     */
    @Override
    public boolean canAppendItem(Element item) {
        return item instanceof SentenceElement || SpeakElement.isInline(item);
    }

    @Override
    protected Element createEmpty() {
        return new ParagraphElement();
    }
}
