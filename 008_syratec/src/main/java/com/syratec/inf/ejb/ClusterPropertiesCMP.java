/*
 * Concrete CMP layer over ClusterPropertiesBean. Its lifecycle callbacks are empty except
 * ejbRemove, and it redeclares the column accessors for the container to implement.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class ClusterPropertiesCMP extends ClusterPropertiesBean implements EntityBean {
	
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

	public void ejbRemove() throws RemoveException {
		// Delegating to the parent keeps secret cleanup on removal; an empty body here would leave
		// the secret behind.
		super.ejbRemove();
	}

	public abstract Long getId();
	public abstract void setId(Long id);

	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String entityVersion);

	public abstract Long getClusterId();
	public abstract void setClusterId(Long clusterId);

	public abstract Long getDataCenterId();
	public abstract void setDataCenterId(Long dataCenterId);

	public abstract String getGroup();
	public abstract void setGroup(String group);

	public abstract String getName();
	public abstract void setName(String name);

	/**
	 * The plain value column; callers go through getValue and setValue, which also consult the
	 * encrypted flag and secret id.
	 */
	public abstract String getInternalValue();
	public abstract void setInternalValue(String internalValue);

	public abstract boolean getEncrypted();
	public abstract void setEncrypted(boolean encrypted);

	public abstract Long getSecretId();
	public abstract void setSecretId(Long secretId);

}
