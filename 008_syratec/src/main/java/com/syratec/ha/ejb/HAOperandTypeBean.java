package com.syratec.ha.ejb;

import javax.ejb.EntityBean;

/**
 * This EJB represents types of HA operands that are used in BDC switchovers.
 */
public abstract class HAOperandTypeBean implements EntityBean {

    /**
     * Kept only as a version control marker; nothing reads it.
     */
    @SuppressWarnings("unused")
    private static final String RCSID = "$Id: ";

    // ------------------
    // ------  CMP fields
    // ------------------
    /**
     * @return unique identifier(int value) of the operand type.
     */
    public abstract Long getOrdinal();

    /**
     * @return unique string description of operand type.
     */
    public abstract String getName();
}
