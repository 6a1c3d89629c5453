/*
 * Entity bean for a SIP entity with a name, a flags bit set and an entity version field. Creation
 * assigns an id from IdFactory under the SipProxy key, stores name and flags, and returns the id
 * as the primary key. The home method passes a query string and parameters straight to the
 * container's select, whose results can be of any type.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SipEntityValue;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

abstract public class SipEntityBean implements EntityBean {
    
    public SipEntityBean() {}

    abstract public Long getId();
    abstract public void setId(Long id);

    abstract public String getEntityVersion();
    abstract public void setEntityVersion(String entityVersion);

    abstract public String getName();
    abstract public void setName(String name);

    abstract public long getFlags();
    abstract public void setFlags(long flags);

    abstract public SipEntityValue getSipEntityValue();
    abstract public void setSipEntityValue(SipEntityValue sipEntityValue);

    public Long ejbCreate(String name, long flags) throws CreateException {
        setId(IdFactory.getIdFor("SipProxy"));
        setName(name);
        setFlags(flags);
        return getId();
    }


    // SAT Search

    public abstract Collection<?> ejbSelectSATSearch(String search, Object[] params)
            throws FinderException;

    /**
     * Perform a query selecting from all this home manages.
     * @param queryString The ejb-ql query string.
     * @return The resulting entity beans.
     */
    public Collection<?> ejbHomeExecuteQL(String queryString, Object[] params)
            throws FinderException {
        // No filtering or conversion happens here; what the query selects is what the caller gets.
        return ejbSelectSATSearch(queryString, params);
    }

}
