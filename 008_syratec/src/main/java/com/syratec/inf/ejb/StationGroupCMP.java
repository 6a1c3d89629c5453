/*
 * Concrete container-managed layer for StationGroupBean. All its callbacks are empty, ejbRemove
 * included, so removing a group runs no extra cleanup here. It redeclares the persistent scalar
 * fields abstract for the container to implement and adds the entity-version setter. The
 * partition, provider, codec profile, station and region relationships are declared only in the
 * parent.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * EJB instance for the StationGroup abstract schema.
 */
public abstract class StationGroupCMP
   extends StationGroupBean
   implements javax.ejb.EntityBean
{
	public void ejbLoad() {}
	public void ejbStore() {}
	public void ejbActivate() {}
	public void ejbPassivate() {}
	public void setEntityContext(EntityContext ctx) {}
	public void unsetEntityContext() {}
	/**
	 * Unlike StationCMP, no secret store is touched when a group is removed.
	 */
	public void ejbRemove() throws RemoveException {}
	

	public abstract Long getId();

	public abstract void setId(Long id);

	public abstract String getEntityVersion();

	public abstract void setEntityVersion(String entityVersion);


	public abstract long getFlags();

	public abstract void setFlags(long flags);

	public abstract Long getExpiration();

	public abstract void setExpiration(Long expiration);

	public abstract String getSerialNum();

	public abstract void setSerialNum(String serialNum);

	public abstract String getMac();

	public abstract void setMac(String mac);

	public abstract String getName();

	public abstract void setName(String name);



	public abstract String getIp();

	public abstract void setIp(String ip);

	public abstract String getGateway();

	public abstract void setGateway(String gateway);

	public abstract String getDNS1();

	public abstract void setDNS1(String DNS1);

	public abstract String getDNS2();

	public abstract void setDNS2(String DNS2);

	public abstract String getLogin();

	/**
	 * Login and password are persisted but are not exported by getStationGroupValue and are not
	 * hashed by either class.
	 */
	public abstract void setLogin(String login);

	public abstract String getPassword();

	public abstract void setPassword(String password);

	

	public abstract Long getPartitionId();

	public abstract void setPartitionId(Long partitionId);

	public abstract Long getCodecProfileId();

	public abstract void setCodecProfileId(Long code_profile_id);
	

   
	 public abstract java.lang.Long getSoftphoneTypeId();

	 public abstract void setSoftphoneTypeId(java.lang.Long softphoneType);


	public abstract Long getPrimaryRegionId();

	public abstract void setPrimaryRegionId(Long regionId);

	  
	public abstract Long getSecondaryRegionId();

	public abstract void setSecondaryRegionId(Long regionId);

	  
	public abstract java.lang.Long getRTCPXRConfig();

	public abstract void setRTCPXRConfig(java.lang.Long value);
	
	
	public abstract java.lang.Integer getRTCPXRPeriod();

	public abstract void setRTCPXRPeriod(java.lang.Integer value);

}
