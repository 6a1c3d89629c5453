/*
 * A serializable snapshot of a UserValue for the agent's lists of people to transfer or conference
 * to. The constructor copies the identity and contact fields and reduces the user's state to three
 * booleans: active, holding the Agent role, and allowed to receive transfers. All fields but the
 * time-zone id are fixed at construction. That id is set afterwards and is part of equals and
 * hashCode, so setting it changes both the equality and the hash of the value.
 */
package com.syratec.cc.interfaces.agent;

import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.FlagsUtil;

import java.io.Serializable;
import java.util.Objects;

/**
 * A user of the domain as agents see it, for transfers and conferences: who the user is and
 * whether calls can be passed to them.
 */
public class AgentUserValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    /** User flag: the user may receive transferred calls. */
    private static final int RECEIVE_TRANSFER_FLAG = 19;

    private final Long id;
    private final String name;
    private final String fullName;
    private final String extension;
    private final String email;
    private final boolean active;
    private final boolean agentRole;
    private final boolean receiveTransfer;
    /**
     * The only mutable field: null after construction until setTimeZoneID is called.
     */
    private String timeZoneID;

    public AgentUserValue(UserValue user) {
        this.id = user.getId();
        this.name = user.getName();
        this.fullName = user.getFullName();
        this.extension = user.getExtension();
        this.email = user.getEMail();
        this.active = CCUtilsLight.isUserActive(user);
        this.agentRole = CCUtilsLight.userHasAnyRole(user, "Agent");
        // The answer comes from the user's flags at construction time, so later changes to the
        // user's flags never reach this value.
        this.receiveTransfer = FlagsUtil.isSet(user.getFlags(), RECEIVE_TRANSFER_FLAG);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getExtension() {
        return extension;
    }

    public String getEmail() {
        return email;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasAgentRole() {
        return agentRole;
    }

    public boolean canReceiveTransfer() {
        return receiveTransfer;
    }

    /**
     * Id of the user's time zone, resolved by the server against the domain's zone.
     */
    public String getTimeZoneID() {
        return timeZoneID;
    }

    public void setTimeZoneID(String timeZoneID) {
        this.timeZoneID = timeZoneID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AgentUserValue)) {
            return false;
        }
        AgentUserValue that = (AgentUserValue) o;
        // Every field is compared, including the time-zone id, so two snapshots of the same user
        // differ until both carry the same zone id.
        return active == that.active && agentRole == that.agentRole && receiveTransfer == that.receiveTransfer
                && Objects.equals(id, that.id) && Objects.equals(name, that.name)
                && Objects.equals(fullName, that.fullName) && Objects.equals(extension, that.extension)
                && Objects.equals(email, that.email) && Objects.equals(timeZoneID, that.timeZoneID);
    }

    @Override
    public int hashCode() {
        // Because timeZoneID is hashed, set it before the value goes into a hashed set or becomes
        // a map key; setting it afterwards leaves the entry under its old hash.
        return Objects.hash(id, name, fullName, extension, email, active, agentRole, receiveTransfer, timeZoneID);
    }

    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + " extension=" + extension + " active=" + active + '}';
    }
}
