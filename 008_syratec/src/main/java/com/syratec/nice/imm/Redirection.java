/*
 * Describes a call redirection through the connection IDs that applied before it, the participant
 * controlling it, and the redirected and other participants. Single values use plain accessors.
 * The three list properties have no setters, so they are created empty on first read and changed
 * in place.
 */
package com.syratec.nice.imm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Redirection", propOrder = {"secondaryOldConnectionID", "primaryOldConnectionID",
        "controller", "participant", "otherParticipant"})
public class Redirection {

    // This holds a single secondary ID, while the primary IDs below form a list that may hold
    // several.
    protected String secondaryOldConnectionID;
    protected List<String> primaryOldConnectionID;
    protected Participant controller;
    protected List<Participant> participant;
    protected List<Participant> otherParticipant;

    public String getSecondaryOldConnectionID() {
        return secondaryOldConnectionID;
    }

    public void setSecondaryOldConnectionID(String value) {
        this.secondaryOldConnectionID = value;
    }

    public List<String> getPrimaryOldConnectionID() {
        if (primaryOldConnectionID == null) {
            primaryOldConnectionID = new ArrayList<String>();
        }
        return this.primaryOldConnectionID;
    }

    public Participant getController() {
        return controller;
    }

    public void setController(Participant value) {
        this.controller = value;
    }

    // Created lazily like the other lists. An empty list and an absent one both produce no
    // elements in the output.
    public List<Participant> getParticipant() {
        if (participant == null) {
            participant = new ArrayList<Participant>();
        }
        return this.participant;
    }

    public List<Participant> getOtherParticipant() {
        if (otherParticipant == null) {
            otherParticipant = new ArrayList<Participant>();
        }
        return this.otherParticipant;
    }

}
