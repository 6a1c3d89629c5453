package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 *  Local interface of the Cluster entity bean.
 *
 */
public interface ClusterLocal extends EJBLocalObject, NamedObject {
	/**
	 *   Returns the id
	 */
	java.lang.Long getId();
	/**
	 *   Returns the entity version
	 */
	java.lang.String getEntityVersion();
	/**
	 *  Property name; 
	 */
	@Override
	java.lang.String getName();
	/**
	 *  Property name; 
	 */
	void setName(java.lang.String name);
	/**
	 *  version; 
	 */
	java.lang.String getVersion();
	/**
	 *  version; 
	 */
	void setVersion(java.lang.String version);
	/**
	 *   Returns the state
	 */
	java.lang.String getState();
	/**
	 *   Sets the state
	 */
	void setState(java.lang.String state);
	/**
	 *  Identifier for the cluster used for routing.
	 */
	java.lang.String getRouteKey();
	/**
	 *   Returns the virtual hostname for this cluster
	 */
	java.lang.String getVirtualHost();
	/**
	 *   Sets the virtual hostname for this cluster
	 */
	void setVirtualHost(java.lang.String virtualHost);
	/**
	 *   Returns the IP address for the cluster.
	 */
	java.lang.String getVirtualIp();
	/**
	 *   Sets the IP address for the cluster.
	 */
	void setVirtualIp(java.lang.String virtualIp);
	/**
	 *   Returns cluster transit address either by host or by IP if host not specified
	 */
	java.lang.String getVirtualAddress();
	/**
	 *   Returns the port number of the cluster
	 */
	java.lang.Integer getPort();
	/**
	 *   Sets the port number of the cluster
	 */
	void setPort(java.lang.Integer port);
	/**
	 *   Returns property member of class ClusterRoleBean
	 */
	com.syratec.inf.interfaces.ClusterRoleLocal getClusterRole();
	/**
	 *   Sets property member of class ClusterRoleBean
	 */
	void setClusterRole(com.syratec.inf.interfaces.ClusterRoleLocal clusterRole);
	/**
	 *   Returns property id from member from  ClusterRoleBean
	 */
	java.lang.Long getClusterRoleId();
	/**
	 *   Returns property member of class FarmHealthMonitorBean
	 */
	com.syratec.inf.interfaces.FarmHealthMonitorLocal getFarmHealthMonitor();
	/**
	 *   Sets property member of class FarmHealthMonitorBean
	 */
	void setFarmHealthMonitor(com.syratec.inf.interfaces.FarmHealthMonitorLocal farmHealthMonitor);
	/**
	 *   Returns property id from member from  FarmHealthMonitorBean
	 */
	java.lang.Long getFarmHealthMonitorId();
	/**
	 *   Returns time of when Cluster was synced to Load Balancer
	 */
	java.lang.Long getLoadBalancerSyncedAt();
	/**
	 *   Sets time of when Cluster was synced to Load Balancer
	 */
	void setLoadBalancerSyncedAt(java.lang.Long loadBalancerSyncedAt);
	/**
	 *   Returns Whether Cluster was synced to Load Balancer
	 */
	java.lang.Boolean getLoadBalancerSynced();
	/**
	 *   Sets Whether Cluster was synced to Load Balancer
	 */
	void setLoadBalancerSynced(java.lang.Boolean loadBalancerSynced);
	/**
	 *   Returns result of Cluster synced to Load Balancer
	 */
	java.lang.String getLoadBalancerSyncInfo();
	/**
	 *   Sets result of Cluster synced to Load Balancer
	 */
	void setLoadBalancerSyncInfo(java.lang.String loadBalancerSyncInfo);
	/**
	 *   Returns farm region Bean that cluster belongs to
	 */
	RegionLocal getRegion();
	/**
	 *   Sets farm region Bean that cluster belongs to
	 */
	void setRegion(RegionLocal value);
	/**
	 *   Returns id of farm region Bean that cluster belongs to
	 */
	java.lang.Long getRegionId();
	
	/**
	 * These schema registry URL and messaging cluster type properties have no MetaField and no
	 * getter in the logger list, so changes to them are not recorded.
	 */
	String getDsMessagingSchemaRegistryUrl();
	
	void setDsMessagingSchemaRegistryUrl(String value);
	
	/**
	 * DsMessagingClusterType is a type of its own, not one of the String properties.
	 */
	DsMessagingClusterType getDsMessagingClusterType();
	
	/**
	 * Setter paired with getDsMessagingClusterType.
	 */
	void setDsMessagingClusterType(DsMessagingClusterType clusterType);
	
	/**
	 *   Returns Collections of Farm Bean
	 */
	java.util.Collection getFarms();
	/**
	 *   Returns Collections of ClusterMember Bean
	 */
	java.util.Collection getClusterMembers();
	/**
	 *   Returns Collections of LoadBalancer Bean
	 */
	java.util.Collection getLoadBalancers();
	/**
	 *   Returns instance of class MessagingClusterBean
	 */
	com.syratec.inf.interfaces.MessagingClusterLocal getMessagingCluster();
	/**
	 *   Returns instance of class VfeClusterBean
	 */
	com.syratec.inf.interfaces.VfeClusterLocal getVfeCluster();
	/**
	 *   Returns Collections of Provider Bean
	 */
	java.util.Collection getProviders();
	/**
	 *   Returns Collections of ClusterProperty Bean
	 */
	java.util.Collection getClusterProperties();
	/**
	 *   Sets Collections of ClusterProperty Bean
	 */
	void setClusterProperties(java.util.Collection clusterProperties);
	/**
	 *   Returns Cluster Properties as map Name --> Value
	 */
	java.util.Properties getClusterProperties(java.lang.String category,long providerId);
	/**
	 *   Lists enabled Members of the instance bean object
	 */
	java.util.Collection getEnabledMembers(long providerId);
	/**
	 *   Get Cluster Data Centers Ids
	 */
	java.util.Set getDataCentersIds();
}
