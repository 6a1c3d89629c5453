package com.syratec.tts.elements;

/**
 * The say-as element of a TTS prompt: how its text is read (interpret-as and format).
 */
public class SayAsElement extends Element {

    private static final long serialVersionUID = 1L;

    @Override
    public String getTagName() {
        return "say-as";
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitSayAsElement(this);
    }

    /** Only text and variables. */
    @Override
    public boolean canAppendItem(Element item) {
        // No markup inside: a say-as holding a break or another say-as is refused, and read fails
        // on it.
        return item instanceof TextElement || item instanceof VariableElement;
    }

    @Override
    protected Element createEmpty() {
        return new SayAsElement();
    }
}
