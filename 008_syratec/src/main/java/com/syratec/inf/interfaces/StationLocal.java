/*
 * EJB local component interface of a single station. Its id is a String, while the group's id is a
 * Long. The station mirrors several group settings (codec profile, softphone type, regions,
 * RTCP-XR) and links back to its group. It also keeps registration timing (regTime, regExp) that
 * register and isExpired work from, and a password that can be stored as given or hashed first.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface StationLocal extends EJBLocalObject, NamedObject {
    // ===============================================================
    public String getId();                                 // PK

    // ===============================================================
    public String getEntityVersion();

    // ===============================================================
    /**
     * Station (MAC address) field.
     *
     * @return station mac
     */
    public String getName();

    /**
     * Station (MAC address) field.
     *
     * @param mac the station mac
     */
    public void setName(String mac);

    // ===============================================================
    public long getFlags();

    /**
     * Takes the whole flag word as a primitive long, as the group's setFlags does.
     */
    public void setFlags(long flags);

    // ===============================================================
    public Long getStationGroupId();

    // ===============================================================
    public StationGroupLocal getStationGroup();

    /**
     * Sets the parent group; getStationGroupId gives that group's Long id.
     */
    public void setStationGroup(StationGroupLocal stationGroup);

    // ===============================================================
    public Long getRegTime();

    public void setRegTime(Long regTime);

    // ===============================================================
    public Long getRegExp();

    public void setRegExp(Long regExp);

    /**
     * Takes an int, while getRegTime and setRegTime use a boxed Long. It declares the checked
     * NotEnabledException, which callers must handle.
     */
    public void register(int regTime) throws NotEnabledException;

    /**
     * @return returns {@code true} if current time after (regTime+regExp)
     */
    public boolean isExpired();

    // ===============================================================
    public String getPassword();

    public void setPassword(String password);

    /**
     * Hashes the given password before setting it, while setPassword above takes the value as is.
     */
    public void hashAndSetPassword(String password);

    // ===============================================================
    public CodecProfileLocal getCodecProfile();

    public void setCodecProfile(CodecProfileLocal codecProfile);

    public Long getCodecProfileId();

    // ===============================================================
    public StationValue getStationValue();

    // ===============================================================
    public Long getSoftphoneTypeId();

    public void setSoftphoneTypeId(Long softphoneTypeId);

    // ===============================================================
    public RegionLocal getPrimaryRegion();

    public void setPrimaryRegion(RegionLocal primaryRegion);

    // ===============================================================
    public RegionLocal getSecondaryRegion();

    public void setSecondaryRegion(RegionLocal secondaryRegion);

    // ===============================================================
    public Long getPrimaryRegionId();

    public Long getSecondaryRegionId();


    // ===============================================================
    public Long getSecretId();
    /**
     * Boxed Long, so the type allows null here.
     */
    public void setSecretId(Long secretId);

    // ===============================================================
    public Long getRTCPXRConfig();
    public void setRTCPXRConfig(Long config);

    // ===============================================================
    public Integer getRTCPXRPeriod();
    /**
     * Integer, while the RTCP-XR config above is a Long, matching the group's accessors.
     */
    public void setRTCPXRPeriod(Integer period);

    // ===============================================================
}
