/*
 * Concrete CMP layer for SipEntityBean that converts between the entity and its value object.
 * Reading copies id, name and flags into a new value. Writing copies only name and flags back, so
 * the id and entity version cannot be changed through a value. The lifecycle callbacks do nothing,
 * except passivation, which drops the cached value.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.SipEntityValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

abstract public class SipEntityCMP extends SipEntityBean implements EntityBean {

    public void ejbPostCreate(String name, long flags) {
    }

    public void ejbLoad() {
    }
    public void ejbStore() {
    }
    public void ejbActivate() {
    }

    public void ejbPassivate() {
        SipEntityValue = null;
    }

    public void setEntityContext(EntityContext ctx) {
    }
    public void unsetEntityContext() {
    }
    public void ejbRemove() throws RemoveException {
    }

    
    private SipEntityValue SipEntityValue = null;
    
    public SipEntityValue getSipEntityValue() {
        
        // A new value is built on each call, so later changes to the entity do not show in values
        // handed out earlier.
        SipEntityValue = new SipEntityValue();
        
        try {
            
            // populate valueholder
            SipEntityValue.setId(getId());
            SipEntityValue.setName(getName());
            SipEntityValue.setFlags(getFlags());
        
        } catch(Exception e) {
            
            throw new EJBException(e);
        }
        
        return SipEntityValue;
    }
    
    /**
     * A null valueHolder makes the first getter throw, which is caught and rethrown as
     * EJBException, as is any failure from the setters.
     */
    public void setSipEntityValue(SipEntityValue valueHolder) {

        try {
            setName(valueHolder.getName());
            setFlags(valueHolder.getFlags());
        } catch (Exception e) {
            throw new EJBException(e);
        }

    }
    
    abstract public Long getId();
    abstract public void setId(Long id);

    abstract public String getEntityVersion();
    abstract public void setEntityVersion(String entityVersion);

    abstract public String getName();
    abstract public void setName(String name);

    abstract public long getFlags();
    abstract public void setFlags(long flags);

}
