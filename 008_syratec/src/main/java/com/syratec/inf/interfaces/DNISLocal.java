/*
 * Local EJB view of a persistent DNIS entity. It exposes the record's scalar properties and its
 * links to a number category, provider, partition and dial plan. It also links to other DNIS
 * entities: master, backup, PDC and BDC. Each linked entity has an id getter, so callers can read
 * the key without loading the related bean. getDNISValue and setDNISValue move the scalar fields
 * in one call through a serializable DNISValue.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.PDCampaignInfo;
import com.syratec.inf.acct.interfaces.DialPlanLocal;

import javax.ejb.EJBLocalObject;

public interface DNISLocal extends EJBLocalObject,NamedObject {
	public java.lang.Long getId()   ;

	public java.lang.String getEntityVersion()  ;

	public java.lang.String getName() ;

	public void setName(java.lang.String name 	) ;

	public java.lang.String getComments()  ;

	public void setComments(java.lang.String comments ) ;

	public long getFlags()  ;

	public void setFlags(long flags )  ;

	public java.lang.String getGroup()  ;

	public void setGroup(java.lang.String group 	) ;

	public java.lang.String getDateAssigned()  ;

	public void setDateAssigned(java.lang.String dateAssigned 	) ;

	public java.lang.String getDateAvailable() ;

	public void setDateAvailable(java.lang.String dateAvailable ) ;

	public Integer getFailSipCode();

	public void setFailSipCode(Integer failSipCode);

	public DNISInfoLocal getDNISInfo();

	public NumberCategoryLocal getNumberCategory();

	public void setNumberCategory(NumberCategoryLocal numberCategoryLocal);

	public Long getNumberCategoryId();

	public ProviderLocal getProvider();

	public void setProvider( ProviderLocal providerLocal  );

	public Long getProviderId();

	public PartitionLocal getPartition() ;

	public void setPartition(PartitionLocal partitionLocal );

	public Long getPartitionId();

	public DialPlanLocal getDialPlan() ;

	public void setDialPlan(DialPlanLocal dialPlanLocal );

	public Long getDialPlanId();

	/**
	 * Master and PDC links have getters but no setters here, so they are read-only through this
	 * interface; backup and BDC links can be changed.
	 */
	public DNISLocal getMasterDNIS();

	public DNISLocal getBackupDNIS();

	public void setBackupDNIS(DNISLocal backupDNISLocal );

	public DNISLocal getPDCDNIS();

	public DNISLocal getBDCDNIS();

	public void setBDCDNIS(DNISLocal bdcDnisLocal );

	public boolean getSMSEnabled();

	public void setSMSEnabled(boolean smsEnabled);

	public DNISValue getDNISValue();
	
	public void setDNISValue(DNISValue dNISValue );

	public PDCampaignInfo getCampaign();

    public String getDidAgentName();



}
