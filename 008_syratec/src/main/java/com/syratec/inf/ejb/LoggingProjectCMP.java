/*
 * Completes the logging project bean for the container with empty lifecycle callbacks and with the
 * accessors declared again as abstract for the container to generate. The provider relation and
 * the search methods are inherited unchanged.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class LoggingProjectCMP extends LoggingProjectBean implements EntityBean {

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
	 * The context is not stored, and nothing in this class or its parent reads one.
	 */
	@Override
	public void setEntityContext(EntityContext ctx) {
	}

	@Override
	public void unsetEntityContext() {
	}

	/**
	 * No extra work on removal; the row is deleted by the container.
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

	@Override
	public abstract void setEntityVersion(String entityVersion);

	@Override
	public abstract String getName();

	@Override
	public abstract void setName(String name);

	@Override
	public abstract String getAccessToken();

	@Override
	public abstract void setAccessToken(String acessToken);

	@Override
	public abstract String getProjectId();

	@Override
	public abstract void setProjectId(String projectId);

	@Override
	public abstract String getProxyUrl();

	@Override
	public abstract void setProxyUrl(String proxyUrl);

	@Override
	public abstract boolean getActive();

	@Override
	public abstract void setActive(boolean active);

	@Override
	public abstract int getRateLimit();

	@Override
	public abstract void setRateLimit(int rateLimit);
}
