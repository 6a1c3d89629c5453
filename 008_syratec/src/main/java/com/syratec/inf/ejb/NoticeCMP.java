/*
 * Container-managed persistence layer for notices: its lifecycle callbacks are empty so the
 * container alone loads, stores and removes state, entity-context changes are forwarded to
 * NoticeBean so it keeps the context its home and accept methods use, and the scalar accessors are
 * redeclared abstract for the container to implement.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class NoticeCMP extends NoticeBean implements EntityBean {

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

    public abstract void setName(String name);

    public abstract String getName();

    public abstract void setText(String text);

    public abstract String getText();

    public abstract void setPublishTime(long myPublishTime);

    public abstract long getPublishTime();

    public abstract void setUnpublishTime(long myUnpublishTime);

    public abstract long getUnpublishTime();
}
