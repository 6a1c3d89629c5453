/*
 * Concrete CMP layer over SecurityQuestionBean. Its lifecycle callbacks are empty, and it builds
 * the value object that the home method collects. The cached value is dropped on passivation.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.SecurityQuestionValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

abstract public class SecurityQuestionCMP extends SecurityQuestionBean implements EntityBean {

    public SecurityQuestionCMP() {
        super();
    }

    public void ejbPostCreate(String name) {
    }

    public void ejbLoad() {
    }
    public void ejbStore() {
    }
    public void ejbActivate() {
    }

    public void ejbPassivate() {
        SecurityQuestionValue = null;
    }

    public void setEntityContext(EntityContext ctx) {
    }
    public void unsetEntityContext() {
    }
    public void ejbRemove() throws RemoveException {
    }

    
    
    private SecurityQuestionValue SecurityQuestionValue = null;
    
    /**
     * A fresh value object is made on every call from the current id and name, so the field keeps
     * only the latest copy. Any exception from the accessors is rethrown as EJBException.
     */
    public SecurityQuestionValue getSecurityQuestionValue() {
        
        SecurityQuestionValue = new SecurityQuestionValue();
        
        try {
            
            // populate valueholder
            SecurityQuestionValue.setId(getId());
            SecurityQuestionValue.setName(getName());
        
        } catch(Exception e) {
            
            throw new EJBException(e);
        }
        
        return SecurityQuestionValue;
    }
    
    abstract public Long getId();
    abstract public void setId(Long id);

    abstract public String getName();
    abstract public void setName(String name);

}
