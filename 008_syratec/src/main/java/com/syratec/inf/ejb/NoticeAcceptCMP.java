/*
 * Container-managed persistence layer for notice acceptance records: it leaves every lifecycle
 * callback empty, forwards entity-context changes to NoticeAcceptBean, and redeclares the id and
 * notified-time accessors as abstract for the container to implement.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class NoticeAcceptCMP extends NoticeAcceptBean implements EntityBean {

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void setEntityContext(EntityContext entityContext) {
        super.setEntityContext(entityContext);
    }

    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws RemoveException {
    }

    public abstract void setId(Long id);

    public abstract Long getId();

    public abstract void setNotifiedTime(long notifiedTime);

    public abstract long getNotifiedTime();
}
