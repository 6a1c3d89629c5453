/*
 * Shows a non-modal dialog where the user picks one or more other users and types a text message,
 * then passes both to the SendMessageListener given to the constructor. The constructor builds a
 * single-tab content area holding the user list and message area, plus a button row. It keeps the
 * list and text area in fields so the send action can read them later. Sending validates the
 * input, hides the dialog, calls the listener once with all recipients and disposes. Cancel
 * disposes without calling the listener.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.ChatUserListRenderer;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.RoledUserNameGetter;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.AlphabeticalListModel;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Send IM message dialog
 */
public class SendMessageDialog extends JDialog 
{
    private final SendMessageListener listener;
    /**
     * Created in createButtonPanel and registered as the root pane's default button each time the
     * dialog is shown.
     */
    private JButton defaultButton;
    /**
     * Used both to order the user list by name and to render each entry.
     */
    private final ObjectStorage<? extends NamedIdObject<Long>> usersStorage;
    private JList list;
    private JTextArea text;

    public SendMessageDialog(Frame owner, RoledId me, Collection<RoledId> availableUsers, 
                             ObjectStorage<? extends NamedIdObject<Long>> usersStorage, SendMessageListener listener)
    {
        super(owner);
        this.usersStorage = usersStorage;
        this.listener = listener;
        setTitle(UIConstants.TITLE_SEND_IM);
        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createEmptyDialogBorder());
        panel.add(createTabPane(me, availableUsers));
        panel.add(createButtonPanel(), BorderLayout.SOUTH);

        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(owner);
        // Called after pack, so the minimum size equals the packed preferred size and the dialog
        // cannot be shrunk below its initial layout.
        setMinimumSize(getPreferredSize());
        new WindowPersistence(this, new IPersistentItem[0]);
    }

    public void setVisible(boolean b) 
    {
        if ( b ) 
        {
            // Registration is queued on the event thread rather than done inline, so it runs after
            // the show call below has been processed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() 
                {
                    getRootPane().setDefaultButton(defaultButton);
                }
            });
        }
        super.setVisible(b);
    }
    /**
     * Creates tab panel
     * @param me local user id
     * @param availableUsers list of other users
     * @return created panel
     */
    private JTabbedPane createTabPane(RoledId me, Collection<RoledId> availableUsers) 
    {
        JTabbedPane tabPane = new JTabbedPane();
        tabPane.add(com.syratec.constants.client.UIConstants.TAB_GENERAL, createContent(me, availableUsers));
        return tabPane;
    }
    /**
     * Creates content panel with available users
     * @param me local user id
     * @param availableUsers list of other users
     * @return created panel
     */
    private JPanel createContent(RoledId me, Collection<RoledId> availableUsers) 
    {
        JPanel parentPanel = new JPanel(new BorderLayout());
        JPanel usersPanel = new JPanel(new BorderLayout());
        usersPanel.setBorder(UIUtils.createEmptyDialogBorder());
        JLabel label = new JLabel(MessageConstants.MSG_SELECT_USERS_STRING);
        usersPanel.add(label, BorderLayout.NORTH);
        // Entries are kept in alphabetical order of the names that RoledUserNameGetter resolves
        // from usersStorage.
        AlphabeticalListModel model = new AlphabeticalListModel(new RoledUserNameGetter(usersStorage));
        for (RoledId user: availableUsers)
        {
            // The local user is left out by equals, so the list never offers sending to oneself.
            // Every other id in availableUsers is added.
            if (!me.equals(user)) 
            {
                model.addElement(user);
            }
        }
        list = UIUtils.createList(model);
        list.setCellRenderer(new ChatUserListRenderer(usersStorage));
        usersPanel.add(new JScrollPane(list));
        parentPanel.add(usersPanel, BorderLayout.NORTH);
        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.setBorder(UIUtils.createEmptyDialogBorder());
        label = new JLabel(UIConstants.LABEL_ENTER_MESSAGE_STRING);
        messagePanel.add(label, BorderLayout.NORTH);
        text = UIUtils.createTextArea();
        // Six rows sets the text area's preferred height before pack.
        text.setRows(6);
        messagePanel.add(new JScrollPane(text));
        parentPanel.add(messagePanel);
        return parentPanel;
    }
    /**
     * Creates button panel for sending messages
     * @return created panel
     */
    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

        defaultButton = new JButton(UIConstants.TITLE_SEND_IM);        
        defaultButton.addActionListener(
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The send work is queued to run after the current click event finishes,
                    // rather than inside the listener.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() 
                        {
                            Object[] selectedUsers = list.getSelectedValues();
                            String msg = text.getText();

                            // Checks run in order: missing recipients are warned about first, and
                            // only then is empty text checked. The dialog stays open after either
                            // warning.
                            if ( selectedUsers.length == 0 ) 
                            {
                                Five9OptionPane.showWarningDialog( SendMessageDialog.this, 
                                                                   MessageConstants.MSG_NO_USERS_SELECTED );
                                return;
                            }
                            // Only a zero-length message is refused. Text made only of spaces or
                            // newlines passes and is sent.
                            if ( msg.length() == 0 ) 
                            {
                                Five9OptionPane.showWarningDialog(
                                        SendMessageDialog.this, com.syratec.constants.client.MessageConstants.MSG_NO_TEXT_ENTERED);
                                return;
                            }
                            // Hidden before the listener runs, so the dialog is already off screen
                            // while sendMessage works.
                            SendMessageDialog.this.setVisible(false);
                            // getSelectedValues returns Object[], so each entry is cast. The model
                            // holds only RoledId values added in createContent.
                            RoledId[] strUsers = new RoledId[selectedUsers.length];
                            for ( int i = 0; i < selectedUsers.length; ++i ) 
                            {
                                strUsers[i] = (RoledId) selectedUsers[i];
                            }
                            // One call carries all recipients. For example, three selected users
                            // give an array of length three in list order.
                            listener.sendMessage(msg, strUsers);
                            dispose();
                        }
                    });
                }
            }
        );
        buttonPanel.add(defaultButton);
        JButton button = new JButton(com.syratec.constants.client.UIConstants.BUTTON_CANCEL);
        button.addActionListener(
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    // Cancel closes without calling the listener, so the typed text is discarded.
                    SendMessageDialog.this.setVisible(false);
                    dispose();
                }
            }
        );
        buttonPanel.add(button);
        return buttonPanel;
    }
    
}
