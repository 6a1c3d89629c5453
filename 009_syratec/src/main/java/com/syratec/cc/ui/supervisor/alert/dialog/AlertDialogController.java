/*
 * Connects the alerts preferences tab to its model: button, periodicity and priority Actions
 * forward user input to IAlertDialogModel, and the model calls back through the listener methods
 * to report selection changes. The selected row index decides which buttons are enabled. apply
 * commits the model, but when an alarm sound file is rejected it selects the row with that file
 * and warns the user instead of succeeding.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIController;
import com.syratec.util.Logger;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JCheckBox;

import org.apache.log4j.Level;

class AlertDialogController extends UIController implements IAlertDialogController {

    private static final Logger LOG = new Logger(AlertDialogController.class);

    // model
    private final IAlertDialogModel model;
    // view
    private final PreferencesTabAlerts dialog;

    // UI
    private int selected = -1;
    /**
     * Kept as fields so checkEnabledActions can toggle them; the periodicity and priority actions
     * are reachable only through getAction.
     */
    private Action addAlertAction;
    private Action removeAlertAction;
    private Action upAlertAction;
    private Action downAlertAction;

    /**
     * The actions must exist before checkEnabledActions touches them, and the listener is
     * registered last so no model callback can come in before the other setup steps have run.
     */
    public AlertDialogController(IAlertDialogModel model, PreferencesTabAlerts dialog) {
        LOG.entering("Constructor");
        this.dialog = dialog;
        this.model = model;
        createActions();
        checkEnabledActions();
        model.addAlertDialogModelListener(this);
    }

    /**
     * Returns true once the model applies; returns false after an UnsupportedAlarmFileException,
     * whose row index is used to highlight the alert with the bad file.
     */
    @Override
    public boolean apply() {
        LOG.entering("apply");
        try {
            model.apply();
            return true;
        } catch (UnsupportedAlarmFileException e) {
            LOG.debug("user attempted to specify invalid or damaged sound file for alarm: " +
                    e.getFile(), e);
            model.getListSelectionModel().setSelectionInterval(e.getRow(), e.getRow());
            Five9OptionPane.showWarningDialog(dialog, e.getMessage(), true);
        }

        return false;
    }

    @Override
    public void closed() {
        LOG.entering("closed");
    }

    /**
     * Called by the model; the stored index is the only selection input to checkEnabledActions.
     */
    @Override
    public void onSelectionChanged(int selected) {
        LOG.entering("onSelectionChanged", selected);
        this.selected = selected;
        checkEnabledActions();
    }

    /**
     * Does nothing; button enablement changes only through onSelectionChanged.
     */
    @Override
    public void onAlertCreated(int index) {
    }

    /**
     * Looks up the action by the command string that the ButtonAction or AlarmPriorityAction was
     * built with.
     */
    @Override
    public Action getAction(AlertDialogCommand alertDialogCommand) {
        LOG.entering(Level.DEBUG, "getAction", alertDialogCommand);
        return getAction(alertDialogCommand.getCommand());
    }

    /**
     * Keyed by the periodicity name, matching the name passed in AlarmPeriodicityAction's
     * constructor.
     */
    @Override
    public Action getAction(AlarmPeriodicity alarmPeriodicity) {
        LOG.entering(Level.DEBUG, "getAction", alarmPeriodicity);
        return getAction(alarmPeriodicity.getName());
    }

    //---
    // private
    //---

    protected void createActions() {
        addAlertAction = new ButtonAction(AlertDialogCommand.ADD) {
            public void actionPerformed(ActionEvent e) {
                addAlertClass();
            }
        };

        removeAlertAction = new ButtonAction(AlertDialogCommand.REMOVE) {
            public void actionPerformed(ActionEvent e) {
                removeAlertClass();
            }
        };

        upAlertAction = new ButtonAction(AlertDialogCommand.UP) {
            public void actionPerformed(ActionEvent e) {
                upAlertClass();
            }
        };

        downAlertAction = new ButtonAction(AlertDialogCommand.DOWN) {
            public void actionPerformed(ActionEvent e) {
                downAlertClass();
            }
        };

        // actions register themselves with the controller and are looked up by command name
        new AlarmPeriodicityAction(AlarmPeriodicity.NEVER);
        new AlarmPeriodicityAction(AlarmPeriodicity.ONCE);
        new AlarmPeriodicityAction(AlarmPeriodicity.PERIOD);

        new AlarmPriorityAction();
    }

    /**
     * With 3 rows, selected 0 enables down and remove but not up, selected 2 enables up and remove
     * but not down, and selected -1 leaves only add enabled.
     */
    private void checkEnabledActions() {
        LOG.entering("checkEnabledActions", selected);
        upAlertAction.setEnabled(selected > 0);
        downAlertAction.setEnabled(selected >= 0 && selected < getRowCount() - 1);
        removeAlertAction.setEnabled(selected >= 0 && selected < getRowCount());
        addAlertAction.setEnabled(true);
    }

    private int getRowCount() {
        return model.getTableModel().getRowCount();
    }

    /**
     * This and the next three methods delegate to the model, and none of them passes the selected
     * field along.
     */
    private void addAlertClass() {
        LOG.entering("addAlertClass");
        model.createNewAlertClass();
    }

    private void removeAlertClass() {
        LOG.entering("removeAlertClass");
        model.removeSelectedAlertClass();
    }

    private void upAlertClass() {
        LOG.entering("upAlertClass");
        model.moveSelectedAlertClassUp();
    }

    private void downAlertClass() {
        LOG.entering("downAlertClass");
        model.moveSelectedAlertClassDown();
    }

    //---
    // inner class
    //---

    private abstract class ButtonAction extends UIControllerAction {

        /**
         * Stores the tooltip as SHORT_DESCRIPTION, which Swing shows as the button tooltip; each
         * subclass supplies its own actionPerformed.
         */
        public ButtonAction(AlertDialogCommand alertDialogCommand) {
            super(AlertDialogController.this, alertDialogCommand.getCommand(), alertDialogCommand.getName());
            putValue(Action.SHORT_DESCRIPTION, alertDialogCommand.getTooltip());
        }
    }

    /**
     * One instance per periodicity, registered under that periodicity's name.
     */
    private class AlarmPeriodicityAction extends UIControllerAction {

        private final AlarmPeriodicity periodicity;

        public AlarmPeriodicityAction(AlarmPeriodicity periodicity) {
            super(AlertDialogController.this, periodicity.getName(), periodicity.getTitle());
            this.periodicity = periodicity;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Besides updating the model, the view is adjusted: the period spinner is enabled only
            // for PERIOD, and the consider-priority check box is enabled for every periodicity
            // except NEVER.
            model.setAlarmPeriodicity(periodicity);
            dialog.setSpinnerEnabled(periodicity == AlarmPeriodicity.PERIOD);
            dialog.setConsiderPriorityEnabled(periodicity != AlarmPeriodicity.NEVER);
        }
    }

    private class AlarmPriorityAction extends UIControllerAction {

        public AlarmPriorityAction() {
            super(AlertDialogController.this, AlertDialogCommand.CONSIDER_PRIORITY.getCommand(),
                    AlertDialogCommand.CONSIDER_PRIORITY.getName());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The event source must be the JCheckBox bound to this action; any other source throws
            // ClassCastException.
            model.setConsiderAlarmPriority(((JCheckBox) e.getSource()).isSelected());
        }
    }
}
