/*
 * Lays out a chat summary table on the left and one tab per chat on the right, and keeps each
 * tab's talk panel mapped to its talk model. Selecting a tab marks only that tab's model active;
 * visibility changes are passed to every mapped model. Each new chat's model is added to the
 * summary table, whose rows refresh on chat info, name, unread or completion events, and whose
 * entry and map entry are dropped when the chat closes.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatInfo;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WebChatTalksPanel extends JPanel {
    private static final Logger LOG = new Logger(WebChatTalksPanel.class);

    private final JTabbedPane pane = new JTabbedPane();
    private WebChatTableController tableController;
    
    /**
     * Keyed by the talk panel that is the tab content, so tab listeners can find the model from
     * pane.getComponentAt.
     */
    private final HashMap<WebChatTalkPanel, WebChatTalkModel> panelMap = new HashMap<>();
    
    private final ChangeListener tabChangeListener = new ChangeListener() {
        
        @Override
        public void stateChanged(ChangeEvent changeEvent) {
            JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
            int index = sourceTabbedPane.getSelectedIndex();
            // Every tab is visited, so exactly the selected tab's model is set active and all
            // others inactive; with no selection the index is -1 and none is active.
            for(int i = 0; i < sourceTabbedPane.getTabCount(); i++) {
                WebChatTalkPanel talkPanel = (WebChatTalkPanel)sourceTabbedPane.getComponentAt(i);
                panelMap.get(talkPanel).setActive(
                    i == index);
            }
        }
    };


    WebChatTalksPanel() {
        super(new BorderLayout(7, 0));
        // createSummaryPanel also sets tableController, which createChatTab relies on, so this
        // call must stay in the constructor.
        add(createSummaryPanel(), BorderLayout.WEST);
        pane.setBorder(UIUtils.createEmptyBorder(
            new Insets(2, 0, 5, 0)));
        add(pane, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 7));
        
        pane.addChangeListener(tabChangeListener);
    }
    
    
    public void createChatTab(
        WebChatTalkModel chatTalkModel, final WebChatTalkController talkController) {
        LOG.entering("createChatTab", chatTalkModel, talkController);

        final WebChatTalkPanel panel = new WebChatTalkPanel(
            pane, talkController, chatTalkModel);
        panelMap.put(panel, chatTalkModel);
        
        WebChatTabComponent tabComponent = new WebChatTabComponent(pane, chatTalkModel);

        pane.addTab(chatTalkModel.getVisitorName(), panel);
        // The tab is located by its panel rather than assuming it is last, so a custom tab
        // component can be set on it.
        int tabIndex = pane.indexOfComponent(panel);
        pane.setTabComponentAt(tabIndex, tabComponent);
        
        final WebChatTableModelData modelData = tableController.getModelData();
        modelData.addValue(chatTalkModel);
        
        chatTalkModel.addListener(new WebChatTalkModelAdapter() {
            
            @Override
            public void onChatInfo(LivePersonChatInfo chatInfo) {
                modelData.valuesUpdated();
            }
            
            @Override
            public void onVisitorNameChanged(String visitorName) {
                modelData.valuesUpdated();
            }
            
            @Override
            public void onUnreadMessagesChanged(int unreadMessages) {
                modelData.valuesUpdated();
            }
            
            @Override
            public void onChatComplete(Date time) {
                modelData.valuesUpdated();
            }
            
            @Override
            public void onChatClosed() {
                // A closed chat leaves both the map and the summary table; modelData is captured
                // per chat, so each listener removes only its own row.
                panelMap.remove(panel);
                modelData.removeValue(chatTalkModel);
            }
        });
    }
    
    public void setVisibility(boolean isVisible) {
        for(int i = 0; i < pane.getTabCount(); i++) {
            WebChatTalkPanel talkPanel = (WebChatTalkPanel)pane.getComponentAt(i);
            // Visibility is set on each tab's model, not on the Swing panels themselves.
            panelMap.get(talkPanel).setVisible(isVisible);
        }        
    }
    
    public void removeLastChatTab() {
        LOG.entering("removeLastChatTab");
        // With no tabs the index is -1 and JTabbedPane.remove throws, so it is only called after a
        // tab has been added.
        int lastIndex = pane.getTabCount() - 1;
        pane.remove(lastIndex);
    }
    
    private JPanel createSummaryPanel() {
        tableController = new WebChatTableController();
        JPanel panel = tableController.getPanel();
        panel.setPreferredSize(new Dimension(250, 200));
        panel.setMinimumSize(new Dimension(250, 200));
        
        return panel;
    }
}
