/*
 * Serializable value holder for a server state's id and name, which tracks whether each field has
 * been set and keeps a primary-key copy of the id in step with it. Two values are equal only when
 * both have an id set and their ids and names match, while isIdentical compares names alone.
 */
package com.syratec.inf.interfaces;

public class DBServerStateValue extends NamedValue implements java.io.Serializable, NamedIdObject<Long> {

    private Long id;
    /**
     * Each flag starts false and becomes true on any set, even a set to null; equals uses
     * idHasBeenSet to decide whether a value has an identity.
     */
    private boolean idHasBeenSet = false;
    private String name;
    private boolean nameHasBeenSet = false;
    /**
     * Mirrors id: setId and setPrimaryKey each write both fields, so the two stay equal as long as
     * only those setters are used.
     */
    private Long pk;

    public DBServerStateValue() {
    }

    public DBServerStateValue(Long id, String name) {
        this.id = id;
        this.idHasBeenSet = true;
        this.name = name;
        this.nameHasBeenSet = true;
        this.pk = getId();
    }

    /**
     * The flags are set to true whatever the source's flags were, so a copy of a blank value has
     * an identity the source lacks.
     */
    public DBServerStateValue(DBServerStateValue otherValue) {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        this.pk = getId();
    }

    public Long getPrimaryKey() {
        return this.pk;
    }

    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        this.setId(pk);
    }

    @Override
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
        this.idHasBeenSet = true;
        this.pk = id;
    }

    public boolean idHasBeenSet() {
        return this.idHasBeenSet;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        this.nameHasBeenSet = true;
    }

    public boolean nameHasBeenSet() {
        return this.nameHasBeenSet;
    }

    @Override
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId() + " name=" + getName());
        str.append('}');
        return (str.toString());
    }

    protected boolean hasIdentity() {
        return (this.idHasBeenSet);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Two values without an id set are equal only when they are the same object, so separately
        // built blank values never match each other.
        if (!hasIdentity()) return false;
        if (other instanceof DBServerStateValue) {
            DBServerStateValue that;
            that = (DBServerStateValue) other;
            if (!that.hasIdentity()) return false;
            boolean lEquals = true;
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && (this.id.equals(that.id));
            }
            lEquals = lEquals && this.isIdentical(that);
            return lEquals;
        } else {
            return false;
        }
    }

    public boolean isIdentical(Object other) {
        if (other instanceof DBServerStateValue) {
            DBServerStateValue that;
            that = (DBServerStateValue) other;
            boolean lEquals = true;
            if (this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && (this.name.equals(that.name));
            }
            return lEquals;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines id, then name, using a factor of 37: with id and name both null, 37*17 gives
        // 629 and 37*629 gives 23273. Equal values share id and name and so share a hash, but
        // changing either field after putting the value in a hash set would strand it there.
        int result = 17;
        result = 37 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37 * result + ((this.name != null) ? this.name.hashCode() : 0);
        return result;
    }
}
