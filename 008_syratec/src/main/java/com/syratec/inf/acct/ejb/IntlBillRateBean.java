/*
 * Defines an international billing rate entity for container-managed persistence. It holds a name,
 * a time zone with a GMT offset, country and city codes, a per-minute rate, second-based minimum
 * and increment values, a surcharge and a group. It also keeps a container-managed collection of
 * the host call groups related to it. Creation takes a new id from IdFactory under "IntlBillRate".
 * Queries go through one home method, which passes a query string and its arguments to a
 * container-implemented select method.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.HostCallGroupLocal;
import com.syratec.inf.acct.interfaces.IntlBillRateLocal;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

public abstract class IntlBillRateBean implements EntityBean, IntlBillRateLocal {

    public abstract Long getId();
    public abstract void setId(Long id);
    
    public abstract String getName();
    public abstract void setName(String name);
        
    public abstract int getGmtOffset();
    public abstract void setGmtOffset(int gmtoff);
    
    public abstract String getTimeZone();
    public abstract void setTimeZone(String timezone);
    
    public abstract String getCountryCode();
    public abstract void setCountryCode(String countryCode);
    
    public abstract String getCityCode();
    public abstract void setCityCode(String cityCode);
    
    /**
     * The city code's length is stored as its own int field, separate from the cityCode string.
     */
    public abstract int getCityCodeLen();
    public abstract void setCityCodeLen(int len);
    
    public abstract double getMinuteRate();
    public abstract void setMinuteRate(double minuteRate);
    
    public abstract double getSecMinimum();
    public abstract void setSecMinimum(double secMinimum);
    
    public abstract double getSecIncrement();
    public abstract void setSecIncrement(double secIncrement);
    
    public abstract String getGroup();
    public abstract void   setGroup(String group);
    
    /**
     * The container manages this collection. HostCallGroupBean exposes getIntlBillRate returning
     * IntlBillRateLocal, which gives a relation in each direction.
     */
    public abstract Collection<HostCallGroupLocal> getHostCallGroupUsers();
    public abstract void setHostCallGroupUsers(Collection<HostCallGroupLocal> hostCallGroupUsers);
    
    public abstract double getSurcharge();
    public abstract void setSurcharge(double surcharge);
        
    /**
     * Only the id and name are set. Rates, codes and the surcharge keep their container defaults
     * until the caller sets them.
     */
    public Long ejbCreate(String name) throws CreateException {
        setId(IdFactory.getIdFor("IntlBillRate"));
        setName(name);
        return getId();
    }
    
    /**
     * Left abstract because the container implements ejbSelect methods. The query text arrives at
     * run time rather than being fixed in a descriptor, and args supplies its parameters.
     */
    public abstract Collection<?> ejbSelectSATSearch(String query, 
        Object[] args) throws FinderException;
    
    /**
     * A home business method that clients reach as executeQL on the home interface. The query and
     * args pass through unchanged, and any FinderException from the select method propagates to
     * the caller.
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
        return ejbSelectSATSearch(query, args);
    }

}
