/*
 * Immutable pair of a configuration text's key and its translated value, with no comment. It can
 * be built from the two parts or from a full translation value, and it compares and hashes by both
 * fields.
 */
package com.syratec.cc.interfaces;

import com.syratec.i18n.ObjectTextKey;

import java.io.Serializable;
import java.util.Objects;

/**
 * Translation of one text of a configuration object, as agents and supervisors receive it.
 */
public class AgentConfigTranslationValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ObjectTextKey objectTextKey;
    private final String value;

    public AgentConfigTranslationValue(ObjectTextKey objectTextKey, String value) {
        this.objectTextKey = objectTextKey;
        this.value = value;
    }

    /**
     * The key and text of a full translation value.
     */
    public AgentConfigTranslationValue(ConfigTranslationValue value) {
        // Delegates to the two-part constructor, so the source's comment is dropped; a null source
        // throws NullPointerException.
        this(value.getObjectTextKey(), value.getValue());
    }

    public ObjectTextKey getObjectTextKey() {
        return objectTextKey;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AgentConfigTranslationValue)) {
            return false;
        }
        AgentConfigTranslationValue that = (AgentConfigTranslationValue) o;
        // Either field may be null, and equality uses the same fields as hashCode, so the value
        // works as a map key or set element.
        return Objects.equals(objectTextKey, that.objectTextKey) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objectTextKey, value);
    }

    @Override
    public String toString() {
        return "{" + objectTextKey + " = " + value + '}';
    }
}
