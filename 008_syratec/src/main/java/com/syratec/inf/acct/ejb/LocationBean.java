/*
 * Defines a named location entity whose ids at or below 100 count as reserved. New locations take
 * ids from IdFactory.getShortIdFor, which is passed 101L. Removing a reserved location throws
 * RemoveException, so those rows can never be deleted through this bean. Queries go through a home
 * method that passes a query string and its arguments to a container-implemented select method.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.LocationLocal;
import com.syratec.inf.acct.interfaces.LocationValue;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public abstract class LocationBean implements EntityBean, LocationLocal {
	/** Id string for CVS */
	private static final String RCSID = "$Id: $";

    public abstract Long getId();
    public abstract void setId(Long location_id);
    public abstract String getName();
    public abstract void setName(String name);
    
    /**
     * Unboxes the Long id, so a null id throws NullPointerException. For example, id 100 gives
     * true and id 101 gives false.
     */
    public boolean isReserved() {
        return getId() <= 100L;
    }
    
    public abstract LocationValue getLocationValue();
    public abstract void setLocationValue(LocationValue lv);
    
    /**
     * Create a new location
     */
    public Long ejbCreate(String name) throws CreateException {
        // 101L is one above the highest id that isReserved treats as reserved. The returned number
        // is widened with longValue() before it is stored.
        setId(IdFactory.getShortIdFor("Location", 101L).longValue());
        setName(name);
        return getId();
        
    }
    
    /**
     * Throwing here stops the container from deleting the entity, so reserved locations stay in
     * place. The message text mentions a bill rate type even though this is a location.
     */
    public void ejbRemove() throws RemoveException {
        if (isReserved()) {
            throw new RemoveException("Reserved Bill Rate Type cannot be removed!");
        }
    }
    
    /**
     * Passes the caller's query and arguments straight to the container's select method and
     * returns its result unchanged.
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
        return ejbSelectSATSearch(query, args);
    }
    
    public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args) throws FinderException;
}
