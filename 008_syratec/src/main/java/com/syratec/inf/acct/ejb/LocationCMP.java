/*
 * Completes LocationBean with a LocationValue snapshot that holds the id and name. The snapshot is
 * built on each read and dropped on passivation. ejbRemove delegates upward, so the reserved-id
 * check in LocationBean still runs.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.LocationValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class LocationCMP extends LocationBean
	implements EntityBean {

    public void ejbPostCreate(String name) {}
	public void ejbLoad() {}
    public void ejbStore() {}
    public void ejbActivate() {}
    public void ejbPassivate() { LocationValue = null; }
    public void setEntityContext(EntityContext ctx) {}
    public void unsetEntityContext() {}
    public void ejbRemove() throws RemoveException { super.ejbRemove(); }

    private LocationValue LocationValue = null;
    /**
     * Makes a new value object on each call. Failures while copying are rethrown as EJBException
     * so the container treats them as system errors.
     */
    public LocationValue getLocationValue()
    {
        LocationValue = new LocationValue();
        try {
            LocationValue.setId(getId());
            LocationValue.setName(getName());
        } catch (Exception e) {
            throw new EJBException(e);
        }
        return LocationValue;
    }
    
    /**
     * Only the name is copied, so the primary key cannot be changed through a value object.
     */
    public void setLocationValue(LocationValue valueHolder) {
        try {
            setName(valueHolder.getName());
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

}
