/*
 * Supplies the lifecycle callbacks for the mutex bean as empty bodies, plus an ejbPostCreate that
 * matches ejbCreate(String).
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class LockCMP extends LockBean implements EntityBean {

    public void ejbPostCreate(String id) {}

    public void ejbLoad() {}

    public void ejbStore() {}

    public void ejbActivate() {}

    public void ejbPassivate() {}

    /**
     * Must forward to the parent, which stores the context that ejbHomeLock uses to reach the
     * home.
     */
    public void setEntityContext(EntityContext ctx) {
        super.setEntityContext(ctx);
    }

    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws RemoveException {}

    public abstract String getId();
    public abstract void setId(String id);

}
