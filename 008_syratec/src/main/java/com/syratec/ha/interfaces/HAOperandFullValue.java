package com.syratec.ha.interfaces;

import com.syratec.ha.OperandType;

import java.io.Serializable;

/**
 * This class is a representation of a HAOperand table row.
 */
public class HAOperandFullValue implements Serializable {
    public HAOperandFullValue() {
    }

    /**
     * Sets every field and marks each as set, so the "has been set" queries all report true; the
     * primary key mirrors id.
     */
    public HAOperandFullValue( Long id, Long order, OperandType type, String value) {
        this.id = id;
        this.idHasBeenSet = true;
        this.order = order;
        this.orderHasBeenSet = true;
        this.type = type;
        this.typeHasBeenSet = true;
        this.value = value;
        this.valueHasBeenSet = true;
        this.pk = getId();
    }

    /**
     * Copy constructor: copies field values and marks every field set, whether or not the source
     * had them set.
     */
    public HAOperandFullValue( HAOperandFullValue otherValue) {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.order = otherValue.order;
        this.orderHasBeenSet = true;
        this.type = otherValue.type;
        this.typeHasBeenSet = true;
        this.value = otherValue.value;
        this.valueHasBeenSet = true;
        this.pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * The primary key and id stay in step: setting either one sets the other.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        setId( pk );
    }

    /** Get the value of Id.
    @return value of Id */
    public Long getId() {
        return id;
    }

    /** Set the value of Id.
    @param idValue Value to assign to Id */
    public void setId(Long idValue) {
        this.id = idValue;
        this.idHasBeenSet = true;
        this.pk = idValue;
    }

    /** Query method to determine if Id fields has ever been set.
    @return status of id. */
    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }
    /** Get the value of Order.
    @return value of Order */
    public Long getOrder() {
        return order;
    }

    /** Set the value of Order.
    @param orderValue Value to assign to Order */
    public void setOrder(Long orderValue) {
        this.order = orderValue;
        this.orderHasBeenSet = true;
    }

    /** Query method to determine if Order fields has ever been set.
    @return status of order. */
    public boolean orderHasBeenSet() {
        return orderHasBeenSet;
    }
    /** Get the value of Type.
    @return value of Type */
    public OperandType getType() {
        return type;
    }

    /** Set the value of Type.
    @param typeValue Value to assign to Type */
    public void setType(OperandType typeValue) {
        this.type = typeValue;
        this.typeHasBeenSet = true;
    }

    /** Query method to determine if Type fields has ever been set.
    @return status of type. */
    public boolean typeHasBeenSet() {
        return typeHasBeenSet;
    }
    /** Get the value of Value.
    @return value of Value */
    public String getValue() {
        return value;
    }

    /** Set the value of Value.
    @param valueValue Value to assign to Value */
    public void setValue(String valueValue) {
        this.value = valueValue;
        this.valueHasBeenSet = true;
    }

    /** Query method to determine if Value fields has ever been set.
    @return status of value. */
    public boolean valueHasBeenSet() {
        return valueHasBeenSet;
    }

    /** Get a human readable value of this object.
    @return value in readable form */
    public String toString()
    {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId() + " order=" + getOrder() + " type=" + getType() + " value=" + getValue());
        str.append('}');
        return( str.toString() );
    }

    // Primary key
    private Long pk;
    // id field
    private Long id;
    private boolean idHasBeenSet = false;
    // order field
    private Long order;
    private boolean orderHasBeenSet = false;
    // type field
    private OperandType type;
    private boolean typeHasBeenSet = false;
    // value field
    private String value;
    private boolean valueHasBeenSet = false;

    /**
     * Identity means only that id was assigned through a setter or constructor, even if the value
     * assigned was null.
     */
    protected boolean hasIdentity() {
        return this.idHasBeenSet;
    }

    /**
     * Two distinct instances are equal only when both have identity, ids match, and order, type
     * and value all match. An instance without identity equals only itself.
     */
    public boolean equals(Object other) {
        if ( this == other ) {
            return true;
        }
        if ( !hasIdentity() ) {
            return false;
        }
        if ( other instanceof HAOperandFullValue ) {
            final HAOperandFullValue that = (HAOperandFullValue)other;
            if ( !that.hasIdentity() ) {
                return false;
            }
            boolean lEquals = true;
            if( this.id == null ) {
                lEquals = lEquals && ( that.id == null );
            } else {
                lEquals = lEquals && this.id.equals( that.id );
            }

            lEquals = lEquals && isIdentical( that );

            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Compares order, type and value only, ignoring id, pk and the set flags; null matches only
     * null.
     */
    public boolean isIdentical( Object other ) {
        if ( other instanceof HAOperandFullValue ) {
            final HAOperandFullValue that = (HAOperandFullValue)other;

            boolean lEquals = true;
            if( this.order == null ) {
                lEquals = lEquals && ( that.order == null );
            } else {
                lEquals = lEquals && this.order.equals( that.order );
            }

            if( this.type == null ) {
                lEquals = lEquals && ( that.type == null );
            } else {
                lEquals = lEquals && this.type.equals( that.type );
            }

            if( this.value == null ) {
                lEquals = lEquals && ( that.value == null );
            } else {
                lEquals = lEquals && this.value.equals( that.value );
            }

            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Combines id, order, type and value; equal objects compare those same fields, so hash codes
     * agree. Null fields add 0.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + ( ( this.id != null ) ? this.id.hashCode() : 0 );
        result = 37 * result + ( ( this.order != null ) ? this.order.hashCode() : 0 );
        result = 37 * result + ( ( this.type != null ) ? this.type.hashCode() : 0 );
        result = 37 * result + ( ( this.value != null ) ? this.value.hashCode() : 0 );

        return result;
    }
}
