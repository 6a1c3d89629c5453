package com.syratec.cc.ui.tables;

import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.ui.TableBrowserAdapter;

import javax.swing.JTable;

/** Shows a voicemail in a window when its row is double-clicked. */
public class RecordingsTableBrowser extends TableBrowserAdapter {

    public RecordingsTableBrowser(JTable table, String userName) {
        // Class name plus user name; unlike the message and call browsers it passes 1 and no
        // column list.
        super(RecordingsTableBrowser.class.getName() + userName, table, UIConstants.TITLE_VOICEMAIL, 1, null,
                null, null);
    }
}
