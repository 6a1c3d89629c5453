/*
 * Layer over DomainSAMLBean where the lifecycle callbacks do nothing and the persistent accessors
 * stay abstract; only the entity-context calls do real work, by passing through to the base class.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class DomainSAMLCMP extends DomainSAMLBean implements EntityBean {

    @Override
    public void ejbLoad() {
    }

    @Override
    public void ejbStore() {
    }

    @Override
    public void ejbActivate() {
    }

    @Override
    public void ejbPassivate() {
    }

    @Override
    public abstract Long getId();

    @Override
    public abstract void setId(Long id);

    @Override
    public void setEntityContext(EntityContext ctx) {
        // This stores the context that ejbHomeExecute later hands to its action; without the
        // forward, that action would get null.
        super.setEntityContext(ctx);
    }

    @Override
    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws RemoveException {
    }

    @Override
    public abstract String getSsoIssuer();

    @Override
    public abstract void setSsoIssuer(String ssoIssuer);
}
