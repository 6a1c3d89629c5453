/*
 * Defines the fixed set of alert-table commands, each pairing an action command string with a
 * localized label and a tooltip built by formatting a pattern with the alert noun.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.AbstractDialogCommand;

import java.text.MessageFormat;

class AlertDialogCommand extends AbstractDialogCommand {

    /**
     * Private, so the constants below are the only instances; AlertDialogController keys its
     * actions on their command strings.
     */
    private AlertDialogCommand(String command, String name, String tooltip) {
        super(command, name, tooltip);
    }

    public static final AlertDialogCommand ADD = new AlertDialogCommand(
            "add",
            Strings.ACTION_ADD,
            MessageFormat.format(Strings.TOOLTIP_ACTION_ADD, Strings.TEXT_ALERT));

    public static final AlertDialogCommand REMOVE = new AlertDialogCommand(
            "remove",
            Strings.ACTION_REMOVE,
            MessageFormat.format(Strings.TOOLTIP_ACTION_REMOVE, Strings.TEXT_ALERT));

    public static final AlertDialogCommand UP = new AlertDialogCommand(
            "up",
            Strings.ACTION_UP,
            MessageFormat.format(Strings.TOOLTIP_ACTION_UP, Strings.TEXT_ALERT));

    public static final AlertDialogCommand DOWN = new AlertDialogCommand(
            "down",
            Strings.ACTION_DOWN,
            MessageFormat.format(Strings.TOOLTIP_ACTION_DOWN, Strings.TEXT_ALERT));

    /**
     * No tooltip here, because AlarmPriorityAction, which uses this constant, passes on only the
     * command and the label.
     */
    public static final AlertDialogCommand CONSIDER_PRIORITY = new AlertDialogCommand(
            "considerPriority",
            Strings.CHECK_PLAY_ALARM_FOR_FIRST_ALERT,
            null);
}
