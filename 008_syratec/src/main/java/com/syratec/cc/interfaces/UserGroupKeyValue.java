package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;
import java.util.Objects;

/**
 * Key of a user group (skill): its id and name, with free attributes carried along (e.g. the skill
 * "Level" of a user in it). Two keys of the same class are equal when their ids are.
 */
public class UserGroupKeyValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    /**
     * Leaves id null, so all keys made this way are equal to each other.
     */
    public UserGroupKeyValue() {
    }

    public UserGroupKeyValue(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A key of the object; the attributes are copied too when it is a user group key.
     */
    public UserGroupKeyValue(NamedIdObject<Long> other) {
        this(other.getId(), other.getName());
        if (other instanceof UserGroupKeyValue) {
            getAttributes().putAll(((UserGroupKeyValue) other).getAttributes());
        }
    }

    @Override
    public Long getId() {
        return id;
    }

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
        // Uses getClass, not instanceof. A UserGroupValue never equals a plain key with the same
        // id, which keeps equals symmetric across subclasses.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Only the id counts; name and attributes are ignored. Two keys with null ids are equal.
        return Objects.equals(id, ((UserGroupKeyValue) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", name=" + name + "]";
    }
}
