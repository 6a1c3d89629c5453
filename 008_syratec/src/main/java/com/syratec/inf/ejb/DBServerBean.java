/*
 * Persistent entity that describes a database server: name, port, encryption flag, cluster nodes,
 * version string, and links to its data center, a primary server record and a master server.
 * Creation is split in two steps. ejbCreate assigns the key and the scalar defaults, and
 * ejbPostCreate sets the data center relationship, because container-managed relationships can be
 * set only after the instance has its identity. A home method forwards arbitrary query strings to
 * a select method that the container generates.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DBServerLocal;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PrimaryDBServerLocal;
import com.syratec.sat.AdvancedSearch;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

@AdvancedSearch.Name("DB Server")
public abstract class DBServerBean implements EntityBean {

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

    @AdvancedSearch.Merge
    public abstract PrimaryDBServerLocal getPrimaryDBServer();

    public abstract void setPrimaryDBServer( PrimaryDBServerLocal primaryDBServer );

    public abstract DataCenterLocal getDataCenter();

    /**
     * Exposes the data center key as a plain field alongside the relationship accessor
     * getDataCenter.
     */
    public abstract Long getDataCenterId();

    public abstract void setDataCenterId( Long dataCenterId );

    public abstract void setDataCenter( DataCenterLocal dataCenter );

    @AdvancedSearch.Ignore
    public abstract DBServerLocal getMasterDBServer();

    public abstract void setMasterDBServer( DBServerLocal masterDBServer );

    public abstract String getClusterNodes();

    public abstract void setClusterNodes( String clusterNodes );

    public DBServerBean() {
    }

    /**
     * Every new server gets port 3306, the standard MySQL port. The dataCenter argument is used
     * only in ejbPostCreate.
     */
    public Long ejbCreate( String name, DataCenterLocal dataCenter ) throws CreateException {
        setId( IdFactory.getIdFor( "DBServer" ) );
        setName( name );
        setPort( 3306 );
        return getId();
    }

    public void ejbPostCreate( String name, DataCenterLocal dataCenter ) throws CreateException {
        setDataCenter( dataCenter );
    }

    public abstract Collection<?> ejbSelectSATSearch( String satSearchString, Object[] satSearchParams )
            throws FinderException;

    /**
     * Passes the query and its parameters straight to ejbSelectSATSearch, whose implementation the
     * container generates; a query that fails is reported as FinderException.
     */
    public Collection<?> ejbHomeExecuteQL( String ejbQL, Object[] params )
            throws FinderException {
        return ejbSelectSATSearch( ejbQL, params );
    }

}
