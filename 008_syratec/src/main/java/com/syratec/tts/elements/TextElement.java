/*
 * Leaf element holding a spoken text and a secure flag: it accepts no children, is written to the
 * DOM as a bare text node whatever the locale, and its toString hides a secure body as '***'.
 */
package com.syratec.tts.elements;

import com.syratec.inf.SecureValue;

import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A text of a TTS prompt; a secret text keeps the prompt secure.
 */
public class TextElement extends Element {

    private static final long serialVersionUID = 1L;

    private final String body;
    private final boolean secure;

    public TextElement(String body) {
        this(body, false);
    }

    public TextElement(SecureValue body) {
        // Both the body and the secure flag come from the SecureValue, so a secret value marks the
        // element secure.
        this(SecureValue.extract(body), SecureValue.isSecure(body));
    }

    private TextElement(String body, boolean secure) {
        // A null body becomes empty, so getBody and createDOMNode never see null.
        this.body = body == null ? "" : body;
        this.secure = secure;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String getTagName() {
        return "#text";
    }

    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visitTextElement(this);
    }

    @Override
    public boolean canAppendItem(Element item) {
        return false;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    /**
     * A text has no children, so its empty form is already a full copy that keeps the body and the
     * flag.
     */
    @Override
    protected Element createEmpty() {
        return new TextElement(body, secure);
    }

    @Override
    public Element createDeepCopy() throws JAXBException {
        return new TextElement(body, secure);
    }

    @Override
    public Node createDOMNode(Document document, Locale locale) {
        return document.createTextNode(body);
    }

    @Override
    public String toString() {
        return secure ? "'***'" : "'" + body + "'";
    }
}
