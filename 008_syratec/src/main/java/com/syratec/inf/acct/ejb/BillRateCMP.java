/*
 * Supplies empty container callbacks for a billing rate and re-declares its persistent field
 * accessors as container-implemented. It keeps no value holder, so passivation has nothing to
 * clear. The dial plan, host call group, rate type and location relationships are not re-declared
 * and stay abstract as inherited.
 */
package com.syratec.inf.acct.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * Bean implementation class for Enterprise Bean: BillRateCMP
 */
public abstract class BillRateCMP
    extends BillRateBean
    implements EntityBean
{
    //*************************
    // Life cycle methods

    @Override
    public void ejbLoad() {}
    /**
     * Persistence is left wholly to the container, so load and store add no work.
     */
    @Override
    public void ejbStore() {}
    @Override
    public void ejbActivate() {}
    @Override
    public void ejbPassivate() {}
    @Override
    public void setEntityContext(EntityContext ctx) {}
    @Override
    public void unsetEntityContext() {}
    /**
     * Removal runs no checks of its own and never vetoes deletion.
     */
    @Override
    public void ejbRemove() throws RemoveException {}

    //*************************

    @Override
    public abstract Long getId();
    /**
     * These overrides restate the parent's abstract field accessors without changing types or
     * behaviour.
     */
    @Override
    public abstract void setId(Long id);
    @Override
    public abstract String getEntityVersion();
    @Override
    public abstract void setEntityVersion(String entityVersion);
    @Override
    public abstract String getName();
    @Override
    public abstract void setName(String name);
    @Override
    public abstract int getIdx();
    @Override
    public abstract void setIdx(int idx);
    @Override
    public abstract boolean getDenied();
    @Override
    public abstract void setDenied(boolean denied);
    @Override
    public abstract boolean getAuthorize();
    @Override
    public abstract void setAuthorize(boolean authorize);
    @Override
    public abstract int getType();
    @Override
    public abstract void setType(int type);
    @Override
    public abstract int getLength();
    @Override
    public abstract void setLength(int length);
    @Override
    public abstract String getPrefix();
    @Override
    public abstract void setPrefix(String prefix);
    @Override
    public abstract String getPrefixMap();
    @Override
    public abstract void setPrefixMap(String prefixMap);
    @Override
    public abstract int getPrefixMapLen();
    @Override
    public abstract void setPrefixMapLen(int prefixMapLen);
    @Override
    public abstract double getPrefixMapIncrement();
    @Override
    public abstract void setPrefixMapIncrement(double prefixMapIncrement);
    @Override
    public abstract String getGroup();
    @Override
    public abstract void setGroup(String group);
    @Override
    public abstract double getMinuteRate();
    @Override
    public abstract void setMinuteRate(double minuteRate);
    @Override
    public abstract double getSecMinimum();
    @Override
    public abstract void setSecMinimum(double secMinimum);
    @Override
    public abstract double getSecIncrement();
    @Override
    public abstract void setSecIncrement(double secIncrement);
    @Override
    public abstract double getSurcharge();
    @Override
    public abstract void setSurcharge(double surcharge);
}
