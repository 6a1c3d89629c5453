/*
 * Serializable value holding a host's id and name. Each field has a flag recording whether it was
 * set, and a pk field is kept equal to id. Equality requires both sides to have id set and then
 * compares id and name; hashCode mixes the same two fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class HostKeyValue implements Serializable{

    private Long id;
    /**
     * Both flags stay false after the no-argument constructor and become true only through a
     * setter or one of the other constructors.
     */
    private boolean idHasBeenSet = false;
    private String name;
    private boolean nameHasBeenSet = false;

    private Long pk;

    public HostKeyValue() {
    }

    public HostKeyValue(
         Long id
        ,String name
    ) {
        this.id = id;
        this.idHasBeenSet = true;
        this.name = name;
        this.nameHasBeenSet = true;

        // pk is copied from id so that getPrimaryKey matches getId from the start.
        pk = getId();
    }

    /**
     * Marks both fields as set even when otherValue never set them. otherValue must be non-null.
     */
    public HostKeyValue(HostKeyValue otherValue) {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.name = otherValue.name;
        this.nameHasBeenSet = true;

        pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Routing through setId also marks id as set and reassigns pk to the same value.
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
        this.idHasBeenSet = true;

        pk = id;
    }

    /**
    * @return True if 'id' has been set
    */
    public boolean idHasBeenSet() {
        return this.idHasBeenSet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.nameHasBeenSet = true;
    }

    /**
    * @return True if 'name' has been set
    */
    public boolean nameHasBeenSet() {
        return this.nameHasBeenSet;
    }

    public String toString() {
        StringBuffer str = new StringBuffer("{");

        str.append("id=" + getId() + " name=" + getName());

        str.append('}');
        return str.toString();
    }

    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    /**
     * An instance without id set equals nothing but itself. For example, new HostKeyValue(5L, "a")
     * equals another new HostKeyValue(5L, "a"), but two no-argument instances are unequal.
     */
    public boolean equals(Object other) {
        if (this == other) {
           return true;
        }
        if (!this.hasIdentity()) {
           return false;
        }
        if (other instanceof HostKeyValue) {
            HostKeyValue that = (HostKeyValue)other;
            if (!that.hasIdentity()){
               return false;
            }
            boolean lEquals = true;
            // Two null ids count as equal here, so the name comparison in isIdentical decides.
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

    /**
     * Compares only name; it ignores id and both set flags.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof HostKeyValue) {
            HostKeyValue that = (HostKeyValue)other;
            boolean lEquals = true;
            if( this.name == null ) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && (this.name.equals(that.name));
            }
            return lEquals;
        } else {
           return false;
        }
    }

    /**
     * Mixes the fields with 17 and 37. With both fields null the result is 37 * (37 * 17) = 23273.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + ((id != null) ? id.hashCode() : 0);
        result = 37 * result + ((name != null) ? name.hashCode() : 0);
        return result;
    }


}
