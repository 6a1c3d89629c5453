/*
 * Local EJB view of a cluster member, with read and write access to its name, state, addresses,
 * port, load balancer sync status, cluster and data center. Id and entity version have only
 * getters, and each related bean can be read either as an object or as an id.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface ClusterMemberLocal extends EJBLocalObject, NamedObject {
    Long getId();

    String getEntityVersion();

    String getName();

    void setName(String name);

    String getState();

    void setState(String state);

    String getHost();

    void setHost(String host);

    String getExternalHost();

    void setExternalHost(String externalHost);

    String getPoolMemberHost();

    int getPort();

    void setPort(int port);

    Long getLoadBalancerSyncedAt();

    void setLoadBalancerSyncedAt(Long loadBalancerSyncedAt);

    Boolean getLoadBalancerSynced();

    void setLoadBalancerSynced(Boolean loadBalancerSynced);

    String getLoadBalancerSyncInfo();

    void setLoadBalancerSyncInfo(String loadBalancerSyncInfo);

    DataCenterLocal getDataCenter();

    void setDataCenter(DataCenterLocal dataCenter);

    Long getDataCenterId();

    ClusterLocal getCluster();

    void setCluster(ClusterLocal cluster);

    Long getClusterId();
}
