package com.syratec.cc.ui.supervisor;

/**
 * Depending on the source, user has possibility to select different targets
 * for message sending: all users, users from his skills or agent groups, users
 * from some skill, etc.
 */
public interface BroadcastMessageDialogListener {
    /**
     * Called off the event dispatch thread with text that is not blank and the combo item that was
     * selected.
     */
    public void onOk(String str, BroadcastMessageDialog.CustomComboBoxItem item);
}
