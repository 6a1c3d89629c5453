package com.syratec.tts.elements;

import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * A variable of a TTS prompt: its value (a text child, once substituted) is spoken, read as its
 * interpret-as attribute says.
 */
public class VariableElement extends Element {

    private static final long serialVersionUID = 1L;

    private final String variableName;

    public VariableElement(String variableName) {
        this.variableName = variableName;
    }

    public String getVariableName() {
        return variableName;
    }

    @Override
    public String getTagName() {
        return "variable";
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitVariableElement(this);
    }

    /** Only the text of the value. */
    @Override
    public boolean canAppendItem(Element item) {
        return item instanceof TextElement;
    }

    @Override
    protected Element createEmpty() {
        return new VariableElement(variableName);
    }

    /**
     * The value as a say-as when the variable has an interpretation, else as plain text; a
     * variable with no value gives nothing.
     */
    @Override
    public Node createDOMNode(Document document, Locale locale) {
        // An interpret-as attribute of a variable must be an InterpretAsAttr, as read makes it;
        // another type throws ClassCastException.
        InterpretAsAttr attr = (InterpretAsAttr) getAttributeByName(InterpretAsAttr.NAME);
        Node target;
        // Only interpret-as and format are written; the variable's other attributes, and the
        // variable tag itself, do not appear in the SSML.
        if (attr != null && attr.getValue() != SayAsAttributeValue.DEFAULT) {
            org.w3c.dom.Element sayAs = document.createElement("say-as");
            writeAttribute(sayAs, attr, locale);
            target = sayAs;
        } else {
            // A fragment adds its children in place, so the value text lands directly in the
            // parent.
            DocumentFragment fragment = document.createDocumentFragment();
            target = fragment;
        }
        for (Element e : getItems()) {
            target.appendChild(e.createDOMNode(document, locale));
        }
        return target;
    }
}
