/*
 * Defines a serializable value object with an endpoint's id, name, address, type and description,
 * plus a flag per field recording whether it was set. pk mirrors id: the constructors copy id into
 * it, and setId and setPrimaryKey keep the two equal. equals needs both sides to have id set, then
 * compares id and every other field. hashCode mixes the same five fields, so equal values hash
 * alike. It carries neither entity version nor the owning SBCEntity.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

@SuppressWarnings({"UnusedDeclaration"})
public class SBCEntityEndpointValue extends com.syratec.inf.interfaces.NamedValue implements Serializable, NamedIdObject<Long> {

    private Long id;
    private boolean idHasBeenSet = false;
    private String name;
    private boolean nameHasBeenSet = false;
    private String address;
    private boolean addressHasBeenSet = false;
    private int type;
    private boolean typeHasBeenSet = false;
    private String description;
    private boolean descriptionHasBeenSet = false;
    // Holds no separate flag. It is kept equal to id by the constructors, setId and setPrimaryKey.
    private Long pk;

    // Leaves every flag false and type at 0, so this instance equals only itself until setId is
    // called.
    public SBCEntityEndpointValue() {
    }

    // Marks every field as set, even when a null is passed. An instance built with a null id still
    // has identity.
    public SBCEntityEndpointValue(
            Long id,
            String name,
            String address,
            int type,
            String description
            ) {
        this.id = id;
        idHasBeenSet = true;
        this.name = name;
        nameHasBeenSet = true;
        this.address = address;
        addressHasBeenSet = true;
        this.type = type;
        typeHasBeenSet = true;
        this.description = description;
        descriptionHasBeenSet = true;
        pk = getId();
    }

    // Copies values and marks every field set regardless of the source's flags. A null argument
    // throws NullPointerException.
    public SBCEntityEndpointValue(SBCEntityEndpointValue otherValue) {
        this.id = otherValue.id;
        idHasBeenSet = true;
        this.name = otherValue.name;
        nameHasBeenSet = true;
        this.address = otherValue.address;
        addressHasBeenSet = true;
        this.type = otherValue.type;
        typeHasBeenSet = true;
        this.description = otherValue.description;
        descriptionHasBeenSet = true;
        pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    // Routes through setId, which assigns pk again and sets the id flag, so pk and id end up
    // equal.
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        setId(pk);
    }

    public Long getId() {
        return id;
    }

    // Also moves pk. For example, setId(5L) makes getPrimaryKey() return 5.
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
        addressHasBeenSet = true;
    }

    public boolean addressHasBeenSet() {
        return addressHasBeenSet;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        typeHasBeenSet = true;
    }

    public boolean typeHasBeenSet() {
        return typeHasBeenSet;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        descriptionHasBeenSet = true;
    }

    public boolean descriptionHasBeenSet() {
        return descriptionHasBeenSet;
    }


    // Nulls print as "null". A value with id 5, name "a" and the rest unset gives {id=5 name=a
    // address=null type=0 description=null}.
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append(
                "id="
                + getId()
                + " " + "name="
                + getName()
                + " " + "address="
                + getAddress()
                + " " + "type="
                + getType()
                + " " + "description="
                + getDescription()                                
                );
        str.append('}');
        return (str.toString());
    }

    // Identity depends only on the id flag, not on id being non-null.
    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    // Returns true for the same instance. Otherwise both sides need identity, ids must match (two
    // null ids count as equal), and isIdentical must hold for the rest.
    public boolean equals(Object other) {
        // THIS == THAT
        if (this == other) {
            return true;
        }
        // TO BE EQUAL BY IDENTITY THE KEY MUST BE SET
        if (!hasIdentity()) {
            return false;
        }
        if (other instanceof SBCEntityEndpointValue) {
            SBCEntityEndpointValue that = (SBCEntityEndpointValue) other;
            // THAT MUST ALSO HAVE THE IDENTITY SET
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }                    // IS IDENTICAL CHECK THE REST OF IT'S FIELDS......
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        } else {
            return false;
        }
    }

    // Ignores id and the set flags, comparing name, address, type and description with null
    // matching null. Values with ids 1 and 2 but the same fields are identical yet not equal.
    public boolean isIdentical( Object other ) {
        if( other instanceof SBCEntityEndpointValue ) {
            SBCEntityEndpointValue that = (SBCEntityEndpointValue) other;
            boolean lEquals = true;
                         if( this.name == null ) {
                lEquals = lEquals && ( that.name == null );
            } else {
                lEquals = lEquals && this.name.equals( that.name );
            }
                         if( this.address == null ) {
                lEquals = lEquals && ( that.address == null );
            } else {
                lEquals = lEquals && this.address.equals( that.address );
            }
                         lEquals = lEquals && ( this.type == that.type );
                         if( this.description == null ) {
                lEquals = lEquals && ( that.description == null );
            } else {
                lEquals = lEquals && this.description.equals( that.description );
            }
                        return lEquals;
        } else {
            return false;
        }
    }
    // Uses the 17/37 scheme over id, name, address, type and description, with nulls adding 0. A
    // fresh no-arg instance hashes to 1178847269.
    public int hashCode() {
        int result = 17;
        result = 37 * result + ( this.id != null ? this.id.hashCode() : 0 );
                     result = 37 * result + ( this.name != null ? this.name.hashCode(): 0 ); 
             result = 37 * result + ( this.address != null ? this.address.hashCode(): 0 ); 
             result = 37 * result + this.type;
                     result = 37 * result + ( this.description != null ? this.description.hashCode(): 0 ); 
                return result;
    }


}
