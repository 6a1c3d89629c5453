package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * This class represents the Home interface for the ClusterBean. This is the Home interface for
 * accessing the home for the Cluster class.
 * 
 */

public interface ClusterLocalHome extends EJBLocalHome, QLExecutor {

	/**
	 * The JNDI_NAME is the name of the home in the JNDI namespace.
	 */
	public static final String JNDI_NAME = "ejb/five9/ClusterLocal";

	/**
	 * The COMP_NAME is how the ClusterLocalHome will exist in your comp namespace.
	 */
	public final static String COMP_NAME = "java:comp/env/ejb/ClusterLocal";

	/**
	 * Creates a Cluster
	 * 
	 * @param name - java.lang.String The name property.
	 * @param clusterRole - com.syratec.inf.interfaces.ClusterRoleLocal
	 * @param region - com.syratec.inf.interfaces.RegionLocal
	 * @param version - java.lang.String The version property.
	 * @param state - java.lang.String The state property.
	 * @param virtualHost - java.lang.String The virtualHost property.
	 * @param virtualIp - java.lang.String The virtualIp property.
	 * @param routeKey - java.lang.String The routeKey property.
	 * @param port - java.lang.Integer The port property.
	 * 
	 * @return Cluster class object.
	 * 
	 */
	public ClusterLocal create(java.lang.String name, ClusterRoleLocal clusterRole,
	    RegionLocal region, java.lang.String version, java.lang.String state,
	    java.lang.String virtualHost, java.lang.String virtualIp, java.lang.String routeKey,
	    java.lang.Integer port)
	    throws javax.ejb.CreateException;

	/**
	 * This method returns all found Cluster EJB's in the database.
	 * 
	 * @return Collection <br/> of ClusterLocal objects.
	 * @throws FinderException
	 */
	public java.util.Collection findAll() throws javax.ejb.FinderException;

	/**
	 * This method returns first found Cluster EJB for the given name in the database.
	 * 
	 * @param name
	 *          - java.lang.String The name property.
	 * @return ClusterLocal object.
	 * @throws FinderException
	 */
	public ClusterLocal findByName(java.lang.String name) throws javax.ejb.FinderException;

	/**
	 * This method returns first found Cluster EJB for the given routeKey in the database.
	 * 
	 * @param routeKey
	 *          - java.lang.String The route key.
	 * @return ClusterLocal object.
	 * @throws FinderException
	 */
	public ClusterLocal findByRouteKey(java.lang.String routeKey) throws javax.ejb.FinderException;

	/**
	 * This method returns list of Cluster EJBs for a given FarmID and ClusterRole and ClusterState.
	 * 
	 * @param clusterRoleId
	 *          -
	 * @param clusterState
	 *          - string with states delimited by | (like: "OPEN|TEST" )
	 * @return collection of clusters sorted by name
	 * @throws FinderException
	 */
	public java.util.Collection findByFarmClusterRoleClusterState(long farmId, long clusterRoleId,
	    String clusterState) throws javax.ejb.FinderException;

	/**
	 * This method returns list of Cluster EJBs for a given FarmID and ClusterRole and ClusterState
	 * and Region.
	 * 
	 * @param clusterRoleId
	 *          -
	 * @param clusterState
	 *          - string with states delimited by | (like: "OPEN|TEST" )
	 * @param regionId
	 *          - if =-1 ignore region field
	 * @return collection of clusters sorted by name
	 * @throws FinderException
	 */
	public java.util.Collection findByFarmClusterRoleClusterStateRegion(long farmId,
	    long clusterRoleId, String clusterState, long regionId) throws javax.ejb.FinderException;

	/**
	 * This method returns list of USA Cluster EJBs for a given FarmID and ClusterState.
	 * 
	 * @param clusterState
	 *          - string with states delimited by | (like: "OPEN|TEST" )
	 * @return collection of clusters sorted by name
	 * @throws FinderException
	 * 			
	 * @see findByFarmClusterRoleClusterState
	 */
	public java.util.Collection findUSAClustersByFarm(long farmId, String clusterState)
	    throws javax.ejb.FinderException;

	/**
	 * This method returns list of USA Cluster EJBs for a given FarmID and ClusterRole and
	 * ClusterState.
	 * 
	 * @param clusterRoleId
	 *          -
	 * @param clusterState
	 *          - string with states delimited by | (like: "OPEN|TEST" )
	 * @return collection of clusters sorted by name
	 * @throws FinderException
	 */
	public java.util.Collection findByFarmClusterRoleClusterStateUsaRegion(long farmId,
	    long clusterRoleId, String clusterState) throws javax.ejb.FinderException;

	/**
	 * This method returns list of Cluster EJBs for a given ClusterRole.
	 * 
	 * @param clusterRoleId
	 *          - ID of ClusterRleEjb object
	 * @return collection of clusters sorted by name
	 * @throws FinderException
	 */
	public java.util.Collection findByClusterRole(long clusterRoleId)
	    throws javax.ejb.FinderException;

	/**
	 * This method returns list of Cluster EJBs for a given farmHealthMonitorID.
	 * 
	 * @param farmHealthMonitorId
	 *          - ID of FarmHealthMonitorEjb object
	 * @return collection of clusters sorted by name
	 * @throws FinderException
	 */
	public java.util.Collection findByFarmHealthMonitorId(long farmHealthMonitorId)
	    throws javax.ejb.FinderException;

	/**
	 * This method returns a single cluster for the given id and cluster role.
	 * 
	 * @param clusterId
	 * @param clusterRoleId
	 * @return cluster
	 * @throws FinderException
	 */
	public ClusterLocal findByIdAndClusterRole(long clusterId, long clusterRoleId)
	    throws javax.ejb.FinderException;

	/**
	 * This method returns a single cluster for the given primary key.
	 * 
	 * @param primaryKey
	 * @return cluster
	 * @throws FinderException
	 */
	public ClusterLocal findByPrimaryKey(Long primaryKey) throws javax.ejb.FinderException;

	/**
	 * Get cluster by given clusterRole and providerId
	 * 
	 * @param clusterRole
	 * @param providerId
	 * @return cluster
	 * @throws FinderException
	 */
	public ClusterLocal getByClusterRoleAndProviderId(ClusterRole clusterRole, long providerId)
	    throws FinderException;
}
