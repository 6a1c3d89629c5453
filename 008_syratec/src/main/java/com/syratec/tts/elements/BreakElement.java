/*
 * A pause element that holds no children.
 */
package com.syratec.tts.elements;

/**
 * The break element of a TTS prompt: a pause.
 */
public class BreakElement extends Element {

    private static final long serialVersionUID = 1L;

    @Override
    public String getTagName() {
        return "break";
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitBreakElement(this);
    }

    /**
     * Returning false makes Element.addItem throw IllegalArgumentException for any child.
     */
    @Override
    public boolean canAppendItem(Element item) {
        return false;
    }

    @Override
    protected Element createEmpty() {
        return new BreakElement();
    }
}
