/*
 * Persistent entity for a replication link between a master and a slave database server, with the
 * replication kind stored as an integer and an optional Tungsten catalog name. The enum-typed
 * accessors translate between ReplicationType and the stored integer. A home method forwards query
 * strings to a select method that the container generates. The entity context is kept in a field
 * while the container has one assigned.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DBServerLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.ReplicationType;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

public abstract class DBServerReplBean implements EntityBean {

    private EntityContext context;

    public abstract Long getId();

    public abstract void setId( Long id );

    /**
     * Derived from the id rather than stored, so id 7 reads as "7".
     */
    public String getName() {
        return String.valueOf( getId());
    }

    public abstract DBServerLocal getSlaveDBServer();

    public abstract void setSlaveDBServer( DBServerLocal slaveDBserver );

    public abstract DBServerLocal getMasterDBServer();

    public abstract void setMasterDBServer( DBServerLocal masterDBServer );

    /**
     * A stored integer with no matching ReplicationType reads back as MYSQL instead of null, so
     * callers always get a value.
     */
    public ReplicationType getReplicationType() {
        ReplicationType replType = ReplicationType.getByDbValue( getDbReplicationType() );
        return (replType != null) ? replType : ReplicationType.MYSQL;
    }

    /**
     * replType must not be null, because its database value is read directly.
     */
    public void setReplicationType( ReplicationType replType ) {
        setDbReplicationType( replType.getDbValue() );
    }

    public abstract int getDbReplicationType();

    public abstract void setDbReplicationType( int dbReplicationType );

    public abstract String getTungstenCatalog();

    public abstract void setTungstenCatalog( String TungstenCatalog );

    public void setEntityContext( EntityContext context ) {
        this.context = context;
    }

    public void unsetEntityContext() {
        this.context = null;
    }

    public DBServerReplBean() {
    }

    /**
     * Only the key is assigned here; the master, the slave and the type are set afterwards.
     */
    public Long ejbCreate() throws CreateException {
        setId( IdFactory.getIdFor( "DBServerRepl" ) );
        return getId();
    }

    public abstract Collection<?> ejbSelectSATSearch( String satSearchString, Object[] satSearchParams )
            throws FinderException;

    public Collection<?> ejbHomeExecuteQL( String ejbQL, Object[] params )
            throws FinderException {
        return ejbSelectSATSearch( ejbQL, params );
    }

}
