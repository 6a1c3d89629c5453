/*
 * Holds one chat session's id, leader, start time and participant list, together with the JMS
 * topic and monitor subscriber used for it. Participant methods share the object's lock, while
 * equality and hashing use only the chat id, so two values with the same id are equal whatever
 * their participants.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.jms.Topic;
import javax.jms.TopicSubscriber;

/**
 * This value object stores the chatId and chat topic for a particular chat session
 */
public class ChatSessionValue implements Serializable {

    private static final long serialVersionUID = -5125235320978006773L;

    String chatId = null;
    RoledId leader;
    Date startTime = null;
    ArrayList<RoledId> participants = null;
    /**
     * Both JMS fields are transient, so after deserialization they come back null and must be set
     * again where needed.
     */
    transient TopicSubscriber monitorSubscriber = null;
    transient Topic chatTopic = null;

    public ChatSessionValue(String chatId, Topic chatTopic, RoledId leader, Date startTime) {
        this.chatId = chatId;
        this.chatTopic = chatTopic;
        this.leader = leader;
        this.startTime = startTime;
        // The list starts empty rather than null, so adding and removing work straight after
        // construction.
        this.participants = new ArrayList<RoledId>();
    }

    public String getChatId() {
        return chatId;
    }

    public Topic getChatTopic() {
        return chatTopic;
    }

    public RoledId getLeader() {
        return leader;
    }

    public Date getStartTime() {
        return startTime;
    }

    public synchronized void addParticipant(RoledId participant) {
        // Duplicates are detected with RoledId.equals, so adding the same participant twice leaves
        // one entry.
        if (!participants.contains(participant)) {
            participants.add(participant);
        }
    }

    public synchronized void removeParticipant(RoledId participant) {
        participants.remove(participant);
    }

    public synchronized List<RoledId> getParticipants() {
        // Returns a read-only view of the live list, not a copy, so later adds and removes show
        // through it.
        return Collections.unmodifiableList(participants);
    }

    public synchronized void setParticipants(Collection<RoledId> c) {
        // Copies the given collection, so later changes to the caller's collection do not reach
        // this object; a null argument throws NullPointerException from the ArrayList constructor.
        participants = new ArrayList<RoledId>(c);
    }

    public TopicSubscriber getMonitorSubscriber() {
        return monitorSubscriber;
    }

    public void setMonitorSubscriber(TopicSubscriber monitorSubscriber) {
        this.monitorSubscriber = monitorSubscriber;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only chatId feeds the hash, matching equals; a null id gives 31*1+0 = 31.
        result = prime * result + ((chatId == null) ? 0 : chatId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ChatSessionValue other = (ChatSessionValue) obj;
        if (chatId == null) {
            if (other.chatId != null) {
                return false;
            }
        } else if (!chatId.equals(other.chatId)) {
            return false;
        }
        return true;
    }

}
