/*
 * Describes a provisional call event by its originating and target participants plus any others
 * involved. The two single parties use plain accessors, and the rest sit in a lazily created list.
 */
package com.syratec.nice.imm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Provisional", propOrder = {"from", "to", "otherParticipant"})
public class Provisional {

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

    // Returns the live list, creating it empty if it is absent, so callers fill it by adding to
    // the returned list.
    public List<Participant> getOtherParticipant() {
        if (otherParticipant == null) {
            otherParticipant = new ArrayList<Participant>();
        }
        return this.otherParticipant;
    }

}
