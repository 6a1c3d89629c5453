/*
 * Builds a table in a scroll pane at the center of a panel and ties it to a WebChatTableModelData.
 * Callers fill the rows through getModelData and place the panel through getPanel.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** The summary table of the agent's chats. */
public class WebChatTableController {

    private final JPanel panel = new JPanel(new BorderLayout());
    private final WebChatTableModelData modelData;

    public WebChatTableController() {
        Five9Table table = new Five9Table();
        modelData = new WebChatTableModelData(table);
        panel.add(UIUtils.createScrollPane(table), BorderLayout.CENTER);
    }

    public WebChatTableModelData getModelData() {
        return modelData;
    }

    public JPanel getPanel() {
        return panel;
    }
}
