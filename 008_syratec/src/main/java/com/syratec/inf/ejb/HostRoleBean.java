/*
 * Entity bean for a host role with an id, a name and the hosts that carry it; ejbCreate takes the
 * id from the "HostRole" generator, stores the given name and returns the id as primary key.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

/**
 * EntityBean for table Host Role
*/
public abstract class HostRoleBean implements EntityBean {

	private static final String RCSID = "$Id$";

	public abstract Long getId();
	public abstract void setId(Long hostRoleId);

	public abstract String getName();
	public abstract void setName(String name);
  
  public abstract Collection<HostLocal> getHosts();
  public abstract void setHosts(Collection<HostLocal> hosts);

	/**
	 * Creates a host role.
	 * @param name
	 * @return hostRoleId
	 */
	public Long ejbCreate(String name) throws CreateException {
		setId(IdFactory.getIdFor("HostRole"));
		setName(name);
		return getId();
	}

}
