/*
 * Serializable record of a message the user sent, holding its recipient, text and time, all set
 * once in the constructor.
 */
package com.syratec.cc.ui.chat;

import com.syratec.cc.interfaces.RoledId;

import java.io.Serializable;
import java.util.Date;

/** A message the user sent: to whom, its text and time. */
public class OutcomingMessage implements Serializable {

    /**
     * Fixed serialization version for this class's serialized form.
     */
    private static final long serialVersionUID = 1L;

    private final RoledId to;
    private final String body;
    private final Date time;

    public OutcomingMessage(RoledId to, String body, Date time) {
        this.to = to;
        this.body = body;
        this.time = time;
    }

    public RoledId getTo() {
        return to;
    }

    public String getBody() {
        return body;
    }

    public Date getTime() {
        return time;
    }
}
