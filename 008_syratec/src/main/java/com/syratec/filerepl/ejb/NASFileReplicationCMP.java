/*
 * Concrete base the container extends for the replication entity: every EntityBean lifecycle
 * callback here has an empty body, so loading, storing, activation, passivation and removal are
 * left to container-managed persistence. It repeats the abstract persistent accessors of
 * NASFileReplicationBean and adds the public no-argument constructor that EJB bean classes need.
 */
package com.syratec.filerepl.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class NASFileReplicationCMP
    extends NASFileReplicationBean
    implements EntityBean
{
    public void ejbLoad( )
    {
    }

    public void ejbStore( )
    {
    }

    public void ejbActivate( )
    {
    }

    public void ejbPassivate( )
    {
    }

    public void setEntityContext( EntityContext ctx )
    {
    }

    public void unsetEntityContext( )
    {
    }

    public abstract Long getId( );
    public abstract void setId( Long id );

    public abstract String getEntityVersion( );
    public abstract void setEntityVersion( String entityVersion );

    public void ejbRemove( )
        throws RemoveException
    {
    }

    public abstract boolean getEnabled( );
    public abstract void setEnabled( boolean enabled );

    public abstract boolean getIsBDCReplication( );
    public abstract void setIsBDCReplication( boolean isBDCReplication );

    public NASFileReplicationCMP( )
    {
    }

    public abstract String getSchedule( );
    public abstract void setSchedule( String schedule );
}
