/*
 * Completes HostCallGroupBean by turning its CMP fields into a HostCallGroupValue snapshot and
 * back. Every other lifecycle callback is empty. The snapshot is built on each read and kept in a
 * private field until passivation clears it.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.HostCallGroupValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class HostCallGroupCMP extends HostCallGroupBean 
    implements EntityBean {

    public void ejbPostCreate(String name) {}
    public void ejbPostCreate(HostCallGroupValue hcg) {}
    public void ejbLoad() {}
    public void ejbStore() {}
    public void ejbActivate() {}
    /**
     * Drops the last snapshot so a pooled instance does not hold data from the entity it last
     * served.
     */
    public void ejbPassivate() { HostCallGroupValue = null; }
    public void setEntityContext(EntityContext ctx) {}
    public void unsetEntityContext() {}
    public void ejbRemove() throws RemoveException { super.ejbRemove(); }

    private HostCallGroupValue HostCallGroupValue = null;
    /**
     * Builds a new value object on every call and never reuses the cached one. The result carries
     * the id, name and group, but neither bill-rate relation. Any failure is rethrown as
     * EJBException, a system exception that makes the container roll back the transaction.
     */
    public HostCallGroupValue getHostCallGroupValue()
    {
        HostCallGroupValue = new HostCallGroupValue();
        try {
            HostCallGroupValue.setId(getId());
            HostCallGroupValue.setName(getName());
            HostCallGroupValue.setGroup(getGroup());
        } catch (Exception e) {
            throw new EJBException(e);
        }
        return HostCallGroupValue;
    }
    
    /**
     * Copies only the name and group. The id is left alone, so a value object cannot change the
     * primary key, and the bill rates are unaffected.
     */
    public void setHostCallGroupValue(HostCallGroupValue valueHolder)
    {
        try {
            setName(valueHolder.getName());
            setGroup(valueHolder.getGroup());
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }
}
