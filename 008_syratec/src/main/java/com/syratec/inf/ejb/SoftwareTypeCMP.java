/*
 * Maps a container-managed software type record to and from SoftwareTypeLightValue. Reading builds
 * a fresh value from the id, name and two JNLP flags, and writing copies the name and flags back.
 * The last value built is kept in a field that passivation clears; the other lifecycle callbacks
 * are empty.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.SoftwareTypeLightValue;

import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * EJB instance for the SoftwareType abstract schema.
 */
public abstract class SoftwareTypeCMP
   extends SoftwareTypeBean
   implements javax.ejb.EntityBean
{
	public void ejbLoad() {}

	public void ejbStore() {}

	public void ejbActivate() {}

	public void ejbPassivate() {
		// Drops the last built value; every read builds a new one, so nothing depends on it
		// surviving passivation.
		softwareTypeLightValue = null;
	}
	
	public void setEntityContext(EntityContext ctx) {}
	
	public void unsetEntityContext() {}
	
	public void ejbRemove() throws RemoveException {}
	

	private com.syratec.inf.interfaces.SoftwareTypeLightValue softwareTypeLightValue = null;  

	public com.syratec.inf.interfaces.SoftwareTypeLightValue getSoftwareTypeLightValue()
	{
	   softwareTypeLightValue =  new SoftwareTypeLightValue();

	   try
	   {
	   		softwareTypeLightValue.setId(getId());
			softwareTypeLightValue.setName(getName());
			softwareTypeLightValue.setJnlpTimeFixed(getJnlpTimeFixed());
			softwareTypeLightValue.setJnlpCalcHash(getJnlpCalcHash());
	   }
	   catch(Exception e)
	   {
			// Any failure during the copy, such as a getter throwing, reaches the caller as an
			// unchecked EJBException.
			throw new javax.ejb.EJBException(e);
	   }

	   return softwareTypeLightValue;
	}


	public void setSoftwareTypeLightValue(com.syratec.inf.interfaces.SoftwareTypeLightValue valueHolder)
	{
	   try
	   {
			// The id is not copied because it is the entity's key. A null valueHolder throws
			// NullPointerException here, which the catch turns into EJBException.
			setName(valueHolder.getName());
			setJnlpTimeFixed(valueHolder.getJnlpTimeFixed());
			setJnlpCalcHash(valueHolder.getJnlpCalcHash());
	   }
	   catch(Exception e)
	   {
		 throw new javax.ejb.EJBException(e);
	   }
	}
	
	public abstract Long getId();

	public abstract void setId(Long id);


	public abstract java.lang.String getName();
	
	public abstract void setName(java.lang.String name);  


	public abstract boolean getJnlpTimeFixed();

	public abstract void setJnlpTimeFixed(boolean jnlpTimeFixed);


	public abstract boolean getJnlpCalcHash();

	public abstract void setJnlpCalcHash(boolean jnlpCalcHash);
}
