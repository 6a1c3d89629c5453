package com.syratec.cc.jms;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.ChatDialog;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.Five9OptionPane;

import java.awt.Component;
import java.awt.Frame;
import java.util.Date;

/**
 * The windows a {@link Chat} shows: chat sessions, received messages and the questions it asks
 * the user (chat invitations, help requests).
 */
public interface ChatUIFactory {

    /**
     * A window for one chat session of the user; not yet shown.
     */
    ChatDialog createChatDialog(Chat chat, Frame parent, String chatId, RoledId self, RoledId leader,
                                ObjectStorage<? extends NamedIdObject<Long>> users);

    /**
     * Shows a message the user received.
     *
     * @param type what kind of message it is (a personal message, a broadcast...)
     */
    void showMessage(Component parent, String from, String type, String text, Date time);

    /**
     * A Yes/No question that the chat shows and may close itself (e.g. an invitation cancelled or
     * not answered in time).
     */
    Five9OptionPane.DialogController createQuestion(Component parent, String question);
}
