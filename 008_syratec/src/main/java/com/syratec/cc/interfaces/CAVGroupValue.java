/*
 * Holds a CAV group's id, name, description and system id. Only the name can change after
 * construction. All four fields take part in equals and hashCode.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.util.Objects;

/**
 * A group of call attached variables. System groups (system id set) are predefined.
 */
public class CAVGroupValue extends NamedValue implements NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String description;
    private Long systemId;

    public CAVGroupValue(Long id, String name, String description) {
        this(id, name, description, null);
    }

    /**
     * Protected, so only subclasses and the package can pass a system id; the public constructor
     * leaves it null.
     */
    protected CAVGroupValue(Long id, String name, String description, Long systemId) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.systemId = systemId;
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
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public Long getSystemId() {
        return systemId;
    }

    /**
     * A value without an id equals only itself; otherwise ids and every field must match.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The getClass test keeps a subclass instance, such as a full value with its CAVs, from
        // ever equaling a plain group value, even when all four fields match.
        if (id == null || other == null || getClass() != other.getClass()) {
            return false;
        }
        CAVGroupValue that = (CAVGroupValue) other;
        return id.equals(that.id) && Objects.equals(name, that.name) && Objects.equals(description, that.description)
                && Objects.equals(systemId, that.systemId);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, the name included, so renaming a value
        // changes its hash; rename it only while it is outside hash-based sets and maps.
        return Objects.hash(id, name, description, systemId);
    }

    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + " description=" + description + " systemId=" + systemId + '}';
    }
}
