/*
 * Adds the entity lifecycle callbacks to HostBean, all empty except ejbPassivate, together with
 * the HostKeyValue transfer object built from the host's id and name. The holder field is refilled
 * on each getHostKeyValue call and dropped on passivation.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.HostKeyValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class HostCMP extends HostBean implements EntityBean {

  // LOGIC after standard lifecycle methods
  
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
    // Clears the holder so a passivated instance keeps no transfer object from its last entity.
    HostKeyValue = null;
  }

  @Override
  public void setEntityContext(EntityContext entityContext) {
  }

  @Override
  public void unsetEntityContext() {
  }

  @Override
  public void ejbRemove() throws RemoveException {
  }

  
  // LOGIC for CMP-to-transfer object handling
  
	// transfer object holder
  
	private HostKeyValue HostKeyValue = null;

	@Override
	public HostKeyValue getHostKeyValue() {
		// A fresh HostKeyValue is built on every call, so changes a caller makes to one returned
		// object never show up in a later one.
		HostKeyValue = new HostKeyValue();
		try {
			HostKeyValue.setId(this.getId());
			HostKeyValue.setName(this.getName());
		} catch (Exception e) {
      // Any failure while reading the fields is rethrown as the unchecked EJBException, so callers
      // face no checked exception.
      throw new EJBException(e);
		}
		return HostKeyValue;
	}

  // CMPs
  
  @Override
  public abstract Long getId();
  @Override
  public abstract void setId(Long id);

  @Override
  public abstract String getEntityVersion();
  @Override
  public abstract void setEntityVersion(String version);
  
  @Override
  public abstract String getName();
  @Override
  public abstract void setName(String name);

  @Override
  public abstract long getFlags();
  @Override
  public abstract void setFlags(long hostFlags);

  @Override
  public abstract String getComments();
  @Override
  public abstract void setComments(String hostComments);
  
  @Override
  public abstract String getVccVersion();
  @Override
  public abstract void setVccVersion(String version);
  
  @Override
  public abstract Long getDeploymentTime();
  @Override
  public abstract void setDeploymentTime(Long time);

}
