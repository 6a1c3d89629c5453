package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * <p>Holder class for the attributes of the CallType EJB.
 */
public class CallTypeValue extends MetaValue implements Serializable {

    public CallTypeValue()
    {
        super();
    }

    /**
     * Sets both has-been-set flags, so the value has identity and can be equal to another.
     */
    public CallTypeValue(Long id, java.lang.String name)
    {
        super();

        this.id=id;
        idHasBeenSet = true;
        this.name=name;
        nameHasBeenSet = true;
        this.pk = getId();
    }

    /**
     * <p>Copy-ctor
     */
    public CallTypeValue(CallTypeValue otherValue) {
        super();

        this.id = otherValue.id;
        idHasBeenSet = true;
        this.name = otherValue.name;
        nameHasBeenSet = true;
    
        this.pk = getId();
    }

    /**
     * Get method for the primary Key
     * @return <code>Long</code>
     */
    public Long getPrimaryKey()
    {
        return pk;
    }

    /**
     * Set method for the primary Key
     */
    public void setPrimaryKey(Long pk)
    {
        this.pk = pk;
        setId(pk);
    }

    /**
     * <p>Get Method for the attribute Id
     * @return <code>Long</code>
     */
    public Long getId()
    {
        return id;
    }

    /**
     * <p>Set method for the attribute Id
     */
    public void setId(Long id)
    {
        this.id=id;
        idHasBeenSet = true;
        // Set pk if id is set
        this.pk=id;
    }

    /**
     * <p>Has the attribute Id been set?
     * @return boolean true if set
     */
    public boolean idHasBeenSet()
    {
        return idHasBeenSet;
    }

    /**
     * <p>Get Method for the attribute Name
     * @return <code>java.lang.String</code>
     */
    public java.lang.String getName()
    {
        return name;
    }

    /**
     * <p>Set method for the attribute Name
     */
    public void setName(java.lang.String name)
    {

        this.name=name;
        nameHasBeenSet = true;
    }

    /**
     * <p>Has the attribute Name been set?
     * @return boolean true if set
     */
    public boolean nameHasBeenSet()
    {
        return nameHasBeenSet;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("{");

        buffer.append("id=" + getId());
        buffer.append(" " + "name=" + getName());
        buffer.append('}');

        return buffer.toString();
    }

    /**
     * <p>Has all the key attributes set?
     * @return <code>boolean</code>
     */
    protected boolean hasIdentity()
    {
        return idHasBeenSet;
    }


    /**
     * A value whose id was never set is unequal to anything but itself, yet hashCode still uses id
     * and name. Equal needs the same id (null matching null) and the same name.
     */
    public boolean equals(Object other) {
        if ( this == other ) return true;
        if ( !this.hasIdentity() ) {
            return false;
        }
        if(other instanceof CallTypeValue) {
            CallTypeValue that = (CallTypeValue) other;
            if ( !that.hasIdentity() ) {
                return false;
            }
            boolean lEquals = true;
            if(this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals( that.id );
            }
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        }
        return false;
    }

    /**
     * Compares only the name; the id is ignored.
     */
    public boolean isIdentical(Object other) {
        if(other instanceof CallTypeValue) {
            CallTypeValue that = (CallTypeValue) other;
            boolean lEquals = true;
            if(this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && this.name.equals( that.name );
            }
            return lEquals;
        }
        return false;
    }

    public int hashCode() {
        int result;
        result = 17;
        result = 37*result + (id != null ? id.hashCode(): 0);
        result = 37*result + (name != null ? name.hashCode(): 0);
        return result;
    }

    private Long pk;

    private Long id;  
    private boolean idHasBeenSet = false;

    private java.lang.String name;  
    private boolean nameHasBeenSet = false;

}
