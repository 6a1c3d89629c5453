package com.syratec.cc.ui.tables;

import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.ui.TableBrowserAdapter;

import javax.swing.JTable;

/** Shows a sent message in a window when its row is double-clicked. */
public class OutboxTableBrowser extends TableBrowserAdapter {

    public OutboxTableBrowser(JTable table, String userName) {
        // Class name plus user name, so the first argument differs per user and per browser class.
        super(OutboxTableBrowser.class.getName() + userName, table, UIConstants.TITLE_SENT_MESSAGE, 0, null,
                new Object[]{UIConstants.COLUMN_MESSAGE}, null);
    }
}
