/*
 * Immutable holder of one translated text with an optional database id and comment. The
 * three-argument constructor delegates with a null comment, toAgentValue hands the whole value to
 * AgentConfigTranslationValue, and equality and hashing use all four fields.
 */
package com.syratec.cc.interfaces;

import com.syratec.i18n.ObjectTextKey;

import java.io.Serializable;
import java.util.Objects;

/**
 * Translation of one text (name, description...) of a configuration object into a locale. Values
 * made from the objects themselves have no id.
 */
public class ConfigTranslationValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final ObjectTextKey objectTextKey;
    private final String value;
    private final String comment;

    public ConfigTranslationValue(Long id, ObjectTextKey objectTextKey, String value) {
        this(id, objectTextKey, value, null);
    }

    public ConfigTranslationValue(Long id, ObjectTextKey objectTextKey, String value, String comment) {
        this.id = id;
        this.objectTextKey = objectTextKey;
        this.value = value;
        this.comment = comment;
    }

    public Long getId() {
        return id;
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

    /**
     * The key and text only, as agents receive them.
     */
    public AgentConfigTranslationValue toAgentValue() {
        return new AgentConfigTranslationValue(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets subclasses compare equal to this class; a null id equals another null
        // id, so two values without ids that have the same key, text and comment count as equal.
        if (!(o instanceof ConfigTranslationValue)) {
            return false;
        }
        ConfigTranslationValue that = (ConfigTranslationValue) o;
        return Objects.equals(id, that.id) && Objects.equals(objectTextKey, that.objectTextKey)
                && Objects.equals(value, that.value) && Objects.equals(comment, that.comment);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, objectTextKey, value, comment);
    }

    @Override
    public String toString() {
        // Leaves the comment out of the text, though equals compares it.
        return "{id=" + id + " " + objectTextKey + " = " + value + '}';
    }
}
