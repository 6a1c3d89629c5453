/*
 * Identifies a user profile by id and name; both can be changed after construction. Equality and
 * hashing use both fields. Only objects of exactly this class compare equal.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;
import java.util.Objects;

/**
 * Key of a user profile: its id and name. Two keys of the same class are equal when both their
 * ids and names are.
 */
public class UserProfileKeyValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public UserProfileKeyValue() {
    }

    public UserProfileKeyValue(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Copies the id and name of other, which must not be null because its fields are read
     * directly.
     */
    public UserProfileKeyValue(UserProfileKeyValue other) {
        this(other.id, other.name);
    }

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Changing the id or the name changes hashCode, so a key must not be changed while it sits in
     * a hash set or is a map key.
     */
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares classes exactly, so a subclass instance never equals a plain key, even with the
        // same id and name.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UserProfileKeyValue other = (UserProfileKeyValue) obj;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        // getSimpleName makes a subclass print its own name in front of the fields.
        return getClass().getSimpleName() + "[id=" + id + ", name=" + name + "]";
    }
}
