/*
 * Container-managed entity for one member of a cluster, with host, optional external host, port,
 * state, load balancer sync fields and links to its cluster and data center. getPoolMemberHost
 * picks which host to report. Creation sets a fresh id and plain fields in ejbCreate, then
 * ejbPostCreate attaches the cluster and data center.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public abstract class ClusterMemberBean implements EntityBean {
	private static final Logger LOG = Logger.getLogger(ClusterBean.class);

	// Persistence

	public abstract Long getId();
	public abstract void setId(Long id);

	public abstract String getEntityVersion();

	public abstract String getName();
	public abstract void setName(String name);

	public abstract String getState();
	public abstract void setState(String state);

	public abstract String getHost();
	public abstract void setHost(String host);

	public abstract String getExternalHost();
	public abstract void setExternalHost(String externalHost);

	/**
	 * Returns the external host when one is set, so a null external host falls back to the host
	 * column.
	 */
	public String getPoolMemberHost() {
		String host = getExternalHost();
		return host != null ? host : getHost();
	}

	/**
	 * Port is a primitive int and can never be null, unlike the cluster's Integer port.
	 */
	public abstract int getPort();
	public abstract void setPort(int port);

	public abstract Long getLoadBalancerSyncedAt();
	public abstract void setLoadBalancerSyncedAt(Long loadBalancerSyncedAt);

	public abstract Boolean getLoadBalancerSynced();
	public abstract void setLoadBalancerSynced(Boolean loadBalancerSynced);

	public abstract String getLoadBalancerSyncInfo();
	public abstract void setLoadBalancerSyncInfo(String loadBalancerSyncInfo);

	public abstract DataCenterLocal getDataCenter();
	public abstract void setDataCenter(DataCenterLocal dataCenter);
	public abstract Long getDataCenterId();
	public abstract void setDataCenterId(Long dataCenterId);

	public abstract ClusterLocal getCluster();
	public abstract void setCluster(ClusterLocal cluster);
	public abstract Long getClusterId();
	public abstract void setClusterId(Long clusterId);

	// Ejb implementation

	public abstract Collection<?> ejbSelectSATSearch(String query, Object[] args) throws FinderException;

	/**
	 * Home method passing any query text and arguments through to the container's select
	 * unchanged.
	 */
	public Collection<?> ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
		return ejbSelectSATSearch(query, args);
	}

	// Public methods

	public Long ejbCreate(String name, String host, String externalHost, int port, String state, ClusterLocal cluster, DataCenterLocal dataCenter)
			throws CreateException {
		if (LOG.isDebugEnabled()) {
			final FieldAppender fa = new FieldAppender();
			fa.append("name", name);
			fa.append("host", host);
			fa.append("externalHost", externalHost);
			fa.append("port", port);
			fa.append("state", state);
			fa.append("cluster", cluster);
			fa.append("dataCenter", dataCenter);
			LOG.debug("ejbCreate(): " + fa);
		}

		// The id is drawn from IdFactory under NAME_BEAN before other fields are set and is
		// returned as the primary key.
		setId(IdFactory.getIdFor(NAME_BEAN));
		setName(name);
		setHost(host);
		setExternalHost(externalHost);
		setPort(port);
		setState(state);
		return getId();
	}

	public void ejbPostCreate(String name, String host, String externalHost, int port, String state, ClusterLocal cluster,
			DataCenterLocal dataCenter) throws CreateException {
		// Cluster and data center are relationship fields, which CMP lets be set only after
		// ejbCreate, so they are assigned here.
		setCluster(cluster);
		setDataCenter(dataCenter);
	}

	private static final String NAME_BEAN = "ClusterMember";
}
