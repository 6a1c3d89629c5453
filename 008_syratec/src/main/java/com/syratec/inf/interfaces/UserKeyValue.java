package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * Key of a user: its id and name, plus attributes attached to the user in the place it is listed
 * (such as its "Level" in a skill). Attributes take no part in equality.
 */
public class UserKeyValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * Records whether setId or a two-argument constructor ran, so an id set to null still counts
     * as set.
     */
    private boolean idHasBeenSet = false;
    private String name;
    private boolean nameHasBeenSet = false;

    public UserKeyValue() {
    }

    public UserKeyValue(Long id, String name) {
        this.id = id;
        this.idHasBeenSet = true;
        this.name = name;
        this.nameHasBeenSet = true;
    }

    public UserKeyValue(long id, String name) {
        this(Long.valueOf(id), name);
    }

    /**
     * Copies id, name and attributes; marks id and name as set.
     */
    public UserKeyValue(UserKeyValue otherValue) {
        // Takes the other value's id and name even if they were never set there, so the copy
        // always has identity.
        this(otherValue.id, otherValue.name);
        this.getAttributes().putAll(otherValue.getAttributes());
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
        this.idHasBeenSet = true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        this.nameHasBeenSet = true;
    }

    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    /**
     * A value whose id was never set equals only itself; otherwise equal ids (nulls match) and
     * identical names.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Without a set id only identity counts, so two new empty values are unequal.
        if (!this.hasIdentity()) {
            return false;
        }
        if (other instanceof UserKeyValue) {
            UserKeyValue that = (UserKeyValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            // Null ids match each other once both were set.
            boolean lEquals = (this.id == null) ? that.id == null : this.id.equals(that.id);
            return lEquals && this.isIdentical(that);
        }
        return false;
    }

    /**
     * Compares names only.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof UserKeyValue) {
            UserKeyValue that = (UserKeyValue) other;
            return this.name == null ? that.name == null : this.name.equals(that.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Uses only id and name, the fields equals compares; attributes stay out here as they do
        // there.
        result = 37 * result + ((id != null) ? id.hashCode() : 0);
        result = 37 * result + ((name != null) ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + (getAttributes().isEmpty() ? "" : " attributes=" + getAttributes()) + "}";
    }
}
