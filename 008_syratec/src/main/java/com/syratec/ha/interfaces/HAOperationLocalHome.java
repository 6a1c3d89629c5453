/*
 * Local home for HA operation entities that also acts as a QLExecutor. The finders return entity
 * views: the latest operation touching a given domain, host, provider, data center, source data
 * center, primary db server or backup group, and operations before or after a given operation id.
 * The get and new methods return HAOperationReadValue snapshots instead of entity views, and
 * getSwitchoverInfo takes a collection of operations and returns a Map.
 */
package com.syratec.ha.interfaces;

import com.syratec.inf.interfaces.BackupGroupLocal;
import com.syratec.inf.interfaces.QLExecutor;

import java.util.Collection;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface HAOperationLocalHome extends EJBLocalHome, QLExecutor {
    String COMP_NAME = "java:comp/env/ejb/HAOperationLocal";
    String JNDI_NAME = "ejb/five9/ha/HAOperationLocal";

    HAOperationLocal create( HAOperationWriteValue haoperation )
            throws CreateException;

    HAOperationLocal findLatestHAOperationByDomainId( Long id )
            throws FinderException;

    HAOperationLocal findLatestHAOperationByHostId( Long id )
            throws FinderException;

    HAOperationLocal findLatestHAOperationByProviderId( Long id )
            throws FinderException;

    HAOperationLocal findLatestHAOperationByDataCenterId( Long id )
            throws FinderException;

    HAOperationLocal findLatestHAOperationBySourceDataCenterId( Long id )
            throws FinderException;

    /**
     * This finder is scoped to one domain, unlike findHAOperationsAfter, which takes only an
     * operation id.
     */
    Collection findHAOperationsBefore( Long domainId, Long beforeOperationId )
            throws FinderException;

    Collection findHAOperationsAfter( Long afterOperationId )
            throws FinderException;
    
    HAOperationLocal findLatestHAOperationByPrimaryDbServerId( Long providerId)
            throws FinderException;

    HAOperationLocal findByPrimaryKey( java.lang.Long aLong )
            throws FinderException;

    HAOperationLocal getLatestHAOperationByBackupGroup( BackupGroupLocal backupGroup )
            throws FinderException;

    HAOperationReadValue getHAOperationReadValueById( Long id )
            throws FinderException;

    HAOperationReadValue getLatestHAOperationByDomainId( Long domainId )
            throws FinderException;
    
    Collection getHAOperationsAfter( Long id )
            throws FinderException;

    /**
     * Creates the entity from a write value and returns its read snapshot in one call, whereas
     * create returns the entity view.
     */
    HAOperationReadValue newHAOperationByWriteValue( HAOperationWriteValue newValue )
            throws CreateException;

    Map getSwitchoverInfo(Collection operations);


}
