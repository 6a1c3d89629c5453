/*
 * Container-facing subclass of DBServerBean whose lifecycle callbacks are all empty, which leaves
 * loading, storing and removal entirely to container-managed persistence. It redeclares the
 * persistent scalar accessors, while the relationship accessors stay abstract as inherited from
 * DBServerBean.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class DBServerCMP extends DBServerBean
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
     * The context is not kept, so this entity cannot make calls that need the context, such as
     * reaching its local home.
     */
    public void setEntityContext( EntityContext ctx ) {
    }

    public void unsetEntityContext() {
    }

    public void ejbRemove() throws RemoveException {
    }

    public DBServerCMP() {
    }

    public abstract Long getId();

    public abstract void setId( Long id );

    public abstract String getEntityVersion();

    public abstract void setEntityVersion( String entityVersion );

    public abstract String getName();

    public abstract void setName( String name );

    public abstract int getPort();

    public abstract void setPort( int port );

    public abstract boolean getEncrypted();

    public abstract void setEncrypted( boolean encrypted );

    public abstract Long getDataCenterId();

    public abstract void setDataCenterId( Long dataCenterId );

    public abstract String getClusterNodes();

    public abstract void setClusterNodes( String clusterNodes );

}
