/*
 * Switches one card panel between a login form and the chats view. The controller's onLogin and
 * onLogout events pick the card, and createContentPanel builds both cards from the same controller
 * and model.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

/** Shows the login form until the agent logs in to the chats, then the agent's chats. */
public class WebChatPanel extends AgentPanelBase {

    private static final Logger LOG = new Logger(WebChatPanel.class);

    /**
     * These strings are the keys CardLayout shows cards by, so every add and every show call must
     * use the same constant.
     */
    private static final String LOGIN_FORM = "Login Form";
    private static final String CHATS_FORM = "Chats Form";

    private final WebChatControllerImpl controller;
    private final WebChatModelImpl model;
    private JPanel cards;

    public WebChatPanel(WebChatControllerImpl controller, WebChatModelImpl model) {
        super(controller.getAgentCallback());
        this.controller = controller;
        this.model = model;
        controller.addListener(new WebChatControllerAdapter() {
            @Override
            public void onLogin(String tag) {
                show(CHATS_FORM);
            }

            @Override
            public void onLogout(String tag) {
                show(LOGIN_FORM);
            }
        });
    }

    @Override
    protected Component createContentPanel() {
        LOG.entering("createContentPanel");
        cards = new JPanel(new CardLayout());
        cards.setBorder(UIUtils.createContentBorder());
        // The login form is added first, and CardLayout shows the first card added, so the login
        // form appears until a login event switches cards.
        cards.add(new WebChatLoginForm(controller, model), LOGIN_FORM);
        cards.add(new WebChatTalksController(controller, model).getPanel(), CHATS_FORM);
        return cards;
    }

    private void show(String card) {
        // The listener is added in the constructor, so an event can come before createContentPanel
        // has set cards; such an event is dropped.
        if (cards != null) {
            ((CardLayout) cards.getLayout()).show(cards, card);
        }
    }
}
