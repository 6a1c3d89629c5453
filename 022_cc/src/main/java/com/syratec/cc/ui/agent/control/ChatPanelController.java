/*
 * Controls the messaging panel through two actions: one sends an instant message to logged-in
 * users and one starts a chat session. Both are exposed as toolbar buttons and menu items, and
 * their enabled state follows the agent's message and chat permissions, rechecked on every
 * permission change. Sending a message first requests the logged-in users asynchronously and opens
 * the send dialog only when the list has at least two entries.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.cc.ui.agent.CCAgent;
import com.syratec.cc.ui.agent.ChatPanel;
import com.syratec.cc.ui.agent.SendMessageDialog;
import com.syratec.cc.ui.agent.SendMessageListener;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.model.command.SimpleRequestListener;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.constants.client.MessageConstants;
import com.syratec.i18n.Translator;
import com.syratec.ui.Five9OptionPane;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

class ChatPanelController extends PanelControllerBase
{

    private final static Logger LOG = new Logger(ChatPanelController.class);

    /**
     * Both actions are created without a name or icon; each button and menu item sets its own icon
     * and text.
     */
    private Action chatAction;
    private Action imAction;
    private final ChatPanel panel;

    public ChatPanelController(AgentCallback callback)
    {
        panel = new ChatPanel(callback);

        createActions();

        // Registered after createActions because its handler calls updateActions, which uses both
        // actions.
        callback.getPermissions().addListener(new AgentPermissionsListenerImpl());
    }

    /**
     * Toolbar buttons share the actions, so they are enabled and disabled by updateActions; icons
     * and tooltips are set per button.
     */
    @Override
    public Collection<Component> createToolButtons()
    {
        ArrayList<Component> result = new ArrayList<Component>();
        AbstractButton imButton = CCAgent.createToolbarButton(imAction);
        imButton.setIcon(
                CCImageCache.getSingleton().getIcon(
                "resources/images/message.png"));
        imButton.setToolTipText(UIConstants.MENU_SEND_IM);
        result.add(imButton);

        AbstractButton chatButton = CCAgent.createToolbarButton(chatAction);
        chatButton.setIcon(
                CCImageCache.getSingleton().getIcon(
                "resources/images/chat.png"));
        chatButton.setToolTipText(UIConstants.MENU_CREATE_CHAT);
        result.add(chatButton);

        return result;
    }

    @Override
    public Icon getHeaderIcon()
    {
        return CCImageCache.getSingleton().getIcon("resources/images/messaging-header.png");
    }

    @Override
    public Icon getIcon()
    {
        return CCImageCache.getSingleton().getIcon("resources/images/messaging.png");
    }

    public String getLabelEx()
    {
        return Strings.ACTION_MESSAGING;
    }

    @Override
    public JMenu createMenu()
    {
        JMenu menuBarMenu = new JMenu();
        Translator.applyLabelEx(menuBarMenu, Strings.ACTION_MESSAGING_MENU);

        JMenuItem imItem = new JMenuItem();
        // setAction copies the action's empty name and icon into the item, so the text and icon
        // are set after it, or they would be cleared.
        imItem.setAction(imAction);
        imItem.setText(UIConstants.MENU_SEND_IM);
        imItem.setIcon(
                CCImageCache.getSingleton().getIcon(
                "resources/images/message.png"));
        menuBarMenu.add(imItem);

        JMenuItem chatItem = new JMenuItem();
        chatItem.setAction(chatAction);
        chatItem.setText(UIConstants.MENU_CREATE_CHAT);
        chatItem.setIcon(
                CCImageCache.getSingleton().getIcon(
                "resources/images/chat.png"));
        menuBarMenu.add(chatItem);

        return menuBarMenu;
    }

    /**
     * Nothing is loaded up front for messaging.
     */
    public void initialLoad()
    {
    }

    @Override
    protected AgentPanelBase getAgentPanel()
    {
        return panel;
    }

    /**
     * Enables instant messages and chat from separate permissions; called on each permission
     * change.
     */
    @Override
    protected void updateActions()
    {
        LOG.entering("updateActions()");

        super.updateActions();
        AgentPermissions agentPermissions = getCallback().getPermissions();
        imAction.setEnabled(agentPermissions.canSendMessages());
        chatAction.setEnabled(agentPermissions.canCreateChat());
    }

    private void createActions()
    {
        imAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                sendMessage();
            }
        };

        chatAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                getCallback().createChatSession(null);
            }
        };
    }

    /**
     * Asks for the logged-in users asynchronously; the dialog or warning appears only when the
     * reply arrives.
     */
    private void sendMessage()
    {
        getCallback().requestLoggedUsers(new SimpleRequestListener<Collection<RoledId>>()
        {
            @Override
            public void done(Collection<RoledId> value)
            {
                // A null list, or one with fewer than two entries, shows the no-users warning
                // instead of the dialog; a reply with exactly one user is treated like an empty
                // one.
                if (value == null || value.size() < 2)
                {
                    Five9OptionPane.showWarningDialog(getCallback().getMainFrame(), MessageConstants.MSG_NO_USERS);
                }
                else
                {
                    // The dialog gets the agent's own roled id, the logged-in list, the user cache
                    // and a listener that sends the composed message.
                    SendMessageDialog smd = new SendMessageDialog(getCallback().getMainFrame(),
                            getCallback().getPersonalInfo().getRoledId(),
                            value, getCallback().getObjectsCache().getUsers(), new SendMessageListenerImpl());
                    smd.setVisible(true);
                }
            }
        });
    }

    /**
     * Forwards the message and its chosen recipients from the dialog to the agent callback.
     */
    private class SendMessageListenerImpl implements SendMessageListener
    {
        @Override
        public void sendMessage(String msg, RoledId[] users)
        {
            getCallback().sendMessage(msg, users);
        }
    }

    private class AgentPermissionsListenerImpl implements AgentPermissionsListener
    {
        public void permissionsChanged(AgentPermissions permissions)
        {
            updateActions();
        }
    }
}
