/*
 * Persistent entity for a named database server state; it is created with a name and a fresh key
 * from IdFactory and is exported as a DBServerStateValue.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DBServerStateValue;
import com.syratec.inf.interfaces.IdFactory;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.RemoveException;

public abstract class DBServerStateBean implements EntityBean {

    public abstract Long getId();

    public abstract void setId( Long id );

    public abstract String getName();

    public abstract void setName( String name );

    public abstract DBServerStateValue getDBServerStateValue();

    public abstract void setDBServerRoleValue( DBServerStateValue dbServerStateValue );

    public DBServerStateBean() {
    }

    /**
     * Takes its key from IdFactory under "DBServerState" and returns it to the container as the
     * primary key.
     */
    public Long ejbCreate( String name ) throws CreateException {
        setId( IdFactory.getIdFor( "DBServerState" ) );
        setName( name );
        return getId();
    }

    public void ejbRemove() throws RemoveException {
    }

}
