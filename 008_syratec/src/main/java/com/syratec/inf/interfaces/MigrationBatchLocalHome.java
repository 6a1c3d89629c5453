package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface MigrationBatchLocalHome extends EJBLocalHome, QLExecutor {

    /**
     * Lookup names must match the bean's deployment binding; renaming either breaks lookups.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/MigrationBatchLocal";
    public static final String JNDI_NAME = "ejb/five9/MigrationBatchLocal";

    public MigrationBatchLocal create(
        java.lang.String name, int migrationType, int priority, int status, DataCenterLocal mgrTargetDataCenter,
        long createdAt
    ) throws CreateException;

    public java.util.Collection findByName(String name)
        throws FinderException;

    /**
     * Takes a batch id rather than a time, so any ordering is decided by the query behind it.
     */
    public java.util.Collection findOlder(java.lang.Long id)
        throws FinderException;

    /**
     * Finds migration batches by target data center.
     *
     * @param dcId Data Centre primary key.
     * @return Collection of matching migration batches.
     * @throws FinderException If error.
     */
    public java.util.Collection findByTargetDcId(java.lang.Long dcId)
        throws FinderException;

    /**
     * The key is a Long, matching getId.
     */
    public MigrationBatchLocal findByPrimaryKey(Long id) throws FinderException;

}
