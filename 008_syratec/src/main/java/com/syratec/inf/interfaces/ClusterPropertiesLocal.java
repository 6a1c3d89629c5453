/*
 * EJB local view of one cluster property: a grouped, named string value with an encryption flag,
 * tied to a cluster and a data center.
 */
package com.syratec.inf.interfaces;

/**
 * Super Cluster Related Variable Settings
 */

public interface ClusterPropertiesLocal extends javax.ejb.EJBLocalObject, com.syratec.inf.interfaces.NamedObject {

    Long getId();

    String getEntityVersion();

    ClusterLocal getCluster();

    void setCluster(ClusterLocal cluster);

    Long getClusterId();

    DataCenterLocal getDataCenter();

    void setDataCenter(DataCenterLocal dataCenter);

    java.lang.Long getDataCenterId();

    String getGroup();

    void setGroup(String group);

    String getName();

    void setName(String name);

    String getValue();

    /**
     * The value and its encryption flag are always set together in one call.
     */
    void setValue(String value, boolean encrypted);

    boolean getEncrypted();
}
