/*
 * Completes DomainHostSoftwareBean as an entity by redeclaring its persistent accessors as
 * abstract overrides and adding empty lifecycle callbacks. The bean holds no state outside
 * container-managed fields, so loading, storing, activation, passivation and removal need no extra
 * work. The software type and domain host relations are not redeclared here and are inherited as
 * they are.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This is the entity bean component.
 */
public abstract class DomainHostSoftwareCMP extends DomainHostSoftwareBean implements EntityBean {
	// ========================================
	// EntityBean Methods
	// ========================================

	@Override
	public abstract Long getId();
	@Override
	public abstract void setId( Long id );

	@Override
	public abstract String getName();
	@Override
	public abstract void setName( String name );

	@Override
	public abstract String getVersion();
	@Override
	public abstract void setVersion( String version );

	@Override
	public abstract String getJnlpTimestamp();
	@Override
	public abstract void setJnlpTimestamp( String jnlpTimestamp );

	@Override
	public abstract String getTemplateName();
	@Override
	public abstract void setTemplateName( String templateName );

	@Override
	public abstract String getConfigName();
	@Override
	public abstract void setConfigName( String configName );

	@Override
	public abstract int getSoftwareSubType();
	@Override
	public abstract void setSoftwareSubType( int softwareSubType );

	@Override
	public abstract Long getTargetDomain();
	@Override
	public abstract void setTargetDomain( Long targetDomain );

	@Override
	public abstract String getTargetUsername();
	@Override
	public abstract void setTargetUsername( String targetUsername );

	/**
	 * Matches the no-argument ejbCreate; nothing is linked at creation, so relations must be set
	 * later through the setters.
	 */
	public void ejbPostCreate() { }

	/**
	 * These callbacks are no-ops because every field is container-managed and no cache needs
	 * clearing.
	 */
	public void ejbLoad() { }

	public void ejbStore() { }

	public void ejbActivate() { }

	public void ejbPassivate() { }

	public void setEntityContext( @SuppressWarnings("unused") EntityContext ctx ) { }

	public void unsetEntityContext() { }

	public void ejbRemove() throws RemoveException { }
}
