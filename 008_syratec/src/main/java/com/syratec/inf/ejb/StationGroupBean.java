/*
 * Container-managed entity for a station group: network settings, device identity, a partition, a
 * provider and its stations. The partition can be read and set by name, resolved through the
 * partition home. getStationGroupValue builds a StationGroupValue from the scalar fields, the
 * partition name and each station's own value. Creation assigns a generated id, the name and an
 * inherited RTCP-XR config, and ejbPostCreate then links the provider and partition.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.CodecProfileLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.RTCPXRConfig;
import com.syratec.inf.interfaces.RegionLocal;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.inf.interfaces.StationLocal;
import com.syratec.inf.interfaces.StationValue;
import com.syratec.logging.flags.StationGroupFlagsInfo;
import com.syratec.sat.AdvancedSearch;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * EJB instance for the StationGroup abstract schema.
 */
public abstract class StationGroupBean
   implements javax.ejb.EntityBean
{

	private static final Logger log = Logger.getLogger(StationGroupBean.class);

	public abstract Long getId();

	public abstract void setId(Long id);

	public abstract String getEntityVersion();


	@AdvancedSearch.LongFlags(StationGroupFlagsInfo.class)
	public abstract long getFlags();

	public abstract void setFlags(long flags);

	@AdvancedSearch.Name("Reg. Expiration Timeout (sec)")
	public abstract Long getExpiration();

	public abstract void setExpiration(Long expiration);

	@AdvancedSearch.Name("Serial Number")
	public abstract String getSerialNum();

	public abstract void setSerialNum(String serialNum);

	@AdvancedSearch.Name("Mac Address")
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

	public abstract void setLogin(String login);

	public abstract String getPassword();

	public abstract void setPassword(String password);


	public String getPartitionName() {
		PartitionLocal partition = getPartition();

		if(partition != null) {
			return partition.getName();
		} else {
			// A group with no partition yields an empty string, not null.
			return "";
		}
	}

	public void setPartitionName(String name) throws Exception {

		// A null name leaves the current partition in place; it does not clear it.
		if(name != null) {
			try {
				PartitionLocal partition =
					LocalHomes.getPartitionHome(true).findByName(name);
				setPartition(partition);
			} catch (Exception e) {
				// The full stack trace is logged only in debug mode; otherwise only the message is
				// logged.
				if(log.isDebugEnabled()) {
					log.error("Could not set station group partition", e);
				}
				else {
					log.error("Could not set station group partition: " + e.getMessage());
				}
			}
		}
	}


	@AdvancedSearch.Name("Account")
	public abstract PartitionLocal getPartition();

	public abstract void setPartition(PartitionLocal partition);


	@AdvancedSearch.Name("Account Id")
	public abstract Long getPartitionId();

	public abstract void setPartitionId(Long partitionId);


	abstract public ProviderLocal getProvider();

	abstract public void setProvider(ProviderLocal provider);



	abstract public CodecProfileLocal getCodecProfile();

	abstract public void setCodecProfile(CodecProfileLocal codecProfile);
	
	
	public abstract Long getCodecProfileId();
	
	public abstract void setCodecProfileId(Long code_profile_id);


	/**
	 * Container-managed collection of the group's stations, read by getStationGroupValue.
	 */
	public abstract Collection<StationLocal> getStations();

	public abstract void setStations(Collection<StationLocal> stations);


	public abstract void addStation(
		StationValue value) throws CreateException;


	public StationGroupValue getStationGroupValue() {

		try {
			StationGroupValue value = new StationGroupValue();

			// Login, password, provider, codec profile, softphone type, regions and the RTCP-XR
			// fields are not copied into the value.
			value.setId(getId());
			value.setFlags(getFlags());
			value.setExpiration(getExpiration());
			value.setSerialNum(getSerialNum());
			value.setMac(getMac());
			value.setName(getName());
			value.setIp(getIp());
			value.setGateway(getGateway());
			value.setDNS1(getDNS1());
			value.setDNS2(getDNS2());
			value.setPartitionName(getPartitionName());
			value.clearStations();

			// Each station adds its own StationValue, including its password field; an empty group
			// adds none.
			for(Iterator<StationLocal> iStation = getStations().iterator();
				iStation.hasNext();) {
				value.addStation(
					(iStation.next()).getStationValue());
			}
			value.cleanStation();

			return value;
		}
		catch(Exception e) {
			// Any failure, including one raised while reading a station, is rethrown as
			// EJBException, which the container treats as a system exception.
			throw new EJBException(e);
		}
	}

	public abstract java.lang.Long getSoftphoneTypeId();

	public abstract void setSoftphoneTypeId(java.lang.Long softphoneType);


	abstract public RegionLocal getPrimaryRegion();

	abstract public void setPrimaryRegion(RegionLocal region);


	abstract public RegionLocal getSecondaryRegion();

	abstract public void setSecondaryRegion(RegionLocal region);


	public abstract Long getPrimaryRegionId();

	public abstract void setPrimaryRegionId(Long regionId);


	public abstract Long getSecondaryRegionId();

	public abstract void setSecondaryRegionId(Long regionId);

	
	@AdvancedSearch.Name("RTCP-XR Config")
	public abstract java.lang.Long getRTCPXRConfig();

	public abstract void setRTCPXRConfig(java.lang.Long value);
	
	
	@AdvancedSearch.Name("RTCP-XR Period")
	public abstract java.lang.Integer getRTCPXRPeriod();

	public abstract void setRTCPXRPeriod(java.lang.Integer value);


	public abstract Collection<?> ejbSelectGeneric(String query, Object[] args) throws FinderException;

	public Collection<?> ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
		// Sends a caller-supplied query to the container-generated select.
		return ejbSelectGeneric(query, args);
	}


	
	public Long ejbCreate(
			ProviderLocal provider,
			PartitionLocal partition,
			String name)
			throws CreateException {
		// Uses the single-argument id factory call, unlike Station, which passes a second
		// argument.
		setId(IdFactory.getIdFor("StationGroup"));
		setName(name);
		setRTCPXRConfig(RTCPXRConfig.INHERITED.getId());

		return getId();
	}


	public void ejbPostCreate(
		ProviderLocal provider,
		PartitionLocal partition,
		String name) throws CreateException{

    	// Relationships are set after creation because the container allows them only once the
    	// entity exists, which is why ejbCreate leaves the provider and partition arguments
    	// unused.
    	setProvider(provider);
    	setPartition(partition);
	}
}
