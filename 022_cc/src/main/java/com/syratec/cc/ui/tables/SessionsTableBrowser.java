package com.syratec.cc.ui.tables;

import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.ui.TableBrowserAdapter;

import javax.swing.JTable;

/** Shows the result of a call in a window when its row is double-clicked. */
public class SessionsTableBrowser extends TableBrowserAdapter {

    public SessionsTableBrowser(JTable table, String userName) {
        // Class name plus user name, so the first argument differs per user and per browser class.
        super(SessionsTableBrowser.class.getName() + userName, table, UIConstants.TITLE_CALL_RESULT, 0, null,
                new Object[]{UIConstants.COLUMN_COMMENTS}, null);
    }
}
