/*
 * Local view of one HA operation: its id, timestamp, source data center, type and optional cause
 * operation, plus related operands, domains, hosts, providers, data centers and backup groups as
 * untyped Collections. Reads return an HAOperationReadValue, and writes take a separate
 * HAOperationWriteValue.
 */
package com.syratec.ha.interfaces;

import com.syratec.ha.OperationType;
import com.syratec.inf.interfaces.DataCenterLocal;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface HAOperationLocal extends EJBLocalObject {
    public Long getId();
    
    public long getTimestampValue();

    DataCenterLocal getSourceDataCenter();

    public OperationType getType();

    public Collection getHAOperands();

    public Collection getSwitchedDomains();

    public Collection getHosts();

    public Collection getProviders();

    public Collection getDataCenters();

    public Collection getBackupGroups();

    /**
     * Backup groups are the only relation that this view lets a caller replace directly.
     */
    public void setBackupGroups( Collection regionIds );

    public HAOperationLocal getCause();

    public Long getCauseOperationId();

    public HAOperationReadValue getHAOperationReadValue();

    public void setHAOperationWriteValue( HAOperationWriteValue HAOWValue );

}
