package com.syratec.cc.ui.agent.liveperson.forms;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** The header of a chat's tab: the visitor's name, and the number of lines not seen yet. */
public class WebChatTabComponent extends JPanel {

    private final JLabel label = new JLabel();
    private final WebChatTalkModel model;

    public WebChatTabComponent(JTabbedPane pane, WebChatTalkModel model) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.model = model;
        setOpaque(false);
        add(label);
        update(0);
        model.addListener(new WebChatTalkModelAdapter() {
            @Override
            public void onVisitorNameChanged(String visitorName) {
                update(WebChatTabComponent.this.model.getUnreadMessages());
            }

            @Override
            public void onUnreadMessagesChanged(int unreadMessages) {
                update(unreadMessages);
            }

            @Override
            public void onChatComplete(java.util.Date time) {
                update(WebChatTabComponent.this.model.getUnreadMessages());
            }
        });
    }

    private void update(int unreadMessages) {
        String name = model.getVisitorName();
        label.setText(unreadMessages > 0 ? "<html><b>" + name + " (" + unreadMessages + ")</b></html>" : name);
        label.setEnabled(!model.isCompleted());
    }
}
