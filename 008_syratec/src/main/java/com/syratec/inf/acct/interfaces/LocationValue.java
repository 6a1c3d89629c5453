package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;

/**
 * Value object for a location row; equality needs the id to have been set and compares both id and
 * name.
 */
public class LocationValue implements Serializable, NamedIdObject<Long> {
    public LocationValue() {
    }

    /**
     * Marks both fields as set even when the arguments are null, so this object always has
     * identity.
     */
    public LocationValue(Long pId, String pName) {
        this.id = pId;
        this.idHasBeenSet = true;
        this.name = pName;
        this.nameHasBeenSet = true;
        this.pk = getId();
    }

    /**
     * Copies id and name, then takes pk from the copied id, not from the other object's pk.
     */
    public LocationValue(LocationValue otherValue) {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        this.pk = getId();
    }

    public Long getPrimaryKey() {
        return  pk;
    }

    /**
     * Setting the primary key also overwrites id, so pk and id stay equal afterwards.
     */
    public void setPrimaryKey(Long createdId) {
        pk = createdId;
        setId(createdId);
    }

    /**
     * Get the id
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Set the id
     */
    public void setId(Long newValue) {
        // Keeps pk in step with id; a pk set earlier by setPrimaryKey is replaced.
        id = newValue;
        idHasBeenSet = true;
        pk = newValue;
    }

    private Long id;

    private boolean idHasBeenSet = false;

    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    /**
     * Get the name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Set the name
     */
    public void setName(String newValue) {
        name = newValue;
        nameHasBeenSet = true;
    }

    private String name;

    private boolean nameHasBeenSet = false;

    public boolean nameHasBeenSet() {
        return nameHasBeenSet;
    }

    /**
     * Return a String representation of this class.
     */
    @Override
    public String toString() {
        // Example output for id 3 and name "Interstate": {id=3 name=Interstate}.
        StringBuffer str = new StringBuffer("{");
        
        str.append("id="+getId() + " name="+getName());
        str.append('}');
        return str.toString();
    }

    // pk is initialized to the same value of id.  However
    // that's not necessarily its proper value.  When a bean 
    // is created with a create method we take the return value
    // as its pk and use it to initialize the pk in the value.
    private Long pk;

    protected boolean hasIdentity() {
        return this.idHasBeenSet;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Can't be the same object if the identities aren't set.
        if ( !this.hasIdentity() ) {
            return false;
        }
        if ( other instanceof LocationValue ) {
            LocationValue that = (LocationValue) other;
            // Must be the same object type and same identity to be equal.
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            // Two null ids count as equal once both sides have identity.
            if( this.id == null ) {
                lEquals = lEquals && ( that.id == null );
            } else {
                lEquals = lEquals && ( this.id.equals( that.id ) );
            }
            
            // Same id is not enough: the names must match as well.
            lEquals = lEquals && this.isIdentical( that );
            return lEquals;
        }
        return false;
    }

    /**
     * Compares names only and ignores id and identity flags.
     */
    public boolean isIdentical( Object other ) {
        if ( other instanceof LocationValue ) {
            LocationValue that = (LocationValue) other;
            boolean lEquals = true;
            if( this.name == null ) {
                lEquals = lEquals && ( that.name == null );
            } else {
                lEquals = lEquals && ( this.name.equals( that.name ) );
            }
            return lEquals;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // It's possible for two objects with the same identity to have
        // different hashcodes if the identity is assigned after the
        // first call to hashcode.
        int result = 17;
        // Hashes the same fields equals compares, so equal objects give equal hashes while
        // unchanged.
        result = 37*result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37*result + ((this.name != null) ? this.name.hashCode() : 0);
        return result;
    }
}
