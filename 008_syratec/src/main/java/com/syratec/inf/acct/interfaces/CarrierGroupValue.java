/*
 * Serializable snapshot of a carrier group with id, name and a nested CarrierValue. Each setter
 * raises a has-been-set flag, and the id doubles as the primary key: setId and setPrimaryKey keep
 * id and pk equal. Equality needs an id set on both sides and then compares id, name and carrier;
 * hashCode mixes the same three fields.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;

public class CarrierGroupValue implements Serializable, NamedIdObject<Long> {
    private Long id;
    /**
     * Read by hasIdentity; stays false after the no-argument constructor until setId or
     * setPrimaryKey runs.
     */
    private boolean idHasBeenSet = false;
    private String name;
    private boolean nameHasBeenSet = false;
    private CarrierValue Carrier;
    private boolean CarrierHasBeenSet = false;
    private Long pk;

    public CarrierGroupValue() {
    }

    public CarrierGroupValue(Long id, String name) {
        this.id = id;
        idHasBeenSet = true;
        this.name = name;
        nameHasBeenSet = true;
        pk = getId();
    }

    /**
     * Copies references, so the new value shares the source's CarrierValue instance. All three
     * flags are forced true even if they were false on the source, and a null argument throws
     * NullPointerException.
     */
    public CarrierGroupValue(CarrierGroupValue otherValue) {
        this.id = otherValue.id;
        idHasBeenSet = true;
        this.name = otherValue.name;
        nameHasBeenSet = true;
        this.Carrier = otherValue.Carrier;
        CarrierHasBeenSet = true;
        pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Routes through setId, so the identity flag is raised too.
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

    public CarrierValue getCarrier() {
        return Carrier;
    }

    public void setCarrier(CarrierValue Carrier) {
        this.Carrier = Carrier;
        CarrierHasBeenSet = true;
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
     * An object with no id set equals only itself, so two fresh no-argument instances compare
     * unequal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!hasIdentity()) {
            return false;
        }
        if (other instanceof CarrierGroupValue) {
            final CarrierGroupValue that = (CarrierGroupValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }

            // Name and carrier are compared only after the ids match. The carrier check uses
            // CarrierValue.equals, so carriers without an id set match only when they are the same
            // instance.
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Compares name and carrier but ignores id and all flags, so groups with different ids but the
     * same name and carrier count as identical.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof CarrierGroupValue) {
            final CarrierGroupValue that = (CarrierGroupValue) other;
            boolean lEquals = true;
            if (this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && this.name.equals(that.name);
            }

            if (this.Carrier == null) {
                lEquals = lEquals && (that.Carrier == null);
            } else {
                lEquals = lEquals && this.Carrier.equals(that.Carrier);
            }

            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Uses the same fields as equals, so equal values hash alike; for example, id 5 with null name
     * and carrier gives (17*37+5)*37*37 = 867946.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + ((id != null) ? id.hashCode() : 0);
        result = 37 * result + ((name != null) ? name.hashCode() : 0);
        result = 37 * result + ((Carrier != null) ? Carrier.hashCode() : 0);
        return result;
    }

}
