/*
 * Drives Chat through the one listener it installs on the main subscriber, and watches what it
 * publishes and what it asks the UI factory to show. setUp makes the session create in-memory
 * messages built by message(), so anything published can be read back. deliver hands a message to
 * that listener and then drains the Swing event queue. published waits for a given number of
 * publishes and returns them in call order. Each test scripts the user's answer by stubbing the
 * question returned from createQuestion.
 */
package com.syratec.cc.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.BroadcastMessageListener;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.ui.ChatDialog;
import com.syratec.cc.ui.ChatTexts;
import com.syratec.ui.Five9OptionPane;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.stubbing.Answer;

/**
 * The desktop chat client on the chat topic: what it shows of the messages it receives and what it
 * answers on the topic. The topic session is a Mockito stand-in whose messages keep their
 * properties in memory; the messages it publishes are captured.
 */
class ChatTest {

    /**
     * The user the chat runs as; a message addressed to it carries its toString in "to".
     */
    private static final RoledId SELF = new RoledId(3L, "agent");
    private static final RoledId SUPERVISOR = new RoledId(7L, "supervisor");
    private static final RoledId OTHER_AGENT = new RoledId(4L, "agent");

    private Topic topic;
    private TopicSession session;
    private TopicPublisher publisher;
    private TopicSubscriber mainSubscriber;
    private ChatUIFactory ui;
    private ChatDialog dialog;
    private ChatDisplayMessagePolicy policy;
    private Chat chat;

    @BeforeEach
    void setUp() throws Exception {
        topic = mock(Topic.class);
        session = mock(TopicSession.class);
        publisher = mock(TopicPublisher.class);
        mainSubscriber = mock(TopicSubscriber.class);
        when(session.createPublisher(topic)).thenReturn(publisher);
        when(session.createSubscriber(topic, "main-selector", false)).thenReturn(mainSubscriber);
        // Any other selector gets a fresh subscriber mock, so deliver sees only the main
        // subscription's listener. This answer also covers "main-selector" itself.
        when(session.createSubscriber(any(Topic.class), any(String.class), eq(false)))
                .thenAnswer(i -> "main-selector".equals(i.getArgument(1)) ? mainSubscriber : mock(TopicSubscriber.class));
        // Each created message keeps what the chat sets on it, so published messages can be
        // asserted afterwards.
        when(session.createMessage()).thenAnswer(i -> message(Message.class));
        when(session.createTextMessage()).thenAnswer(i -> message(TextMessage.class));
        ui = mock(ChatUIFactory.class);
        dialog = mock(ChatDialog.class);
        // Every chat window, whatever the session, is this one dialog mock.
        when(ui.createChatDialog(any(), any(), anyString(), any(), any(), any())).thenReturn(dialog);
        policy = mock(ChatDisplayMessagePolicy.class);
        // The policy shows everything unless a test overrides a message type.
        when(policy.isDisplayed(anyInt(), any(), any())).thenReturn(true);
        // The selector matches the stub above, so the chat's listener lands on mainSubscriber,
        // where deliver looks for it.
        chat = new Chat(topic, session, SELF, false, "main-selector", null, policy, ui);
    }

    @AfterEach
    void tearDown() {
        // Closes whatever chat sessions the test left open, so none outlive it.
        chat.closeChatSessions();
    }

    /** A broadcast from the supervisor reaches the desktop's broadcast listener. */
    @Test
    void broadcastOnTheTopicReachesTheListener() throws Exception {
        BroadcastMessageListener listener = mock(BroadcastMessageListener.class);
        chat.addBroadcastMessageListener(listener);

        // The broadcast has no recipient. The listener is verified without a timeout, so it must
        // have run by the time deliver returns.
        deliver(received(TextMessage.class, ChatTopic.BROADCAST, SUPERVISOR, null, "Team meeting at 5"));

        verify(listener).onMessage("Team meeting at 5");
    }

    /** The display policy is asked with the sender and the skills the message went to. */
    @Test
    void policyDecidesWhichBroadcastsAndMessagesAreShown() throws Exception {
        BroadcastMessageListener listener = mock(BroadcastMessageListener.class);
        chat.addBroadcastMessageListener(listener);
        // Only skill broadcasts are refused; INFO keeps the default of true.
        when(policy.isDisplayed(eq(ChatTopic.SKILL_BROADCAST), any(), any())).thenReturn(false);

        TextMessage skillBroadcast = received(TextMessage.class, ChatTopic.SKILL_BROADCAST, SUPERVISOR, null, "For skill 3");
        // The ids arrive as one comma-separated string with a space; the verify below expects them
        // parsed into the set {3, 7}.
        skillBroadcast.setStringProperty("skillIds", "3, 7");
        deliver(skillBroadcast);
        deliver(received(TextMessage.class, ChatTopic.INFO, SUPERVISOR, null, "Please take a break"));

        // The sender must come back as a RoledId equal to SUPERVISOR, rebuilt from the "from"
        // string.
        verify(policy).isDisplayed(ChatTopic.SKILL_BROADCAST, SUPERVISOR, new LinkedHashSet<Long>(Arrays.asList(3L, 7L)));
        verify(listener, never()).onMessage(anyString());
        // The timeout allows the message to be shown on another thread.
        verify(ui, timeout(5000)).showMessage(isNull(), eq(SUPERVISOR.toString()), eq(ChatTexts.TYPE_MESSAGE),
                eq("Please take a break"), any());
    }

    /** Accepting an invitation opens the session's window and answers with join and acknowledgement. */
    @Test
    void acceptedInvitationJoinsTheChat() throws Exception {
        Five9OptionPane.DialogController question = mock(Five9OptionPane.DialogController.class);
        when(question.showDialog()).thenReturn(JOptionPane.YES_OPTION);
        when(ui.createQuestion(any(), anyString())).thenReturn(question);

        Message invite = received(Message.class, ChatTopic.CHAT_INVITE, SUPERVISOR, SELF, null);
        invite.setStringProperty("id", "chat-1");
        invite.setJMSReplyTo(topic);
        deliver(invite);

        // All three messages carry the chat id; only CHAT_ACK is addressed, to the inviter.
        List<Message> sent = published(3);
        assertEquals(ChatTopic.ARRIVED, sent.get(0).getIntProperty("type"));
        assertEquals(ChatTopic.CHAT_ACK, sent.get(1).getIntProperty("type"));
        assertEquals(SUPERVISOR.toString(), sent.get(1).getStringProperty("to"));
        assertEquals(ChatTopic.PARTICIPANT_REQ, sent.get(2).getIntProperty("type"));
        for (Message m : sent) {
            assertEquals("chat-1", m.getStringProperty("id"));
        }
        verify(ui).createQuestion(isNull(), eq(MessageFormat.format(ChatTexts.MSG_CHAT_INVITATION, SUPERVISOR.toString())));
        verify(ui).createChatDialog(chat, null, "chat-1", SELF, SUPERVISOR, null);
        verify(dialog).setVisible(true);
        // The comparison uses sets, so participant order is not tested.
        assertEquals(new LinkedHashSet<RoledId>(Arrays.asList(SUPERVISOR, SELF)),
                new LinkedHashSet<RoledId>(chat.getParticipants("chat-1")));
    }

    /** A declined invitation is answered with a refusal and opens no window. */
    @Test
    void declinedInvitationIsRefused() throws Exception {
        Five9OptionPane.DialogController question = mock(Five9OptionPane.DialogController.class);
        when(question.showDialog()).thenReturn(JOptionPane.NO_OPTION);
        when(ui.createQuestion(any(), anyString())).thenReturn(question);

        // A CHAT_REQUEST goes through the same question as an invitation.
        Message request = received(Message.class, ChatTopic.CHAT_REQUEST, SUPERVISOR, SELF, null);
        request.setStringProperty("id", "chat-2");
        deliver(request);

        List<Message> sent = published(1);
        assertEquals(ChatTopic.CHAT_NACK, sent.get(0).getIntProperty("type"));
        assertEquals(SUPERVISOR.toString(), sent.get(0).getStringProperty("to"));
        assertEquals("chat-2", sent.get(0).getStringProperty("id"));
        verify(ui, never()).createChatDialog(any(), any(), anyString(), any(), any(), any());
        // A refused chat leaves no participants behind.
        assertTrue(chat.getParticipants("chat-2").isEmpty());
    }

    /**
     * An invitation cancelled while the question is open closes the question; nothing is answered,
     * and a second invitation to the same chat is asked again.
     */
    @Test
    void cancelledInvitationClosesTheQuestionUnanswered() throws Exception {
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch closed = new CountDownLatch(1);
        Five9OptionPane.DialogController question = mock(Five9OptionPane.DialogController.class);
        // showDialog blocks until closeDialog releases it or five seconds pass, then reports the
        // dialog closed. The test needs deliver to return while this call still blocks.
        when(question.showDialog()).thenAnswer(i -> {
            asked.countDown();
            closed.await(5, TimeUnit.SECONDS);
            return JOptionPane.CLOSED_OPTION;
        });
        org.mockito.Mockito.doAnswer(i -> {
            closed.countDown();
            return null;
        }).when(question).closeDialog();
        when(ui.createQuestion(any(), anyString())).thenReturn(question);

        Message invite = received(Message.class, ChatTopic.CHAT_INVITE, SUPERVISOR, SELF, null);
        invite.setStringProperty("id", "chat-3");
        deliver(invite);
        // Waiting here ensures the cancellation arrives while the question is open.
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        Message cancel = received(Message.class, ChatTopic.CHAT_INVITE_CANCEL, SUPERVISOR, SELF, null);
        cancel.setStringProperty("id", "chat-3");
        deliver(cancel);

        assertTrue(closed.await(5, TimeUnit.SECONDS));
        // Gives any reply the closed question might trigger time to be published before checking
        // that none was.
        Thread.sleep(300);
        verify(publisher, never()).publish(any(Message.class), anyInt(), anyInt(), anyLong());
        // Redelivering the same invitation must ask again, so the cancelled one was forgotten;
        // times(2) counts both questions.
        deliver(invite);
        verify(ui, timeout(5000).times(2)).createQuestion(any(), anyString());
    }

    /**
     * The leader's chat: a refusal is noticed in its window; closing it cancels the invitation
     * still unanswered and ends the chat for all.
     */
    @Test
    void leaderClosingTheChatCancelsOpenInvitationsAndEndsIt() throws Exception {
        // One CHAT_REQUEST goes out per invitee, and the leader's window opens.
        String chatId = chat.createChatSession(new ArrayList<RoledId>(Arrays.asList(SUPERVISOR, OTHER_AGENT)));
        List<Message> invites = published(2);
        assertEquals(ChatTopic.CHAT_REQUEST, invites.get(0).getIntProperty("type"));
        verify(dialog).setVisible(true);

        // OTHER_AGENT refuses; SUPERVISOR never answers.
        Message nack = received(Message.class, ChatTopic.CHAT_NACK, OTHER_AGENT, SELF, null);
        nack.setStringProperty("id", chatId);
        deliver(nack);
        verify(dialog, timeout(5000)).showNotice(MessageFormat.format(ChatTexts.NOTICE_DECLINED, OTHER_AGENT.toString()));

        chat.closeChatSession(chatId);

        // published counts every publish so far, so the new messages are at indexes 2 and 3. With
        // four in total, OTHER_AGENT, who already refused, gets no cancellation.
        List<Message> sent = published(4);
        assertEquals(ChatTopic.CHAT_INVITE_CANCEL, sent.get(2).getIntProperty("type"));
        assertEquals(SUPERVISOR.toString(), sent.get(2).getStringProperty("to"));
        assertEquals(ChatTopic.CHAT_END, sent.get(3).getIntProperty("type"));
        assertEquals(chatId, sent.get(3).getStringProperty("id"));
        assertTrue(chat.getParticipants(chatId).isEmpty());
    }

    /**
     * A help request to everyone (or to this user) asks whether to chat with the one asking; yes
     * starts a chat that requests the asker. A help request to another user is not asked.
     */
    @Test
    void helpRequestOffersAChatWithTheAsker() throws Exception {
        Five9OptionPane.DialogController question = mock(Five9OptionPane.DialogController.class);
        when(question.showDialog()).thenReturn(JOptionPane.YES_OPTION);
        when(ui.createQuestion(any(), anyString())).thenReturn(question);

        // The first request is addressed to another user; the second has no recipient.
        deliver(received(Message.class, ChatTopic.HELP_REQUEST, OTHER_AGENT, SUPERVISOR, null));
        deliver(received(Message.class, ChatTopic.HELP_REQUEST, OTHER_AGENT, null, null));

        verify(dialog, timeout(5000)).setVisible(true);
        // Lets any late publish land first, so the exact count of one is meaningful.
        Thread.sleep(300);
        List<Message> sent = published(1);
        assertEquals(ChatTopic.CHAT_REQUEST, sent.get(0).getIntProperty("type"));
        assertEquals(OTHER_AGENT.toString(), sent.get(0).getStringProperty("to"));
        // A plain verify means exactly one question, so the request addressed to SUPERVISOR was
        // skipped.
        verify(ui).createQuestion(isNull(), eq(MessageFormat.format(ChatTexts.MSG_HELP_REQUEST, OTHER_AGENT.toString())));
    }

    // ------------------------------------------------------------------ helpers

    private void deliver(Message m) throws Exception {
        // A plain verify requires setMessageListener to have been called exactly once.
        ArgumentCaptor<MessageListener> listener = ArgumentCaptor.forClass(MessageListener.class);
        verify(mainSubscriber).setMessageListener(listener.capture());
        // Runs the listener on the test thread. deliver must not itself be called from the event
        // thread, where invokeAndWait refuses to run.
        listener.getValue().onMessage(m);
        // Let what the chat handed to the event thread run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The messages published so far, waiting until there are the given number. */
    private List<Message> published(int count) throws Exception {
        ArgumentCaptor<Message> sent = ArgumentCaptor.forClass(Message.class);
        // Waits up to five seconds for count calls to the four-argument publish; any other
        // overload goes unseen. The captor also returns earlier calls.
        verify(publisher, timeout(5000).times(count)).publish(sent.capture(), anyInt(), anyInt(), anyLong());
        return sent.getAllValues();
    }

    private static <T extends Message> T received(Class<T> type, int messageType, RoledId from, RoledId to, String text)
            throws Exception {
        T m = message(type);
        m.setIntProperty("type", messageType);
        m.setStringProperty("from", from.toString());
        // A null recipient leaves "to" unset, which the help-request test uses for a request to
        // everyone.
        if (to != null) {
            m.setStringProperty("to", to.toString());
        }
        // Text is only allowed for TextMessage types; any other type fails this cast.
        if (text != null) {
            ((TextMessage) m).setText(text);
        }
        return m;
    }

    /** A message that keeps its properties, text and reply-to in memory. */
    private static <T extends Message> T message(Class<T> type) {
        // Synchronized because the chat may touch a message from threads other than the test's.
        final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());
        Answer<Object> answer = i -> {
            String name = i.getMethod().getName();
            // Two-argument setters, such as setStringProperty("id", "chat-1"), store under the
            // property name.
            if (name.startsWith("set") && i.getArguments().length == 2) {
                values.put(i.getArgument(0), i.getArgument(1));
                return null;
            }
            // One-argument setters store under "@" plus the rest of the method name; for example,
            // setText stores under "@Text".
            if (name.startsWith("set") && i.getArguments().length == 1) {
                values.put("@" + name.substring(3), i.getArgument(0));
                return null;
            }
            if (name.equals("propertyExists")) {
                return values.containsKey(i.getArgument(0));
            }
            if (name.startsWith("get") && i.getArguments().length == 1) {
                Object value = values.get(i.getArgument(0));
                // A missing int property throws NumberFormatException, since an int result cannot
                // hold null; a missing string property reads as null.
                if (value == null && name.equals("getIntProperty")) {
                    throw new NumberFormatException("no property " + i.getArgument(0));
                }
                return value;
            }
            // No-argument getters read what the matching setter stored, so getText reads "@Text".
            if (name.startsWith("get") && i.getArguments().length == 0) {
                return values.get("@" + name.substring(3));
            }
            return null;
        };
        return mock(type, answer);
    }
}
