/*
 * Container-managed entity for a cluster row. Abstract accessors hold its columns and its links to
 * role, region, health monitor, members, farms, load balancers, providers and property rows, and
 * the container implements them along with every ejbSelect query. Hand-written methods build on
 * these. The virtual address is chosen by the role's address kind. The schema registry URL and
 * cluster type are read from and written to COMMON property rows. Other helpers wrap the member,
 * data center and property queries. Creation runs in two steps: ejbCreate sets the id and plain
 * fields, then ejbPostCreate attaches the relationships.
 */
package com.syratec.inf.ejb;

import com.syratec.freedom.FreedomState;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterMemberLocal;
import com.syratec.inf.interfaces.ClusterPropertiesLocal;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.ClusterRoleLocal;
import com.syratec.inf.interfaces.DsMessagingClusterType;
import com.syratec.inf.interfaces.FarmHealthMonitorLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.LoadBalancerLocal;
import com.syratec.inf.interfaces.MessagingClusterLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.RegionLocal;
import com.syratec.inf.interfaces.VfeClusterLocal;
import com.syratec.util.FieldAppender;

import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

public abstract class ClusterBean implements EntityBean {
	private static final Logger LOG = Logger.getLogger(ClusterBean.class);

	// Persistence

	public abstract Long getId();
	public abstract void setId(Long id);

	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String entityVersion);

	public abstract String getName();
	public abstract void setName(String name);

	public abstract String getVersion();
	public abstract void setVersion(String version);

	public abstract String getState();
	public abstract void setState(String state);

	public abstract String getRouteKey();
	public abstract void setRouteKey(String routeKey);

	public abstract String getVirtualHost();
	public abstract void setVirtualHost(String virtualHost);

	public abstract String getVirtualIp();
	public abstract void setVirtualIp(String virtualIp);

	/**
	 * Resolves the stored role id to a ClusterRole constant and returns the virtual IP when its
	 * address kind is IP, otherwise the virtual host.
	 */
	public String getVirtualAddress() {
		try {
			ClusterRole role = ClusterRole.getById(getClusterRole().getId());
			return role.getAddress() == ClusterRole.Address.IP ? getVirtualIp() : getVirtualHost();
		} catch (IllegalArgumentException e) {
			// A role id that ClusterRole.getById rejects with IllegalArgumentException falls back
			// to the virtual IP instead of failing.
			return getVirtualIp();
		}
	}

	public abstract Integer getPort();
	public abstract void setPort(Integer port);

	public abstract ClusterRoleLocal getClusterRole();
	public abstract void setClusterRole(ClusterRoleLocal clusterRole);
	public abstract Long getClusterRoleId();
	public abstract void setClusterRoleId(Long clusterRoleId);

	public abstract FarmHealthMonitorLocal getFarmHealthMonitor();
	public abstract void setFarmHealthMonitor(FarmHealthMonitorLocal farmHealthMonitor);
	public abstract Long getFarmHealthMonitorId();
	public abstract void setFarmHealthMonitorId(Long farmHealthMonitorId);

	public abstract Long getLoadBalancerSyncedAt();
	public abstract void setLoadBalancerSyncedAt(Long loadBalancerSyncedAt);

	public abstract Boolean getLoadBalancerSynced();
	public abstract void setLoadBalancerSynced(Boolean loadBalancerSynced);

	public abstract String getLoadBalancerSyncInfo();
	public abstract void setLoadBalancerSyncInfo(String loadBalancerSyncInfo);

	public abstract RegionLocal getRegion();
	public abstract void setRegion(RegionLocal region);
	public abstract Long getRegionId();
	public abstract void setRegionId(Long regionId);

	/**
	 * Reads this cluster's COMMON/schema.registry.url rows; an empty result and a FinderException
	 * both give null, the latter logged as a warning.
	 */
	public String getDsMessagingSchemaRegistryUrl() {
		Long clusterId = getId();
		String group = "COMMON";
		String name = "schema.registry.url";
		try {
			Collection<ClusterPropertiesLocal> properties = ejbSelectClusterPropertiesByGroupAndName(clusterId, group, name);
			// When several rows match, only the value of the one the collection yields first is
			// returned.
			return properties.isEmpty() ? null : properties.iterator().next().getValue();
		} catch (FinderException e) {
			LOG.warn("Cluster " + clusterId + " does not contain Schema Registry property, returning null instead: " + e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Overwrites every matching row's value; no row is created when none matches, and a
	 * FinderException is only logged.
	 */
	public void setDsMessagingSchemaRegistryUrl(String url) {
		Long clusterId = getId();
		String group = "COMMON";
		String name = "schema.registry.url";
		try {
			for (ClusterPropertiesLocal prop : ejbSelectClusterPropertiesByGroupAndName(clusterId, group, name)) {
				// Passing false stores the URL in the plain column, and setValue then drops any
				// secret the row held.
				prop.setValue(url, false);
			}
		} catch (FinderException e) {
			LOG.warn("Cluster " + clusterId + " does not contain Schema Registry property, skipping value update: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Returns a type only when the matching rows agree; no rows, no mapped value, or two different
	 * types all give null.
	 */
	public DsMessagingClusterType getDsMessagingClusterType() {
		Long clusterId = getId();
		String group = "COMMON";
		String name = "cluster.type";
		try {
			Collection<ClusterPropertiesLocal> properties = ejbSelectClusterPropertiesByGroupAndName(clusterId, group, name);
			if (properties.isEmpty()) {
				return null;
			}
			Set<DsMessagingClusterType> types = new HashSet<>();
			for (ClusterPropertiesLocal property : properties) {
				// Collecting into a set folds rows that map to the same type into one element, so
				// repeats are not a conflict.
				types.add(DsMessagingClusterType.of(property.getValue()));
			}
			// Any null returned by of is dropped, so such a row beside a mapped one does not block
			// the result.
			types.remove(null);
			// Example: rows mapping to X, X and null leave {X} and return X, while rows mapping to
			// X and Y leave two elements and return null.
			return types.size() == 1 ? types.iterator().next() : null;
		} catch (FinderException e) {
			LOG.warn("Cluster " + clusterId + " type was not defined, returning null instead: " + e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Every matching row is written with the name of the type passed in, and nothing is
	 * written when no row exists.
	 */
	public void setDsMessagingClusterType(DsMessagingClusterType type) {
		Long clusterId = getId();
		String group = "COMMON";
		String name = "cluster.type";
		try {
			for (ClusterPropertiesLocal prop : ejbSelectClusterPropertiesByGroupAndName(clusterId, group, name)) {
				// type is dereferenced only inside the loop, so a null type passes when no row
				// matches but throws once one does.
				prop.setValue(type.getName(), false);
			}
		} catch (FinderException e) {
			LOG.warn("Cluster " + clusterId + " type was not defined, skipping value update: " + e.getMessage(), e);
		}
	}
	

	public abstract Collection<FarmLocal> getFarms();
	public abstract void setFarms(Collection<FarmLocal> farms);

	public abstract Collection<ClusterMemberLocal> getClusterMembers();
	public abstract void setClusterMembers(Collection<ClusterMemberLocal> clusterMembers);

	public abstract Collection<LoadBalancerLocal> getLoadBalancers();
	public abstract void setLoadBalancers(Collection<LoadBalancerLocal> loadBalancers);

	public abstract MessagingClusterLocal getMessagingCluster();
	public abstract void setMessagingCluster(MessagingClusterLocal messagingCluster);

	public abstract VfeClusterLocal getVfeCluster();
	public abstract void setVfeCluster(VfeClusterLocal vfeCluster);

	public abstract Collection<ProviderLocal> getProviders();
	public abstract void setProviders(Collection<ProviderLocal> providers);
	
	public abstract Collection<ClusterPropertiesLocal> getClusterProperties();
	public abstract void setClusterProperties(Collection<ClusterPropertiesLocal> clusterProperties);
	
	/**
	 * Builds a Properties keyed by name from the rows for this cluster, data center and group,
	 * taking each value through getValue.
	 */
	public Properties getClusterProperties(final String group, long dataCenterId) {
		final Properties properties = new Properties();
		try {
			for (ClusterPropertiesLocal property : ejbSelectClusterProperties(getId(), dataCenterId, group)) {
				// A later row with the same name overwrites an earlier one; Properties, as a
				// Hashtable, throws NullPointerException on a null value.
				properties.put(property.getName(), property.getValue());
			}
			return properties;
		} catch (FinderException e) {
			throw new EJBException(e);
		}
	}
	
	public abstract Collection<ClusterPropertiesLocal> ejbSelectClusterPropertiesByGroupAndName(long clusterId, String group, String name) throws FinderException;
	public abstract Collection<ClusterPropertiesLocal> ejbSelectClusterProperties(long clusterId, long dataCenterId, String group) throws FinderException;
	
	
	// Ejb implementation

	public abstract ClusterLocal ejbSelectForProvider(long providerId, long clusterRoleId) throws FinderException;

	/**
	 * Home business method: finds the provider's cluster with the given role, passing the provider
	 * id first to match ejbSelectForProvider's parameters.
	 */
	public ClusterLocal ejbHomeGetByClusterRoleAndProviderId(ClusterRole clusterRole, long providerId) throws FinderException {
		try {
			return ejbSelectForProvider(providerId, clusterRole.getId());
		} catch (ObjectNotFoundException e) {
			// Only the not-found case is logged, at debug, and rethrown; other FinderExceptions
			// propagate unlogged.
			LOG.debugv("Provider with id={}, doesn't have cluster with role {}", providerId, clusterRole);
			throw e;
		}
	}

	/**
	 * Members of this cluster in one data center whose state equals the database value of
	 * FreedomState.ENABLED; query failure becomes EJBException.
	 */
	public Collection<ClusterMemberLocal> getEnabledMembers(long dataCenterId) {
		try {
			return ejbSelectMembersByState(getId(), dataCenterId, FreedomState.ENABLED.getDbValue());
		} catch (FinderException e) {
			throw new EJBException(e);
		}
	}

	public abstract Collection<ClusterMemberLocal> ejbSelectMembersByState(long clusterId, long dataCenterId, String state) throws FinderException;

	public Set<Long> getDataCentersIds() {
		try {
			// Copying into a HashSet drops duplicate data center ids and detaches the result from
			// the query collection.
			return new HashSet<Long>(ejbSelectDataCentersIds(getId()));
		} catch (FinderException e) {
			throw new EJBException(e);
		}
	}

	public abstract Collection<Long> ejbSelectDataCentersIds(long clusterId) throws FinderException;

	public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args) throws FinderException;

	public Collection<?> ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
		return ejbSelectSATSearch(query, args);
	}

	// Public methods

	public Long ejbCreate(String name, ClusterRoleLocal clusterRole, RegionLocal region, String routeKey, String version, String state,
			String virtualHost, String virtualIp, Integer port) throws CreateException {
		if (LOG.isDebugEnabled()) {
			final FieldAppender fa = new FieldAppender();
			fa.append("name", name);
			fa.append("clusterRole", clusterRole);
			fa.append("region", region);
			fa.append("routeKey", routeKey);
			fa.append("version", version);
			fa.append("state", state);
			fa.append("virtualHost", virtualHost);
			fa.append("virtualIp", virtualIp);
			fa.append("port", port);
			LOG.debug("ejbCreate(): " + fa);
		}

		// The id must be set here because ejbCreate returns it as the primary key.
		setId(IdFactory.getIdFor(NAME_BEAN));
		setName(name);
		setRouteKey(routeKey);
		setVersion(version);
		setState(state);
		setVirtualHost(virtualHost);
		setVirtualIp(virtualIp);
		setPort(port);

		return getId();
	}

	public void ejbPostCreate(String name, ClusterRoleLocal clusterRole, RegionLocal region, String routeKey, String version, String state,
			String virtualHost, String virtualIp, Integer port) throws CreateException {
		// CMP allows relationship fields to be set only after ejbCreate, so role and region are
		// attached here; ejbCreate only logs them.
		setClusterRole(clusterRole);
		setRegion(region);
	}

	private static final String NAME_BEAN = "Cluster";
}
