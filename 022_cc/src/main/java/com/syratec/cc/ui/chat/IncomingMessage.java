package com.syratec.cc.ui.chat;

import com.syratec.cc.interfaces.RoledId;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

/** A message the user received: who sent it, what kind of message it is, its text and time. */
public class IncomingMessage implements Serializable {

    /**
     * Kept fixed so messages serialized before a compatible change can still be read.
     */
    private static final long serialVersionUID = 1L;

    private final RoledId from;
    private final String type;
    private final String body;
    private final Date time;
    private final Set<Long> skillIds;

    public IncomingMessage(RoledId from, String type, String body, Date time, Set<Long> skillIds) {
        this.from = from;
        this.type = type;
        this.body = body;
        this.time = time;
        // Null becomes the empty set, so getSkillIds never returns null. A non-null set is stored
        // as given.
        this.skillIds = skillIds == null ? Collections.<Long>emptySet() : skillIds;
    }

    public RoledId getFrom() {
        return from;
    }

    public String getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public Date getTime() {
        return time;
    }

    /** The skills the message was sent to (empty when it was not sent to skills). */
    public Set<Long> getSkillIds() {
        return skillIds;
    }
}
