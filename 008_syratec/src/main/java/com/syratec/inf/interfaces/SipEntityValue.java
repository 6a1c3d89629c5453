/*
 * Serializable snapshot of a SIP entity's id, name and flag bits, with markers that record whether
 * each field has been set and a primary key mirrored from the id. equals requires an id on both
 * sides and then compares id, name and flags; hashCode mixes the same three fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * Value object for a SIP entity.
 */

public class SipEntityValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    private Long id;
    private boolean idHasBeenSet = false;

    private String name;
    private boolean nameHasBeenSet = false;

    private long flags;
    private boolean flagsHasBeenSet = false;

    /**
     * Follows id through the constructors, setId and setPrimaryKey; it is null after the
     * no-argument constructor.
     */
    private Long pk;

    public SipEntityValue() {}
    
    public SipEntityValue( Long id, String name, long flags ) {
        this.id = id;
        this.idHasBeenSet = true;
        this.name = name;
        this.nameHasBeenSet = true;
        this.flags = flags;
        this.flagsHasBeenSet = true;
        this.pk = getId();
    }

    /**
     * Copies id, name and flags from otherValue and marks all three as set, whatever their state
     * in otherValue.
     */
    public SipEntityValue( SipEntityValue otherValue ) {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        this.flags = otherValue.flags;
        this.flagsHasBeenSet = true;
        this.pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Sets pk, then delegates to setId, which marks the id set and writes pk again.
     */
    public void setPrimaryKey( Long pk ) {
        this.pk = pk;
        setId( pk );
    }

    public Long getId() {
        return this.id;
    }

    public void setId( Long id ) {
        this.id = id;
        this.idHasBeenSet = true;
        this.pk = id;
    }

    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    public String getName() {
        return this.name;
    }

    public void setName( String name ) {
        this.name = name;
        this.nameHasBeenSet = true;
    }

    public boolean nameHasBeenSet() {
        return nameHasBeenSet;
    }

    public long getFlags() {
        return this.flags;
    }

    /**
     * Accepts any long; nothing here checks the bits against defined flag constants.
     */
    public void setFlags( long flags ) {
        this.flags = flags;
        this.flagsHasBeenSet = true;
    }

    public boolean flagsHasBeenSet() {
        return flagsHasBeenSet;
    }

    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append( "id=" + getId() +
            " name=" + getName() +
            " flags=" + getFlags() );
        str.append('}');
        return( str.toString() );
    }

    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    /**
     * Returns false unless both this value and the other have an id, except when both are the same
     * object.
     */
    public boolean equals( Object other ) {
        if ( this == other ) return true;
        if ( !hasIdentity() ) return false;

        if ( other instanceof SipEntityValue ) {
            final SipEntityValue that = (SipEntityValue) other;
            if ( !that.hasIdentity() ) return false;

            boolean lEquals = true;
            if( this.id == null ) {
                lEquals = lEquals && that.id == null;
            } else {
                lEquals = lEquals && this.id.equals( that.id );
            }

            lEquals = lEquals && isIdentical( that );

            return lEquals;
        }

        return false;
    }

    /**
     * Ignores the id and compares only name and flags.
     */
    public boolean isIdentical( Object other ) {
        if ( other instanceof SipEntityValue ) {
            final SipEntityValue that = (SipEntityValue) other;

            boolean lEquals = true;
            if( this.name == null ) {
                lEquals = lEquals && that.name == null;
            } else {
                lEquals = lEquals && this.name.equals( that.name );
            }

            lEquals = lEquals && this.flags == that.flags;

            return lEquals;
        }

        return false;
    }

    /**
     * With id and name null and flags 0, the result steps through 17, 629, 23273 and 861101.
     */
    public int hashCode() {
        int result;

        result = 17;

        result = 37 * result + (( this.id != null ) ? 
            this.id.hashCode() : 0 );
        result = 37 * result + (( this.name != null ) ?
            this.name.hashCode() : 0 );
        // Folds the 64-bit flags into an int by XORing the high word onto the low word; for flags
        // = 1L << 32 this yields 1.
        result = 37 * result + (int) ( this.flags ^ ( this.flags >>> 32 ) );
        return result;
    }

}
