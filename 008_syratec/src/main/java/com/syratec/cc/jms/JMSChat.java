package com.syratec.cc.jms;

import com.syratec.cc.UserListListener;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.constants.client.MessageConstants;
import com.syratec.util.GUIDGenerator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.log4j.Logger;

/**
 * This class represents the JMS specific portions of a chat client.
 * All chat applications should subclass this class and implement the abstract
 * methods.
 */
public abstract class JMSChat implements MessageListener {

    /**
     * Chat invitation timeout in milliseconds.
     */
    public static final int CHAT_INVITATION_TIMEOUT = 1000 * 60; // 1 minute

	private static final Logger LOG = Logger.getLogger(JMSChat.class);
	
	private final Topic topic;
    private volatile TopicSession topicSession;
	private volatile TopicPublisher publisher;
	private TopicSubscriber subscriber;
    private ChatListener chatListener;

    private UserListListener userListListener;

    /** Hashtable of active chat message subscriptions keyed by chat session id. */
    protected Hashtable<String, TopicSubscriber> activeChatSubs = new Hashtable<String, TopicSubscriber>();
    /** Hashtable of active chat message publishers keyed by chat session id. */
    protected Hashtable<String, TopicPublisher> activeChatPubs = new Hashtable<String, TopicPublisher>();

	private final RoledId userId;
    private final boolean isSystemUser;

	/**
	 * Constructor.
	 * @param chatTopic The topic used for this chat
	 * @param topicSession The topic session
	 * @param selector The selector string to be used for the topic/subscriber
	 * @param userId The userId used for this chat
	 * @param isSystemUser true to send plain text messages as the system user
     */
	public JMSChat(Topic chatTopic, TopicSession topicSession, String selector, RoledId userId, boolean isSystemUser)
            throws JMSException {
		this.userId = userId;
        this.isSystemUser = isSystemUser;
		topic = chatTopic;
        this.topicSession = topicSession;
		// One publisher on the chat topic is shared by every chat session; activeChatPubs maps
		// each chat id to this same instance, so closing it in close() stops sending for all
		// sessions.
		publisher = topicSession.createPublisher(chatTopic);
		publisher.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		// The constructor subscriber is the general channel for this client; per-session traffic
		// arrives on extra subscribers created with a chat-id selector, and all of them dispatch
		// into onMessage.
		subscriber = topicSession.createSubscriber(chatTopic, selector, false);
		subscriber.setMessageListener(this);
	}

    /**
     * Sets a listener for user list changes.
     * @param listener the user list changes listener
     */
	public void setUserListListener(UserListListener listener) {

		this.userListListener = listener;
	} // end setUserListListener()

    /**
     * Set the listener to listen for individual chat session changes.
     * This does not have to be set unless a particular chat client is interested
     * in individual chat session changes.
     * @param listener the listener to notify on chat changes
     */
    public void setChatListener(final ChatListener listener) {

        this.chatListener = listener;
    } // end setChatListener()

    /**
	 * Get a list of user ids who are in the same chat group as this client.
	 * @return a collected of user ids
	 */
	public Collection<RoledId> getUserList() {

		Collection<RoledId> users = null;
		if (this.userListListener != null) {
            users = new ArrayList<RoledId>();
			for (RoledId user : this.userListListener.getUserList()) {
				if (!user.equals(this.userId)) {
					users.add(user);
				}
			}
		}
		return users;
	} // end getUserList().

	/**
	 * Get the topic used in this chat.
	 * @return the topic used in this chat
	 */
	public Topic getTopic() {

		return this.topic;
	} // end getTopic().

	/**
	 * Get the user id of this client.
	 * @return the user id of this client
	 */
	public RoledId getSelf() {

		return this.userId;
	} // end getSelf().

    /**
     * Returns a new communication session user id.
     *
     * @param userIdVal the user id value
     * @param role the user role
     * @return the user id
     */
    public static RoledId makeChatUserId(long userIdVal, final String role) {

        return new RoledId(userIdVal, role);
    } // end makeChatUserId()

    /**
	 * This is the message listener for this chat channel.
	 * It demultiplexes the different types of messages received.
	 * @param m the message received
	 */
	public void onMessage(Message m) {

        try {
			// The "type" property selects the handler; a message without it or with a type outside
			// 0 to 18 is logged or ignored, and a cast to the wrong message class lands in the
			// catch below and is only logged.
			int messageType = m.getIntProperty("type");

			switch (messageType) {
				case 0 :
					receiveBroadcastMessage((TextMessage)m);
					break;
				case 1 :
					receiveInfoMessage((TextMessage)m);
					break;
				case 2 :
					chatRequested(m);
					break;
				case 3 :
					invitedToChat(m);
					break;
                case 4 :
                    inviteToChatCancelled(m);
                    break;
				case 5 :
					chatAcked(m);
					break;
				case 6 :
					chatNacked(m);
					break;
				case 7 :
					chatTimedout(m);
					break;
				case 8 :
					kickedFromChat(m);
					break;
                case 9 :
                    receiveSkillBroadcastMessage((TextMessage) m);
                    break;
                case 10 :
                    receiveAgentGroupBroadcastMessage((TextMessage) m);
                    break;
                case 11 :
					receiveChatMessage((TextMessage)m);
					break;
				case 12 :
					userJoinedChat(m);
					break;
				case 13 :
					userLeftChat(m);
					break;
                case 14 :
                    chatEnded(m);
                    break;
                case 15 :
                    chatKilled(m);
                    break;
                case 16 :
                    chatParticipantRequest(m);
                    break;
                case 17 :
                    chatParticipantResponse((ObjectMessage) m);
                    break;
                case 18 :
                    helpRequested(m);
                    break;
			}
		} catch (Exception jmse) {
            // Every failure from a handler, including ChatException and ClassCastException, is
            // swallowed here so one bad message never stops delivery to this listener.
            LOG.error(MessageFormat.format(MessageConstants.MSG_ERR_DURING_ONMESSAGE, jmse.getMessage()), jmse);
		}
	} // end onMessage().

    protected abstract void chatParticipantResponse(ObjectMessage message) throws ChatException;

    protected abstract void chatParticipantRequest(Message message) throws ChatException;

    protected abstract void chatKilled(Message message);

    protected abstract void chatEnded(Message message);

    /**
     * Notification that a user has left the chat channel.
	 * @param m the message received
	 */
	protected abstract void userLeftChat(Message m);

	/**
	 * Notification that a user has joined the chat channel.
	 * @param m the message received
	 */
	protected abstract void userJoinedChat(Message m);

	/**
	 * A chat message has been received.
	 * @param tm the message
	 */
	protected abstract void receiveChatMessage(TextMessage tm);

	/**
	 * This client has been kicked from a chat channel.
	 * @param m the message received
	 */
	protected abstract void kickedFromChat(Message m);

	/**
	 * An informational message was received.
	 * @param tm the message received
	 */
	protected abstract void receiveInfoMessage(TextMessage tm);

	/**
	 * The invitation to join a chat channel has timed out.
	 * @param m the message received
	 */
	protected abstract void chatTimedout(Message m);

	/**
	 * The invitation to join a chat channel was rejected.
	 * @param m the message received
	 */
	protected abstract void chatNacked(Message m);

	/**
	 * The invitation to join a chat channel was accepted.
	 * @param m the message received
	 */
	protected abstract void chatAcked(Message m);

    /**
     * The invitation to join a chat channel has been cancelled.
     * @param m the message received
     */
    protected abstract void inviteToChatCancelled(Message m);
    /**
	 * The invitation to join a chat channel was received.
	 * @param m the message received
	 */
	protected abstract void invitedToChat(Message m);

	/**
	 * The request to join a group chat channel was received.
	 * @param m the message received
	 */
	protected abstract void chatRequested(Message m);

	/**
	 * A message specifically directed to a skill is received.
	 * @param tm the message received
     * @throws JMSException
     */
    protected abstract void receiveSkillBroadcastMessage(TextMessage tm) throws JMSException;

    /**
     * A message specifically directed to an agent group is received.
     * @param tm the message received
     * @throws JMSException
     */
    protected abstract void receiveAgentGroupBroadcastMessage(TextMessage tm) throws JMSException;

    /**
	 * A broadcast message was received.
	 * @param tm the message received
	 */
	protected abstract void receiveBroadcastMessage(TextMessage tm) throws JMSException;


    /**
     * A request for help by a user was received.
     * @param m the message received
     */
    protected abstract void helpRequested(Message m);

    /**
	 * Create a chat session tha requests participants.
	 * @param initialParticipant first participant to invite
     * @return the chat id
     * @throws com.syratec.cc.jms.ChatException
	 */
	public String createChatSession(RoledId initialParticipant) throws ChatException {

		// A null participant becomes a null collection, which means no invitations are sent rather
		// than a singleton holding null.
		return createChatSession((initialParticipant != null) ? Collections.singleton(initialParticipant) : null);
	} // end createChatSession().

    /**
     * Create a chat session tha requests participants.
     * @param initialParticipants first participants to invite
     * @return the chat id
     * @throws com.syratec.cc.jms.ChatException
     */
        public String createChatSession(Collection<RoledId> initialParticipants) throws ChatException {

                return createChatSession(initialParticipants, true);
        } // end createChatSession().

	/**
	 * Create a chat session with one initial participant.
	 * @param initialParticipant the first participant to invite
	 * @param request true to send member CHAT_REQUESTs, false to send member CHAT_INVITE
	 * @return the chat id
	 * @throws com.syratec.cc.jms.ChatException
	 */
	public String createChatSession(RoledId initialParticipant, boolean request) throws ChatException {

		// Unlike the one-argument overload, a null participant here becomes a singleton holding
		// null, and createChatMessage then fails on to.toString().
		return createChatSession(Collections.singleton(initialParticipant), request);
	} // end createChatSession().

	/**
     * Create a chat session with initial participants.
	 * @param initialParticipants the participants to invite or null
     * @param request true to send members CHAT_REQUEST, false to send CHAT_INVITE
	 * @return the chat id
	 * @throws com.syratec.cc.jms.ChatException on error
	 */
	public String createChatSession(Collection<RoledId> initialParticipants, boolean request) throws ChatException {

		// Create a new sessionId.
		String chatId = GUIDGenerator.getSingleton().createGUID();
        // The listener hears about the chat before the subscriber exists, so it is notified even
        // when the subscription below later fails and a ChatException is thrown.
        if(this.chatListener != null) {
            this.chatListener.chatCreated(chatId, this.topic);
        }
		// Add this chat to map.
        try {

			// Create a local subscription on the topic.
			TopicSubscriber tsub = this.topicSession.createSubscriber(this.topic, createChatSessionSelector(chatId), false);
			// The session subscriber is registered before any invite is published so that replies
			// to those invites cannot arrive before a listener is attached.
			tsub.setMessageListener(this);

			// Add the subscriber to a hashtable so we can remove it later.
			this.activeChatSubs.put(chatId, tsub);

			// Add the publisher to a hashtable so we can remove it later.
			this.activeChatPubs.put(chatId, this.publisher);

			// Send invites to initial participants if any.
			if (initialParticipants != null) {
				// Each participant gets its own message; if publishing fails partway, earlier
				// invites are already sent and the chat stays registered in both maps.
				for (RoledId initialParticipant : initialParticipants) {
					// Send a request (2) or an invitation (3) to the participant.
					Message msg = createChatMessage((request) ? 2 : 3, chatId, initialParticipant);
					publishMessage(this.publisher, msg);
				}
			}
		} catch (JMSException e) {
			// Always throws, so the return below is reached only on success.
			wrapAndThrow(e);
		}

		return chatId;
	} // end createChatSession().

    /**
     * Creates a message selector string appropriate for chat session specific topic subscriptions.
     * @param chatId the chat id
     * @return the selector string
     */
    protected String createChatSessionSelector(final String chatId) {

        return TopicSelectorFactory.createChatTopicSessionSelector(chatId);
    }

    /**
	 * Send a chat acknowledgment (CHAT_ACK) to requestor.
	 * @param topic the topic on which the acknowledgment will be sent
     * @param chatId the id of the chat session
     * @param requestor the user id of the client who requested the session
	 * @throws com.syratec.cc.jms.ChatException on error
	 */
	public void sendAck(Topic topic, String chatId, RoledId requestor) throws ChatException {

		try {

            // Create a local subscription on the topic.
            TopicSubscriber tsub = this.topicSession.createSubscriber(topic, createChatSessionSelector(chatId), false);

            // Send CHAT_JOIN message
            Message msg = createChatMessage(12, chatId);
            // The join is published before the subscriber gets its listener and enters the maps,
            // so this client's own join notice may not be handled by the new session subscriber.
            publishMessage(this.publisher, msg);
			
			// Add the subscriber to a hashtable so we can remove it later.
			tsub.setMessageListener(this);
            // After this put, sendChatMessage, kickUser and exitChat accept the chat id; a second
            // ack for the same id replaces the earlier subscriber without closing it.
            this.activeChatSubs.put(chatId, tsub);
			this.activeChatPubs.put(chatId, this.publisher);

			// Send ACK message
            msg = createChatMessage(5, chatId, requestor);
            // The ack to the requestor goes last, after this client is ready to receive session
            // traffic.
            publishMessage(this.publisher, msg);
		} catch (JMSException e) {
			wrapAndThrow(e);
		}
	} // end sendAck().

	/**
	 * Send a chat negative acknowledgment (CHAT_NACK) to a requestor.
	 * @param topic a reference to the topic on which the nack will be sent
	 * @param chatId the id of the chat session
	 * @param requestor the user id of the client who requested the session
	 * @throws com.syratec.cc.jms.ChatException on error
	 */
	public void sendNack(Topic topic, String chatId, RoledId requestor) throws ChatException {

		try {
			Message msg = createChatMessage(6, chatId, requestor);
			publishMessage(this.publisher, msg);
		} catch (JMSException e) {
			wrapAndThrow(e);
		}
	} // end sendNack().

	/**
	 * Send a timeout notification to a requestor.
     * @param topic a reference to the topic on which the timeout will be sent
	 * @param chatId the id of the chat session
	 * @param requestor the user id of the client who requested the session
	 * @throws com.syratec.cc.jms.ChatException on error
	 */
	public void sendTimeout(Topic topic, String chatId, RoledId requestor) throws ChatException {

		try {
			Message msg = createChatMessage(7, chatId, requestor);
			publishMessage(this.publisher, msg);
		} catch (JMSException e) {
			wrapAndThrow(e);
		}
	} // end sendTimeout().

	/**
	 * Send a chat text message over a chat channel
	 * @param text the text message you wish to send
	 * @param chatId the chat session id
	 * @throws com.syratec.cc.jms.ChatException on error
	 */
	public void sendChatMessage(String text, String chatId) throws ChatException{

        // Only chats created or acknowledged by this client are present; any other id is rejected
        // before a message is built.
        TopicPublisher tpub = this.activeChatPubs.get(chatId);
		if (tpub == null) {
            throw new ChatException(MessageFormat.format(MessageConstants.MSG_NOT_VALID_SESSION, chatId));
		}
		try {
            TextMessage tMsg = this.topicSession.createTextMessage();
            tMsg.setIntProperty("type", 11);
			tMsg.setStringProperty("id", chatId);
            tMsg.setStringProperty("from", this.userId.toString());
            // Ordinary chat lines are marked as non-monitor messages so receivers can tell them
            // apart from monitor traffic.
            tMsg.setBooleanProperty("monitormsg", false);
			tMsg.setText(text);
			publishMessage(tpub, tMsg);
        } catch (JMSException e) {
			wrapAndThrow(e);
		}
	} // end sendChatMessage().

    /**
     * Send a message specifically directed to a skill
     * @param msg the text message you wish to send
     * @param skillIds the skills the message is directed to
     * @param to the recipient, or null
     * @throws com.syratec.cc.jms.ChatException on error
     */

    public void sendSkillMessage(String msg, RoledId to, Set<Long> skillIds) throws ChatException {

        sendMessage(msg, to, 9, skillIds);

    }

    /**
     * Send a message specifically directed to an agent group.
     * @param msg the text message you wish to send
     * @param agentGroup the agent group the message is directed to
     * @throws com.syratec.cc.jms.ChatException on error
     */

    public void sendAgentGroupMessage(String msg, RoledId agentGroup) throws ChatException {

        sendMessage(msg, agentGroup, 10, null);

    }

	/**
	 * Send an informational chat message
	 * @param msg the text message you wish to send
	 * @throws com.syratec.cc.jms.ChatException on error
	 */
	public void sendMessage(String msg) throws ChatException {

		sendMessage(msg, null);
	} // end sendMessage().

	/**
	 * This method sends a text message to all clients with which the user is currently chatting or to a specific user.
     * The message is not broadcast to all users.
	 * Only other clients chatting with the same user can hear the message.
     * @param msg the text message you wish to send
	 * @param to the user to whom the message is directed or null to direct the message to all currectly chatting users
	 * @throws com.syratec.cc.jms.ChatException on error
	 */
	public void sendMessage(String msg, RoledId to) throws ChatException {

        // Type 0 goes to everyone in the client's chats and type 1 to one user, matching the
        // broadcast and info cases in onMessage.
        sendMessage(msg, to, (to == null) ? 0 : 1, null);
    }

    /**
     * This method sends a text message to a specific user or to all clients with which the user is currently chatting.
     * The message is not broadcast to all users.
     * Only other clients chatting with the same user can hear the message.
     * @param msg the text message you wish to send
     * @param to the agent group/skill to whom the message is directed or null to direct the message to all currently chatting users
     * @param msgType the message type
     * @param skillIds skill ids the message is directed to
     * @throws com.syratec.cc.jms.ChatException on error
     */

    protected void sendMessage(String msg, RoledId to, int msgType, Set<Long> skillIds) throws ChatException {

        try {
            TextMessage tMsg = this.topicSession.createTextMessage();

            // Other types are still sent after the warning; the check only logs.
            if (msgType != 0 && msgType != 1
                    && msgType != 9
                    && msgType != 10) {
                LOG.warn("unknown MSG_TYPE in Chat.sendMessage()");
            }

            // Set the message type.
            tMsg.setIntProperty("type", msgType);

            // Send the senders userid in the message.
            RoledId roledId = isSystemUser ? new RoledId(-1L, userId.getRole()) : userId;
            // The system user sends with user id -1 but keeps its own role, so receivers see a
            // fixed sender id for system messages.
            tMsg.setStringProperty("from", roledId.toString());

            if (skillIds != null) {

                // Skill ids are joined with commas in set iteration order; an empty set yields an
                // empty string and a null set omits the property.
                tMsg.setStringProperty("skillIds", getStrSkill(skillIds));
            }

            // if to is not null, set the destination userId in the message.  This is an INFO message.
            if (to != null)
                tMsg.setStringProperty("to", to.toString());
            // else this is a USER message and no one is interested in userId.
            tMsg.setText(msg);
            publishMessage(this.publisher, tMsg);
        } catch (JMSException e) {
            wrapAndThrow(e);
        }
    }

    /**
     * For example a set of 3 and 7 produces "3,7"; a null set produces "".
     */
    private static String getStrSkill(Set<Long> skillsId) {

        if (skillsId != null) {

            StringBuilder s = new StringBuilder("");
            for (Long skillId : skillsId) {
                if (s.length() > 0) {
                    s.append(",");
                }
                s.append(skillId.toString());
            }

            return s.toString();
        }

        return "";
    }

    /**
	 * Exit the current chat channel.  The chat will continue with other clients.
	 * @param chatId the chat channel identifier
	 * @throws ChatException if the chat session is not active
	 */
	public void exitChat(String chatId) throws ChatException {

		// Check if sessionId is valid.
        TopicPublisher tpub = this.activeChatPubs.remove(chatId);
		// Removing the publisher first makes a repeated exit for the same id fail with
		// ChatException instead of leaving twice.
		if (tpub == null) {
            throw new ChatException(MessageFormat.format(MessageConstants.MSG_NOT_VALID_SESSION, chatId));
		}
		// Remove the publisher/subscriber.
        TopicSubscriber tsub = this.activeChatSubs.remove(chatId);
		try {
			// Remove any message listeners.
			if (tsub != null) {
				tsub.setMessageListener(null);
				// The subscriber is closed before the leave notice is published, so this client
				// never receives its own notice.
				tsub.close();
			}
			Message tMsg = createChatMessage(13, chatId);
			publishMessage(tpub, tMsg);
		} catch (JMSException e) {
			wrapAndThrow(e);
		}
	} // end exitChat().

	/**
	 * All chat clients will end the chat and dissolve this channel.
	 * @param chatId the chat channel identifier
	 * @throws ChatException if the chat session is not active
	 */
	public void endChat(String chatId) throws ChatException {

		// Check if sessionId is valid in activeChats.
        TopicPublisher publisher = this.activeChatPubs.remove(chatId);
		// Removal doubles as the validity check, so only the first endChat for an id succeeds.
		if (publisher == null) {
            throw new ChatException(MessageFormat.format(MessageConstants.MSG_NOT_VALID_SESSION, chatId));
		}
		// Remove the active chat.
        if(this.chatListener != null) {
            // The listener is told before the end message is published, and is told even if that
            // publish then fails.
            this.chatListener.chatDestroyed(chatId);
        }
        TopicSubscriber subscriber = this.activeChatSubs.remove(chatId);

		// Inform all chat participants.
		try {
			// Remove any message listeners.
			if (subscriber != null) {
				subscriber.setMessageListener(null);
				subscriber.close();
			}
			Message tMsg = createChatMessage(14, chatId);
			publishMessage(publisher, tMsg);
		} catch (JMSException e) {
			wrapAndThrow(e);
		}
	} // end endChat().

	/**
	 * Cancel an invitation in this chat channel to one or more users
	 * @param chatId the chat channel identifier
	 * @param users a collection of userIds
	 * @throws ChatException on error
	 */
    public void cancelInvite(String chatId, Collection<RoledId> users) throws ChatException {

		// A null users collection throws NullPointerException, which is not wrapped into
		// ChatException; only chats this client tracks are not checked here.
		Message tMsg = null;
        try {
            for (RoledId toUserId : users) {
                tMsg = createChatMessage(4, chatId, toUserId);
			    publishMessage(this.publisher, tMsg);
            }
		} catch (JMSException e) {
			wrapAndThrow(e);
		}
	} // end cancelInvite().

	/**
	 * Kick a user out of this channel.
	 * @param chatId the chat channel identifier
	 * @param userToKick the user to be kicked
	 * @throws ChatException if the chat session is not active
	 */
	public void kickUser(String chatId, RoledId userToKick) throws ChatException {

		Message tMsg = null;
		// First check if sessId is a valid chat.
        if (!this.activeChatPubs.containsKey(chatId)) {
            // Kicking requires an active chat on this client, but the kick itself is sent on the
            // shared publisher.
            throw new ChatException(MessageFormat.format(MessageConstants.MSG_NOT_VALID_SESSION, chatId));
		}
		try {
			tMsg = createChatMessage(8, chatId, userToKick);
			publishMessage(this.publisher, tMsg);
		} catch (JMSException e) {
			wrapAndThrow(e);
		}
	} // end kickUser().

	/**
	 * Invite a specific user to chat on this channel.
	 * @param chatId the id of the active chat session to invite to
	 * @param userToInvite the user to invite
	 * @throws ChatException on error
	 */
    public void inviteUser(String chatId, RoledId userToInvite) throws ChatException {

        // Uses this client's topic as the chat destination.
        inviteUser(chatId, this.topic, userToInvite);
    } // end inviteUser().

    /**
     * Invite a specific user to chat on the chat channel associated with the specified session.
     * @param chatId the id of the active chat session to invite to
     * @param chatDestination the chat destination
     * @param userToInvite the user to invite
     * @throws ChatException on error
     */
    public void inviteUser(String chatId, Destination chatDestination, RoledId userToInvite) throws ChatException {

		try {
			// Now create a message and send it to userToInvite.
			Message msg = createChatMessage(3, chatId, userToInvite);
            // The reply-to tells the invitee which destination carries the chat.
            msg.setJMSReplyTo(chatDestination);
			publishMessage(this.publisher, msg);
		} catch (JMSException e) {
			wrapAndThrow(e);
		}
	} // end inviteUser().

    /**
     * Help requests carry no chat id or recipient; every subscriber whose selector accepts type 18
     * receives them.
     */
    public void requestHelp() throws ChatException {

        try {
            // Publish a help request on the chat topic.
            Message msg = this.topicSession.createMessage();
            msg.setIntProperty("type", 18);
            msg.setStringProperty("from", this.userId.toString());
            publishMessage(this.publisher, msg);
        } catch (JMSException e) {
            wrapAndThrow(e);
        }

    } // end requestHelp().

	/**
     * Allow users to request chat participants though chat session interfaces
     * (i.e. TextMessage sendMessage(final String chatId, final Topic chatTopic)).
     * The user interfaces have publishers while the background ChatParticipantManagers
     * send messages with only topics
	 * @param chatId the chat session id
	 * @param chatPublisher a topic publisher associated with the chat session
	 * @throws ChatException on error
	 */
    public void requestParticipantUpdate(final String chatId, final TopicPublisher chatPublisher) throws ChatException {

        try {
            final Message message = this.topicSession.createMessage();
            message.setIntProperty("type", 16);
            message.setStringProperty("id", chatId);
            message.setStringProperty("from", this.userId.toString());
            // Send a request for participants list to every chat client.
            publishMessage(chatPublisher, message);
        } catch (JMSException e) {
            wrapAndThrow(e);
        }
    } // end requestParticipantUpdate().
	
	/**
	 * Requests all chat clients publish their userId.  The chat participant manager will compile and send the list.
     * The user interfaces have publishers while the background ChatParticipantManagers
     * send messages with only topics
	 * @param chatId the chat session id
     * @throws ChatException if the chat session is not active
     */
	public void requestParticipanUpdate(final String chatId) throws ChatException {

		// Only active chats may request an update; the request is sent with that chat's publisher.
		TopicPublisher chatPub = this.activeChatPubs.get(chatId);
		if (chatPub == null) {
            throw new ChatException(MessageFormat.format(MessageConstants.MSG_NOT_VALID_SESSION, chatId));
		}
		requestParticipantUpdate(chatId, chatPub);
	} // end requestParticipanUpdate().
	
	/**
	 * Publish chat participants list.
	 * @param chatId the chat session id
	 * @param participants a Collection of RoledId instances representing all clients in a chat session
	 * @throws ChatException on error
	 */
	public void publishParticipanResp(final String chatId, final Collection<RoledId> participants) throws ChatException {

		try {
			// Send the sender's userId in the message.
			final ObjectMessage oMsg = this.topicSession.createObjectMessage();
            oMsg.setIntProperty("type", 17);
			oMsg.setStringProperty("id", chatId);
            oMsg.setStringProperty("from", this.userId.toString());
			// The participants are copied into an ArrayList so the object body is a serializable
			// list independent of the caller's collection.
			oMsg.setObject(new ArrayList<RoledId>(participants));
			// If the chat id is not active the publisher is null and publishing throws
			// NullPointerException, which is not converted to ChatException.
			publishMessage(this.activeChatPubs.get(chatId), oMsg);
            LOG.debug("sent response with chat participants list");
		} catch (JMSException e) {
			wrapAndThrow(e);
		}
	} // end publishParticipanResp().

    /**
     * Removes the specifed chat session publisher and subscriber from the activeChat collections.
     * This should be done when a chat session terminates.
     * @param chatId the chat session id
     */
    protected void removeChat(String chatId) {

        // Unlike exitChat and endChat, this quietly ignores unknown ids and publishes no notice to
        // other participants.
        this.activeChatPubs.remove(chatId);
        TopicSubscriber tsub = this.activeChatSubs.remove(chatId);
        try {
            // Remove any message listeners.
            if (tsub != null) {
                tsub.setMessageListener(null);
                tsub.close();
            }
        } catch (Exception ex) {
            // Close failures are only logged because this runs during chat teardown.
            LOG.error("Could not close chat message subscriber: ", ex);
        }
    }

	/**
	 * Creates a chat session related message.
	 * @param type the message type
	 * @param chatId the chat session id
	 * @return the message
	 * @throws javax.jms.JMSException on error
	 */
	private Message createChatMessage(int type, String chatId) throws JMSException {

        Message msg = this.topicSession.createMessage();
        msg.setIntProperty("type", type);
		msg.setStringProperty("id", chatId);
		// Send the sender's userId in the message.
		msg.setStringProperty("from", this.userId.toString());
		return msg;
	} // end createChatMessage().

	/**
	 * Creates a chat session related message for a specified user.
	 * @param type the message type
	 * @param chatId the chat session id
	 * @param to the user to whom the message is addressed
	 * @return the message
	 * @throws javax.jms.JMSException on error
	 */
	private Message createChatMessage(int type, String chatId, RoledId to) throws JMSException {

        Message msg = createChatMessage(type, chatId);
		// A null recipient throws NullPointerException here.
		msg.setStringProperty("to", to.toString());
		return msg;
	} // end createChatMessage().

	/**
	 * This method publishes the specified message to the specified publisher.
	 * @param publisher the publisher to send the message from
	 * @param msg the message to send
	 * @throws javax.jms.JMSException on error
	 */
    private static void publishMessage(final TopicPublisher publisher, final Message msg) throws JMSException {

        // Persist for 1hr.
        publisher.publish(msg, DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, 3600000L);
    }

    /**
	 * This method catches all exceptions and throws them as ChatExceptions.
	 * @param e the exception to wrap and throw
	 * @throws ChatException wraps and rethrows an exception as a ChatException
	 */
    private static void wrapAndThrow(final Exception e) throws ChatException {

        // Only the message text is kept in the ChatException; the original cause is available only
        // in this log entry.
        LOG.error("Exception occurs : " + e.getMessage(), e);
        throw new ChatException(e.getMessage());
    }

    public void close() {

        // Listeners are dropped first so any message still being delivered no longer notifies
        // them.
        this.chatListener = null;
        this.userListListener = null;
        // Only the main subscriber and shared publisher are closed; per-session subscribers in
        // activeChatSubs stay open unless ended or removed first.
        if(this.subscriber != null) {
            try {
                this.subscriber.setMessageListener(null);
                this.subscriber.close();
            } catch (JMSException e) {
                LOG.error("Exception while closing subscriber ", e);
            }
        }
        if(this.publisher != null) {
            try {
                this.publisher.close();
            } catch (JMSException e) {
                LOG.error("Exception while closing publisher ", e);
            }
        }
    }
}
