/*
 * Local client view of the replication entity: callers can read every property but change only
 * domains, the enabled flag, the BDC flag and schedule, since id, entity version and both NAS
 * relations have no setters here. getData exposes the bean's conversion to ReplicationData.
 */
package com.syratec.filerepl.interfaces;

import com.syratec.filerepl.ReplicationData;
import com.syratec.inf.interfaces.NASLocal;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface NASFileReplicationLocal extends EJBLocalObject
{
    public Collection getDomains( );
    public void setDomains( Collection domains );

    public Long getId( );

    public String getEntityVersion( );

    public NASLocal getPrimaryNAS( );

    public NASLocal getBackupNAS( );

    public boolean getEnabled( );
    public void setEnabled( boolean enabled );

    public boolean getIsBDCReplication( );
    public void setIsBDCReplication( boolean isBDCReplication );

    public String getSchedule( );
    public void setSchedule( String schedule );

    public ReplicationData getData( );
}
