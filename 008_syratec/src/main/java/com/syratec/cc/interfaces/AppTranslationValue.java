/*
 * Immutable translation entry with id, key, value, previous value and comment. Only key and value
 * have getters, while equality and hashing cover all five fields.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * Translation of one user interface string of an application. The previous value is kept so a
 * change of the source text can be noticed.
 */
public class AppTranslationValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String key;
    private final String value;
    private final String previousValue;
    private final String comment;

    public AppTranslationValue(long id, String key, String value) {
        // Short form for entries without a previous value or comment; both are stored as null.
        this(id, key, value, null, null);
    }

    public AppTranslationValue(long id, String key, String value, String previousValue, String comment) {
        this.id = id;
        this.key = key;
        this.value = value;
        this.previousValue = previousValue;
        this.comment = comment;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppTranslationValue)) {
            return false;
        }
        AppTranslationValue that = (AppTranslationValue) o;
        // The primitive id is compared with == and the other fields may be null, so two entries
        // with the same key and value but different ids are not equal.
        return id == that.id && Objects.equals(key, that.key) && Objects.equals(value, that.value)
                && Objects.equals(previousValue, that.previousValue) && Objects.equals(comment, that.comment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, key, value, previousValue, comment);
    }

    @Override
    public String toString() {
        // The previous value and comment are left out of the text form.
        return "{id=" + id + " " + key + " = " + value + '}';
    }
}
