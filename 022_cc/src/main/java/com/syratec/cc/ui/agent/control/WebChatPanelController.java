/*
 * Hosts the web chat panel in the agent UI, wiring a shared WebChatModelImpl into both
 * WebChatControllerImpl and WebChatPanel. The panel is shown or hidden as the agent's permission
 * to use LivePerson chats changes, and the tab flashes while chats ring or unread messages arrive.
 * Activation is forwarded to the model, and close forces a logout through the controller.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.cc.ui.agent.liveperson.forms.WebChatControllerImpl;
import com.syratec.cc.ui.agent.liveperson.forms.WebChatModelAdapter;
import com.syratec.cc.ui.agent.liveperson.forms.WebChatModelImpl;
import com.syratec.cc.ui.agent.liveperson.forms.WebChatPanel;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.util.Logger;

import javax.swing.Icon;

class WebChatPanelController extends PanelControllerBase {

    private static final Logger LOG = new Logger(WebChatPanelController.class);

    private final WebChatPanel panel;
    private final WebChatModelImpl model;
    private final WebChatControllerImpl controller;

    public WebChatPanelController(final AgentCallback callback) {
        LOG.entering("init", new Object[0]);
        this.model = new WebChatModelImpl();
        this.controller = new WebChatControllerImpl(callback, model);
        // The model is created first because both the controller and the panel take it.
        this.panel = new WebChatPanel(controller, model);

        callback.getPermissions().addListener(new AgentPermissionsListenerImpl());

        model.addListener(new WebChatModelListenerImpl());
    }

    public void activated() {
        // On activation the base class goes first and then the model; deactivation runs in the
        // reverse order.
        super.activated();
        model.activated();
    }

    public void deactivated() {
        model.deactivated();
        super.deactivated();
    }

    public void initialLoad() {
    }

    public Icon getIcon() {
        return CCImageCache.getSingleton().getIcon("resources/images/webchat.png");
    }

    public Icon getHeaderIcon() {
        return CCImageCache.getSingleton().getIcon("resources/images/webchat-header.png");
    }

    public String getLabelEx() {
        return Strings.ACTION_WEBCHAT;
    }

    protected AgentPanelBase getAgentPanel() {
        return panel;
    }

    public boolean isOnWebChat() {
        // True while the controller reports any chat at all.
        return controller.getChatCount() != 0;
    }

    public void close() {
        controller.forceLogout();
    }

    private class WebChatModelListenerImpl extends WebChatModelAdapter {

        public void onRingingCountChanged(int ringingCount) {
            // Flashing stops only when the ringing count reaches zero.
            flash(ringingCount != 0);
        }

        public void onUnreadMessagesChanged() {
            // Unread messages only turn flashing on; they never turn it off.
            flash(true);
        }
    }

    private class AgentPermissionsListenerImpl implements AgentPermissionsListener {

        public void permissionsChanged(final AgentPermissions permissions) {
            // Called each time the permissions change, so the panel's visibility follows them.
            show(permissions.canUseLivePersonChats());
        }
    }
}
