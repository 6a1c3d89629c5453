/*
 * Mutable, serializable bean with a getter and setter for each field, giving its id and name
 * through NamedIdObject. It overrides neither equals nor hashCode, so two instances with the same
 * data are still different keys in sets and maps.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The light form of a user: its identity, names, contact data and call forwarding settings,
 * without roles, skills and settings.
 */
public class UserLightValue implements Serializable, NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    /**
     * setFlags stores the caller's array and getFlags returns that same array, so a change made to
     * it by either side shows in this object; null is allowed and toString prints it as null.
     */
    private boolean[] flags;
    private String firstName;
    private String lastName;
    private String fullName;
    private String extension;
    private String EMail;
    /**
     * Boxed, so it may be null.
     */
    private Long startDate;
    /**
     * forwardCalls starts as false and forwardRingTimeout as 0 until they are set; no setter
     * checks any other field, so a forwarding target can be set while forwarding is off.
     */
    private boolean forwardCalls;
    private String forwardCallTo;
    private int forwardRingTimeout;
    private String vmCcEmail;

    public UserLightValue() {
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean[] getFlags() {
        return flags;
    }

    public void setFlags(boolean[] flags) {
        this.flags = flags;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getEMail() {
        return EMail;
    }

    public void setEMail(String EMail) {
        this.EMail = EMail;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public boolean getForwardCalls() {
        return forwardCalls;
    }

    public void setForwardCalls(boolean forwardCalls) {
        this.forwardCalls = forwardCalls;
    }

    public String getForwardCallTo() {
        return forwardCallTo;
    }

    public void setForwardCallTo(String forwardCallTo) {
        this.forwardCallTo = forwardCallTo;
    }

    public int getForwardRingTimeout() {
        return forwardRingTimeout;
    }

    public void setForwardRingTimeout(int forwardRingTimeout) {
        this.forwardRingTimeout = forwardRingTimeout;
    }

    public String getVmCcEmail() {
        return vmCcEmail;
    }

    public void setVmCcEmail(String vmCcEmail) {
        this.vmCcEmail = vmCcEmail;
    }

    @Override
    public String toString() {
        // Writes only id, name, flags, full name, extension and two forwarding fields; first and
        // last name, e-mail, start date, ring timeout and vmCcEmail are left out.
        return "UserLightValue{id=" + id + " name=" + name + " flags=" + (flags == null ? null : Arrays.toString(flags))
            + " fullName=" + fullName + " extension=" + extension + " forwardCalls=" + forwardCalls + " forwardCallTo="
            + forwardCallTo + "}";
    }
}
