/*
 * Immutable event recording that a chat moved to a new state, with an identifier and a timestamp.
 * It fills getId and getTime from LivePersonChatEvent and formats itself through FieldAppender.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.FieldAppender;

import java.util.Date;

/**
 * Chat's state changes event
 */
public final class LivePersonChatStateEvent extends LivePersonChatEvent {
    
    /**
     * Event identifier
     */
    private final int id;
    
    /**
     * State change time
     */
    private final Date time;
    
    /**
     * State
     */
    private final LivePersonChatState state;
    
    /**
     * Constructor
     * @param id
     * @param time
     * @param state
     */
    public LivePersonChatStateEvent( int id, Date time, LivePersonChatState state ) {
        super();
        this.id = id;
        // The Date is stored without a copy, so mutating the caller's Date alters this event's
        // time.
        this.time = time;
        this.state = state;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Date getTime() {
        return time;
    }

    /**
     * This can be null, because LivePersonChatState.fromString returns null for unknown text and
     * the constructor accepts the value as it is.
     */
    public LivePersonChatState getState() {
        return state;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }
    
}
