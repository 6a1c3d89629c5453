/*
 * Declares a carrier with an id, entity version and name, creates one from a name with a new id,
 * and forwards queries to a container select.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.CarrierLocal;
import com.syratec.inf.acct.interfaces.CarrierValue;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Bean implementation class for Enterprise Bean: Carrier
 */
public abstract class CarrierBean
    implements EntityBean, CarrierLocal
{
    public abstract Long getId();
    public abstract void setId(Long id);
    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String entityVersion);
    public abstract String getName();
    public abstract void setName(String name);

    public abstract CarrierValue getCarrierValue();
    public abstract void setCarrierValue(CarrierValue valueHolder);

    public Long ejbCreate(String name) throws CreateException
    {
        // The id is narrowed to a short before widening to long, so it always lies in the short
        // range.
        setId((long) IdFactory.getShortIdFor("Carrier").shortValue());
        setName(name);
        return getId();
    }

    public Collection<?> ejbHomeExecuteQL(String sat, Object[] keys) throws FinderException
    {
        return ejbSelectSATSearch(sat, keys);
    }

    public abstract Collection<?> ejbSelectSATSearch(String sat, Object[] keys) throws FinderException;

}
