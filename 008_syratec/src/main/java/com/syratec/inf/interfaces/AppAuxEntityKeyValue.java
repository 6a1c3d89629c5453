package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * Value object that holds primary keys for entity AppAuxEntity.
 * 
 */
public class AppAuxEntityKeyValue extends NamedValue implements Serializable, NamedIdObject<Long> {
    /**
     * Application Aux Entity Id
     */
    private Long id;
    
    /**
     * Flag that indicates whether the id value has been set, either by the client
     * or when this value object was instantiated.
     */
    private boolean idHasBeenSet = false;
    
    /**
     * Application Aux Entity Name
     */
    private String name;
    
    /**
     * Flag that indicates whether the name value has changed in the client (since this
     * value object was instantiated).
     */
    private boolean nameHasBeenSet = false;
    
    /**
     * AppAuxEntityType Id
     */
    private long appAuxEntityTypeId;
    
    /**
     * Flag that indicates whether the appAuxEntityTypeId value has changed in the client (since this
     * value object was instantiated).
     */
    private boolean appAuxEntityTypeIdHasBeenSet = false;
    
    /**
     * Application Aux Entity Data
     */
    private String data;
    
    /**
     * Flag that indicates whether the data value has changed in the client (since this
     * value object was instantiated).
     */
    private boolean dataHasBeenSet = false;
    /**
     * Primary key
     */
    private Long pk;
    
    /** 
     * Default no-argument constructor for internal use
     */
    public AppAuxEntityKeyValue() {
        
    }
    
    /** 
     * Key value constructor for internal use
     */
    public AppAuxEntityKeyValue(
        Long anId,
        String aName,
        long anAppAuxEntityTypeId,
        String aData
    ) {
        this.id = anId;
        this.idHasBeenSet = true;
        
        this.name = aName;
        this.nameHasBeenSet = true;
        
        this.appAuxEntityTypeId = anAppAuxEntityTypeId;
        this.appAuxEntityTypeIdHasBeenSet = true;
        
        this.data = aData;
        this.dataHasBeenSet = true;
        
        // The primary key always mirrors the id as it stands after construction.
        pk = getId();
    }
    
    /** 
     * Copy-constructor for internal use
     */
    public AppAuxEntityKeyValue(AppAuxEntityKeyValue otherValue) {
        // Every flag is set to true, even if the source had never set that field.
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        
        this.appAuxEntityTypeId = otherValue.appAuxEntityTypeId;
        this.appAuxEntityTypeIdHasBeenSet = true;
        
        this.data = otherValue.data;
        this.dataHasBeenSet = true;
        
        pk = getId();
    }
    
    /** 
     * Getter for the primary key.
     */
    public Long getPrimaryKey() {
        return pk;
    }

    /** 
     * Setter for the primary key.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        // setId assigns pk again, so the key and the id stay equal.
        setId(pk);
    }    
            
            
    /**
     * Gets application Aux Entity Id.
     */
    public Long getId() {
        return this.id;
    }
    
    /**
     * Sets application Aux Entity Id and the primary key.
     * @see #getId()
     */
    public void setId(Long anId) {
        this.id = anId;
        this.idHasBeenSet = true;
        // Keeps the primary key in step with the id; setting null clears both while the id still
        // counts as set.
        pk = anId;   
    }
    
    /** 
     * Returns true if this Id has been explicitly set by the client,
     * or if this value object was instantiated with an Id
     */
    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }
    
            
            
    /**
     * Gets application Aux Entity Name.
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Sets application Aux Entity Name. 
     * @see #getName()
     */
    public void setName(String aName) {
        this.name = aName;
        this.nameHasBeenSet = true;
    }
    
    /** 
     * Returns true if the attribute has been explicitly set by the client.
     */
    public boolean nameHasBeenSet() {
        return nameHasBeenSet;
    }
    
            
            
    /**
     * Gets appAuxEntityTypeId.
     */
    public long getAppAuxEntityTypeId() {
        return this.appAuxEntityTypeId;
    }
    
    /**
     * Sets appAuxEntityTypeId. 
     * @see #getAppAuxEntityTypeId()
     */
    public void setAppAuxEntityTypeId(long anAppAuxEntityTypeId) {
        this.appAuxEntityTypeId = anAppAuxEntityTypeId;
        this.appAuxEntityTypeIdHasBeenSet = true;
    }
    
    /** 
     * Returns true if the attribute has been explicitly set by the client.
     */
    public boolean appAuxEntityTypeIdHasBeenSet() {
        return appAuxEntityTypeIdHasBeenSet;
    }
    
            
            
    /**
     * Gets application Aux Entity Data.
     */
    public String getData() {
        return this.data;
    }
    
    /**
     * Sets application Aux Entity Data. 
     * @see #getData()
     */
    public void setData(String aData) {
        this.data = aData;
        this.dataHasBeenSet = true;
    }
    
    /** 
     * Returns true if the attribute has been explicitly set by the client.
     */
    public boolean dataHasBeenSet() {
        return dataHasBeenSet;
    }
    
            
    /**
    * Returns a string representation in the form
    * "{id=1 name=theName appAuxEntityTypeId=2 data=theData}"
    */
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId() + " name=" + getName() + " appAuxEntityTypeId=" + getAppAuxEntityTypeId() + " data=" + getData());
        str.append('}');
        return str.toString();
    }
    
    /**
     * Returns true if an id has been set on this value object.
     */
    protected boolean hasIdentity() {
        return idHasBeenSet;
    }
    
    /** 
     * Compares the supplied object to this one for equality.
     * Returns true only if both have an id set, the ids match and all
     * other attributes match as well.
     *
     * @param other Other object to compare.
     * @return true if this object is the same as the other object.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A value without an identity equals only itself. This makes equals non-symmetric with
        // hashCode, since hashCode ignores the identity flag.
        if (!hasIdentity()) {
            return false;
        }
        
        
        if (other instanceof AppAuxEntityKeyValue) {
            AppAuxEntityKeyValue that = (AppAuxEntityKeyValue)other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            if(this.id == null) {
                lEquals = lEquals && that.id == null; 
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }
            // The ids must match, including both being null, and then every other attribute must
            // match as well.
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        } else {
            return false;
        }
    }


    /**
     * Compares this value object to another, and returns true if all the attributes
     * other than primary key match.
     *
     * @param other Other object to compare.
     * @return true if this object is the same as the other except PK in attributes.
     */
    public boolean isIdentical(Object other) {
        // The id and primary key are ignored here, so two records with different ids but the same
        // content are identical.
        if (other instanceof AppAuxEntityKeyValue) {
            AppAuxEntityKeyValue that = (AppAuxEntityKeyValue) other;
            boolean lEquals = true;
            if(this.name == null) {
                lEquals = lEquals && that.name == null; 
            } else {
                lEquals = lEquals && this.name.equals(that.name);
            }
            lEquals = lEquals && this.appAuxEntityTypeId == that.appAuxEntityTypeId;
            if(this.data == null) {
                lEquals = lEquals && that.data == null; 
            } else {
                lEquals = lEquals && this.data.equals(that.data);
            }
            return lEquals;
        } else { 
            return false;
        }
    }


    /**
     * Returns a hash code based on all attribute values.
     *
     * @return A hash code for this object.
     */
    public int hashCode() {
        // Example: all fields null and type 0 give ((17*37)*37)*37*37 = 31,860,737 after the four
        // steps.
        int result = 17;
        
        
        result = 37*result + (id != null ? id.hashCode() : 0);
        result = 37*result + (name != null ? name.hashCode() : 0);
        // The long is folded into an int by xoring its high and low halves.
        result = 37*result + (int) (appAuxEntityTypeId ^ (appAuxEntityTypeId >>> 32));
        result = 37*result + (data != null ? data.hashCode() : 0);
        return result;
    }
    
}
