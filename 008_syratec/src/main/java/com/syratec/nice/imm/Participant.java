/*
 * Describes one party in a call event by combining the device it uses with its role and state, its
 * media streams and optional extra data. Single values use plain getters and setters. The two list
 * properties are created on first read and changed in place.
 */
package com.syratec.nice.imm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Participant", propOrder = {"device", "role", "state", "media", "data",
        "connectionID", "agentID"})
public class Participant {

    // Marked required for the schema, but nothing here stops device from staying null.
    @XmlElement(required = true)
    protected Device device;
    // Role and state are written as their constant names inside plain string elements.
    @XmlSchemaType(name = "string")
    protected ParticipantRole role;
    @XmlSchemaType(name = "string")
    protected ParticipantState state;
    protected List<MediaInformation> media;
    protected MessageData data;
    protected List<String> connectionID;
    protected String agentID;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device value) {
        this.device = value;
    }

    public ParticipantRole getRole() {
        return role;
    }

    public void setRole(ParticipantRole value) {
        this.role = value;
    }

    public ParticipantState getState() {
        return state;
    }

    public void setState(ParticipantState value) {
        this.state = value;
    }

    // Returns the stored list itself, creating an empty one if none exists, so a participant with
    // no media never yields null.
    public List<MediaInformation> getMedia() {
        if (media == null) {
            media = new ArrayList<MediaInformation>();
        }
        return this.media;
    }

    public MessageData getData() {
        return data;
    }

    public void setData(MessageData value) {
        this.data = value;
    }

    // Follows the same lazy pattern. A party may carry several connection IDs, and any added
    // entries go straight into this object.
    public List<String> getConnectionID() {
        if (connectionID == null) {
            connectionID = new ArrayList<String>();
        }
        return this.connectionID;
    }

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String value) {
        this.agentID = value;
    }

}
