/*
 * Builds the Swing tab for one case thread: a table of its e-mails, a form for the selected e-mail
 * with its attachments, and buttons whose actions call the controller. Picking a row calls show(),
 * which fills the form; only a draft is editable. The agent's edits to the draft are copied into
 * the thread's draft message. Events from the thread model select, focus or remove the tab and
 * select rows. After each change, update() recomputes which actions are enabled.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFAttachmentDescription;
import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailMessage;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The tab of an open case: the e-mails of its thread, the selected e-mail (the draft reply is
 * edited in place) with its attachments, and the actions on the case.
 */
public class SFEmailCaseTab {

    private final JTabbedPane pane;
    private final SFEmailController controller;
    private final SFEmailThreadModel thread;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JTable table = new Five9Table();
    private final JTextField from = new JTextField();
    private final JTextField to = new JTextField();
    private final JTextField subject = new JTextField();
    private final JTextArea body = new JTextArea(10, 40);
    private final DefaultListModel<SFAttachmentDescription> attachments = new DefaultListModel<SFAttachmentDescription>();
    private final JList<SFAttachmentDescription> attachmentList = new JList<SFAttachmentDescription>(attachments);
    private final Action replyAction;
    private final Action sendAction;
    private final Action cancelDraftAction;
    private final Action completeAction;
    private final Action saveAttachmentAction;
    /**
     * The e-mail now in the form, or null when no row is selected; the reply action and edited()
     * both depend on it.
     */
    private SFEmailMessage shown;
    /**
     * True while show() fills the fields, so that edited() ignores the document events that
     * setText fires.
     */
    private boolean showing;
    /**
     * Id of an e-mail that was asked to be selected but was not yet in the table;
     * onMessagesChanged retries it, and it is cleared once found.
     */
    private String pendingSelection;

    public SFEmailCaseTab(JTabbedPane pane, SFEmailController controller, SFEmailModel model, SFEmailThreadModel thread) {
        this.pane = pane;
        this.controller = controller;
        this.thread = thread;
        replyAction = new AbstractAction(Strings.ACTION_SF_REPLY) {
            public void actionPerformed(ActionEvent e) {
                // A reply needs a shown e-mail, whose id tells the controller which e-mail is
                // answered.
                if (shown != null) {
                    SFEmailCaseTab.this.controller.createRepliedMessage(SFEmailCaseTab.this.thread, shown.getId());
                }
            }
        };
        sendAction = new AbstractAction(Strings.ACTION_SF_SEND) {
            public void actionPerformed(ActionEvent e) {
                SFEmailCaseTab.this.controller.sendDraftMessage(SFEmailCaseTab.this.thread, new ActionFinishListener(this));
            }
        };
        cancelDraftAction = new AbstractAction(Strings.ACTION_SF_CANCEL_DRAFT) {
            public void actionPerformed(ActionEvent e) {
                SFEmailCaseTab.this.controller.cancelDraftEmail(SFEmailCaseTab.this.thread);
            }
        };
        completeAction = new AbstractAction(Strings.ACTION_SF_COMPLETE_CASE) {
            public void actionPerformed(ActionEvent e) {
                SFEmailCaseTab.this.controller.completeCase(SFEmailCaseTab.this.thread.getCaseId(), new ActionFailureListener(this));
            }
        };
        saveAttachmentAction = new AbstractAction(Strings.ACTION_SF_SAVE_ATTACHMENT) {
            public void actionPerformed(ActionEvent e) {
                // Only the selected attachment is saved; with no selection the action does
                // nothing.
                SFAttachmentDescription attachment = attachmentList.getSelectedValue();
                if (attachment != null) {
                    SFEmailCaseTab.this.controller.saveAttachment(attachment, new ActionFinishListener(this));
                }
            }
        };
        // The table is bound to the thread and wired to show() before the listener is added, since
        // thread events go through selectRow; update() then sets the first enabled states.
        createPanel();
        thread.addListener(new ThreadListener());
        update();
    }

    public JPanel getPanel() {
        return panel;
    }

    private void createPanel() {
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The created object is not kept; it is made only for its effect on the table.
        new SFEmailListModelData(table, thread);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only the final selection event is handled; a cleared selection gives row -1 and
                // show(null), which empties the form.
                if (!e.getValueIsAdjusting()) {
                    int row = table.getSelectedRow();
                    show(row < 0 ? null : (SFEmailMessage) table.getValueAt(row, 0));
                }
            }
        });

        JPanel message = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        addField(message, c, Strings.LABEL_SF_FROM, from);
        addField(message, c, Strings.LABEL_SF_TO, to);
        addField(message, c, Strings.LABEL_SF_SUBJECT, subject);
        // addField leaves gridx at 1, so it is reset here; the body then spans both columns and
        // takes the spare height.
        c.gridx = 0;
        c.gridwidth = 2;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        body.setLineWrap(true);
        body.setWrapStyleWord(true);
        message.add(UIUtils.createScrollPane(body), c);

        JPanel attachmentPanel = new JPanel(new BorderLayout());
        attachmentPanel.setBorder(UIUtils.createTitle(Strings.CAPTION_SF_ATTACHMENTS));
        attachmentPanel.add(UIUtils.createScrollPane(attachmentList), BorderLayout.CENTER);
        attachmentPanel.add(new JButton(saveAttachmentAction), BorderLayout.SOUTH);
        // Reuses the body's constraints, so the attachment box also spans both columns and shares
        // the spare height with the body.
        message.add(attachmentPanel, c);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, UIUtils.createScrollPane(table), message);
        // Gives 30% of extra height to the e-mail list and 70% to the form.
        split.setResizeWeight(0.3);
        panel.add(split, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(new JButton(replyAction));
        buttons.add(new JButton(sendAction));
        buttons.add(new JButton(cancelDraftAction));
        buttons.add(new JButton(completeAction));
        panel.add(buttons, BorderLayout.SOUTH);

        // One listener serves all three documents; any change copies all three fields to the
        // draft.
        DocumentListener draftEditor = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                edited();
            }

            public void removeUpdate(DocumentEvent e) {
                edited();
            }

            public void changedUpdate(DocumentEvent e) {
                edited();
            }
        };
        to.getDocument().addDocumentListener(draftEditor);
        subject.getDocument().addDocumentListener(draftEditor);
        body.getDocument().addDocumentListener(draftEditor);
    }

    /**
     * Changes the shared constraints in place; gridx and weightx are left at 1 for the caller.
     */
    private static void addField(JPanel panel, GridBagConstraints c, String label, JTextField field) {
        c.gridx = 0;
        c.weightx = 0;
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.weightx = 1;
        panel.add(field, c);
    }

    /** Shows the e-mail (the draft is editable); the attachments of a sent one are asked for. */
    private void show(SFEmailMessage message) {
        shown = message;
        // Whether the e-mail is a draft is decided by the thread model, not by the form.
        boolean draft = message != null && SFEmailThreadModel.isDraftMessage(message);
        showing = true;
        try {
            from.setText(message == null ? "" : message.getFromName() == null ? message.getFromAddress()
                    : message.getFromName() + " <" + message.getFromAddress() + ">");
            to.setText(message == null ? "" : message.getToAddress());
            subject.setText(message == null ? "" : message.getSubject());
            body.setText(message == null ? "" : message.getTextBody());
            // Puts the caret at the start so a long body is shown from its top.
            body.setCaretPosition(0);
        } finally {
            // Reset in finally so a failure while filling cannot leave edited() ignoring later
            // typing.
            showing = false;
        }
        // Editability is set after the text, so that only a draft can be changed by the agent.
        from.setEditable(false);
        to.setEditable(draft);
        subject.setEditable(draft);
        body.setEditable(draft);
        // Attachments are listed only for a sent e-mail flagged as having them; descriptions the
        // thread already holds are shown at once, and otherwise they are asked for.
        attachments.clear();
        if (message != null && !draft && message.isHasAttachment()) {
            Collection<SFAttachmentDescription> known = thread.getAttachmentDescriptions(message.getId());
            if (known != null) {
                showAttachments(known);
            } else {
                final String messageId = message.getId();
                controller.getAttachmentDescriptions(thread, messageId, new ResponseListener() {
                    public void onSuccess() {
                        Collection<SFAttachmentDescription> loaded = thread.getAttachmentDescriptions(messageId);
                        // The answer may come after another row was picked, so it is shown only if
                        // the same e-mail is still shown; on failure the list stays empty.
                        if (shown != null && messageId.equals(shown.getId()) && loaded != null) {
                            showAttachments(loaded);
                        }
                    }

                    public void onFailure() {
                    }
                });
            }
        }
        update();
    }

    private void showAttachments(Collection<SFAttachmentDescription> descriptions) {
        attachments.clear();
        for (SFAttachmentDescription description : descriptions) {
            attachments.addElement(description);
        }
        // Called so that the save action is enabled once the list has entries.
        update();
    }

    /** The agent's changes of the draft go to the draft. */
    private void edited() {
        if (showing) {
            return;
        }
        SFEmailMessage draft = thread.getDraftMessage();
        // Compares by identity: edits reach the draft only when the form shows the thread's own
        // draft object.
        if (draft != null && shown == draft) {
            draft.setToAddress(to.getText());
            draft.setSubject(subject.getText());
            draft.setTextBody(body.getText());
        }
    }

    private void update() {
        boolean hasDraft = thread.getDraftMessage() != null;
        // A reply can start only when the thread has no draft and a sent e-mail is shown.
        replyAction.setEnabled(!hasDraft && shown != null && !SFEmailThreadModel.isDraftMessage(shown));
        sendAction.setEnabled(hasDraft);
        cancelDraftAction.setEnabled(hasDraft);
        // Enabled by a non-empty list, not by a selection; the action itself skips the case with
        // no selection.
        saveAttachmentAction.setEnabled(!attachments.isEmpty());
    }

    private void selectRow(String messageId) {
        // Stored first, so an id not yet in the table stays pending; a null id clears it and
        // selects nothing.
        pendingSelection = messageId;
        for (int row = 0; row < table.getRowCount(); row++) {
            SFEmailMessage message = (SFEmailMessage) table.getValueAt(row, 0);
            if (messageId != null && messageId.equals(message.getId())) {
                pendingSelection = null;
                table.setRowSelectionInterval(row, row);
                // Called directly because selecting a row that is already selected fires no
                // selection event.
                show(message);
                return;
            }
        }
    }

    private class ThreadListener implements SFEmailThreadModelListener {

        public void onCaseSelected() {
            // Brings this case's tab to the front of the tabbed pane.
            pane.setSelectedComponent(panel);
        }

        public void onCaseClosed() {
            // Removes the tab when its case is closed.
            pane.remove(panel);
        }

        public void onMessagesChanged() {
            // New rows may hold the e-mail that an earlier selectRow could not find.
            if (pendingSelection != null) {
                selectRow(pendingSelection);
            }
            update();
        }

        public void onMessageSelected(String messageId) {
            selectRow(messageId);
        }
    }
}
