package com.syratec.tts.elements;

import java.io.Serializable;
import java.util.Locale;

/**
 * A named attribute of an element; a value whose SSML form is empty is not written.
 */
public class ElementAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A plain text value. */
    public static final class TextValue implements AttributeValue, Serializable {

        private static final long serialVersionUID = 1L;

        private final String value;

        /**
         * Its SSML form is its text for every locale.
         */
        public TextValue(String value) {
            this.value = value;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public String getDOMValue(Locale locale) {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private final String name;
    /**
     * Only the value changes; the name is final because Element keys its attributes by it.
     */
    private AttributeValue value;

    public ElementAttribute(String name, AttributeValue value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public AttributeValue getValue() {
        return value;
    }

    /**
     * Replacing the value of one attribute does not change its copies.
     */
    public void setValue(AttributeValue value) {
        this.value = value;
    }

    /** A copy that shares no state with this attribute. */
    public ElementAttribute copy() {
        return new ElementAttribute(name, value);
    }

    @Override
    public String toString() {
        // A TextValue prints its text, so this reads name=text.
        return name + "=" + value;
    }
}
