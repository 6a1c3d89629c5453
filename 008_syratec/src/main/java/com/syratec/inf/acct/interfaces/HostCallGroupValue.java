/*
 * Serializable value object carrying a host call group's id, name and group. Each field has a flag
 * recording whether it has been set, and pk mirrors id: setId and setPrimaryKey keep the two
 * equal, and both non-default constructors copy id into pk. Equality requires an id to be set on
 * both sides, then compares id and, through isIdentical, name and group; hashCode mixes the same
 * three fields.
 */
package com.syratec.inf.acct.interfaces;

import java.io.Serializable;

public class HostCallGroupValue
        implements Serializable {

    private Long id;
    /**
     * The flags become true only through a setter or a non-default constructor; nothing resets
     * them to false.
     */
    private boolean idHasBeenSet = false;
    private String name;
    private boolean nameHasBeenSet = false;
    private String group;
    private boolean groupHasBeenSet = false;

    /**
     * Kept equal to id by every setter and constructor that writes id; the default constructor
     * leaves both null.
     */
    private Long pk;

    public HostCallGroupValue() {
    }

    public HostCallGroupValue(Long id, String name, String group) {
        this.id = id;
        idHasBeenSet = true;
        this.name = name;
        nameHasBeenSet = true;
        this.group = group;
        groupHasBeenSet = true;
        pk = getId();
    }

    /**
     * Copies the fields directly and marks all three as set even if otherValue's own flags were
     * false; a null otherValue throws NullPointerException.
     */
    public HostCallGroupValue(HostCallGroupValue otherValue) {
        this.id = otherValue.id;
        idHasBeenSet = true;
        this.name = otherValue.name;
        nameHasBeenSet = true;
        this.group = otherValue.group;
        groupHasBeenSet = true;
        pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Goes through setId, which also sets the id flag, so a primary key set here counts as
     * identity for equals.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        setId(pk);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
        idHasBeenSet = true;
        pk = id;
    }

    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        nameHasBeenSet = true;
    }

    public boolean nameHasBeenSet() {
        return nameHasBeenSet;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
        groupHasBeenSet = true;
    }

    public boolean groupHasBeenSet() {
        return groupHasBeenSet;
    }

    @Override
    public String toString() {
        // Produces the form {id=… name=… group=…}, with null fields printed as "null".
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId());
        str.append(" ");
        str.append("name=" + getName());
        str.append(" ");
        str.append("group=" + getGroup());
        str.append('}');
        return (str.toString());
    }

    protected boolean hasIdentity() {
        return (idHasBeenSet);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return (true);
        }
        if (!(this.hasIdentity())) {
            return (false);
        }
        if (other instanceof HostCallGroupValue) {
            final HostCallGroupValue that = (HostCallGroupValue) other;
            if (!(that.hasIdentity())) {
                return (false);
            }
            boolean lEquals = true;
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && (this.id.equals(that.id));
            }
            lEquals = lEquals && (this.isIdentical(that));
            return (lEquals);
        } else {
            return (false);
        }
    }

    /**
     * Ignores id and the set flags and compares only name and group, treating two nulls as equal,
     * so values with different ids can still be identical.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof HostCallGroupValue) {
            final HostCallGroupValue that = (HostCallGroupValue) other;
            boolean lEquals = true;
            if (this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && (this.name.equals(that.name));
            }
            if (this.group == null) {
                lEquals = lEquals && (that.group == null);
            } else {
                lEquals = lEquals && (this.group.equals(that.group));
            }
            return (lEquals);
        } else {
            return (false);
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37 * result + ((this.name != null) ? this.name.hashCode() : 0);
        result = 37 * result + ((this.group != null) ? this.group.hashCode() : 0);
        return (result);
    }
}
