/*
 * Local home for cluster member beans. It creates members and finds them by name, primary key, or
 * address and port within a cluster and data center, or finds groups of them by state or by farm
 * and role.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface ClusterMemberLocalHome extends EJBLocalHome, QLExecutor {

    /**
     * Takes the cluster and data center as bean references, while the finders below take their ids
     * as primitive longs.
     */
    com.syratec.inf.interfaces.ClusterMemberLocal create(String name, String host, String externalHost, int port, String state, com.syratec.inf.interfaces.ClusterLocal cluster, com.syratec.inf.interfaces.DataCenterLocal dataCenter)
            throws javax.ejb.CreateException;

    /**
     * Under EJB rules, single-object finders such as this report a missing match through
     * FinderException, as ObjectNotFoundException, rather than by returning null.
     */
    ClusterMemberLocal findByName(String name)
            throws FinderException;

    ClusterMemberLocal findByHostPortClusterDataCenter(String host, int port, long clusterId, long dataCenterId)
            throws FinderException;

    ClusterMemberLocal findByExternalHostPortClusterDataCenter(String externalHost, int port, long clusterId, long dataCenterId)
            throws FinderException;

    ClusterMemberLocal findByHostAndNullExternalHostPortClusterDataCenter(String host, int port, long clusterId, long dataCenterId)
            throws FinderException;

    /**
     * Collection finders return a raw Collection, so callers must cast each element to
     * ClusterMemberLocal.
     */
    java.util.Collection findByClusterIdClusterMemberState(long clusterId, String state)
            throws javax.ejb.FinderException;

    java.util.Collection findByFarmIdClusterRole(long farmId, long clusterRoleId)
            throws javax.ejb.FinderException;

    java.util.Collection findByDataCenterIdClusterIdClusterMemberState(long dataCenterId, long clusterId, String state)
            throws FinderException;

    com.syratec.inf.interfaces.ClusterMemberLocal findByPrimaryKey(Long primaryKey)
            throws javax.ejb.FinderException;

    /**
     * JNDI_NAME is the global binding, and COMP_NAME is the component-environment reference looked
     * up from inside a bean.
     */
    public static final String JNDI_NAME = "ejb/five9/ClusterMemberLocal";
    public static final String COMP_NAME = "java:comp/env/ejb/ClusterMemberLocal";
}
