/*
 * Container-managed entity for a station whose string id also serves as its name. register stamps
 * a registration expiry unless flag 0 is set, and isExpired compares that stamp with the clock.
 * getStationValue and setStationValue move a subset of fields to and from StationValue. Creation
 * assigns an id, either generated or taken from the value, and sets the RTCP-XR config to
 * inherited. ejbPostCreate then links the station group or copies the value in, and removal
 * deletes the station's stored secret.
 */
package com.syratec.inf.ejb;

import com.syratec.auth.AuthUtils;
import com.syratec.inf.interfaces.CodecProfileLocal;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NotEnabledException;
import com.syratec.inf.interfaces.RTCPXRConfig;
import com.syratec.inf.interfaces.RegionLocal;
import com.syratec.inf.interfaces.StationGroupLocal;
import com.syratec.inf.interfaces.StationValue;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.logging.flags.StationFlagsInfo;
import com.syratec.sat.AdvancedSearch;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public abstract class StationBean implements javax.ejb.EntityBean {

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getEntityVersion();

	public String getName() {
		return getId();
	}

	public void setName(String name) {
		// the name is the id, so there is nothing to set
	}


	@AdvancedSearch.LongFlags(StationFlagsInfo.class)
	public abstract long getFlags();

	public abstract void setFlags(long flags);

	
	public abstract Long getStationGroupId();

	public abstract void setStationGroupId(Long stationGroupId);
	
	public abstract StationGroupLocal getStationGroup();

	public abstract void setStationGroup(StationGroupLocal stationGroup);

	
	@AdvancedSearch.Name("Registration Time")
	public abstract Long getRegTime();

	public abstract void setRegTime(Long regTime);


	@AdvancedSearch.Name("Reg. Expiration Timeout (sec)")
	public abstract Long getRegExp();

	public abstract void setRegExp(Long regExp);


	public void register(int secs) throws NotEnabledException {
		
		// flag 0 marks the station as not active
		if(FlagsUtil.isSet(getFlags(), 0)) {
			throw new NotEnabledException("This station is not active.");
			
		}
		// Stores an absolute expiry in epoch milliseconds: with secs = 60 at clock 1,000,000 the
		// value becomes 1,060,000.
		setRegExp(new Long(System.currentTimeMillis() + secs * 1000));
	}


	public boolean isExpired() {
		Long regExp = getRegExp();
		// A station that never registered (null expiry) counts as expired, while the expiry
		// instant itself still counts as live because the test is strictly greater.
		if(regExp != null) {
			return System.currentTimeMillis() > regExp;
		} else {
			return true;
		}
	}

	
	public abstract String getPassword();

	public abstract void setPassword(String password);
	
	public void hashAndSetPassword(String password) {
		// Only the hash is stored; setPassword keeps its argument unchanged, so this is the path
		// for plain-text input.
		setPassword(AuthUtils.createPasswordHash(password));
	}

	
	abstract public CodecProfileLocal getCodecProfile();

	abstract public void setCodecProfile(CodecProfileLocal codecProfile);
	
	
	public abstract Long getCodecProfileId();
	
	public abstract void setCodecProfileId(Long code_profile_id);
	

	
	public StationValue getStationValue() {
		StationValue stationValue = new StationValue();
		stationValue.setId(getId());
		stationValue.setName(getName());
		stationValue.setFlags(getFlags());
		stationValue.setStationGroupId(getStationGroupId());
		// Copies the stored password as it is. Regions, codec profile, softphone type and the
		// RTCP-XR fields are not carried.
		stationValue.setPassword(getPassword());
		return stationValue;
	}
	
	public void setStationValue(StationValue value) {
		// Changes the id only when the value carries a different non-null one; a null id keeps the
		// current id.
		if(value.getId() != null && !value.getId().equals(getId())) { setId(value.getId()); }
		setName(value.getName());
		setFlags(value.getFlags());
		setStationGroupId(value.getStationGroupId());
		// The password is stored as given, without hashing.
		setPassword(value.getPassword());
	}

	@AdvancedSearch.Name("Forced Softphone Type Id")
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


	public abstract java.lang.Long getSecretId();

	@AdvancedSearch.Ignore
	public abstract void setSecretId(java.lang.Long secretId);



	@AdvancedSearch.Name("RTCP-XR Config")
	public abstract java.lang.Long getRTCPXRConfig();

	public abstract void setRTCPXRConfig(java.lang.Long value);


	@AdvancedSearch.Name("RTCP-XR Period")
	public abstract java.lang.Integer getRTCPXRPeriod();

	public abstract void setRTCPXRPeriod(java.lang.Integer value);



	public abstract Collection<?> ejbSelectGeneric(String query, Object[] args) throws FinderException;

	public Collection<?> ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
		// Sends a caller-supplied query and its arguments to the container-generated select
		// method.
		return ejbSelectGeneric(query, args);
	}


	

	public String ejbCreate(
			StationGroupLocal stationGroup)
			throws CreateException {

		setId((IdFactory.getIdFor("Station", 10000L)).toString());

		setRTCPXRConfig(RTCPXRConfig.INHERITED.getId());

		return getId();
	}


	public void ejbPostCreate(
			StationGroupLocal stationGroup)
			throws CreateException {

		// The group relationship is set here rather than in ejbCreate because container-managed
		// relationships can only be set once the entity exists.
		setStationGroup(stationGroup);

	}

	
	public String ejbCreate(StationValue value) throws CreateException {
		// A value without an id gets a generated one, the same way as the group-based create.
		if(value.getId() == null) {
			setId(IdFactory.getIdFor("Station", 10000L).toString());
		} else { 
			setId(value.getId());
		}

		setRTCPXRConfig(RTCPXRConfig.INHERITED.getId());

		return getId();
	}


	/**
	 * setStationValue runs again after creation; the id set in ejbCreate is left as it is, since
	 * the primary key may not be written after creation.
	 */
	public void ejbPostCreate(StationValue value)
		throws CreateException{
		
		// The id check in setStationValue finds the id already equal, or null, so setId is not
		// called again.
		setStationValue(value);
	}


	public void ejbRemove()
		throws javax.ejb.RemoveException 
	{
		// Deletes the secret referenced by getSecretId from the main string secret store.
		CustomerVaultUtils.getMainStringSecretStore(true).deleteSecret(getSecretId());
	}

}
