/*
 * Container-managed persistence layer for PrimaryDBServerBean. Its callbacks are empty, except the
 * context pair, which forwards to the bean so the stored context stays set for the home method. It
 * redeclares several abstract accessors for the container to implement.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class PrimaryDBServerCMP extends PrimaryDBServerBean implements EntityBean
    {
    public void ejbLoad() {  }
    public void ejbStore() {  }
    public void ejbActivate() {  }
    public void ejbPassivate() {  }
    /**
     * Forwarding matters: ejbHomeGetByRole reads the context field that only the superclass method
     * fills.
     */
    public void setEntityContext(EntityContext ctx) { super.setEntityContext(ctx); }
    public void unsetEntityContext() { super.unsetEntityContext(); }
    public void ejbRemove() throws RemoveException {  }
    
    public abstract Long getId();
    public abstract void setId(Long id);
    public abstract boolean getHighAvailability();
    public abstract void setHighAvailability(boolean highAvailability);

    public abstract Long getBackupDBServerId();
    public abstract void setBackupDBServerId(Long id);

    
    }
