package com.syratec.tts.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An element of a TTS prompt (an SSML tree): its attributes, its children and its parent. Which
 * children an element takes follows SSML: see canAppendItem.
 */
public abstract class Element implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set by addItem and createDeepCopy, cleared by removeAllItems; null for a root or a detached
     * element.
     */
    private Element parent;
    private final List<Element> items = new ArrayList<Element>();
    private final Map<String, ElementAttribute> attributes = new LinkedHashMap<String, ElementAttribute>();

    /** The SSML tag of the element. */
    public abstract String getTagName();

    public abstract void accept(ElementVisitor visitor);

    /** Whether the element may hold the item as a child. */
    public abstract boolean canAppendItem(Element item);

    /** A new element of the same kind, with no attributes and children. */
    protected abstract Element createEmpty();

    public Element getParentElement() {
        return parent;
    }

    /** The children, in order (a copy: changing it changes nothing). */
    public List<Element> getItems() {
        return new ArrayList<Element>(items);
    }

    /**
     * Adds a child at the end; the child's parent becomes this element.
     *
     * @throws IllegalArgumentException when the element may not hold the item
     */
    public void addItem(Element item) {
        addItem(item, items.size());
    }

    /**
     * The item is not taken out of its old parent, whose link is overwritten; an index beyond the
     * size throws IndexOutOfBoundsException.
     */
    public void addItem(Element item, int index) {
        if (!canAppendItem(item)) {
            throw new IllegalArgumentException(getTagName() + " cannot hold " + item.getTagName());
        }
        items.add(index, item);
        item.parent = this;
    }

    public void removeAllItems() {
        for (Element e : items) {
            // Only children that still point here are detached; one re-added elsewhere keeps its
            // new parent.
            if (e.parent == this) {
                e.parent = null;
            }
        }
        items.clear();
    }

    /** Moves a child of this element to the end of the target. */
    public void moveItem(Element item, Element target) {
        items.remove(item);
        target.addItem(item);
    }

    /** Moves a child of this element to the index of the target. */
    public void moveItem(Element item, Element target, int index) {
        // The index is clamped to the target's size: index 5 into a target with 2 children appends
        // at 2.
        items.remove(item);
        target.addItem(item, Math.min(index, target.items.size()));
    }

    public ElementAttribute getAttributeByName(String name) {
        return attributes.get(name);
    }

    /** Adds the attribute, in place of one of the same name. */
    public void addAttribute(ElementAttribute attribute) {
        // A replaced name keeps its place in the attribute order.
        attributes.put(attribute.getName(), attribute);
    }

    public void removeAllAttributes() {
        attributes.clear();
    }

    protected List<ElementAttribute> getAttributes() {
        return Collections.unmodifiableList(new ArrayList<ElementAttribute>(attributes.values()));
    }

    /** Whether a text of the tree is secret. */
    public boolean isSecure() {
        // Secure when any descendant is; TextElement answers for itself.
        for (Element e : items) {
            if (e.isSecure()) {
                return true;
            }
        }
        return false;
    }

    /** A copy of the tree, with no parent. */
    public Element createDeepCopy() throws JAXBException {
        Element copy = createEmpty();
        for (ElementAttribute a : attributes.values()) {
            copy.addAttribute(a.copy());
        }
        for (Element e : items) {
            Element child = e.createDeepCopy();
            // Added directly: the source tree already passed canAppendItem.
            copy.items.add(child);
            child.parent = copy;
        }
        return copy;
    }

    public List<Element> createDeepCopies(int count) throws JAXBException {
        // A count of 0 gives an empty list; a negative count throws IllegalArgumentException.
        List<Element> copies = new ArrayList<Element>(count);
        for (int i = 0; i < count; i++) {
            copies.add(createDeepCopy());
        }
        return copies;
    }

    /** The SSML of the tree, with attribute values as spoken in the locale. */
    public Node createDOMNode(Document document, Locale locale) {
        org.w3c.dom.Element node = document.createElement(getTagName());
        Locale childLocale = locale;
        for (ElementAttribute a : attributes.values()) {
            // xml:lang sets the locale of the attributes after it and of all children; attributes
            // before it use the parent's locale.
            if (a instanceof LangAttr) {
                childLocale = ((LangAttr) a).getLocale();
            }
            writeAttribute(node, a, childLocale);
        }
        for (Element e : items) {
            node.appendChild(e.createDOMNode(document, childLocale));
        }
        return node;
    }

    static void writeAttribute(org.w3c.dom.Element node, ElementAttribute a, Locale locale) {
        String value = a.getValue() == null ? null : a.getValue().getDOMValue(locale);
        // A null or empty value is not written, so DEFAULT say-as values never appear.
        if (value != null && !value.isEmpty()) {
            node.setAttribute(a.getName(), value);
        }
        // The format is written right after interpret-as, from the linked attribute.
        if (a instanceof InterpretAsAttr) {
            writeAttribute(node, ((InterpretAsAttr) a).getLinkedAttribute(), locale);
        }
    }

    @Override
    public String toString() {
        return getTagName() + attributes.values() + items;
    }
}
