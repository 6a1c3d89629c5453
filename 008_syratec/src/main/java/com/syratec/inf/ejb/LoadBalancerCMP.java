/*
 * Completes the load balancer bean for the container. Each EntityBean lifecycle callback has an
 * empty body, and the persistent accessors are declared again as abstract so the container
 * generates them. It adds setEntityVersion, which the parent exposes only as a getter, while the
 * data center, cluster and search members are inherited unchanged.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class LoadBalancerCMP extends LoadBalancerBean implements EntityBean {

	@Override
	public void ejbLoad() {
	}

	@Override
	public void ejbStore() {
	}

	@Override
	public void ejbActivate() {
	}

	@Override
	public void ejbPassivate() {
	}

	/**
	 * The context is not kept, so nothing in this class or its parent can reach the home or the
	 * primary key through it.
	 */
	@Override
	public void setEntityContext(EntityContext ctx) {
	}

	@Override
	public void unsetEntityContext() {
	}

	/**
	 * Removal adds no work of its own; deleting the row is left to the container.
	 */
	@Override
	public void ejbRemove() throws RemoveException {
	}

	@Override
	public abstract Long getId();

	@Override
	public abstract void setId(Long id);

	@Override
	public abstract String getEntityVersion();

	/**
	 * Declared only at this level; ejbCreate in the parent never calls it, so the entity version
	 * is set elsewhere.
	 */
	public abstract void setEntityVersion(String entityVersion);

	@Override
	public abstract String getName();

	@Override
	public abstract void setName(String name);

	@Override
	public abstract String getVersion();

	@Override
	public abstract void setVersion(String version);

	@Override
	public abstract String getState();

	@Override
	public abstract void setState(String state);

	@Override
	public abstract boolean getInternalTraffic();

	@Override
	public abstract void setInternalTraffic(boolean trafic);

	@Override
	public abstract String getInternalHost();

	@Override
	public abstract void setInternalHost(String internalHost);

	@Override
	public abstract Integer getInternalPort();

	@Override
	public abstract void setInternalPort(Integer port);

	@Override
	public abstract boolean getExternalTraffic();

	@Override
	public abstract void setExternalTraffic(boolean trafic);

	@Override
	public abstract String getExternalHost();

	@Override
	public abstract void setExternalHost(String externalHost);

	@Override
	public abstract Integer getExternalPort();

	@Override
	public abstract void setExternalPort(Integer port);

	@Override
	public abstract String getApiUrl();

	@Override
	public abstract void setApiUrl(String url);

	@Override
	public abstract String getHost();

	@Override
	public abstract void setHost(String host);

	@Override
	public abstract String getUserName();

	@Override
	public abstract void setUserName(String userName);
	
	@Override
	public abstract String getUserPassword();

	@Override
	public abstract void setUserPassword(String userPassword);
	
	@Override
	public abstract String getFailoverGroup();

	@Override
	public abstract void setFailoverGroup(String failoverGroup);

	@Override
	public abstract Long getDataCenterId();
	
	@Override
	public abstract void setDataCenterId(Long id);
	
	@Override
	public abstract Long getSecretId();
	
	@Override
	public abstract void setSecretId(Long secretId);
	
}
