/*
 * Immutable copy of a configuration text's key, translated value and comment, taken from a full
 * translation value when it is built. It compares and hashes by all three fields, but its text
 * form shows only key and value.
 */
package com.syratec.cc.interfaces;

import com.syratec.i18n.ObjectTextKey;

import java.io.Serializable;
import java.util.Objects;

/**
 * Translation of one text of a configuration object, as administrators read and edit it.
 */
public class AdminConfigTranslationValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ObjectTextKey objectTextKey;
    private final String value;
    private final String comment;

    /**
     * Copies the three values once through the source's getters; a null source throws
     * NullPointerException.
     */
    public AdminConfigTranslationValue(ConfigTranslationValue value) {
        this.objectTextKey = value.getObjectTextKey();
        this.value = value.getValue();
        this.comment = value.getComment();
    }

    public ObjectTextKey getObjectTextKey() {
        return objectTextKey;
    }

    public String getValue() {
        return value;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdminConfigTranslationValue)) {
            return false;
        }
        AdminConfigTranslationValue that = (AdminConfigTranslationValue) o;
        // Objects.equals lets any field be null, and the comment takes part, so two values that
        // differ only in comment are unequal, matching hashCode.
        return Objects.equals(objectTextKey, that.objectTextKey) && Objects.equals(value, that.value)
                && Objects.equals(comment, that.comment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objectTextKey, value, comment);
    }

    @Override
    public String toString() {
        // The comment is left out of the text form.
        return "{" + objectTextKey + " = " + value + '}';
    }
}
