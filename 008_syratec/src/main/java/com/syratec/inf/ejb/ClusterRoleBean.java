/*
 * Container-managed entity for a cluster role with name, short name and an external load balancing
 * flag, plus helpers that match it against ClusterRole constants.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.ClusterRole;

import javax.ejb.EntityBean;

public abstract class ClusterRoleBean implements EntityBean {

	// Persistence

	public abstract Long getId();
	public abstract void setId(Long id);

	public abstract String getName();
	public abstract void setName(String name);

	public abstract String getShortName();
	public abstract void setShortName(String shortName);

	public abstract boolean getExternalLoadBalanced();
	public abstract void setExternalLoadBalanced(boolean externalLoadBalanced);

	// Public methods

	public boolean isOf(ClusterRole clusterRole) {
		return getId() == clusterRole.getId();
	}
	public boolean isOf(ClusterRole role1, ClusterRole role2) {
		// True when this role's id equals the id of either constant.
		return getId() == role1.getId() || getId() == role2.getId();
	}
}
