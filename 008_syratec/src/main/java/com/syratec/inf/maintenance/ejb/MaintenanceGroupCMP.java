/*
 * Gives the entity lifecycle callbacks empty bodies, passes the context through to the parent so
 * checkUniqueness can reach the local home, and redeclares the id, version and active flag
 * accessors as public abstract, which widens the parent's package-private setActiveOnPrimary.
 */
package com.syratec.inf.maintenance.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

public abstract class MaintenanceGroupCMP extends MaintenanceGroupBean implements EntityBean {

	public void ejbLoad() { }

	public void ejbStore() { }

	public void ejbActivate() { }

	public void ejbPassivate() { }

	public void setEntityContext(EntityContext ctx) { 
		super.setEntityContext(ctx); 
	}

	public void unsetEntityContext() throws EJBException, RemoteException { 
		super.unsetEntityContext();
	}

	public void ejbRemove() throws RemoveException { }

	public abstract Long getId();
	public abstract void setId(Long id);

	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String entityVersion);

	public abstract boolean getActiveOnPrimary();
	public abstract void setActiveOnPrimary(boolean b);

}
