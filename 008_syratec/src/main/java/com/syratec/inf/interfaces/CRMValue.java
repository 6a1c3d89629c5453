/*
 * Identifies a contact database by id and name as an immutable value, compared and hashed on both
 * fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * The contact (CRM) database a domain works with, by id and name.
 */
public class CRMValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Either field may be null; equals and hashCode go through Objects, so nulls compare without
     * error.
     */
    private final Long id;
    private final String name;

    public CRMValue(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CRMValue)) {
            return false;
        }
        CRMValue other = (CRMValue) o;
        // The same id with a different name counts as a different value, e.g. (5, sales) differs
        // from (5, support).
        return Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "CRMValue[id=" + id + ", name=" + name + "]";
    }
}
