/*
 * Local home for the replication entity, found under the component-environment or JNDI name it
 * declares. create takes the primary and backup NAS; the finders return all links, one link by its
 * pair of NAS ids, the links of one primary or backup NAS, or one link by primary key. It also
 * extends QLExecutor, which the bean serves through ejbHomeExecuteQL.
 */
package com.syratec.filerepl.interfaces;

import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.QLExecutor;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface NASFileReplicationLocalHome extends EJBLocalHome, QLExecutor
{
    public static final String COMP_NAME = "java:comp/env/ejb/NASFileReplicationLocal";
    public static final String JNDI_NAME = "ejb/five9/NASFileReplicationLocal";

    public NASFileReplicationLocal create( NASLocal fromNas, NASLocal toNas )
        throws CreateException;

    public Collection findAll( )
        throws FinderException;

    /**
     * Single-object finder: under EJB rules, no match raises ObjectNotFoundException, a subclass
     * of FinderException.
     */
    public NASFileReplicationLocal findByNASes( Long fromNasId, Long toNasId )
        throws FinderException;

    public Collection findByPrimaryNAS( long nasId )
        throws FinderException;

    public Collection findByBackupNAS( long nasId )
        throws FinderException;

    public NASFileReplicationLocal findByPrimaryKey( Long id )
        throws FinderException;
}
