package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedObject;

import javax.ejb.EJBLocalObject;

/**
 * Local interface for entity: BillRateType
 */
public interface BillRateTypeLocal extends EJBLocalObject, NamedObject {

    /**
     * Getter for id property.
     */
    public java.lang.Long getId();

    /**
     * Getter for name property.
     */
    public java.lang.String getName();

    /**
     * Setter for name property.
     */
    public void setName( java.lang.String name );

    /**
     * Getter for reserved property.
     */
    public boolean getReserved();

}
