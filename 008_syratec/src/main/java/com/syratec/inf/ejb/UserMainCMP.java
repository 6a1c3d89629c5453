/*
 * A concrete CMP layer over UserMainBean. It re-declares the persistent fields abstract for the
 * container, supplies empty lifecycle callbacks, forwards context handling and removal to the
 * parent, and builds the key value.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.UserMainKeyValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class UserMainCMP extends UserMainBean implements EntityBean {

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getPasswordHash();

    public abstract void setPasswordHash(String passwordHash);

    public abstract Integer getClientLoggingLevel();

    public abstract void setClientLoggingLevel(Integer clientLoggingLevel);

    public void ejbPostCreateSatUser(String name) {
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    /**
     * Drops the cached key value so a passivated instance holds no stale copy; getUserMainKeyValue
     * rebuilds it on each call anyway.
     */
    public void ejbPassivate() {
        UserMainKeyValue = null;
    }

    public void setEntityContext(EntityContext ctx) {
        super.setEntityContext(ctx);
    }

    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    /**
     * Delegating keeps the parent's customer-side cleanup in the removal path.
     */
    public void ejbRemove() throws RemoveException {
        super.ejbRemove();
    }

    private UserMainKeyValue UserMainKeyValue = null;

    /**
     * Builds a new key value with id and name on every call, stores it in the field and returns
     * it; any failure reading the fields is rethrown as EJBException.
     */
    public UserMainKeyValue getUserMainKeyValue() {
        UserMainKeyValue = new UserMainKeyValue();
        try {
            UserMainKeyValue.setId(this.getId());
            UserMainKeyValue.setName(this.getName());
        }
        // wrap any exception in EJBException
        catch (Exception e) {
            throw new EJBException(e);
        }
        return UserMainKeyValue;
    }
}
