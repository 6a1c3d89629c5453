/*
 * Concrete CMP layer over ClusterMemberBean. Its lifecycle callbacks are empty, leaving
 * persistence to the container, and it redeclares the column accessors, including the cluster and
 * data center id columns.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class ClusterMemberCMP extends ClusterMemberBean implements EntityBean {
	public void ejbLoad() {
	}

	public void ejbStore() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setEntityContext(EntityContext context) {
	}

	public void unsetEntityContext() {
	}

	/**
	 * Removal has no cleanup of its own; the container deletes the row.
	 */
	public void ejbRemove() throws RemoveException {
	}

	public abstract Long getId();
	public abstract void setId(Long id);

	/**
	 * Adds setEntityVersion, which ClusterMemberBean declares only as a getter.
	 */
	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String entityVersion);

	public abstract String getName();
	public abstract void setName(String name);

	public abstract String getState();
	public abstract void setState(String state);

	public abstract String getHost();
	public abstract void setHost(String host);

	public abstract String getExternalHost();
	public abstract void setExternalHost(String externalHost);

	public abstract int getPort();
	public abstract void setPort(int port);

	public abstract Long getLoadBalancerSyncedAt();
	public abstract void setLoadBalancerSyncedAt(Long loadBalancerSyncedAt);

	public abstract Boolean getLoadBalancerSynced();
	public abstract void setLoadBalancerSynced(Boolean loadBalancerSynced);

	public abstract String getLoadBalancerSyncInfo();
	public abstract void setLoadBalancerSyncInfo(String loadBalancerSyncInfo);

	/**
	 * Only the foreign-key ids are repeated here; the relationship getters stay in
	 * ClusterMemberBean.
	 */
	public abstract Long getDataCenterId();
	public abstract void setDataCenterId(Long dataCenterId);

	public abstract Long getClusterId();
	public abstract void setClusterId(Long clusterId);
}
