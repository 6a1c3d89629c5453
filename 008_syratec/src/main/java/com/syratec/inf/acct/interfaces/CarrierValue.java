/*
 * Serializable snapshot of a carrier holding id and name. Setters raise has-been-set flags, and
 * setId and setPrimaryKey keep id and pk equal. Equality needs an id set on both sides and then
 * matches id and name; CarrierGroupValue relies on it when comparing its nested carrier.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;

public class CarrierValue implements Serializable, NamedIdObject<Long> {
    private Long id;
    private boolean idHasBeenSet = false;
    private String name;
    private boolean nameHasBeenSet = false;
    private Long pk;

    public CarrierValue() {
    }

    public CarrierValue(Long id, String name) {
        this.id = id;
        idHasBeenSet = true;
        this.name = name;
        nameHasBeenSet = true;
        pk = getId();
    }

    /**
     * Marks both flags true whatever the source's flags were; a null argument throws
     * NullPointerException.
     */
    public CarrierValue(CarrierValue otherValue) {
        this.id = otherValue.id;
        idHasBeenSet = true;
        this.name = otherValue.name;
        nameHasBeenSet = true;
        pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Goes through setId, so setting the key also sets id and raises its flag.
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

    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId() + " name=" + getName());
        str.append('}');
        return (str.toString());
    }

    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    /**
     * Without an id set, an object equals only itself. The id test is null-safe, so two values
     * whose ids were both set to null compare by name alone.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!hasIdentity()) {
            return false;
        }
        if (other instanceof CarrierValue) {
            final CarrierValue that = (CarrierValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }

            lEquals = lEquals && isIdentical(that);
            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Name-only comparison that ignores id and the has-been-set flags.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof CarrierValue) {
            final CarrierValue that = (CarrierValue) other;
            boolean lEquals = true;
            if (this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && this.name.equals(that.name);
            }

            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Example: id 5 with a null name gives (17*37+5)*37 = 23458.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + ((id != null) ? id.hashCode() : 0);
        result = 37 * result + ((name != null) ? name.hashCode() : 0);
        return result;
    }

}
