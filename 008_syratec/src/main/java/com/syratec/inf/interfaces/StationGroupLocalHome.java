/*
 * Local home of the station group entity. COMP_NAME and JNDI_NAME give its component-environment
 * and global lookup names. create requires a provider, a partition and a name, and both finders
 * look a group up by its Long id.
 */
package com.syratec.inf.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface StationGroupLocalHome extends EJBLocalHome, QLExecutor {

    public static final String COMP_NAME = "java:comp/env/ejb/StationGroupLocal";
    public static final String JNDI_NAME = "ejb/five9/StationGroupLocal";


    public StationGroupLocal create(ProviderLocal provider,
                                    PartitionLocal partition,
                                    String name)
            throws CreateException;


    public StationGroupLocal findById(Long id) throws FinderException;


    public StationGroupLocal findByPrimaryKey(Long id) throws FinderException;
}
