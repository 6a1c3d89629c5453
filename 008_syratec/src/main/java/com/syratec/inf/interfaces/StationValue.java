/*
 * Holds one station's number, name, flag bits, owning group id and password as a serializable
 * value, with a setter for each field.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * Value copy of a station (a phone the agents log in at); its id is the station's number.
 */
public class StationValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private long flags;
    /**
     * Boxed, so it may be null; equals and hashCode treat null like any other value.
     */
    private Long stationGroupId;
    private String password;

    public StationValue() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Bits as given in StationCommonFlags.
     */
    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public Long getStationGroupId() {
        return stationGroupId;
    }

    public void setStationGroupId(Long stationGroupId) {
        this.stationGroupId = stationGroupId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StationValue)) {
            return false;
        }
        StationValue other = (StationValue) o;
        // All five fields count, the password included, so two copies of one station that differ
        // only in password are not equal; nulls match nulls through Objects.equals.
        return flags == other.flags && Objects.equals(id, other.id) && Objects.equals(name, other.name)
            && Objects.equals(stationGroupId, other.stationGroupId) && Objects.equals(password, other.password);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so it stays consistent with equals;
        // Objects.hash boxes flags to a Long.
        return Objects.hash(id, name, flags, stationGroupId, password);
    }

    /**
     * Leaves the password out.
     */
    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + " flags=" + flags + " stationGroupId=" + stationGroupId + "}";
    }
}
