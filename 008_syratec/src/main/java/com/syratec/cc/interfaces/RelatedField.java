/*
 * Immutable, serializable pair of a related-field type and an id, compared by value so it can
 * serve as a map key or set element; equals and hashCode both use exactly the type and the id.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * The field a field view shows: its kind and the id of the contact field or call variable.
 */
public class RelatedField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final RelatedFieldType type;
    private final Long id;

    public RelatedField(RelatedFieldType type, Long id) {
        this.type = type;
        this.id = id;
    }

    public RelatedFieldType getType() {
        return type;
    }

    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelatedField)) {
            return false;
        }
        RelatedField other = (RelatedField) o;
        // Enum constants are singletons, so == is enough for the type; Objects.equals lets two
        // null ids match.
        return type == other.type && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id);
    }

    @Override
    public String toString() {
        return "RelatedField[" + type + ", id=" + id + "]";
    }
}
