/*
 * Pairs a host role string with a BGParticipation as one value whose equality and hash depend on
 * both fields, so two tuples with equal contents compare equal and hash alike.
 */
package com.syratec.ha;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
  * Groups together the last new host role and BGParticipation.
  */
class RolePartTuple {
    /** Last host role received for this group */
    public String hostRole;
    
    /** Last BGParticipation received for this group */
    public BGParticipation bgPart;
    
    public RolePartTuple( String hostRole, BGParticipation part ) {
        this.hostRole = hostRole;
        this.bgPart = part;
    }
    
    @Override
    public boolean equals( Object obj ) {
        if( obj == null ) {
            return false;
        }
        if( obj == this ) {
            return true;
        }
        // Requires the exact same runtime class, so an instance of a subclass is never equal to
        // this one, even when its fields match.
        if( obj.getClass() != getClass() ) {
            return false;
        }
        RolePartTuple rhs = (RolePartTuple)obj;
        return new EqualsBuilder()
                      .append( hostRole, rhs.hostRole )
                      .append( bgPart, rhs.bgPart )
                      .isEquals();
    }
    
    @Override
    public int hashCode() {
        return new HashCodeBuilder(23, 43)
        						   .append( hostRole )
        						   .append( bgPart )
        						   .toHashCode();
    }
}
