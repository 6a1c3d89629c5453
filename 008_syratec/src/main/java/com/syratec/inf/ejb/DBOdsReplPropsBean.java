/*
 * Persistent entity that holds the control database connection settings for one replication link:
 * host, port, database name, replicator id, user and password, plus a reference to the
 * DBServerRepl entity it belongs to. The container implements the abstract accessors, and the
 * concrete accessors derive their values from them. The password is kept Base64-encoded in a
 * package-private property and is exposed only in decoded form through getControldbPassword and
 * setControldbPassword.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DBOdsReplPropsFullValue;
import com.syratec.inf.interfaces.DBServerReplLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.util.Base64;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

public abstract class DBOdsReplPropsBean implements EntityBean {

    public abstract Long getId();

    public abstract void setId( Long id );

    /**
     * The name is not stored; it is the id as text, so id 42 gives "42" and a null id gives
     * "null".
     */
    public String getName() {
        return String.valueOf( getId() );
    }

    /**
     * Accepts and discards the value, so copying a value object into the entity leaves the derived
     * name unchanged.
     */
    public void setName( String notUsed ) {
    }

    public abstract DBServerReplLocal getDBServerRepl();

    public abstract void setDBServerRepl( DBServerReplLocal dbServerRepl );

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
     * Decodes the stored Base64 text and builds a String from the bytes with the platform default
     * charset.
     */
    public String getControldbPassword() {
        return new String( Base64.decode( getControldbUserPassword() ) );
    }

    public void setControldbPassword( String controldbPassword ) {
        setControldbUserPassword( Base64.encode( controldbPassword ) );
    }

    /**
     * Holds the encoded form; it is package-private so that callers go through the decoding
     * accessors.
     */
    abstract String getControldbUserPassword();

    abstract void setControldbUserPassword( String userPassword );

    public abstract DBOdsReplPropsFullValue getDBOdsReplPropsFullValue();

    public abstract void setDBOdsReplPropsFullValue( DBOdsReplPropsFullValue fullValue );

    public DBOdsReplPropsBean() {
    }

    /**
     * Assigns a fresh primary key from IdFactory under the key "DBOdsReplProps"; all other fields
     * stay unset until the setters or setDBOdsReplPropsFullValue run.
     */
    public Long ejbCreate() throws CreateException {
        setId( IdFactory.getIdFor( "DBOdsReplProps" ) );
        return getId();
    }
}
