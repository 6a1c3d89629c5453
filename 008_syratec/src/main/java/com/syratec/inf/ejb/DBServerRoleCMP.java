/*
 * Container-facing subclass of DBServerRoleBean with empty lifecycle callbacks; it adds the
 * persistent setters and forwards context assignment to the base class.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class DBServerRoleCMP extends DBServerRoleBean
        implements EntityBean {

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * Forwarding keeps the inherited context field set, and ejbHomeGetByRole needs that field to
     * reach its local home.
     */
    public void setEntityContext( EntityContext ctx ) {
        super.setEntityContext(ctx);
    }

    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws RemoveException {
    }

    public DBServerRoleCMP() {
    }

    public abstract Long getId();

    public abstract void setId( Long id );

    public abstract String getName();

    public abstract void setName( String name );

}
