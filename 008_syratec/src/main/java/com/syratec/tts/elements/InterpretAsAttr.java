package com.syratec.tts.elements;

/**
 * The interpret-as attribute of a say-as or variable: how the text is read. Its linked
 * attribute is the format (the order of the parts of a date, time or duration).
 */
public class InterpretAsAttr extends ElementAttribute {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "interpret-as";
    public static final String FORMAT = "format";

    /**
     * The format is not in the element's attribute map; it is written only through this attribute.
     */
    private final ElementAttribute linkedAttribute;

    /** No interpretation and no format. */
    public InterpretAsAttr() {
        this(SayAsAttributeValue.DEFAULT, SayAsAttributeValue.DEFAULT);
    }

    public InterpretAsAttr(SayAsAttributeValue interpretAs, SayAsAttributeValue format) {
        super(NAME, interpretAs);
        this.linkedAttribute = new ElementAttribute(FORMAT, format);
    }

    /** The format attribute. */
    public ElementAttribute getLinkedAttribute() {
        return linkedAttribute;
    }

    @Override
    public ElementAttribute copy() {
        // Builds a new format attribute; values set through setValue must be SayAsAttributeValue,
        // or this cast throws ClassCastException.
        return new InterpretAsAttr((SayAsAttributeValue) getValue(), (SayAsAttributeValue) linkedAttribute.getValue());
    }
}
