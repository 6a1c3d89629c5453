/*
 * Holds one DNIS record as a serializable value object: an id plus a name, comments, bit flags, a
 * group, two date strings and an SMS switch. Each setter stores its value and marks the field as
 * set, so callers can tell a field never touched from one set to null. The id and pk fields are
 * kept in step: setId and setPrimaryKey each write both, and the constructors copy id into pk.
 * Equality needs an id to have been set on both objects, then compares id and every other field
 * through isIdentical, while hashCode mixes those same fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class DNISFullValue extends NamedValue implements Serializable, NamedIdObject<Long> {

	private static final long serialVersionUID = -6008120365980123383L;
   
    //Fields  
    private Long id;
    /**
     * Each HasBeenSet flag starts false and turns true on any set, even a set to null; no code
     * here resets one.
     */
    private boolean idHasBeenSet = false;
    
    private String name;
    private boolean nameHasBeenSet = false;
    
    private String comments;
    private boolean commentsHasBeenSet = false;
    
    private long flags;
    private boolean flagsHasBeenSet = false;
    
    private String group;
    private boolean groupHasBeenSet = false;
    
    private String dateAssigned;
    private boolean dateAssignedHasBeenSet = false;
    
    private String dateAvailable;
    private boolean dateAvailableHasBeenSet = false;
    
    private Boolean isSMSEnabled;
    /**
     * This flag has no initializer, but as a field it still defaults to false like the others.
     */
    private boolean isSMSEnabledHasBeenSet;

    /**
     * Mirrors id; getPrimaryKey reads this field rather than id.
     */
    private Long pk;

    //Constructors
    public DNISFullValue() {
    }
    
    /**
     * Marks every field as set, even for null arguments, so hasIdentity is true afterwards even
     * when id is null; pk is then copied from id.
     */
    public DNISFullValue(Long id, String name, String comments, long flags, String group, 
                String dateAssigned, String dateAvailable, Boolean isSMSEnabled) {
        this.id = id;
        this.idHasBeenSet = true;
        this.name = name;
        this.nameHasBeenSet = true;
        this.comments = comments;
        this.commentsHasBeenSet = true;
        this.flags = flags;
        this.flagsHasBeenSet = true;
        this.group = group;
        this.groupHasBeenSet = true;
        this.dateAssigned = dateAssigned;
        this.dateAssignedHasBeenSet = true;
        this.dateAvailable = dateAvailable;
        this.dateAvailableHasBeenSet = true;
        this.isSMSEnabled = isSMSEnabled;
        this.isSMSEnabledHasBeenSet = true;
        pk = getId();
    }

    /**
     * Marks every field as set whatever otherValue's flags say, and takes pk from the copied id
     * rather than from otherValue.pk; a null otherValue throws NullPointerException.
     */
    public DNISFullValue(DNISFullValue otherValue) {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        this.comments = otherValue.comments;
        this.commentsHasBeenSet = true;
        this.flags = otherValue.flags;
        this.flagsHasBeenSet = true;
        this.group = otherValue.group;
        this.groupHasBeenSet = true;
        this.dateAssigned = otherValue.dateAssigned;
        this.dateAssignedHasBeenSet = true;
        this.dateAvailable = otherValue.dateAvailable;
        this.dateAvailableHasBeenSet = true;
        this.isSMSEnabled = otherValue.isSMSEnabled;
        this.isSMSEnabledHasBeenSet = true;
        pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Goes through setId, so id, pk and idHasBeenSet change together; e.g. setPrimaryKey(7L)
     * leaves getId() at 7 and idHasBeenSet true.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        setId(pk);
    }
       
    public Long getId() {
        return id;
    }

    /**
     * Also writes pk so that getPrimaryKey keeps matching getId.
     */
    public void setId(Long id) {
        this.id = id;
        this.idHasBeenSet = true;
        this.pk = id;
    }

    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }
        
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.nameHasBeenSet = true;
    }

    public boolean nameHasBeenSet() {
        return nameHasBeenSet;
    }
        
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
        this.commentsHasBeenSet = true;
    }

    public boolean commentsHasBeenSet() {
        return commentsHasBeenSet;
    }
        
    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
        this.flagsHasBeenSet = true;
    }

    public boolean flagsHasBeenSet() {
        return flagsHasBeenSet;
    }
        
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
        this.groupHasBeenSet = true;
    }

    public boolean groupHasBeenSet() {
        return groupHasBeenSet;
    }
        
    public String getDateAssigned() {
        return dateAssigned;
    }

    public void setDateAssigned(String dateAssigned) {
        this.dateAssigned = dateAssigned;
        this.dateAssignedHasBeenSet = true;
    }

    public boolean dateAssignedHasBeenSet() {
        return dateAssignedHasBeenSet;
    }
        
    public String getDateAvailable() {
        return dateAvailable;
    }

    public void setDateAvailable(String dateAvailable) {
        this.dateAvailable = dateAvailable;
        this.dateAvailableHasBeenSet = true;
    }

    
    public boolean isSMSEnabledHasBeenSet() {
    	return isSMSEnabledHasBeenSet;
    }
    
    /**
     * Returns the wrapper, which is null if never set or set to null; unboxing that result into a
     * boolean throws NullPointerException.
     */
    public Boolean isSMSEnabled() {
    	return isSMSEnabled;
    }
    
    public void setSMSEnabled(Boolean isSMSEnabled) {
        this.isSMSEnabled = isSMSEnabled;
        this.isSMSEnabledHasBeenSet = true;
    }
    
    public boolean dateAvailableHasBeenSet() {
        return dateAvailableHasBeenSet;
    }
    
    @Override
    public String toString() {
        // The text lists every field but pk and the set flags.
        final StringBuilder builder = new StringBuilder("DNISFullValue {");
        builder.append("id="+getId()+" name="+getName()+" comments="+getComments()+" flags="+getFlags()+" group="+getGroup()+" dateAssigned="+getDateAssigned()+" dateAvailable="+getDateAvailable()+
                " isSMSEnabled="+isSMSEnabled());
        builder.append('}');
        return builder.toString();
    }

    /**
     * True once setId, setPrimaryKey or a non-default constructor has run, whether or not the id
     * itself is null.
     */
    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    @Override
    public boolean equals(Object other) {
        //Warning do not change this code
        if(this == other) {
            return true;
        }
        // An object without identity equals only itself through the reference check above, so two
        // default-constructed objects are never equal.
        if(!hasIdentity()) {
            return false;
        }
        if(other instanceof DNISFullValue) {
            DNISFullValue that = (DNISFullValue) other;
            if(!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            // Two null ids count as a match when both objects have identity.
            if(this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }
        	// Besides id, every other data field must match; pk and the HasBeenSet flags play no
        	// part.
        	lEquals = lEquals && isIdentical(that);
            return lEquals;
        }
        return false;

    }
    
    @Override 
    protected boolean canEqual(Object other) { 
        return (other instanceof DNISFullValue); 
    }

    /**
     * Compares every data field except id, with null matching only null; anything not a
     * DNISFullValue gives false. It does not need identity, so two default-constructed objects are
     * identical here though not equal.
     */
    public boolean isIdentical(Object other) {
        if(other instanceof DNISFullValue) {
            DNISFullValue that = (DNISFullValue) other;
            boolean lEquals = true;
            if(this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && this.name.equals(that.name);
            }
            if(this.comments == null) {
                lEquals = lEquals && (that.comments == null);
            } else {
                lEquals = lEquals && this.comments.equals(that.comments);
            }
            // Flags compare as primitives, so no null case is needed.
            lEquals = lEquals && (this.flags == that.flags);
            if(this.group == null) {
                lEquals = lEquals && (that.group == null);
            } else {
                lEquals = lEquals && this.group.equals(that.group);
            }
            if(this.dateAssigned == null) {
                lEquals = lEquals && (that.dateAssigned == null);
            } else {
                lEquals = lEquals && this.dateAssigned.equals(that.dateAssigned);
            }
            if(this.dateAvailable == null) {
                lEquals = lEquals && (that.dateAvailable == null);
            } else {
                lEquals = lEquals && this.dateAvailable.equals(that.dateAvailable);
            }
            
            if(this.isSMSEnabled == null) {
                lEquals = lEquals && (that.isSMSEnabled == null);
            } else {
                lEquals = lEquals && this.isSMSEnabled.equals(that.isSMSEnabled);
            }
            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Starts at 17 and, for each field, multiplies by 37 and adds that field's hash, counting null
     * as 0; it covers the same fields that equals compares, so equal objects hash alike.
     */
    public int hashCode() {
        int result = 17;
        result = 37*result + (id != null ? id.hashCode() : 0);
        result = 37*result + (name != null ? name.hashCode() : 0);
        result = 37*result + (comments != null ? comments.hashCode() : 0);
        // Folds the 64-bit flags into 32 bits the way Long.hashCode does; e.g. flags 0x100000001
        // shifts to 1, XOR gives 0x100000000, and the int cast leaves 0.
        result = 37*result + (int) (flags ^ (flags >>> 32));
        result = 37*result + (group != null ? group.hashCode() : 0);
        result = 37*result + (dateAssigned != null ? dateAssigned.hashCode() : 0);
        result = 37*result + (dateAvailable != null ? dateAvailable.hashCode() : 0);
        result = 37*result + (isSMSEnabled != null ? isSMSEnabled.hashCode() : 0);
        return result;
    }

}
