/*
 * EJB local home that creates cluster property rows and finds them by cluster id alone, or by
 * group, name and cluster with or without a data-center id. It also extends QLExecutor.
 */
package com.syratec.inf.interfaces;

import javax.ejb.FinderException;

/**
 * Super Cluster Related Variable Settings
 */

public interface ClusterPropertiesLocalHome extends javax.ejb.EJBLocalHome, com.syratec.inf.interfaces.QLExecutor {
    public static final java.lang.String COMP_NAME = "java:comp/env/ejb/ClusterPropertiesLocal";
    public static final java.lang.String JNDI_NAME = "ejb/five9/ClusterPropertiesBean";

    /**
     * Creation takes every field at once, including the cluster and data-center links and the
     * encryption flag for the value.
     */
    ClusterPropertiesLocal create(ClusterLocal cluster, DataCenterLocal dataCenter, String group, String name, String value, boolean encrypted) throws javax.ejb.CreateException;

    /**
     * Returns all properties rows of the cluster id.
     */
    java.util.Collection findByClusterId(long clusterId) throws FinderException;

    ClusterPropertiesLocal findByGroupNameClusterDatacenter(String group, String name, long cluster, long dataCenter) throws FinderException;

    /**
     * Takes no data-center id, unlike the finder above, so the match rests on group, name and
     * cluster only.
     */
    ClusterPropertiesLocal findByGroupNameClusterNoDatacenter(String group, String name, long cluster) throws FinderException;

    ClusterPropertiesLocal findByPrimaryKey(java.lang.Long pk) throws FinderException;
}
