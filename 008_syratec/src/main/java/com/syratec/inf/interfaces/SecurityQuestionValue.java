package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * Value object with identity by id; pk mirrors id. Flags record whether each field was assigned,
 * even to null.
 */
public class SecurityQuestionValue extends NamedValue implements  Serializable , NamedIdObject<Long> {
    private Long      id;
            
            
    private boolean                    idHasBeenSet = false;
                

    private String     name;
            
            
    private boolean                    nameHasBeenSet = false;
                
    private Long pk;

    public SecurityQuestionValue() {

    }

    /**
     * This constructor will initialize all fields with provided initial values
     */
    public SecurityQuestionValue(
        Long id,
        String name

    ) {
        
        this.id = id;
        this.idHasBeenSet = true;
        
        this.name = name;
        this.nameHasBeenSet = true;
        
        // pk copies id assigned just above.
        this.pk = getId();
    }

    /**
     * The copy constructor creates the new primitive value object and initializes
     * all fields from the fields of the original (copied) value object.
     */
    public SecurityQuestionValue(SecurityQuestionValue otherValue) {
        
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        
        this.pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Delegates to setId so id and pk cannot diverge.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        setId(pk);
    }

    // Field and Method: id

    

    public Long getId() {
        return id;
    } 
    
    /**
     * Writing id also overwrites pk, including with null.
     */
    public void setId(Long newId) {
        id = newId;
        idHasBeenSet = true;
        pk = newId;
    }

    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    // Field and Method: name

    

    public String getName() {
        return name;
    } 
    
    public void setName(String newName) {
        name = newName;
        nameHasBeenSet = true;
    }

    public boolean nameHasBeenSet() {
        return nameHasBeenSet;
    }
    

    /**
     * Creates a vew of this object in String form.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        
        buffer.append("id"+"="+getId()+" ");
        buffer.append("name"+"="+getName());
        buffer.append('}');
        
        return buffer.toString();
    }

    /**
     * Indicates the presence of the identity in this value object.
     */
    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    /**
     * This object knows if another object of this type has the same identity as this one.
     */
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!hasIdentity()) {
            return false;
        } // Otherwise the other object can't match
        if (other instanceof SecurityQuestionValue) {
            SecurityQuestionValue that = (SecurityQuestionValue) other;
            if (!that.hasIdentity()) {
                return false;
            } // The other object is not ready for testing
            boolean lEquals = true;
            
            if(this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }
            
            lEquals = lEquals && this.isIdentical(that);
            
            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * This method checks to see if two value objects have the same attribute values.
     */
    public boolean isIdentical(final Object other) {
        if (other instanceof SecurityQuestionValue) {
            SecurityQuestionValue that = (SecurityQuestionValue) other;
            boolean lEquals = true;
            
            if( this.name == null ) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && this.name.equals( that.name );
            }
            
            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * This object returns the same hash code for every instance that has same identity.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + (id != null ? id.hashCode() : 0);
        result = 37 * result + (name != null ? name.hashCode() : 0);
        return result;
    }


}
