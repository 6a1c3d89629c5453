package com.syratec.ha.ejb;

import com.syratec.ha.OperandType;
import com.syratec.ha.interfaces.HAOperandFullValue;
import com.syratec.ha.interfaces.HAOperandTypeLocal;
import com.syratec.ha.interfaces.HAOperationLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.IdFactory;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * This EJB represents HA operands that are created over the switchovers of BDC.
 */
public abstract class HAOperandBean implements EntityBean {

    @SuppressWarnings("unused")
    private static final String RCSID = "$Id$";

    // ------------------
    // ------  CMP fields
    // ------------------
    /**
     * Unique identifier of the operand, obtained by unified algorithm.
     */
    public abstract Long getId();

    /**
     * @param id identifier of this HA operand 
     */
    public abstract void setId(final Long id);

    public abstract HAOperationLocal getHAOperation();
    public abstract void setHAOperation(final HAOperationLocal operation);

    /**
     * Order of this operand. It will be preserved during operand's migration
     * between DCs.
     * 
     * @return order
     */
    public abstract Long getOrder();

    /**
     * @param order Order of this operand. It will be preserved during
     *            operand's migration between DCs.
     */
    public abstract void setOrder(final Long order);

    // ---------------------------
    // ------  CMR fields catered
    // ---------------------------

    /**
     * @return preservable operand type. If operand is created in other DC then VCC DB
     * we must store it to be able to migrate it between VCCs.
     */
    public OperandType getType() {
        try {
            // The stored type row's name must match an OperandType constant exactly; a name this
            // VCC does not know is read back as UNKNOWN rather than failing.
            return OperandType.valueOf(getHAOperandType().getName());
        } catch (IllegalArgumentException e) {
            // getHAOperandType is called again here, so the log line costs a second relationship
            // read.
            log.warn("Unknown HA operand type in this VCC version: " 
                    + getHAOperandType().getName());
            return OperandType.UNKNOWN;
        }
    }

    public void setType(final OperandType type) {
        try {
            // Fails with EJBException when the enum name has no row in the operand type table; a
            // null type throws NullPointerException before the lookup.
            setHAOperandType(LocalHomes.getHAOperandTypeHome(true).findByName(type.name()));
        } catch (final FinderException e) {
            throw new EJBException("Operand type " + type.name() + " is not mapped in DB.", e);
        }
    }

    public abstract HAOperandTypeLocal getHAOperandType();
    public abstract void setHAOperandType(final HAOperandTypeLocal operandType);

    // ---------------------------
    // ------  CMP fields cached
    // ---------------------------
    public abstract String getValue();
    /**
     * @param value string value of operand (String representation of long, double, etc.)
     */
    public abstract void setValue(final String value);

    // ------------------
    // ----- CMR fields
    // ------------------
    public abstract HAOperandFullValue getHAOperandFullValue();
    public abstract void setHAOperandFullValue(final HAOperandFullValue operation);


    // -----------------
    // ------ ejbCreate
    // -----------------
    /**
     * @ejb.create-method
     * @param haOperationEntityValue Target operand object.
     * @return target operand identifier.
     */
    public Long ejbCreate(final HAOperandFullValue haOperationEntityValue) throws CreateException {
        // The key is drawn from IdFactory under the "HAOperand" name rather than from a database
        // identity column, so it is known before the row is inserted.
        setId(IdFactory.getIdFor("HAOperand"));
        return getId();
    }

    /**
     * @param value to write.
     */
    public void ejbPostCreate(final HAOperandFullValue value) throws CreateException {
        // Relationship and CMP setters beyond the key are applied only after creation, as the EJB
        // container requires for relationship fields.
        setHAOperandFullValue(value);
    }

    // ------------------------------
    // ------ Entity Context methods
    // ------------------------------
    private EntityContext context;

    /**
     * The context is kept only so it can be dropped again in unsetEntityContext.
     */
    public void setEntityContext(final EntityContext context) {
        this.context = context;
    }

    public void unsetEntityContext() {
        context = null;
    }

    // ------ Logger
    //
    private static final Logger log = Logger.getLogger(HAStatusBean.class);
}
