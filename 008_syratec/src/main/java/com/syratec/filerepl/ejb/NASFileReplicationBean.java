/*
 * Defines the container-managed entity for a replication link from a primary NAS to a backup NAS,
 * whose domains, enabled flag, BDC flag and schedule are abstract persistent accessors the
 * container implements. Creation is two-step: ejbCreate assigns an id from IdFactory, then
 * ejbPostCreate sets both NAS relations and marks the link as BDC replication. getData turns the
 * persisted state into a ReplicationData value, and ejbHomeExecuteQL passes a caller-supplied
 * where clause to a container select method. The AdvancedSearch annotations give searchable
 * properties display names or exclude them.
 */
package com.syratec.filerepl.ejb;

import com.syratec.filerepl.ReplicationData;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.sat.AdvancedSearch;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

@AdvancedSearch.Name("File Replication")
public abstract class NASFileReplicationBean implements EntityBean {
    private static final String RCSID = "$Id$";

    /**
     * Under container-managed persistence relationship fields cannot be set in ejbCreate, so the
     * NAS arguments wait for ejbPostCreate; the id is drawn from IdFactory under the entity's
     * name.
     */
    public Long ejbCreate( NASLocal fromNas, NASLocal toNas )
        throws CreateException
    {
        setId( IdFactory.getIdFor("NASFileReplication") );

        return getId();
    }

    public void ejbPostCreate( NASLocal fromNas, NASLocal toNas )
    {
        setPrimaryNAS( fromNas );
        setBackupNAS( toNas );
        // Each newly created link starts flagged as BDC replication; callers change it afterwards
        // through the setter.
        setIsBDCReplication( true );
    }

    public abstract Collection<DomainLocal> getDomains( );
    public abstract void setDomains( Collection<DomainLocal> domains );

    public abstract Long getId( );
    public abstract void setId( Long id );

    @AdvancedSearch.Ignore
    public abstract String getEntityVersion( );
    public abstract void setEntityVersion( String version );

    @AdvancedSearch.Name("From NAS")
    public abstract NASLocal getPrimaryNAS( );
    public abstract void setPrimaryNAS( NASLocal nas );

    @AdvancedSearch.Name("To NAS")
    public abstract NASLocal getBackupNAS( );
    public abstract void setBackupNAS( NASLocal nas );

    public abstract boolean getEnabled( );
    public abstract void setEnabled( boolean enabled );

    @AdvancedSearch.Name("BDC Replication")
    public abstract boolean getIsBDCReplication( );
    public abstract void setIsBDCReplication( boolean isBDCReplication );

    @AdvancedSearch.Ignore
    public abstract String getSchedule( );
    public abstract void setSchedule( String schedule );

    /**
     * Both NAS relations must be set, since their ids are read here; the enabled flag is applied
     * after construction.
     */
    public ReplicationData getData() {
        ReplicationData result = new ReplicationData(getIsBDCReplication(), getPrimaryNAS().getId(), getBackupNAS().getId(), getId());
        result.enable(getEnabled());
        return result;
    }

    /**
     * Home method that forwards the where clause and parameters unchanged to the
     * container-generated select.
     */
    public Collection<?> ejbHomeExecuteQL( String where, Object[] params )
        throws FinderException
    {
        return ejbSelectSATSearch( where, params );
    }

    public abstract Collection<?> ejbSelectSATSearch( String where, Object[] params )
        throws FinderException;
}
