/*
 * Serializable snapshot of a SIP entity rank that records, for each field, whether it has been
 * set, and keeps a primary key mirrored from the id. Equality needs an id on both sides: two
 * values are equal when their ids match and isIdentical finds the same role, rank and nested
 * SipEntityValue. hashCode mixes those same four fields.
 */
package com.syratec.inf.interfaces;

import com.syratec.telecom.jsip.SipEntityRole;

import java.io.Serializable;

/**
 * Value object for a SIP entity rank.
 */

public class SipEntityRankValue
    implements Serializable {

    private Long id;
    private boolean idHasBeenSet = false;

    private SipEntityRole role;
    private boolean roleHasBeenSet = false;

    private int rank;
    private boolean rankHasBeenSet = false;

    private SipEntityValue SipEntity;
    private boolean SipEntityHasBeenSet = false;

    /**
     * Kept equal to id by the constructors, setId and setPrimaryKey; it stays null after the
     * no-argument constructor until one of those is called.
     */
    private Long pk;

    public SipEntityRankValue() {}

    public SipEntityRankValue( Long id, SipEntityRole role, int rank ) {
        this.id = id;
        this.idHasBeenSet = true;
        this.role = role;
        this.roleHasBeenSet = true;
        this.rank = rank;
        this.rankHasBeenSet = true;
        this.pk = getId();
    }

    /**
     * Copies the fields of otherValue and marks all four as set, even those unset in otherValue;
     * the nested SipEntityValue reference is shared, not copied.
     */
    public SipEntityRankValue( SipEntityRankValue otherValue ) {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.role = otherValue.role;
        this.roleHasBeenSet = true;
        this.rank = otherValue.rank;
        this.rankHasBeenSet = true;
        this.SipEntity = otherValue.SipEntity;
        this.SipEntityHasBeenSet = true;
        this.pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Sets pk, then setId sets it again and marks the id set, so both setters leave id and pk
     * equal.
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

    public SipEntityRole getRole() {
        return this.role;
    }

    public void setRole( SipEntityRole role ) {
        this.role = role;
        this.roleHasBeenSet = true;
    }

    public boolean roleHasBeenSet() {
        return roleHasBeenSet;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank( int rank ) {
        this.rank = rank;
        this.rankHasBeenSet = true;
    }

    public boolean rankHasBeenSet() {
        return rankHasBeenSet;
    }

    public SipEntityValue getSipEntity() {
        return this.SipEntity;
    }

    public void setSipEntity( SipEntityValue SipEntity ) {
        this.SipEntity = SipEntity;
        this.SipEntityHasBeenSet = true;
    }

    /**
     * The nested entity is left out of the text.
     */
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append( "id=" + getId() +
                    " role=" + getRole() +
                    " rank=" + getRank() );
        str.append('}');
        return( str.toString() );
    }

    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    /**
     * A value without an id never equals another object, though it still equals itself through the
     * reference check; for example, two fresh instances from the no-argument constructor are
     * unequal.
     */
    public boolean equals( Object other ) {
        if ( this == other ) return true;
        if ( !hasIdentity() ) return false;

        if ( other instanceof SipEntityRankValue ) {
            final SipEntityRankValue that = (SipEntityRankValue) other;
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
     * Compares everything except the id, so two ranks with different ids can still be identical.
     */
    public boolean isIdentical( Object other ) {
        if ( other instanceof SipEntityRankValue ) {
            final SipEntityRankValue that = (SipEntityRankValue) other;

            boolean lEquals = true;
            if( this.role == null ) {
                lEquals = lEquals && that.role == null;
            } else {
                lEquals = lEquals && this.role.equals( that.role );
            }

            lEquals = lEquals && this.rank == that.rank;

            if( this.SipEntity == null ) {
                lEquals = lEquals && that.SipEntity == null;
            } else {
                lEquals = lEquals && this.SipEntity.equals( that.SipEntity );
            }

            return lEquals;
        }

        return false;
    }

    /**
     * With id, role and entity null and rank 2, the result steps through 17, 629, 23273 and 861103
     * to 31860811.
     */
    public int hashCode() {
        int result;

        result = 17;

        result = 37 * result + (( this.id != null ) ? 
            this.id.hashCode() : 0 );
        result = 37 * result + (( this.role != null ) ?
            this.role.hashCode() : 0 );
        result = 37 * result + this.rank;
        result = 37 * result + (( this.SipEntity != null ) ?
            this.SipEntity.hashCode() : 0 );
        return result;
    }

}
