/*
 * Concrete container-managed layer for StationBean. Every lifecycle callback except ejbRemove is
 * empty, and the persistent fields are redeclared abstract for the container to implement, adding
 * the entity-version setter the parent lacks. Relationship accessors such as the station group,
 * codec profile and regions are declared only in StationBean.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityContext;

/**
 * EJB instance for the Station abstract schema.
 */
public abstract class StationCMP
   extends StationBean
   implements javax.ejb.EntityBean
{
	public void ejbLoad() {}

	public void ejbStore() {}

	public void ejbActivate() {}

	/**
	 * Unlike the software type entity, this class caches nothing, so passivation has nothing to
	 * clear.
	 */
	public void ejbPassivate() {}
	
	public void setEntityContext(EntityContext ctx) {}
	
	public void unsetEntityContext() {}
	
	


	
	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getEntityVersion();

	public abstract void setEntityVersion(String entityVersion);


	public abstract long getFlags();

	public abstract void setFlags(long flags);

	public abstract Long getStationGroupId();

	public abstract void setStationGroupId(Long id);

	public abstract void setRegTime (Long regTime);
	public abstract Long getRegTime ();
	public abstract void setRegExp (Long readyExpire);
	public abstract Long getRegExp ();


	public abstract String getPassword();

	public abstract void setPassword(String password);


	public abstract Long getCodecProfileId();
	
	public abstract void setCodecProfileId(Long code_profile_id);


	public abstract java.lang.Long getSoftphoneTypeId();

	public abstract void setSoftphoneTypeId(java.lang.Long softphone_type);


	public abstract Long getPrimaryRegionId();

	public abstract void setPrimaryRegionId(Long regionId);

 
	public abstract Long getSecondaryRegionId();

	public abstract void setSecondaryRegionId(Long regionId);

 
	public abstract java.lang.Long getSecretId();

	public abstract void setSecretId(java.lang.Long secretId);


	public abstract java.lang.Long getRTCPXRConfig();

	public abstract void setRTCPXRConfig(java.lang.Long value);


	public abstract java.lang.Integer getRTCPXRPeriod();

	public abstract void setRTCPXRPeriod(java.lang.Integer value);


	public void ejbRemove()
		throws javax.ejb.RemoveException {
		// Delegates to StationBean.ejbRemove so the station's secret is still deleted from the
		// secret store; an empty body here would skip that.
		super.ejbRemove();
	}
		
}
