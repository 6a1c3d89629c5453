/*
 * Receives the chosen CRM record, or null when None is chosen, reports unsaved edits and whether
 * None is allowed, and is handed the picker window.
 */
package com.syratec.cc.ui.agent.ui.selectcrm;

import com.syratec.inf.interfaces.CRMRecordValue;

import java.awt.Window;

public interface CRMSelector {
    void setSelected(CRMRecordValue value);

    boolean isCurrentRecordModified();

    boolean canSelectNone();

    void manageWindow(Window window);
}
