/*
 * Describes a call retrieval event by the participant that was taken back, plus any others
 * involved in the call.
 */
package com.syratec.nice.imm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Retrieved", propOrder = {"retrievedParticipant", "otherParticipant"})
public class Retrieved {

    protected Participant retrievedParticipant;
    protected List<Participant> otherParticipant;

    public Participant getRetrievedParticipant() {
        return retrievedParticipant;
    }

    public void setRetrievedParticipant(Participant value) {
        this.retrievedParticipant = value;
    }

    // Created on the first call and returned live, so a retrieval with no other parties gives an
    // empty list rather than null.
    public List<Participant> getOtherParticipant() {
        if (otherParticipant == null) {
            otherParticipant = new ArrayList<Participant>();
        }
        return this.otherParticipant;
    }

}
