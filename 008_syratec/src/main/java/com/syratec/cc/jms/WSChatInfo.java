/*
 * Holds the state of one chat session: a fixed id and leader, two ordered sets of users (taking
 * part and invited), and an optional scheduled task. The set and task methods lock on the
 * instance. Adding a participant also removes that user from the invited set, so a user moves from
 * invited to taking part.
 */
package com.syratec.cc.jms;

import com.syratec.cc.interfaces.RoledId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

/**
 * State of one chat session of a {@link WSChat}: who leads it, who takes part and who is invited.
 */
final class WSChatInfo {

    private final String chatId;
    private final boolean leader;
    private final RoledId leaderId;
    /**
     * LinkedHashSet keeps insertion order and ignores a user who is added twice.
     */
    private final Set<RoledId> participants = new LinkedHashSet<>();
    private final Set<RoledId> invitedUsers = new LinkedHashSet<>();
    private ScheduledFuture<?> inviteCancelTask;

    /**
     * @param leader   whether this client leads the chat
     * @param leaderId who leads the chat
     */
    WSChatInfo(String chatId, boolean leader, RoledId leaderId) {
        this.chatId = chatId;
        this.leader = leader;
        this.leaderId = leaderId;
    }

    String getChatId() {
        return chatId;
    }

    boolean isLeader() {
        return leader;
    }

    RoledId getLeader() {
        return leaderId;
    }

    /**
     * A user who joins is no longer invited; removing a participant does not put the user back on
     * the invited list.
     */
    synchronized void addParticipant(RoledId user) {
        participants.add(user);
        invitedUsers.remove(user);
    }

    /**
     * The lock is reentrant, so the whole batch runs under one lock and other threads never see it
     * half done.
     */
    synchronized void addParticipants(Collection<RoledId> users) {
        for (RoledId user : users) {
            addParticipant(user);
        }
    }

    synchronized void removeParticipant(RoledId user) {
        participants.remove(user);
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock while the set changes.
     */
    synchronized Collection<RoledId> getParticipants() {
        return new ArrayList<>(participants);
    }

    synchronized void addInvitedUser(RoledId user) {
        invitedUsers.add(user);
    }

    synchronized void addInvitedUsers(Collection<RoledId> users) {
        invitedUsers.addAll(users);
    }

    synchronized void removeInvitedUser(RoledId user) {
        invitedUsers.remove(user);
    }

    synchronized Collection<RoledId> getInvitedUsers() {
        return new ArrayList<>(invitedUsers);
    }

    synchronized ScheduledFuture<?> getInviteCancelTask() {
        return inviteCancelTask;
    }

    synchronized void setInviteCancelTask(ScheduledFuture<?> inviteCancelTask) {
        this.inviteCancelTask = inviteCancelTask;
    }
}
