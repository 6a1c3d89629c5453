/*
 * Adds the entity lifecycle callbacks to DomainHostBean, along with conversion to and from the
 * DomainHostValue transfer object. It redeclares the persistent accessors as abstract overrides
 * for the container to implement. The lifecycle methods do nothing except ejbPassivate, which
 * drops the cached value object. getDomainHostValue builds a fresh copy of a subset of fields on
 * each call, and setDomainHostValue writes that same subset back, apart from the ID.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainHostValue;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This is the entity bean component.
 */
public abstract class DomainHostCMP extends DomainHostBean implements EntityBean {
	// ========================================
	// EntityBean Methods
	// ========================================

	@Override
	public abstract Long getId();
	@Override
	public abstract void setId( Long id );

	@Override
	public abstract String getEntityVersion();
	@Override
	public abstract void setEntityVersion( String entityVersion );

	@Override
	public abstract String getName();
	@Override
	public abstract void setName( String name );

	@Override
	public abstract String getDsName();
	@Override
	public abstract void setDsName( String dsName );

	@Override
	public abstract String getDbName();
	@Override
	public abstract void setDbName( String dbName );

	@Override
	public abstract String getHoldMusic();
	@Override
	public abstract void setHoldMusic( String holdMusic );

	@Override
	public abstract String getBackupMsg();
	@Override
	public abstract void setBackupMsg( String backupMsg );

	@Override
	public abstract String getJmsHost();
	@Override
	public abstract void setJmsHost( String jmsHost );

	@Override
	public abstract long getFlags();
	@Override
	public abstract void setFlags( long flags );

	@Override
	public abstract String getJnlpCodebase();
	@Override
	public abstract void setJnlpCodebase( String jnlpCodebase );

	@Override
	public abstract String getJnlpJarPath();
	@Override
	public abstract void setJnlpJarPath( String jnlpJarPath );

	@Override
	public abstract String getJnlpUrl();
	@Override
	public abstract void setJnlpUrl( String jnlpUrl );

	@Override
	public abstract String getActiveStandbyStorageHosts();
	@Override
	public abstract void setActiveStandbyStorageHosts( String activeStandbyStorageHosts );

	/**
	 * Load, store and activate need no work because all persistent state sits in container-managed
	 * fields.
	 */
	public void ejbLoad() {
	}

	public void ejbStore() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
		// Drops the last built value object so a passivated instance does not hold onto it.
		domainHostValue = null;
	}

	public void setEntityContext( @SuppressWarnings("unused") EntityContext ctx ) { }

	public void unsetEntityContext() { }

	public void ejbRemove() throws RemoveException { }

	// Last value object built by getDomainHostValue()
	private DomainHostValue domainHostValue = null;

	@Override
	public DomainHostValue getDomainHostValue() {
		// Builds a new object on every call from six fields: id, name, hold music, backup message,
		// JMS host and flags. Database location, JNLP settings and storage hosts are not copied,
		// and any exception is wrapped in EJBException.
		domainHostValue = new DomainHostValue();

		try {
			domainHostValue.setId( getId() );
			domainHostValue.setName( getName() );
			domainHostValue.setHoldMusic( getHoldMusic() );
			domainHostValue.setBackupMsg( getBackupMsg() );
			domainHostValue.setJmsHost( getJmsHost() );
			domainHostValue.setFlags( getFlags() );
		} catch (Exception e) {
			throw new EJBException( e );
		}
		return domainHostValue;
	}

	@Override
	public void setDomainHostValue( DomainHostValue valueHolder ) {
		// Writes back the same fields minus the ID, so the primary key never changes. A null
		// valueHolder fails with NullPointerException, which the catch wraps in EJBException.
		try {
			setName( valueHolder.getName() );
			setHoldMusic( valueHolder.getHoldMusic() );
			setBackupMsg( valueHolder.getBackupMsg() );
			setJmsHost( valueHolder.getJmsHost() );
			setFlags( valueHolder.getFlags() );
		} catch (Exception e) {
			throw new EJBException( e );
		}
	}
}
