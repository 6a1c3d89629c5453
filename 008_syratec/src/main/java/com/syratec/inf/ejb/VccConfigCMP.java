/*
 * A concrete CMP layer for VccConfigBean. It re-declares the persistent fields abstract for the
 * container to implement and supplies lifecycle callbacks that do nothing.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class VccConfigCMP extends VccConfigBean implements EntityBean {
    public void ejbPostCreate(String propertyName, String propertyValue) {
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    @Override
    public void setEntityContext(EntityContext ctx) {
        // Forwarding keeps the parent's context field set, which its home lookup methods need.
        super.setEntityContext(ctx);
    }

    @Override
    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    /**
     * Removal does no extra work; the container deletes the row.
     */
    public void ejbRemove() throws RemoveException {
    }

    // CMP fields
    @Override
    public abstract Long getId();

    @Override
    public abstract void setId(Long id);

    @Override
    public abstract String getEntityVersion();

    @Override
    public abstract void setEntityVersion(String entityVersion);

    @Override
    public abstract String getPropertyName();

    @Override
    public abstract void setPropertyName(String name);

    @Override
    public abstract String getPropertyValue();

    @Override
    public abstract void setPropertyValue(String value);
}
