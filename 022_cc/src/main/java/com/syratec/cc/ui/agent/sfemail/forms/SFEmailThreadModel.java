/*
 * Holds the email messages of one case, keyed by message id in insertion order, plus per-message
 * attachment descriptions and at most one unsent reply draft kept outside that map. Listeners
 * added through addListener are told of case selection, closing, message selection and list
 * changes. A reply is built from a stored message by createRepliedMessage, and
 * prepareDraftMessageToSend turns it into a send-ready message. It is handed back through
 * draftMessageSent, which drops the draft and stores the sent message, while removeDraftMessage
 * discards the draft.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFAttachmentDescription;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailMessage;
import com.syratec.ui.LateredListenersProxy;
import com.syratec.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class SFEmailThreadModel {

    private static final Logger LOG = new Logger(SFEmailModelImpl.class);

    /**
     * Id given to every draft; isDraftMessage compares ids to it by reference, so with this null
     * value any message whose id is null counts as a draft.
     */
    private static String DRAFT_MESSAGE_ID = null;

    private static final String RE_PREFIX = "RE: ";
    private static final String FW_PREFIX = "FW: ";

    /**
     * Checked in order by getRepliedSubject; only the first match is stripped, and the check is
     * case-sensitive.
     */
    private static final String[] SUBJECT_PREFIXES = { RE_PREFIX, FW_PREFIX };

    /**
     * MessageFormat pattern placed below a reply; {2} receives a Date, so it is rendered with
     * MessageFormat's default date and time format.
     */
    private static final String REPLIED_BODY_PREFIX =
            "\n\n--------------- Original Message ---------------\n"
                    + "From: {0} [{1}]\n"     // {0} - fromName, {1} - fromAddress
                    + "Sent: {2}\n"           // {2} - messageDate
                    + "To: {3}\n"             // {3} - toAddress
                    + "Subject: {4}\n\n"      // {4} - subject
                    + "{5}";                  // {5} - textBody

    private final LateredListenersProxy<SFEmailThreadModelListener> listeners =
            LateredListenersProxy
                    .create(SFEmailThreadModelListener.class, LOG.getImpl());

    private final String caseId;

    /**
     * LinkedHashMap keeps messages in the order first put; putting an existing id replaces the
     * message but keeps its position.
     */
    private final Map<String, SFEmailMessage> messages;
    private final Map<String, Collection<SFAttachmentDescription>> attachmentDescriptions = new LinkedHashMap<String, Collection<SFAttachmentDescription>>();

    /**
     * Unsent reply, or null; held apart from the messages map.
     */
    private SFEmailMessage draftMessage;
    private boolean isOpen;

    // Constructors

    public SFEmailThreadModel(String caseId, Collection<SFEmailMessage> messages) {
        this.caseId = caseId;
        this.messages = new LinkedHashMap<String, SFEmailMessage>();
        for (SFEmailMessage message : messages) {
            putMessage(message);
        }
    }

    // Public

    public void addListener(SFEmailThreadModelListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(SFEmailThreadModelListener listener) {
        listeners.removeListener(listener);
    }

    public String getCaseId() {
        return caseId;
    }

    /**
     * With no draft this is a read-only live view of the map values; with a draft it is a new
     * list, draft first, that later map changes don't affect.
     */
    public Collection<SFEmailMessage> getMessages() {
        if (draftMessage == null) {
            return Collections.unmodifiableCollection(messages.values());
        }

        Collection<SFEmailMessage> totalMessages = new ArrayList<SFEmailMessage>(1 + messages.size());
        totalMessages.add(draftMessage);
        totalMessages.addAll(messages.values());
        return totalMessages;
    }

    public SFEmailMessage getNonDraftMessage(String messageId) {
        return messages.get(messageId);
    }

    public SFEmailMessage getDraftMessage() {
        return draftMessage;
    }

    public static boolean isDraftMessage(SFEmailMessage message) {
        return message.getId() == DRAFT_MESSAGE_ID;
    }

    /**
     * Returns null for an id never passed to setAttachmentDescriptions.
     */
    public Collection<SFAttachmentDescription> getAttachmentDescriptions(String messageId) {
        return attachmentDescriptions.get(messageId);
    }

    boolean isOpen() {
        return isOpen;
    }

    void openCase() {
        isOpen = true;
    }

    /**
     * Fires onCaseClosed at most once per openCase; a second close, or a close before any open,
     * returns without notifying.
     */
    void closeCase() {
        if (!isOpen) {
            return;
        }

        isOpen = false;

        listeners.laterProxy().onCaseClosed();
    }

    void selectCase() {
        listeners.laterProxy().onCaseSelected();
    }

    void selectMessage(String messageId) {
        listeners.laterProxy().onMessageSelected(messageId);
    }

    // Replied

    void createRepliedMessage(String messageId, String userFullName) {
        // An unknown id leaves any existing draft in place and sends no event. Otherwise a new
        // draft replaces any previous one, with From and To swapped from the original, the user's
        // name as sender and the original quoted in the body.
        SFEmailMessage message = getNonDraftMessage(messageId);
        if (message == null) {
            return;
        }

        draftMessage = new SFEmailMessage();
        draftMessage.setId(DRAFT_MESSAGE_ID);
        draftMessage.setCaseId(message.getCaseId());
        draftMessage.setFromAddress(message.getToAddress());
        draftMessage.setFromName(userFullName);

        draftMessage.setToAddress(message.getFromAddress());
        draftMessage.setSubject(getRepliedSubject(message.getSubject()));
        draftMessage.setMessageDate(new Date());
        draftMessage.setTextBody(getRepliedBody(message));

        draftMessage.setIncoming(false);
        draftMessage.setReplyToMessageId(message.getId());

        listeners.laterProxy().onMessageSelected(DRAFT_MESSAGE_ID);
        listeners.laterProxy().onMessagesChanged();
    }

    SFEmailMessage prepareDraftMessageToSend(String threadId) {
        // Without a draft there is nothing to send, so this throws instead of returning null.
        if (draftMessage == null) {
            throw new NullPointerException();
        }

        // Subject and body are set on the clone() result, leaving draftMessage's own fields as
        // they were.
        SFEmailMessage message = draftMessage.clone();

        // Subject gets the thread id after four spaces, body after a blank line; e.g. subject "RE:
        // Order" with thread id "T1" becomes "RE: Order    T1".
        message.setSubject(addThreadId(message.getSubject(), threadId, "    "));
        message.setTextBody(addThreadId(message.getTextBody(), threadId, "\n\n"));
        return message;
    }

    void draftMessageSent(SFEmailMessage message) {
        // The passed message replaces the draft, is stored under its own id and is then selected.
        draftMessage = null;
        putMessage(message);

        listeners.laterProxy().onMessageSelected(message.getId());
        listeners.laterProxy().onMessagesChanged();
    }

    boolean removeDraftMessage() {
        if (draftMessage == null) {
            return false;
        }

        draftMessage = null;
        listeners.laterProxy().onMessagesChanged();
        return true;
    }

    void addMessage(SFEmailMessage message) {
        putMessage(message);
        listeners.laterProxy().onMessagesChanged();
    }

    /**
     * Replaces any earlier collection for the same id; no listener is notified.
     */
    void setAttachmentDescriptions(String messageId, Collection<SFAttachmentDescription> attachmentDescriptions) {
        this.attachmentDescriptions.put(messageId, attachmentDescriptions);
    }

    // Internal

    private void putMessage(SFEmailMessage message) {
        messages.put(message.getId(), message);
    }

    /**
     * e.g. "FW: Order" becomes "RE: Order", and "RE: RE: x" stays "RE: RE: x" because only one
     * prefix is removed; a null subject throws.
     */
    private static String getRepliedSubject(String subject) {
        for (String prefix : SUBJECT_PREFIXES) {
            if (subject.startsWith(prefix)) {
                subject = subject.substring(prefix.length());
                break;
            }
        }

        return RE_PREFIX.concat(subject);
    }

    private static String getRepliedBody(SFEmailMessage message) {
        return MessageFormat.format(REPLIED_BODY_PREFIX, message.getFromName(), message.getFromAddress(), message.getMessageDate(),
                message.getToAddress(), message.getSubject(), message.getTextBody());
    }

    /**
     * Returns the thread id alone for null text and leaves text that already contains it
     * unchanged, so a second call adds nothing.
     */
    private static String addThreadId(String text, String threadId, String separator) {
        if (text == null) {
            return threadId;
        }

        if (text.contains(threadId)) {
            return text;
        }

        return text.concat(separator).concat(threadId);
    }

}
