/*
 * EJB local component interface of the station group entity, used by in-JVM callers. It exposes
 * the group's network, registration and RTCP-XR settings as getter/setter pairs. Its links to
 * partition, provider, codec profile and the two regions come as local interfaces, paired with
 * Long id getters for most of them. The entity version and the id have getters only, and member
 * stations are read as a raw Collection and added from StationValue objects.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;

public interface StationGroupLocal extends EJBLocalObject, NamedObject {
    // ===============================================================
    public Long getId();                                // PK


    // ===============================================================
    public String getEntityVersion();

    // ===============================================================
    public long getFlags();
    /**
     * Takes the whole flag word as a primitive long, so the value is never null, unlike the boxed
     * Long settings.
     */
    public void setFlags(long flags);

    // ===============================================================
    public Long getExpiration();
    /**
     * Boxed Long, so the type allows null; the meta object labels this value in seconds.
     */
    public void setExpiration(Long expiration);

    // ===============================================================
    public String getSerialNum();
    public void setSerialNum(String serialNum);

    // ===============================================================
    public String getMac();
    public void setMac(String mac);

    // ===============================================================
    public String getName();
    public void setName(String name);

    // ===============================================================
    public String getIp();
    public void setIp(String ip);

    // ===============================================================
    public String getGateway();
    public void setGateway(String gateway);

    // ===============================================================
    public String getDNS1();
    public void setDNS1(String dns1);

    // ===============================================================
    public String getDNS2();
    public void setDNS2(String dns2);

    // ===============================================================
    public String getLogin();
    public void setLogin(String login);

    // ===============================================================
    public String getPassword();
    public void setPassword(String password);

    // ===============================================================
    public String getPartitionName();

    /**
     * Declares a plain checked Exception, so callers must catch or rethrow Exception itself,
     * unlike setPartition below.
     */
    public void setPartitionName(String partitionName)
            throws Exception;
    // ===============================================================
    public PartitionLocal getPartition();

    public void setPartition(PartitionLocal partition);

    /**
     * Gives the id of the partition that getPartition returns.
     */
    public Long getPartitionId();

    // ===============================================================
    public ProviderLocal getProvider();

    public void setProvider(ProviderLocal provider);

    // ===============================================================
    public CodecProfileLocal getCodecProfile();

    public void setCodecProfile(CodecProfileLocal codecProfile);

    /**
     * The codec profile id, paired with getCodecProfile as the partition id is paired with
     * getPartition.
     */
    public Long getCodecProfileId();

    // ===============================================================
    public Collection getStations();

    /**
     * Builds a station from a StationValue and can fail with CreateException, the same exception
     * StationLocalHome.create(StationValue) declares.
     */
    public void addStation(StationValue station) throws CreateException;

    // ===============================================================
    public StationGroupValue getStationGroupValue();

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

    /**
     * Region ids pair with getPrimaryRegion and getSecondaryRegion as the other id getters pair
     * with their links.
     */
    public Long getSecondaryRegionId();

    // ===============================================================
    public Long getRTCPXRConfig();

    public void setRTCPXRConfig(Long config);

    // ===============================================================
    public Integer getRTCPXRPeriod();

    /**
     * Integer rather than Long, unlike the RTCP-XR config value.
     */
    public void setRTCPXRPeriod(Integer period);

    // ===============================================================


}
