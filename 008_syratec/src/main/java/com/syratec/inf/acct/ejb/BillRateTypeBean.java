/*
 * Persists a named bill rate type, flags ids of 100 or below as reserved, and refuses to remove
 * reserved types. New types take ids from IdFactory and queries are forwarded to a container
 * select.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.BillRateTypeLocal;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

@Deprecated
public abstract class BillRateTypeBean
    implements EntityBean, BillRateTypeLocal
{
    @SuppressWarnings("unused")
    private static final String RCSID = "$Id$";

    //****************************************
    // CMP accessors

    public abstract Long getId();
    public abstract void setId(Long id);
    public abstract String getName();
    public abstract void setName(String name);

    /**
     * Reserved is derived from the id: id 7 gives true, 101 gives false; a null id would fail on
     * unboxing.
     */
    public boolean getReserved() { return getId() <= 100L; }

    //*******************************
    // Business methods

    public Long ejbCreate(String name)
        throws CreateException
    {
        // The 101L passed here is one above the reserved ceiling checked in getReserved.
        setId(IdFactory.getShortIdFor("BillRateType", 101L).longValue());
        setName(name);
        return getId();
    }

    @Override
    public void ejbRemove() throws RemoveException
    {
        // Throwing from ejbRemove vetoes the delete, so a reserved type stays in place.
        if (getReserved()) throw new RemoveException("Reserved Bill Rate Type cannot be removed!");
    }

    /// Advanced Search

    public abstract Collection<?> ejbSelectSATSearch(String sat, Object[] keys) throws FinderException;

    public Collection<?> ejbHomeExecuteQL(String sat, Object[] keys) throws FinderException
    {
        return ejbSelectSATSearch(sat, keys);
    }

}
