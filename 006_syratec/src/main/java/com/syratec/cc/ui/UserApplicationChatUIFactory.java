/*
 * The desktop implementation of the chat UI factory. Each call builds a Swing piece: a ChatDialog
 * for a chat session, a MessageDialog that is shown straight away for one received message, or a
 * Yes/No question controller titled with the chat title. Nothing is kept between calls, so one
 * instance can serve every chat.
 */
package com.syratec.cc.ui;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.jms.Chat;
import com.syratec.cc.jms.ChatUIFactory;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.Five9OptionPane;

import java.awt.Component;
import java.awt.Frame;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * The chat windows of the desktop applications: a {@link ChatDialog} per chat session, a
 * {@link MessageDialog} per received message and Yes/No questions for invitations and help
 * requests.
 */
public class UserApplicationChatUIFactory implements ChatUIFactory {

    @Override
    public ChatDialog createChatDialog(Chat chat, Frame parent, String chatId, RoledId self, RoledId leader,
                                       ObjectStorage<? extends NamedIdObject<Long>> users) {
        return new ChatDialog(chat, parent, chatId, self, leader, users);
    }

    @Override
    public void showMessage(Component parent, String from, String type, String text, Date time) {
        // A null parent gives a dialog with no owner frame; otherwise the frame that holds the
        // component owns it.
        Frame frame = parent == null ? null : JOptionPane.getFrameForComponent(parent);
        // Shows only the time of day, in the default locale's short time format; the date is
        // dropped.
        MessageDialog dialog = new MessageDialog(frame, from, type, text,
                DateFormat.getTimeInstance(DateFormat.SHORT).format(time));
        dialog.setVisible(true);
    }

    @Override
    public Five9OptionPane.DialogController createQuestion(Component parent, String question) {
        return Five9OptionPane.createConfirmDialogController(parent, question, ChatTexts.TITLE_CHAT);
    }
}
