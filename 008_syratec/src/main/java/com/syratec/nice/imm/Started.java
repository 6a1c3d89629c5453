/*
 * Describes a call start event by its originating and target participants and any others. It has
 * the same shape as Provisional but maps to its own XML type.
 */
package com.syratec.nice.imm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Started", propOrder = {"from", "to", "otherParticipant"})
public class Started {

    protected Participant from;
    protected Participant to;
    protected List<Participant> otherParticipant;

    public Participant getFrom() {
        return from;
    }

    public void setFrom(Participant value) {
        this.from = value;
    }

    public Participant getTo() {
        return to;
    }

    public void setTo(Participant value) {
        this.to = value;
    }

    // Returns the stored list, creating it when absent. Entries the caller adds are written out in
    // list order.
    public List<Participant> getOtherParticipant() {
        if (otherParticipant == null) {
            otherParticipant = new ArrayList<Participant>();
        }
        return this.otherParticipant;
    }

}
