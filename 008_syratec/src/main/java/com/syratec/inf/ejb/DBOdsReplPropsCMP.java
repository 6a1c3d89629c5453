/*
 * Container-facing subclass that supplies the entity lifecycle callbacks, all of them empty except
 * passivation, and implements the bulk transfer between the entity and a DBOdsReplPropsFullValue.
 * getDBOdsReplPropsFullValue reads each persistent field through the accessors into a new value
 * object, and setDBOdsReplPropsFullValue writes them back, so the two methods must be kept in step
 * when a field is added. A failure during either copy surfaces as an unchecked EJBException.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DBOdsReplPropsFullValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class DBOdsReplPropsCMP extends DBOdsReplPropsBean
        implements EntityBean {

    public void ejbPostCreate() {
    }

    public void ejbLoad() {
    }

    public void ejbStore() {
    }

    public void ejbActivate() {
    }

    /**
     * Drops the last snapshot so that a passivated instance holds no reference to it.
     */
    public void ejbPassivate() {
        dbOdsReplPropsFullValue = null;
    }

    public void setEntityContext( EntityContext ctx ) {
    }

    public void unsetEntityContext() {
    }

    public void ejbRemove() throws RemoveException {
    }

    /**
     * Refers to the most recently built snapshot; it is overwritten on every read and is not used
     * as a cache.
     */
    private DBOdsReplPropsFullValue dbOdsReplPropsFullValue = null;

    /**
     * Builds a new value object on each call, so callers never share a snapshot; the password is
     * copied in decoded form.
     */
    public DBOdsReplPropsFullValue getDBOdsReplPropsFullValue() {
        dbOdsReplPropsFullValue = new DBOdsReplPropsFullValue();

        try {
            dbOdsReplPropsFullValue.setId( getId() );
            dbOdsReplPropsFullValue.setName( getName() );
            dbOdsReplPropsFullValue.setDBServerRepl( getDBServerRepl());

            dbOdsReplPropsFullValue.setControldbHost( getControldbHost() );
            dbOdsReplPropsFullValue.setControldbPort( getControldbPort() );
            dbOdsReplPropsFullValue.setControldbDBName( getControldbDBName() );
            dbOdsReplPropsFullValue.setControldbReplicatorId( getControldbReplicatorId() );
            dbOdsReplPropsFullValue.setControldbUser( getControldbUser() );
            dbOdsReplPropsFullValue.setControldbPassword( getControldbPassword() );
        } catch ( Exception e ) {
            throw new EJBException( e );
        }

        return dbOdsReplPropsFullValue;
    }

    /**
     * Copies every field except the id, which stays the primary key set at creation. The name copy
     * has no effect because setName ignores its argument, and the password is encoded again
     * through setControldbPassword.
     */
    public void setDBOdsReplPropsFullValue( DBOdsReplPropsFullValue valueHolder ) {
        try {
            setName( valueHolder.getName() );

            setDBServerRepl( valueHolder.getDBServerRepl() );
            
            setControldbHost( valueHolder.getControldbHost() );
            setControldbPort( valueHolder.getControldbPort() );
            setControldbDBName( valueHolder.getControldbDBName() );
            setControldbReplicatorId( valueHolder.getControldbReplicatorId() );
            setControldbUser( valueHolder.getControldbUser() );
            setControldbPassword( valueHolder.getControldbPassword() );
        } catch ( Exception e ) {
            throw new EJBException( e );
        }
    }

    public DBOdsReplPropsCMP() {
    }

    public abstract Long getId();

    public abstract void setId( Long id );

    public abstract String getControldbHost();

    public abstract void setControldbHost( String host );

    public abstract int getControldbPort();

    public abstract void setControldbPort( int port );

    public abstract String getControldbDBName();

    public abstract void setControldbDBName( String dbName );

    public abstract int getControldbReplicatorId();

    public abstract void setControldbReplicatorId( int replicatorId );

    public abstract String getControldbUser();

    public abstract void setControldbUser( String user );

    /**
     * Redeclared public here, which widens the package-private declaration in the base class.
     */
    public abstract String getControldbUserPassword();

    public abstract void setControldbUserPassword( String userPassword );

}
