/*
 * Container-facing subclass of DBServerStateBean that adds the post-create hook, the lifecycle
 * callbacks and the value-object export. getDBServerStateValue copies the id and name into a new
 * DBServerStateValue on each call, and passivation clears the field that holds the last one.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DBServerStateValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class DBServerStateCMP extends DBServerStateBean
        implements EntityBean {

    public void ejbPostCreate( String name ) {
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
        dbServerStateValue = null;
    }

    public void setEntityContext( EntityContext ctx ) {
    }

    public void unsetEntityContext() {
    }

    /**
     * Delegates to the base class, whose ejbRemove is empty.
     */
    public void ejbRemove() throws RemoveException {
        super.ejbRemove();
    }

    private DBServerStateValue dbServerStateValue = null;

    /**
     * Only the id and name are carried over; any failure while copying is rethrown as an unchecked
     * EJBException.
     */
    public DBServerStateValue getDBServerStateValue() {
        dbServerStateValue = new DBServerStateValue();

        try {
            dbServerStateValue.setId( getId() );
            dbServerStateValue.setName( getName() );
        } catch ( Exception e ) {
            throw new EJBException( e );
        }

        return dbServerStateValue;
    }

    public DBServerStateCMP() {
    }

    public abstract Long getId();

    public abstract void setId( Long id );

    public abstract String getName();

    public abstract void setName( String name );
}
