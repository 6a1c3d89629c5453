/*
 * Local home for migration batch domain entities, offering creation, finders by domain and by
 * batch, and a bulk statistics query.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface MigrationBatchDomainLocalHome extends EJBLocalHome, QLExecutor {

    /**
     * COMP_NAME sits in the java:comp/env component namespace; JNDI_NAME sits outside it.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/MigrationBatchDomainLocal";
    public static final String JNDI_NAME = "ejb/five9/MigrationBatchDomainLocal";

    public MigrationBatchDomainLocal create(
        DomainLocal domain, MigrationBatchLocal migrationBatch, HostLocal sourceHost, HostLocal targetHost,
        HostLocal targetHostInInactiveDC, java.lang.Long announcementTime, long committedAt, int migrationMode,
        int migrationBatchDomainState, long maxSwitchoverTime
    ) throws CreateException;

    public java.util.Collection findCommitedAndInProgressMigrationsOfDomain(java.lang.Long domainId)
        throws FinderException;

    /**
     * As a single-object finder, it signals a missing match with FinderException rather than
     * returning null.
     */
    public MigrationBatchDomainLocal findIncompleteMigration(java.lang.Long domainId, java.lang.Long migrationBatchId)
        throws FinderException;

    public MigrationBatchDomainLocal findByPrimaryKey(Long id) throws FinderException;

    /**
     * Takes a set of ids and returns a raw Map whose key and value types are not declared.
     */
    public java.util.Map selectMigrationBatchDomainsStatistics(java.util.Set ids);

}
