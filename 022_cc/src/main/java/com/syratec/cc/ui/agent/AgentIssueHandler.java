/*
 * Window handler for the log-issue dialog: it creates the dialog from the agent callback and, on
 * setup, has it fetch fresh issue data. The dialog shows a length-limited description area. Its
 * save button passes the typed text, together with that data, to the callback's logIssue.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.agent.AgentIssueData;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.i18n.Translator;
import com.syratec.ui.BaseWindowHandler;
import com.syratec.ui.Five9Dialog2;
import com.syratec.ui.UIController;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class AgentIssueHandler extends BaseWindowHandler<AgentIssueHandler.AgentIssueDialog> {

    /**
     * Upper limit on description characters, enforced by the limited text area; the column and row
     * counts only size it.
     */
    private static final int DESCRIPTION_MAX_LENGTH = 250;
    private static final int DESCRIPTION_AREA_COLS = 40;
    private static final int DESCRIPTION_AREA_ROWS = 4;
    private final AgentCallback callback;


    public AgentIssueHandler(AgentCallback callback) {
        this.callback = callback;
    }

    protected AgentIssueDialog doCreate() {
        return new AgentIssueDialog(callback);
    }

    protected void doSetup(final AgentIssueDialog window) {
        window.setup();
    }

    static class AgentIssueDialog extends Five9Dialog2 {

        private final AgentCallback callback;
        private AgentIssueData data;
        private JTextArea taDescription;

        AgentIssueDialog(AgentCallback callback) {
            super(callback.getMainFrame(), Translator.getPureLabel(Strings.ACTION_LOG_ISSUE));
            this.callback = callback;
            init();

            setLocationRelativeTo(getParent());
            // Called after init has built the content, so the minimum size equals the laid-out
            // preferred size.
            setMinimumSize(getPreferredSize());

            new WindowPersistence(this, AgentIssueDialog.class, new IPersistentItem[0]);
        }

        void setup() {
            // Replaced on each setup; if save ran before any setup, logIssue would receive null.
            data = callback.createIssueData();
        }

        protected Component createContentsComponent() {
            JPanel panel = new JPanel(new BorderLayout(0, 2));

            JLabel label = new JLabel(Translator.label(Strings.TEXT_ENTER_ISSUE_DESCRIPTION));
            panel.add(label, BorderLayout.PAGE_START);

            taDescription = UIUtils.createLimitedTextArea(this, DESCRIPTION_MAX_LENGTH);
            taDescription.setColumns(DESCRIPTION_AREA_COLS);
            taDescription.setRows(DESCRIPTION_AREA_ROWS);
            panel.add(new JScrollPane(taDescription));

            return panel;
        }

        protected UIController getButtonController() {
            return new AgentIssueDlgUIController();
        }

        private class AgentIssueDlgUIController extends Five9Dialog2.Five9DlgUIController {

            private AgentIssueDlgUIController() {
                super(AgentIssueDialog.this);
            }

            protected boolean save() {
                String description = taDescription.getText();
                callback.logIssue(description, data);
                // Returns true for any text, including an empty description.
                return true;
                
            }
        }
    }

}
