package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * Value object whose identity is the id; pk mirrors id so the primary key and id stay in step.
 * Each field has a flag recording whether it was ever assigned, even to null.
 */
public class SbcEntityValue extends NamedValue implements  Serializable, NamedIdObject<Long> {
    private Long      id;
    private boolean    idHasBeenSet = false;
    private String     name;
    private boolean     nameHasBeenSet = false;
    private String    description;
    private boolean     descriptionHasBeenSet = false;
    private String    RESTUserName;
    private boolean     RESTUserNameHasBeenSet = false;
    private Long pk;

    /**
     * Leaves every field null and every flag false, so equals treats this instance as having no
     * identity.
     */
    public SbcEntityValue() {

    }

    /**
     * This constructor will initialize all fields with provided initial values
     */
    public SbcEntityValue(
        Long id,
        String name,
        String description,
        String RESTUserName

    ) {
        
        this.id = id;
        this.idHasBeenSet = true;
        
        this.name = name;
        this.nameHasBeenSet = true;
        
        this.description = description;
        this.descriptionHasBeenSet = true;
        
        this.RESTUserName = RESTUserName;
        this.RESTUserNameHasBeenSet = true;
        
        // Reads id after it was assigned above, so pk equals the id argument.
        this.pk = getId();
    }

    /**
     * The copy constructor creates the new primitive value object and initializes
     * all fields from the fields of the original (copied) value object.
     */
    public SbcEntityValue(SbcEntityValue otherValue) {
        
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        
        this.description = otherValue.description;
        this.descriptionHasBeenSet = true;
        
        this.RESTUserName = otherValue.RESTUserName;
        this.RESTUserNameHasBeenSet = true;
        
        // Takes pk from the copied id rather than from otherValue.pk, so a source whose pk was
        // assigned directly is not carried over.
        this.pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Also routes through setId, so id and pk stay equal and the id flag becomes true.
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
     * Keeps pk in step with id; setting id to null also clears pk.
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

    // Field and Method: description

    public String getDescription() {
        return description;
    } 
    
    public void setDescription(String newDescription) {
        description = newDescription;
        descriptionHasBeenSet = true;
    }

    public boolean descriptionHasBeenSet() {
        return descriptionHasBeenSet;
    }

    // Field and Method: RESTUserName

    public String getRESTUserName() {
        return RESTUserName;
    } 
    
    public void setRESTUserName(String newRESTUserName) {
        RESTUserName = newRESTUserName;
        RESTUserNameHasBeenSet = true;
    }

    public boolean RESTUserNameHasBeenSet() {
        return RESTUserNameHasBeenSet;
    }


    /**
     * Creates a vew of this object in String form.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        
        buffer.append("id"+"="+getId()+" ");
        buffer.append("name"+"="+getName()+" ");
        buffer.append("description"+"="+getDescription()+" ");
        buffer.append("RESTUserName"+"="+getRESTUserName());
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
        if (other instanceof SbcEntityValue) {
            SbcEntityValue that = (SbcEntityValue) other;
            if (!that.hasIdentity()) {
                return false;
            } // The other object is not ready for testing
            boolean lEquals = true;
            
            // A null id on both sides counts as equal once both flags are set.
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
        if (other instanceof SbcEntityValue) {
            SbcEntityValue that = (SbcEntityValue) other;
            boolean lEquals = true;
            
            if( this.name == null ) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && this.name.equals( that.name );
            }
            
            if( this.description == null ) {
                lEquals = lEquals && (that.description == null);
            } else {
                lEquals = lEquals && this.description.equals( that.description );
            }
            
            if( this.RESTUserName == null ) {
                lEquals = lEquals && (that.RESTUserName == null);
            } else {
                lEquals = lEquals && this.RESTUserName.equals( that.RESTUserName );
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
        result = 37 * result + (description != null ? description.hashCode() : 0);
        result = 37 * result + (RESTUserName != null ? RESTUserName.hashCode() : 0);
        return result;
    }


}
