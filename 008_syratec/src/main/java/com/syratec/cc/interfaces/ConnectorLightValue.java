/*
 * Gives classic and advanced connectors one light form with id, flags, name and description, built
 * by the two static factories or directly. Name is the only field that can change afterwards,
 * through setName. Equality needs a non-null id and all four fields equal, and hashing uses the
 * same four fields.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.util.Objects;

import lombok.NonNull;

/**
 * The part shared by classic and advanced connectors: id, flags, name and description.
 */
public class ConnectorLightValue extends NamedValue implements NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private long flags;
    private String name;
    private String description;

    public ConnectorLightValue(Long id, long flags, String name, String description) {
        this.id = id;
        this.flags = flags;
        this.name = name;
        this.description = description;
    }

    /**
     * Lombok's NonNull adds a null check at the start, so a null connector throws
     * NullPointerException before any getter runs.
     */
    public static ConnectorLightValue fromClassic(@NonNull ConnectorValue connector) {
        return new ConnectorLightValue(connector.getId(), connector.getFlags(), connector.getName(),
                connector.getDescription());
    }

    public static ConnectorLightValue fromAdvanced(@NonNull AdvancedConnectorValue connector) {
        return new ConnectorLightValue(connector.getId(), connector.getFlags(), connector.getName(),
                connector.getDescription());
    }

    @Override
    public Long getId() {
        return id;
    }

    public long getFlags() {
        return flags;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Name takes part in hashCode, so renaming a value already stored as a hash key changes its
     * hash.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A value without an id equals only itself; otherwise ids and every field must match.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Checking id first makes values without an id unequal to everything but themselves, so
        // two new connectors with equal names stay apart.
        if (id == null || !(other instanceof ConnectorLightValue)) {
            return false;
        }
        ConnectorLightValue that = (ConnectorLightValue) other;
        return id.equals(that.id) && flags == that.flags && Objects.equals(name, that.name)
                && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, flags, name, description);
    }

    @Override
    public String toString() {
        return "{id=" + id + " flags=" + flags + " name=" + name + " description=" + description + '}';
    }
}
