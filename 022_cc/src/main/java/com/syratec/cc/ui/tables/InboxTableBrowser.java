package com.syratec.cc.ui.tables;

import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.ui.TableBrowserAdapter;

import javax.swing.JTable;

/** Shows a received message in a window when its row is double-clicked. */
public class InboxTableBrowser extends TableBrowserAdapter {

    public InboxTableBrowser(JTable table, String userName) {
        // The first argument joins class name and user name, so it differs per user and per
        // browser class.
        super(InboxTableBrowser.class.getName() + userName, table, UIConstants.TITLE_RECEIVED_MESSAGE, 0, null,
                new Object[]{UIConstants.COLUMN_MESSAGE}, null);
    }
}
