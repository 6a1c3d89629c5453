/*
 * Immutable serializable pair of a role's id and name. Two values are equal only when both the id
 * and the name match, with null matching null. The hash code uses the same two fields, so it
 * agrees with equals.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * A role (Agent, Supervisor, Admin, ReportAdmin, ...) held by a user: its id and name.
 */
public class RoleValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;

    public RoleValue(Long id, String name) {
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
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RoleValue)) {
            return false;
        }
        RoleValue that = (RoleValue) other;
        return (id == null ? that.id == null : id.equals(that.id)) && (name == null ? that.name == null : name.equals(that.name));
    }

    @Override
    public int hashCode() {
        int result = 17;
        // A null field adds 0. For id 1 and a null name: 37 * 17 + 1 = 630, then 37 * 630 + 0 =
        // 23310.
        result = 37 * result + ((id != null) ? id.hashCode() : 0);
        result = 37 * result + ((name != null) ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Returns just the name, which may be null.
        return name;
    }
}
