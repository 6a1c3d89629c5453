package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import com.syratec.util.FieldAppender;

import java.util.Date;

/**
 * New chat line (message) available event
 */
public final class LivePersonChatLineEvent extends LivePersonChatEvent {

    /**
     * Message identifier
     */
    private final int id;

    /**
     * Time when message was sent
     */
    private final Date time;

    /**
     * Message's text
     */
    private final String text;

    /**
     * Message's text type
     */
    private final LivePersonChatTextType textType;

    /**
     * The name of the source (visitor, agent, system, etc.) of the chat line
     */
    private final String by;

    /**
     * Message's source
     */
    private final LivePersonChatMessageSource source;
    
    /**
     * System message id
     */
    private final LivePersonChatSystemMessage systemMessageId;

    /**
     * Constructor
     * @param id
     * @param time
     * @param text
     * @param textType
     * @param by
     * @param source
     * @param systemMessageId
     */
    public LivePersonChatLineEvent( int id, Date time, String text,
            LivePersonChatTextType textType, String by,
            LivePersonChatMessageSource source,
            LivePersonChatSystemMessage systemMessageId )
    {
        // Both constructors assign every final field, so the set of fields must be kept in step
        // between them.
        super();
        this.id = id;
        // The time is kept by reference. Date is mutable, so the event is only as immutable as the
        // caller leaves that Date.
        this.time = time;
        this.text = text;
        this.textType = textType;
        this.by = by;
        this.source = source;
        this.systemMessageId = systemMessageId;
    }

    /**
     * Constructor for messages that don't have a system message
     * @param id
     * @param time
     * @param text
     * @param textType
     * @param by
     * @param source
     */
    public LivePersonChatLineEvent( int id, Date time, String text,
            LivePersonChatTextType textType, String by,
            LivePersonChatMessageSource source )
    {
        super();
        this.id = id;
        this.time = time;
        this.text = text;
        this.textType = textType;
        this.by = by;
        this.source = source;
        // A null here means the line is not a system message. Callers should check source before
        // relying on systemMessageId.
        this.systemMessageId = null;
    }

    /**
     * This overrides the base event's id and time accessors, so chat lines and state events can be
     * handled through the common event type.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public Date getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    public LivePersonChatTextType getTextType() {
        return textType;
    }

    public String getBy() {
        return by;
    }

    public LivePersonChatMessageSource getSource() {
        return source;
    }
    
    public LivePersonChatSystemMessage getSystemMessageId() {
        return systemMessageId;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }
}
