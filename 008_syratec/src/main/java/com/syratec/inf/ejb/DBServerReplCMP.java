/*
 * Container-facing subclass of DBServerReplBean whose lifecycle callbacks are empty, except that
 * context assignment is passed up to the base class.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class DBServerReplCMP extends DBServerReplBean
        implements EntityBean {

    public void ejbPostCreate() {
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * Calling super is required, because the base class field that holds the context is private
     * and is filled only there.
     */
    public void setEntityContext( EntityContext ctx ) {
        super.setEntityContext( ctx );
    }

    /**
     * Clears the base class context when the container releases it.
     */
    public void unsetEntityContext() {
        super.unsetEntityContext();
    }

    public void ejbRemove() throws RemoveException {
    }

    public DBServerReplCMP() {
    }


    public abstract Long getId();

    public abstract void setId( Long id );

    public abstract int getDbReplicationType();

    public abstract void setDbReplicationType( int dbReplicationType );

    public abstract String getTungstenCatalog();

    public abstract void setTungstenCatalog( String TungstenCatalog );

}
