package com.syratec.ha.ejb;

import com.syratec.ha.interfaces.HAOperandFullValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This bean represents HA operand
 * <p>
 * Keys reservation for new operands in advance is in use (how counter works).
 * <p>
 * JBoss Identity is not used.
 *
 */
public abstract class HAOperandCMP extends HAOperandBean implements EntityBean {

    // ------------------------------
    // ------ Entity Bean interface
    // ------------------------------
    
    public void ejbLoad() { }

    /**
     * Persistence is left entirely to the container; the cached value object is not written back
     * here.
     */
    public void ejbStore() { }


    public void ejbActivate() {
    }

    /**
     * Drops the value object built by the last getHAOperandFullValue call so a pooled instance
     * does not hand it to another entity.
     */
    public void ejbPassivate() {
        // drop cached data:
        HAOperandFullValue = null;
    }

    // ------------------------------
    // ------ Entity Context methods
    // ------------------------------
    public void setEntityContext(final EntityContext ctx) {
        super.setEntityContext(ctx);
    }

    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws RemoveException {
    }

    // ---------------------------
    // ------ Cached CMR fields
    // ---------------------------

    private HAOperandFullValue HAOperandFullValue = null;

    /**
     * @return value object with this HA operand full data.
     */
    public HAOperandFullValue getHAOperandFullValue() {
        // A fresh value object is built on every call, so callers never see a stale snapshot; the
        // field only holds the latest one.
        HAOperandFullValue = new HAOperandFullValue();
        try {
            HAOperandFullValue.setId(getId());
            HAOperandFullValue.setOrder(getOrder());
            // getType may yield UNKNOWN when the stored type name is not an OperandType constant.
            HAOperandFullValue.setType(getType());
            HAOperandFullValue.setValue(getValue());
        } catch (final Exception e) {
            // Any failure while reading the fields is wrapped so callers get an unchecked
            // container exception.
            throw new EJBException(e);
        }
        return HAOperandFullValue;
    }

    /**
     * Sets full data of this operand to DB.
     * 
     * @param valueHolder value object with new data.
     */
    public void setHAOperandFullValue(final HAOperandFullValue valueHolder) {
        try {
            // The id is not copied; the identity assigned at creation is kept.
            setOrder(valueHolder.getOrder());
            // setType throws EJBException if the type name has no database row; it is wrapped
            // again here.
            setType(valueHolder.getType());
            setValue(valueHolder.getValue());
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    // ------------------
    // ------  CMP fields
    // ------------------

    /**
     * @return unique identifier of the operand.
     */
    public abstract Long getId();

    /**
     * @param id identifier of this HA operand
     */
    public abstract void setId(final Long id);

    /**
     * Order of this operand. It will be preserved during operand's
     * migration between DCs.
     * 
     * @return order
     */
    public abstract Long getOrder();

    /**
     * @param order Order of this operand. It will be preserved during
     *            operand's migration between DCs.
     */
    public abstract void setOrder(final Long order);

    /**
     * @return string value of HA operand (String representation of long,
     * double, etc.)
     */
    public abstract String getValue();

    /**
     * @param value string value of operand
     */
    public abstract void setValue(final String value);
}
