/*
 * Holds a station group's identity, network settings and stations as a serializable value, and
 * gives its id and name through NamedIdObject. Every addStation call appends the station to two
 * lists: the full station list and a list of stations added since the last cleanStation. The two
 * lists are emptied separately, clearStations for the first and cleanStation for the second, so a
 * caller that wants both empty must call both.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * Value copy of a station group (a hardware phone gateway and its stations). Stations added since
 * the last cleanStation are kept apart as the added ones.
 */
public class StationGroupValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * A plain long bit set; a new group starts at 0, so bit 0 is clear until setFlags sets it.
     */
    private long flags;
    private Long expiration;
    private String serialNum;
    private String mac;
    private String name;
    private String ip;
    private String gateway;
    private String DNS1;
    private String DNS2;
    private String partitionName;
    /**
     * Kept in insertion order with duplicates allowed; it takes part in equals, so two groups
     * holding the same stations in a different order are not equal.
     */
    private final Collection<StationValue> stations = new ArrayList<StationValue>();
    private final Collection<StationValue> addedStations = new ArrayList<StationValue>();

    public StationGroupValue() {
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Bit 0 set means the group (and so all its stations) is disabled.
     */
    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public void setExpiration(Long expiration) {
        this.expiration = expiration;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setDNS1(String DNS1) {
        this.DNS1 = DNS1;
    }

    public void setDNS2(String DNS2) {
        this.DNS2 = DNS2;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public StationValue[] getStations() {
        // Builds a fresh array sized to the list on each call, so a caller can change the array
        // without touching the group; the StationValue objects in it are the group's own.
        return stations.toArray(new StationValue[stations.size()]);
    }

    public void addStation(StationValue station) {
        stations.add(station);
        addedStations.add(station);
    }

    public void clearStations() {
        // Empties only the full list; stations added earlier stay in the added list until
        // cleanStation runs.
        stations.clear();
    }

    /**
     * Forgets which stations were added; the stations stay.
     */
    public void cleanStation() {
        addedStations.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StationGroupValue)) {
            return false;
        }
        StationGroupValue other = (StationGroupValue) o;
        // Compares every field except the added list; stations are compared one by one, in order,
        // through StationValue.equals.
        return flags == other.flags && Objects.equals(id, other.id) && Objects.equals(expiration, other.expiration)
            && Objects.equals(serialNum, other.serialNum) && Objects.equals(mac, other.mac) && Objects.equals(name, other.name)
            && Objects.equals(ip, other.ip) && Objects.equals(gateway, other.gateway) && Objects.equals(DNS1, other.DNS1)
            && Objects.equals(DNS2, other.DNS2) && Objects.equals(partitionName, other.partitionName)
            && stations.equals(other.stations);
    }

    @Override
    public int hashCode() {
        // Hashes only id, name, serial number and MAC, which equals also compares, so equal groups
        // hash alike; changing any of these four while the group sits in a hash set or as a map
        // key leaves it under its old hash.
        return Objects.hash(id, name, serialNum, mac);
    }

    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + " flags=" + flags + " serialNum=" + serialNum + " mac=" + mac + " ip=" + ip
            + " gateway=" + gateway + " partitionName=" + partitionName + " stations=" + stations + "}";
    }
}
