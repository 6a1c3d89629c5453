package com.syratec.cc.jms;

import com.syratec.cc.interfaces.BroadcastMessageListener;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.ChatDialog;
import com.syratec.cc.ui.ChatTexts;
import com.syratec.cc.ui.RoledUserNameGetter;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;

import java.awt.Component;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * The chat client of a desktop user: the messages, chat sessions and help requests of the chat
 * topic shown in windows. Broadcasts go to the broadcast listeners; a personal message opens a
 * message window; a chat invitation asks the user (and times out after
 * {@link #CHAT_INVITATION_TIMEOUT}); each joined chat session has its {@link ChatDialog}. An alert
 * sounds on incoming messages (unless the user turned it off, {@link #AUDIO_ON_MESSAGE}) and on
 * help requests.
 */
public class Chat extends JMSChat {

    /** The user preference (boolean, on by default) to sound an alert on incoming messages. */
    public static final String AUDIO_ON_MESSAGE = "audio.onmessage";

    private static final Logger LOG = Logger.getLogger(Chat.class);

    private final ObjectStorage<? extends NamedIdObject<Long>> users;
    private final ChatDisplayMessagePolicy policy;
    private final ChatUIFactory uiFactory;

    /**
     * Copy-on-write lists: receiving threads iterate them while others add, and each loop sees a
     * snapshot without ConcurrentModificationException.
     */
    private final List<BroadcastMessageListener> broadcastListeners = new CopyOnWriteArrayList<BroadcastMessageListener>();
    private final List<Component> parentComponents = new CopyOnWriteArrayList<Component>();

    /** The chat sessions the user is in, by chat id. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** The invitations waiting for the user's answer, by chat id. */
    private final Map<String, Invitation> invitations = new ConcurrentHashMap<String, Invitation>();

    /**
     * A cached pool, as each question blocks its thread until answered; several questions can be
     * open at once.
     */
    private final ExecutorService questions = Executors.newCachedThreadPool(new DaemonThreadFactory("chat-question"));
    /**
     * One thread runs all invitation timeouts.
     */
    private final ScheduledExecutorService timer =
            Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory("chat-timer"));

    /**
     * Volatile, as these are set from outside and read on the receiving threads.
     */
    private volatile Preferences preferences;
    private volatile byte[] audioBytes;
    private volatile byte[] helpRequestBytes;

    /**
     * @param chatTopic the chat topic
     * @param topicSession the session the chat publishes and subscribes with
     * @param userId the user
     * @param isSystemUser whether plain messages go out as the system user
     * @param selector the messages of the topic the user receives
     * @param users the users, for the names shown
     * @param policy which received messages are shown; null shows all
     * @param uiFactory the windows of the chat
     */
    @SuppressWarnings("unchecked")
    public Chat(Topic chatTopic, TopicSession topicSession, RoledId userId, boolean isSystemUser, String selector,
                ObjectStorage<?> users, ChatDisplayMessagePolicy policy, ChatUIFactory uiFactory) throws JMSException {
        super(chatTopic, topicSession, selector, userId, isSystemUser);
        // The storage must hold NamedIdObject<Long> entries; the cast is not checked at runtime.
        this.users = (ObjectStorage<? extends NamedIdObject<Long>>) users;
        this.policy = policy;
        this.uiFactory = uiFactory;
    }

    // ---------------------------------------------------------------- settings

    public void addBroadcastMessageListener(BroadcastMessageListener listener) {
        broadcastListeners.add(listener);
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    /** The sound of an incoming message (WAV). */
    public void setAudioBytes(byte[] audioBytes) {
        this.audioBytes = audioBytes;
    }

    /** The sound of a help request (WAV). */
    public void setHelpRequestBytes(byte[] helpRequestBytes) {
        this.helpRequestBytes = helpRequestBytes;
    }

    /** A window the chat's windows open over; the last one added that is shown is used. */
    public void addParentComponent(Component parent) {
        // Null is dropped, so getParentComponent() can call isShowing() on every entry.
        if (parent != null) {
            parentComponents.add(parent);
        }
    }

    /** The name a user is shown with. */
    public String getChatUserName(RoledId user) {
        // Without a user storage the name is the id's own text, and "" for no user.
        if (users == null) {
            return user == null ? "" : user.toString();
        }
        return RoledUserNameGetter.get(user, users);
    }

    // ---------------------------------------------------------------- chat sessions of the user

    /**
     * Creates the chat session with the user as its leader and opens its window.
     */
    @Override
    public String createChatSession(Collection<RoledId> initialParticipants, boolean request) throws ChatException {
        String chatId = super.createChatSession(initialParticipants, request);
        // The user is leader and first participant; the initial participants stay invited until
        // they join, decline or time out.
        Session session = new Session(chatId, getSelf());
        session.participants.add(getSelf());
        if (initialParticipants != null) {
            session.invited.addAll(initialParticipants);
        }
        // Registered before the window opens, so acks and joins arriving meanwhile already update
        // it.
        sessions.put(chatId, session);
        openDialog(session);
        // After openDialog, which sets session.dialog; notice() before it would show nothing.
        if (initialParticipants != null) {
            for (RoledId user : initialParticipants) {
                notice(session, MessageFormat.format(ChatTexts.NOTICE_INVITED, getChatUserName(user)));
            }
        }
        return chatId;
    }

    /**
     * Invites the user to the chat session and remembers the invitation until it is answered.
     */
    @Override
    public void inviteUser(String chatId, RoledId userToInvite) throws ChatException {
        Session session = sessions.get(chatId);
        // An invite for a session not known here is still sent; only the local tracking is
        // skipped.
        if (session != null) {
            session.invited.add(userToInvite);
        }
        super.inviteUser(chatId, userToInvite);
    }

    /**
     * Leaves the chat session (the leader ends it for all) and cancels its pending invitations;
     * nothing for a session the user is not in.
     */
    public void closeChatSession(String chatId) {
        // Removed first, so a repeated close or a later end message for the chat does nothing.
        Session session = sessions.remove(chatId);
        if (session == null) {
            return;
        }
        try {
            // Pending invitations are cancelled before leaving, so the invited users' questions
            // close.
            if (!session.invited.isEmpty()) {
                cancelInvite(chatId, new ArrayList<RoledId>(session.invited));
            }
            if (session.isLeader()) {
                endChat(chatId);
            } else {
                exitChat(chatId);
            }
        } catch (ChatException e) {
            // Even when the topic could not be told, the chat is removed here.
            LOG.warn("Could not close chat " + chatId + ": " + e.getMessage());
            removeChat(chatId);
        }
    }

    /**
     * The users in the chat session as the chat knows them (empty for an unknown session).
     */
    public Collection<RoledId> getParticipants(String chatId) {
        Session session = sessions.get(chatId);
        // A copy, so the caller's view does not change as users join or leave.
        return session == null ? Collections.<RoledId>emptyList() : new ArrayList<RoledId>(session.participants);
    }

    /**
     * Closes every chat session of the user and its windows, drops the open questions and stops
     * listening to the chat topic. The chat is not used afterwards.
     */
    public void closeChatSessions() {
        // Open invitation questions are closed before their threads are stopped below.
        for (Invitation invitation : invitations.values()) {
            invitation.question.closeDialog();
        }
        invitations.clear();
        // A copy, since closeChatSession removes each entry; it does not dispose the window, which
        // is done here.
        for (final Session session : new ArrayList<Session>(sessions.values())) {
            closeChatSession(session.chatId);
            final ChatDialog dialog = session.dialog;
            if (dialog != null) {
                UIUtils.swingInvokeLater(new Runnable() {
                    public void run() {
                        dialog.setVisible(false);
                        dialog.dispose();
                    }
                });
            }
        }
        // Interrupts waiting question threads and drops pending timeouts; both pools run daemon
        // threads.
        questions.shutdownNow();
        timer.shutdownNow();
        // Last, after every session was ended or left through the topic.
        close();
    }

    // ---------------------------------------------------------------- messages received

    @Override
    protected void receiveBroadcastMessage(TextMessage tm) throws JMSException {
        broadcast(ChatTopic.BROADCAST, tm);
    }

    @Override
    protected void receiveSkillBroadcastMessage(TextMessage tm) throws JMSException {
        broadcast(ChatTopic.SKILL_BROADCAST, tm);
    }

    @Override
    protected void receiveAgentGroupBroadcastMessage(TextMessage tm) throws JMSException {
        broadcast(ChatTopic.AGENT_GROUP_BROADCAST, tm);
    }

    private void broadcast(int type, TextMessage tm) throws JMSException {
        RoledId from = getUser(tm, "from");
        // The policy check comes before the alert, so a hidden message makes no sound.
        if (!isDisplayed(type, from, tm)) {
            return;
        }
        String text = tm.getText();
        playMessageAlert();
        for (BroadcastMessageListener listener : broadcastListeners) {
            // One failing listener must not keep the others from the message.
            try {
                listener.onMessage(text);
            } catch (RuntimeException e) {
                LOG.error("A broadcast message listener failed", e);
            }
        }
    }

    /**
     * A message to the user: shown in a message window.
     */
    @Override
    protected void receiveInfoMessage(TextMessage tm) {
        try {
            RoledId from = getUser(tm, "from");
            if (!isDisplayed(ChatTopic.INFO, from, tm)) {
                return;
            }
            // Read now, on the receiving thread; the window opens later on the Swing thread and
            // shows the receipt time.
            final String name = getChatUserName(from);
            final String text = tm.getText();
            final Date time = new Date();
            playMessageAlert();
            UIUtils.swingInvokeLater(new Runnable() {
                public void run() {
                    uiFactory.showMessage(getParentComponent(), name, ChatTexts.TYPE_MESSAGE, text, time);
                }
            });
        } catch (JMSException e) {
            LOG.error("Could not read a message", e);
        }
    }

    @Override
    protected void chatRequested(Message m) {
        invited(m, ChatTexts.MSG_CHAT_REQUEST);
    }

    @Override
    protected void invitedToChat(Message m) {
        invited(m, ChatTexts.MSG_CHAT_INVITATION);
    }

    /**
     * Asks the user whether to join the chat; the answer (or no answer in time) goes back to the
     * one who asked. The question is asked on a thread of its own, so the chat goes on receiving
     * (e.g. the cancel of the invitation) meanwhile.
     */
    private void invited(Message m, String questionFormat) {
        try {
            final String chatId = m.getStringProperty("id");
            final RoledId from = getUser(m, "from");
            // One question per chat: a repeat for a joined chat or a still-open invitation is
            // ignored, as is one without id or sender.
            if (chatId == null || from == null || sessions.containsKey(chatId) || invitations.containsKey(chatId)) {
                return;
            }
            Destination replyTo = m.getJMSReplyTo();
            // The answer goes to the reply-to topic; any other reply-to, or none, falls back to
            // the chat topic.
            final Topic chatTopic = replyTo instanceof Topic ? (Topic) replyTo : getTopic();
            final Invitation invitation = new Invitation(uiFactory.createQuestion(getParentComponent(),
                    MessageFormat.format(questionFormat, getChatUserName(from))));
            // Registered before the timer and the question start, as both settle the invitation by
            // removing this entry.
            invitations.put(chatId, invitation);
            playMessageAlert();
            invitation.timeout = timer.schedule(new Runnable() {
                public void run() {
                    // Removes only this invitation, not a newer one for the same chat id; timedOut
                    // is set before the dialog closes so the question thread sees it.
                    if (invitations.remove(chatId, invitation)) {
                        invitation.timedOut = true;
                        invitation.question.closeDialog();
                    }
                }
            }, CHAT_INVITATION_TIMEOUT, TimeUnit.MILLISECONDS);
            // The timeout is assigned before this task is submitted, so it is never null here.
            questions.execute(new Runnable() {
                public void run() {
                    int answer = invitation.question.showDialog();
                    // Cancels without interrupting a timeout already running.
                    invitation.timeout.cancel(false);
                    // Whoever removes the entry first decides: the answer here, the timer, or a
                    // cancel; after a cancel nothing is sent back.
                    boolean answered = invitations.remove(chatId, invitation);
                    try {
                        if (answered && answer == JOptionPane.YES_OPTION) {
                            join(chatId, chatTopic, from);
                        } else if (answered) {
                            sendNack(chatTopic, chatId, from);
                        } else if (invitation.timedOut) {
                            sendTimeout(chatTopic, chatId, from);
                        }
                    } catch (ChatException e) {
                        LOG.error("Could not answer the chat invitation " + chatId, e);
                    }
                }
            });
        } catch (JMSException e) {
            LOG.error("Could not read a chat invitation", e);
        }
    }

    /**
     * Joins the chat: its window first, so that no message of the session is missed, then the
     * acknowledgement, then the question for the other participants.
     */
    private void join(String chatId, Topic chatTopic, RoledId leader) throws ChatException {
        // The inviter is the leader; both ends are known participants until the participant list
        // arrives.
        Session session = new Session(chatId, leader);
        session.participants.add(leader);
        session.participants.add(getSelf());
        sessions.put(chatId, session);
        openDialog(session);
        try {
            sendAck(chatTopic, chatId, leader);
        } catch (ChatException e) {
            // A failed acknowledgement undoes the join: the session and its window go again.
            sessions.remove(chatId);
            disposeDialog(session);
            throw e;
        }
        // The leader answers this from chatParticipantRequest with everyone in the session.
        requestParticipanUpdate(chatId);
    }

    @Override
    protected void inviteToChatCancelled(Message m) {
        try {
            String chatId = m.getStringProperty("id");
            // Removing the entry makes the question thread send no answer once its dialog closes.
            Invitation invitation = chatId == null ? null : invitations.remove(chatId);
            if (invitation != null) {
                invitation.question.closeDialog();
            }
        } catch (JMSException e) {
            LOG.error("Could not read a chat invitation cancel", e);
        }
    }

    @Override
    protected void chatAcked(Message m) {
        Session session = getSession(m);
        RoledId from = getUser(m, "from");
        if (session != null && from != null) {
            session.invited.remove(from);
        }
    }

    @Override
    protected void chatNacked(Message m) {
        answerMissing(m, ChatTexts.NOTICE_DECLINED);
    }

    @Override
    protected void chatTimedout(Message m) {
        answerMissing(m, ChatTexts.NOTICE_NO_ANSWER);
    }

    private void answerMissing(Message m, String noticeFormat) {
        Session session = getSession(m);
        RoledId from = getUser(m, "from");
        // remove() is true only for a still-pending invitee, so a second decline, or one after a
        // join, shows no notice.
        if (session != null && from != null && session.invited.remove(from)) {
            notice(session, MessageFormat.format(noticeFormat, getChatUserName(from)));
        }
    }

    @Override
    protected void kickedFromChat(Message m) {
        final Session session = getSession(m);
        final RoledId kicked = getUser(m, "to");
        if (session == null || kicked == null) {
            return;
        }
        session.participants.remove(kicked);
        // The kicked user is this one: the chat ends here without leaving through the topic, and
        // the window is still told below.
        if (kicked.equals(getSelf())) {
            // Removed from the chat: it ends for this user without a notice to the others.
            if (sessions.remove(session.chatId) != null) {
                removeChat(session.chatId);
            }
        }
        final ChatDialog dialog = session.dialog;
        if (dialog != null) {
            UIUtils.swingInvokeLater(new Runnable() {
                public void run() {
                    dialog.kickedFromChat(kicked);
                }
            });
        }
    }

    @Override
    protected void receiveChatMessage(TextMessage tm) {
        try {
            Session session = getSession(tm);
            final RoledId from = getUser(tm, "from");
            final ChatDialog dialog = session == null ? null : session.dialog;
            if (dialog == null || from == null) {
                return;
            }
            final String text = tm.getText();
            // An absent property means a plain chat message.
            final boolean monitorMessage = tm.propertyExists("monitormsg") && tm.getBooleanProperty("monitormsg");
            // No alert for the user's own messages coming back from the topic.
            if (!from.equals(getSelf())) {
                playMessageAlert();
            }
            UIUtils.swingInvokeLater(new Runnable() {
                public void run() {
                    dialog.messageReceived(text, from, monitorMessage);
                }
            });
        } catch (JMSException e) {
            LOG.error("Could not read a chat message", e);
        }
    }

    @Override
    protected void userJoinedChat(Message m) {
        final Session session = getSession(m);
        final RoledId from = getUser(m, "from");
        if (session == null || from == null) {
            return;
        }
        // A join ends the pending invitation; participants is a set, so a repeated join adds
        // nothing.
        session.invited.remove(from);
        session.participants.add(from);
        final ChatDialog dialog = session.dialog;
        if (dialog != null) {
            UIUtils.swingInvokeLater(new Runnable() {
                public void run() {
                    dialog.userJoined(from);
                }
            });
        }
    }

    @Override
    protected void userLeftChat(Message m) {
        final Session session = getSession(m);
        final RoledId from = getUser(m, "from");
        if (session == null || from == null) {
            return;
        }
        session.participants.remove(from);
        final ChatDialog dialog = session.dialog;
        if (dialog != null) {
            UIUtils.swingInvokeLater(new Runnable() {
                public void run() {
                    dialog.userLeft(from);
                }
            });
        }
    }

    @Override
    protected void chatEnded(Message m) {
        final Session session = endedSession(m);
        if (session != null && session.dialog != null) {
            UIUtils.swingInvokeLater(new Runnable() {
                public void run() {
                    session.dialog.chatEnded();
                }
            });
        }
    }

    @Override
    protected void chatKilled(Message m) {
        final Session session = endedSession(m);
        final RoledId from = getUser(m, "from");
        if (session != null && session.dialog != null) {
            UIUtils.swingInvokeLater(new Runnable() {
                public void run() {
                    session.dialog.chatKilled(from);
                }
            });
        }
    }

    /** The session the message ended, no longer one of the user's. */
    private Session endedSession(Message m) {
        Session session = getSession(m);
        // The conditional remove calls removeChat once, even if both an end and a kill arrive.
        if (session != null && sessions.remove(session.chatId) != null) {
            removeChat(session.chatId);
        }
        return session;
    }

    /**
     * The leader answers with the participants of the session.
     */
    @Override
    protected void chatParticipantRequest(Message message) throws ChatException {
        Session session = getSession(message);
        // Only the leader answers, so each request gets one response.
        if (session != null && session.isLeader()) {
            publishParticipanResp(session.chatId, new ArrayList<RoledId>(session.participants));
        }
    }

    @Override
    protected void chatParticipantResponse(ObjectMessage message) throws ChatException {
        final Session session = getSession(message);
        if (session == null) {
            return;
        }
        try {
            Object body = message.getObject();
            // A body that is not a collection is ignored, as are entries that are not RoledId.
            if (!(body instanceof Collection)) {
                return;
            }
            for (Object user : (Collection<?>) body) {
                if (user instanceof RoledId) {
                    session.participants.add((RoledId) user);
                }
            }
        } catch (JMSException e) {
            throw new ChatException(e.getMessage());
        }
        final ChatDialog dialog = session.dialog;
        if (dialog != null) {
            // Every participant is passed to userJoined again, including ones already shown, so
            // the window must accept repeats.
            final List<RoledId> participants = new ArrayList<RoledId>(session.participants);
            UIUtils.swingInvokeLater(new Runnable() {
                public void run() {
                    for (RoledId user : participants) {
                        dialog.userJoined(user);
                    }
                }
            });
        }
    }

    /**
     * A user asks for help: an alert sounds and the user is asked whether to chat with the one
     * asking. Help requests addressed to another user are not for this one.
     */
    @Override
    protected void helpRequested(Message m) {
        RoledId to = getUser(m, "to");
        final RoledId from = getUser(m, "from");
        // No "to" means a request for everyone.
        if (from == null || (to != null && !to.equals(getSelf()))) {
            return;
        }
        // The help sound ignores the message-sound preference.
        play(helpRequestBytes);
        final String question = MessageFormat.format(ChatTexts.MSG_HELP_REQUEST, getChatUserName(from));
        questions.execute(new Runnable() {
            public void run() {
                // On its own thread, as showDialog blocks; yes starts a chat with the asker as the
                // only invitee.
                if (uiFactory.createQuestion(getParentComponent(), question).showDialog() == JOptionPane.YES_OPTION) {
                    try {
                        createChatSession(Collections.singleton(from));
                    } catch (ChatException e) {
                        LOG.error("Could not start the chat with " + from, e);
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private boolean isDisplayed(int type, RoledId from, Message m) throws JMSException {
        if (policy == null) {
            return true;
        }
        // "3, 7,,3" gives {3, 7}: blanks are skipped, repeats kept once, order kept.
        Set<Long> skillIds = new LinkedHashSet<Long>();
        String skills = m.getStringProperty("skillIds");
        if (skills != null) {
            for (String skill : skills.split(",")) {
                if (!skill.trim().isEmpty()) {
                    skillIds.add(Long.valueOf(skill.trim()));
                }
            }
        }
        return policy.isDisplayed(type, from, skillIds);
    }

    private Session getSession(Message m) {
        try {
            String chatId = m.getStringProperty("id");
            return chatId == null ? null : sessions.get(chatId);
        } catch (JMSException e) {
            LOG.error("Could not read the chat id of a message", e);
            return null;
        }
    }

    /** The user in the property, null when there is none or it cannot be read. */
    private static RoledId getUser(Message m, String property) {
        try {
            String value = m.getStringProperty(property);
            // A malformed value gives null instead of failing the whole message.
            return value == null ? null : RoledId.fromString(value);
        } catch (JMSException e) {
            LOG.error("Could not read the property " + property + " of a chat message", e);
            return null;
        } catch (NumberFormatException e) {
            LOG.warn("Not a user in the property " + property + " of a chat message: " + e.getMessage());
            return null;
        }
    }

    private void openDialog(final Session session) {
        // Waits for the Swing thread, so session.dialog is set when this returns and notices sent
        // after it are shown.
        UIUtils.swingInvokeAndWait(new Runnable() {
            public void run() {
                Component parent = getParentComponent();
                Frame frame = parent == null ? null : JOptionPane.getFrameForComponent(parent);
                ChatDialog dialog = uiFactory.createChatDialog(Chat.this, frame, session.chatId, getSelf(),
                        session.leader, users);
                // Participants known now are shown at once; later ones come through userJoined.
                for (RoledId user : session.participants) {
                    dialog.userJoined(user);
                }
                session.dialog = dialog;
                dialog.setVisible(true);
            }
        });
    }

    private static void disposeDialog(final Session session) {
        final ChatDialog dialog = session.dialog;
        if (dialog != null) {
            UIUtils.swingInvokeLater(new Runnable() {
                public void run() {
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            });
        }
    }

    private static void notice(final Session session, final String text) {
        final ChatDialog dialog = session.dialog;
        if (dialog != null) {
            UIUtils.swingInvokeLater(new Runnable() {
                public void run() {
                    dialog.showNotice(text);
                }
            });
        }
    }

    /**
     * The last added component that is showing wins; if none is showing, the last added; null if
     * none was added.
     */
    private Component getParentComponent() {
        Component last = null;
        for (Component parent : parentComponents) {
            if (parent.isShowing()) {
                last = parent;
            }
        }
        if (last == null && !parentComponents.isEmpty()) {
            last = parentComponents.get(parentComponents.size() - 1);
        }
        return last;
    }

    private void playMessageAlert() {
        Preferences prefs = preferences;
        // Sound is on without preferences or when the key was never set.
        if (prefs == null || prefs.getBoolean(AUDIO_ON_MESSAGE, true)) {
            play(audioBytes);
        }
    }

    /** Plays the sound, if there is one and the machine can; a failure is only logged. */
    private static void play(byte[] sound) {
        if (sound == null || sound.length == 0) {
            return;
        }
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(sound));
            final Clip clip = AudioSystem.getClip();
            // Closes the clip when playing stops, so each alert frees its audio line.
            clip.addLineListener(new LineListener() {
                public void update(LineEvent event) {
                    if (event.getType() == LineEvent.Type.STOP) {
                        clip.close();
                    }
                }
            });
            clip.open(in);
            clip.start();
        } catch (Exception e) {
            LOG.debug("Could not play the chat sound: " + e);
        }
    }

    /** A chat session the user is in. */
    private final class Session {
        final String chatId;
        final RoledId leader;
        /**
         * Concurrent sets: changed on the receiving threads and copied from others.
         */
        final Set<RoledId> participants = Collections.newSetFromMap(new ConcurrentHashMap<RoledId, Boolean>());
        /** Invited users that have not answered yet. */
        final Set<RoledId> invited = Collections.newSetFromMap(new ConcurrentHashMap<RoledId, Boolean>());
        /**
         * Set on the Swing thread in openDialog and read on the receiving threads.
         */
        volatile ChatDialog dialog;

        Session(String chatId, RoledId leader) {
            this.chatId = chatId;
            this.leader = leader;
        }

        boolean isLeader() {
            return getSelf().equals(leader);
        }
    }

    /** An invitation to a chat the user has not answered yet. */
    private static final class Invitation {
        final Five9OptionPane.DialogController question;
        volatile ScheduledFuture<?> timeout;
        volatile boolean timedOut;

        Invitation(Five9OptionPane.DialogController question) {
            this.question = question;
        }
    }

    private static final class DaemonThreadFactory implements ThreadFactory {
        private final String name;

        DaemonThreadFactory(String name) {
            this.name = name;
        }

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name);
            // Daemon threads, so a pending question or timeout does not keep the JVM running.
            thread.setDaemon(true);
            return thread;
        }
    }
}
