/*
 * Declares the persistent fields of a billing rate, covering matching, prefix mapping, per-minute
 * pricing, surcharge and flags, together with its relationships to a dial plan, host call groups,
 * a bill rate type and a location. Creation runs in two steps: ejbCreate assigns a new id from
 * IdFactory and returns it as the key, then ejbPostCreate links the rate to its parent dial plan.
 * Queries are forwarded to a container select through ejbHomeExecuteQL.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.BillRateLocal;
import com.syratec.inf.acct.interfaces.BillRateTypeLocal;
import com.syratec.inf.acct.interfaces.DialPlanLocal;
import com.syratec.inf.acct.interfaces.HostCallGroupLocal;
import com.syratec.inf.acct.interfaces.LocationLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Bean implementation class for Enterprise Bean: BillRate
 */
public abstract class BillRateBean implements EntityBean, BillRateLocal
{
    //*************************
    // CMP Fields

    public abstract Long getId();
    public abstract void setId(Long id);
    /**
     * The entity version getter is the only accessor here marked with AdvancedSearch.Ignore.
     */
    @AdvancedSearch.Ignore
    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String entityVersion);
    public abstract String getName();
    public abstract void setName(String name);
    /**
     * Relationship accessors to the parent dial plan, the host call groups, the rate type and the
     * location are left abstract for the container.
     */
    public abstract DialPlanLocal getDialPlan();
    public abstract void setDialPlan(DialPlanLocal parent);
    public abstract int getIdx();
    public abstract void setIdx(int idx);
    public abstract boolean getDenied();
    public abstract void setDenied(boolean denied);
    public abstract boolean getAuthorize();
    public abstract void setAuthorize(boolean authorize);
    public abstract int getType();
    public abstract void setType(int type);
    public abstract int getLength();
    public abstract void setLength(int length);
    public abstract String getPrefix();
    public abstract void setPrefix(String prefix);
    public abstract String getPrefixMap();
    public abstract void setPrefixMap(String prefixMap);
    public abstract int getPrefixMapLen();
    public abstract void setPrefixMapLen(int prefixMapLen);
    public abstract double getPrefixMapIncrement();
    public abstract void setPrefixMapIncrement(double prefixMapIncrement);
    public abstract String getGroup();
    public abstract void setGroup(String group);
    public abstract double getMinuteRate();
    public abstract void setMinuteRate(double minuteRate);
    public abstract double getSecMinimum();
    public abstract void setSecMinimum(double secMinimum);
    public abstract double getSecIncrement();
    public abstract void setSecIncrement(double secIncrement);
    public abstract Collection<HostCallGroupLocal> getHostCallGroupUsers();
    public abstract void setHostCallGroupUsers(Collection<HostCallGroupLocal> hostCallGroupUsers);
    public abstract double getSurcharge();
    public abstract void setSurcharge(double surcharge);
    public abstract BillRateTypeLocal getBillRateType();
    public abstract void setBillRateType(BillRateTypeLocal billRateType);
    public abstract LocationLocal getLocation();
    public abstract void setLocation(LocationLocal location);

    //*******************************
    // bean methods

    public Long ejbCreate(DialPlanLocal parent)
        throws CreateException
    {
        // Only the id is set here; the parent cannot be linked yet because container-managed
        // relationships may only be set once the entity exists, in post create.
        setId(IdFactory.getIdFor("BillRate"));
        return getId();
    }

    public void ejbPostCreate(DialPlanLocal parent)
        throws CreateException
    {
        // Links the new rate to the dial plan passed to create, so every rate made this way starts
        // with a parent.
        setDialPlan(parent);
    }

    /// Advanced Search

    public abstract Collection ejbSelectSATSearch(String sat, Object[] keys) throws FinderException;

    /**
     * Returns whatever the container's select yields for the given query text and parameters.
     */
    public Collection ejbHomeExecuteQL(String sat, Object[] keys) throws FinderException
    {
        return ejbSelectSATSearch(sat, keys);
    }
}
