/*
 * Keeps a client-side record of a user's chats on top of the inherited JMS chat client, so that a
 * caller can poll events instead of receiving pushed callbacks. Each overridden handler turns an
 * incoming JMS message into a WSChatMsg, stores it in a time-ordered buffer read by
 * getMessagesSince, and may update the per-chat WSChatInfo kept in infos. Chats this user creates
 * are marked as led by it. Chats it is invited to get a two-minute timer, which sendAck or
 * sendNack cancel; otherwise the timer sends a timeout. close() ends or leaves every known chat
 * before closing the parent and stopping the timer thread.
 */
package com.syratec.cc.jms;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.WSChatMsg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSession;

import org.apache.log4j.Logger;

public class WSChat extends JMSChat {
    private static final String MSG_NOT_VALID_SESSION = "{0} is not a valid chat session";

    private final static Logger LOG = Logger.getLogger(WSChat.class);

    /**
     * Event buffer keyed by local receipt time in milliseconds, kept sorted so getMessagesSince
     * can take a tail view.
     */
    final SortedMap<Long, WSChatMsg> messages = new ConcurrentSkipListMap<Long, WSChatMsg>();
    /**
     * Per-chat state keyed by chat id; an entry exists from creation or invitation until the chat
     * is closed, declined, timed out or removed.
     */
    final ConcurrentMap<String, WSChatInfo> infos = new ConcurrentHashMap<String, WSChatInfo>();

    /**
     * A single thread runs every invite timeout, so these timers never run concurrently with each
     * other.
     */
    final ScheduledExecutorService scheduledExec = Executors.newSingleThreadScheduledExecutor();

    public WSChat(Topic chatTopic, TopicSession topicSession, RoledId userId, boolean isSystemUser) throws JMSException {
        super(chatTopic, topicSession, TopicSelectorFactory.createChatTopicSelector(userId), userId, isSystemUser);
    }

    @Override
    public String createChatSession(Collection<RoledId> initialParticipants, boolean request) throws ChatException {
        String chatId = super.createChatSession(initialParticipants, request);

        // The creator is both leader and first participant; initial participants are only invited
        // until they join.
        WSChatInfo info = new WSChatInfo(chatId, true, getSelf());
        info.addParticipant(getSelf());
        if (initialParticipants != null) {
            info.addInvitedUsers(initialParticipants);
        }
        // putIfAbsent keeps any entry already stored under this id rather than replacing it.
        infos.putIfAbsent(chatId, info);

        return chatId;
    }

    public void sendAck(String chatId) throws ChatException {
        WSChatInfo info = infos.get(chatId);
        if (info == null) {
            throw new ChatException(MessageFormat.format(MSG_NOT_VALID_SESSION, chatId));
        }
        // The timer is cancelled before the ack is sent, so an accepted invite is not also timed
        // out.
        cancelTask(info);

        // The info stays in infos after an ack, unlike a nack; the participant request asks the
        // leader for the current member list.
        sendAck(getTopic(), chatId, info.getLeader());
        requestParticipanUpdate(chatId);
    }

    private static void cancelTask(WSChatInfo info) {
        ScheduledFuture<?> inviteCancelTask = info.getInviteCancelTask();
        if (inviteCancelTask != null) {
            inviteCancelTask.cancel(true);
            info.setInviteCancelTask(null);
        }
    }

    public void sendNack(String chatId) throws ChatException {
        // Removing first means a declined chat is forgotten even if publishing the nack throws.
        WSChatInfo info = infos.remove(chatId);
        if (info == null) {
            throw new ChatException(MessageFormat.format(MSG_NOT_VALID_SESSION, chatId));
        }
        cancelTask(info);

        sendNack(getTopic(), chatId, info.getLeader());
    }

    public void sendTimeout(String chatId) throws ChatException {
        // Called by the invite timer after its own timeout publish; removing the info here ends
        // local tracking of the invite.
        WSChatInfo info = infos.remove(chatId);
        if (info == null) {
            throw new ChatException(MessageFormat.format(MSG_NOT_VALID_SESSION, chatId));
        }

        sendTimeout(getTopic(), chatId, info.getLeader());
    }

    public void processChatInvite(String chatId, boolean accept) throws ChatException {
        if (accept) {
            sendAck(chatId);
        } else {
            sendNack(chatId);
        }
    }

    @Override
    public void inviteUser(String chatId, RoledId userToInvite) throws ChatException {
        WSChatInfo info = infos.get(chatId);
        if (info == null) {
            throw new ChatException(MessageFormat.format(MSG_NOT_VALID_SESSION, chatId));
        }
        // Recorded locally before the parent sends the invite, so a later close or removal can
        // cancel it.
        info.addInvitedUser(userToInvite);
        super.inviteUser(chatId, userToInvite);
    }

    @Override
    protected void chatParticipantResponse(ObjectMessage message) throws ChatException {
        LOG.trace("chatParticipantResponse: " + message.toString());
        WSChatMsg msg = null;
        try {
            msg = extractChatMsg(message);

            @SuppressWarnings("unchecked")
            ArrayList<RoledId> participants = (ArrayList<RoledId>) message.getObject();
            msg.setParticipants(participants);
            // The event is buffered even when the chat is unknown or the list is null; only the
            // participant update is skipped then.
            addMessage(msg);

            WSChatInfo info = infos.get(msg.getChatId());
            if (info == null || participants == null)
                return;
                
            info.addParticipants(participants);
        } catch (JMSException e) {
            LOG.error("chatParticipantResponse: ", e);
        }
    }

    @Override
    protected void chatParticipantRequest(Message message) throws ChatException {
        LOG.trace("chatParticipantRequest: " + message.toString());
        WSChatMsg msg = null;
        try {
            msg = extractChatMsg(message);

            WSChatInfo info = infos.get(msg.getChatId());
            // Only the leader answers, so followers receive a single authoritative list.
            if (info == null || !info.isLeader())
                return;

            publishParticipanResp(info.getChatId(), info.getParticipants());
        } catch (JMSException e) {
            LOG.error("chatParticipantRequest: ", e);
        }
    }

    @Override
    protected void chatKilled(Message message) {
        LOG.trace("chatKilled: " + message.toString());
        processRemoveChat(message);
    }

    @Override
    protected void chatEnded(Message message) {
        LOG.trace("chatEnded: " + message.toString());
        processRemoveChat(message);
    }

    @Override
    protected void userJoinedChat(Message message) {
        LOG.trace("userJoinedChat: " + message.toString());
        // defaultProccessMsg returns null on failure, and addParticipant and the other helpers
        // ignore a null message.
        WSChatMsg msg = defaultProccessMsg(message);
        addParticipant(msg);
    }

    @Override
    protected void userLeftChat(Message message) {
        LOG.trace("userLeftChat: " + message.toString());
        WSChatMsg msg = defaultProccessMsg(message);
        removeParticipant(msg);
    }

    @Override
    protected void kickedFromChat(Message message) {
        LOG.trace("kickedFromChat: " + message.toString());
        WSChatMsg msg = defaultProccessMsg(message);
        removeParticipant(msg);
    }

    @Override
    protected void chatTimedout(Message message) {
        LOG.trace("chatTimedout: " + message.toString());
        WSChatMsg msg = defaultProccessMsg(message);
        // A timeout or a nack from an invitee only drops that user from the invited set; the chat
        // itself remains.
        removeInvited(msg);
    }

    @Override
    protected void chatNacked(Message message) {
        LOG.trace("chatNacked: " + message.toString());
        WSChatMsg msg = defaultProccessMsg(message);
        removeInvited(msg);
    }

    @Override
    protected void chatAcked(Message message) {
        LOG.trace("chatAcked: " + message.toString());
    }

    @Override
    protected void inviteToChatCancelled(Message message) {
        LOG.trace("inviteToChatCancelled: " + message.toString());
        processRemoveChat(message);
    }

    @Override
    protected void invitedToChat(Message message) {
        LOG.trace("invitedToChat: " + message.toString());
        WSChatMsg msg = defaultProccessMsg(message);
        // Both an invite and a chat request create follower state with the sender as leader and
        // start the answer timer.
        createParticipantInfo(msg);
    }

    @Override
    protected void chatRequested(Message message) {
        LOG.trace("chatRequested: " + message.toString());
        WSChatMsg msg = defaultProccessMsg(message);
        createParticipantInfo(msg);
    }

    @Override
    protected void helpRequested(Message message) {
        LOG.trace("helpRequested: " + message.toString());
        defaultProccessMsg(message);
    }

    @Override
    protected void receiveChatMessage(TextMessage message) {
        LOG.trace("receiveChatMessage: " + message.toString());
        defaultProccessTxtMsg(message);
    }

    @Override
    protected void receiveInfoMessage(TextMessage message) {
        LOG.trace("receiveInfoMessage: " + message.toString());
        defaultProccessTxtMsg(message);
    }

    @Override
    protected void receiveAgentGroupBroadcastMessage(final TextMessage message) throws JMSException {
        LOG.trace("receiveAgentGroupBroadcastMessage: " + message.toString());
        defaultProccessTxtMsg(message);
    }

    @Override
    protected void receiveSkillBroadcastMessage(TextMessage message) throws JMSException {
        LOG.trace("receiveSkillBroadcastMessage: " + message.toString());
        defaultProccessTxtMsg(message);
    }

    @Override
    protected void receiveBroadcastMessage(TextMessage message) throws JMSException {
        LOG.trace("receiveBroadcastMessage: " + message.toString());
        defaultProccessTxtMsg(message);
    }

    public void closeChatSession(String chatId) throws ChatException {
        // Removed before closing, so a failing end or exit still leaves the chat unregistered.
        WSChatInfo info = infos.remove(chatId);
        if (info == null) {
            throw new ChatException(MessageFormat.format(MSG_NOT_VALID_SESSION, chatId));
        }
        closeChatSession(info);
    }

    public Collection<WSChatMsg> getMessagesSince(Long previousTimestamp) {
        // tailMap includes the given key: with events at 100, 200 and 300, a call with 200 returns
        // the events at 200 and 300. A null argument makes ConcurrentSkipListMap throw
        // NullPointerException.
        SortedMap<Long, WSChatMsg> map = messages.tailMap(previousTimestamp);
        return new ArrayList<WSChatMsg>(map.values());
    }

    private void processRemoveChat(Message message) {
        try {
            WSChatMsg msg = extractChatMsg(message);
            // The parent's chat record is removed first; then any pending invites and the timer of
            // the removed local info are cancelled, which is skipped if the chat was not tracked.
            removeChat(msg.getChatId());
            cancelInvitedUsers(infos.remove(msg.getChatId()));
            addMessage(msg);
        } catch (Exception e) {
            LOG.error("processRemoveChat: ", e);
        }
    }

    private WSChatMsg defaultProccessMsg(Message message) {
        WSChatMsg msg = null;
        try {
            msg = extractChatMsg(message);
            addMessage(msg);
        } catch (Exception e) {
            LOG.error("defaultProccessMsg: ", e);
        }
        return msg;
    }

    private void defaultProccessTxtMsg(TextMessage message) {
        try {
            WSChatMsg msg = extractChatMsg(message);
            // The text body is added here because extractChatMsg reads only properties.
            msg.setText(message.getText());
            addMessage(msg);
        } catch (JMSException e) {
            LOG.error("defaultProccessMsg: ", e);
        }
    }

    private static WSChatMsg extractChatMsg(Message message) throws JMSException {
        // Chat id, sender and event type come from the message properties "id", "from" and "type";
        // a missing "from" gives a null sender.
        String chatId = message.getStringProperty("id");
        String fromString = message.getStringProperty("from");
        RoledId from = fromString == null ? null : RoledId.fromString(fromString);
        int type = message.getIntProperty("type");
        // The timestamp is the time of local receipt, not the time the message was sent.
        return new WSChatMsg(System.currentTimeMillis(), type, from, chatId, null, null);
    }

    private void addMessage(WSChatMsg msg) {
        messages.put(msg.getTimestamp(), msg);
    }

    @Override
    public void close() {
        // Chats are ended or left before super.close(), so the inherited endChat and exitChat
        // calls run while the parent is still open.
        closeChatSessions();
        super.close();
    }

    private void closeChatSessions() {
        // A failure on one chat is logged and the loop goes on with the rest.
        for (WSChatInfo info : infos.values()) {
            try {
                closeChatSession(info);
            } catch (Exception ex) {
                LOG.error("Error while closing chat "+ info.getChatId() + " "+ ex.getMessage(), ex);
            }
        }
        infos.clear();
        // shutdownNow interrupts pending invite timers, so no timeout fires after close.
        scheduledExec.shutdownNow();
    }

    private void closeChatSession(WSChatInfo info) throws ChatException {
        if (info == null) {
            return;
        }
        // Outstanding invites are withdrawn before the chat is ended or left.
        cancelInvitedUsers(info);

        // The leader ends the chat for everyone; a follower only exits it.
        if (info.isLeader()) {
            endChat(info.getChatId());
        } else {
            exitChat(info.getChatId());
        }
    }

    private void cancelInvitedUsers(WSChatInfo info) throws ChatException {
        if (info != null) {
            // The timer is stopped first, so it cannot fire while the invites are being cancelled.
            cancelTask(info);
            cancelInvite(info.getChatId(), info.getInvitedUsers());
        }
    }

    private void removeParticipant(WSChatMsg msg) {
        if (msg != null) {
            WSChatInfo info = infos.get(msg.getChatId());
            if(info == null) {
                LOG.warn("removeParticipant: chat info is not found chatId = " + msg.getChatId());
            } else {
                // The sender of the join or leave message is the user added or removed.
                info.removeParticipant(msg.getFrom());
            }
        }
    }

    private void addParticipant(WSChatMsg msg) {
        if (msg != null) {
            WSChatInfo info = infos.get(msg.getChatId());
            if (info == null) {
                LOG.warn("addParticipant: chat info is not found chatId = " + msg.getChatId());
            } else {
                info.addParticipant(msg.getFrom());
            }
        }
    }

    private void removeInvited(WSChatMsg msg) {
        if (msg != null) {
            WSChatInfo info = infos.get(msg.getChatId());
            if (info == null) {
                LOG.warn("removeInvited: chat info is not found chatId = " + msg.getChatId());
            } else {
                info.removeInvitedUser(msg.getFrom());
            }
        }
    }

    private void createParticipantInfo(WSChatMsg msg) {
        if (msg == null) {
            return;
        }
        String chatId = msg.getChatId();
        WSChatInfo info = new WSChatInfo(chatId, false, msg.getFrom());
        info.addParticipant(getSelf());
        info.addParticipant(msg.getFrom());
        // A repeated invite or request for a known chat keeps the first info and starts no second
        // timer.
        if (infos.putIfAbsent(chatId, info) == null) {
            info.setInviteCancelTask(scheduleCancelInviteTask(chatId));
        }
    }

    // An invite that is neither accepted nor declined within two minutes is timed out.
    private ScheduledFuture<?> scheduleCancelInviteTask(final String chatId) {        
        // The delay is 2 * 60 * 1000 = 120000 ms; run executes on the scheduler thread, so errors
        // are logged there and never reach the caller.
        return scheduledExec.schedule(new Runnable() {
            public void run() {
                LOG.info("Invite to chat " + chatId + " timeouted.");
                try {
                    // The timeout is published first with this user as the addressee, and then
                    // sendTimeout(chatId) removes the info and publishes it to the leader.
                    sendTimeout(getTopic(), chatId, getSelf());
                    sendTimeout(chatId);
                } catch (ChatException e) {
                    LOG.warn("sendTimeout: error occured",e);
                }
            }
        }, 2 * 60 * 1000, TimeUnit.MILLISECONDS);
    }
}
