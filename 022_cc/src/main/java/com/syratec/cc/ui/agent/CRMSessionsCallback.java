/*
 * Supplies the actions and the toggle controller that CRMSessionsPanel binds to its buttons and to
 * its dial-attempts checkbox.
 */
package com.syratec.cc.ui.agent;

import com.syratec.ui.ToggleButtonsController;

import javax.swing.Action;

public interface CRMSessionsCallback {
    Action getNewSessionAction();
    Action getSaveSessionAction();
    ToggleButtonsController getShowDialAttemptsController();
    Action getShowSessionsAction();
    Action getMoreSessionsAction();
}
