/*
 * Concrete CMP layer over ClusterBean. Its lifecycle callbacks are empty, so loading, storing,
 * activation and removal are left to container-managed persistence. It redeclares the abstract
 * column accessors, including the raw id columns for role, health monitor and region, for the
 * container to implement. ClusterBean's business methods are inherited unchanged.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class ClusterCMP extends ClusterBean implements EntityBean {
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
	 * Removal runs no cleanup of its own, unlike ClusterPropertiesCMP; the container simply
	 * deletes the row.
	 */
	public void ejbRemove() throws RemoveException {
	}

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

	public abstract Integer getPort();
	public abstract void setPort(Integer port);

	/**
	 * Only the id columns of the relationships are repeated here; the relationship accessors stay
	 * declared in ClusterBean.
	 */
	public abstract Long getClusterRoleId();
	public abstract void setClusterRoleId(Long clusterRoleId);

	public abstract Long getFarmHealthMonitorId();
	public abstract void setFarmHealthMonitorId(Long farmHealthMonitorId);

	public abstract Long getLoadBalancerSyncedAt();
	public abstract void setLoadBalancerSyncedAt(Long loadBalancerSyncedAt);

	public abstract Boolean getLoadBalancerSynced();
	public abstract void setLoadBalancerSynced(Boolean loadBalancerSynced);

	public abstract String getLoadBalancerSyncInfo();
	public abstract void setLoadBalancerSyncInfo(String loadBalancerSyncInfo);

	public abstract Long getRegionId();
	public abstract void setRegionId(Long regionId);
}
