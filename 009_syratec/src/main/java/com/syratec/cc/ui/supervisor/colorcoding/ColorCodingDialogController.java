package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.ui.UIController;
import com.syratec.util.Logger;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Enables the add, remove, up and down actions from the row the model reports as selected, and
 * forwards each action to the model.
 */
class ColorCodingDialogController extends UIController implements IColorCodingDialogController {

    private final static Logger LOG = new Logger(ColorCodingDialogController.class);

    private final IColorCodingDialogModel model;
    /**
     * Row index last reported by the model; -1 means no row is selected.
     */
    private int selected = -1;

    // Actions
    private Action addColorCodingRuleAction;
    private Action removeColorCodingRuleAction;
    private Action upColorCodingRuleAction;
    private Action downColorCodingRuleAction;

    /**
     * Initialize controller's actions
     *
     * @param model IColorCodingDialogModel
     */
    public ColorCodingDialogController(IColorCodingDialogModel model) {

        // The actions must exist before checkEnabledActions runs, since it sets their enabled
        // state.
        LOG.entering("Constructor");
        // Save model
        this.model = model;

        // Create actions need for the dialog controll
        createActions();

        // Check enabled actions to initial state
        checkEnabledActions();

        // Register as model's listener for listening rule changes
        model.addColorCodingDialogModelListener(this);
    }

    /**
     * Fill the actions that will be enabled/disabled depending on the
     * rule selection
     */
    protected void createActions() {


        addColorCodingRuleAction = new ButtonAction(ColorCodingDialogCommand.ADD) {

            @Override
            public void actionPerformed(ActionEvent e) {
                addColorCodingRule();
            }
        };

        removeColorCodingRuleAction = new ButtonAction(ColorCodingDialogCommand.REMOVE) {

            @Override
            public void actionPerformed(ActionEvent e) {
                removeColorCodingRule();
            }
        };

        upColorCodingRuleAction = new ButtonAction(ColorCodingDialogCommand.UP) {

            @Override
            public void actionPerformed(ActionEvent e) {
                upColorCodingRule();
            }
        };

        downColorCodingRuleAction = new ButtonAction(ColorCodingDialogCommand.DOWN) {

            @Override
            public void actionPerformed(ActionEvent e) {
                downColorCodingRule();
            }
        };
    }


    /**
     * Check enablilty of actions dependet on selected rule
     */
    private void checkEnabledActions() {

        LOG.entering("checkEnabledActions", selected);

        // Up needs a row above, so row 0 and -1 both disable it.
        upColorCodingRuleAction.setEnabled(selected > 0);
        // Down needs a row below; with 3 rows only rows 0 and 1 enable it.
        downColorCodingRuleAction.setEnabled(selected >= 0 && selected < getRowCount() - 1);

        // Remove needs a row that still exists.
        removeColorCodingRuleAction.setEnabled(selected >= 0 && selected < getRowCount());

        addColorCodingRuleAction.setEnabled(true);

    }

    /**
     * Determines rows count in the rules table
     *
     * @return rows count
     */
    private int getRowCount() {

        return model.getTableModel().getRowCount();
    }

    /**
     * Returns value of used action depend on command type
     *
     * @param colorCodingDialogCommand ColorCodingDialogCommand
     *
     * @return Action
     */
    @Override
    public Action getAction(ColorCodingDialogCommand colorCodingDialogCommand) {

        LOG.entering("getAction", colorCodingDialogCommand);

        // Looks the action up by the command string given to ButtonAction, so both must come from
        // the same command constant.
        return getAction(colorCodingDialogCommand.getCommand());
    }


    /**
     * Always returns true, so the dialog always closes as accepted after saving.
     */
    @Override
    public boolean apply() {

        LOG.entering("apply");

        // Apply all unsaved changes
        model.apply();

        // Allow return from this dialog as possitive
        return true;
    }

    @Override
    public void closed() {

        LOG.entering("closed");
    }


    @Override
    public void onRuleCreated(int index) {
        // nothing
    }

    @Override
    public void onSelectionChanged(int selected) {

        LOG.entering("onSelectionChanged", selected);

        // Selection state lives in the model; this copy only drives enabled state.
        this.selected = selected;


        checkEnabledActions();
    }

    private abstract class ButtonAction extends UIController.UIControllerAction {

        /**
         * Make an Action from a command
         *
         * @param command ColorCodingDialogCommand
         */
        public ButtonAction(ColorCodingDialogCommand command) {

            // Registers the action under the command string that getAction later looks up.
            super(ColorCodingDialogController.this, command.getCommand(), command.getName());

            // Set action's tooltip
            putValue(Action.SHORT_DESCRIPTION, command.getTooltip());

        }
    }

    /**
     * Add a new ColorCodingRule
     */
    private void addColorCodingRule() {

        LOG.entering("addColorCodingRule");

        model.createNewColorCodingRule();
    }

    /**
     * Remove a selected ColorCodingRule
     */
    private void removeColorCodingRule() {

        LOG.entering("removeColorCodingRule");

        model.removeSelectedColorCodingRule();
    }

    /**
     * Move a selected ColorCodingRule on position up
     */
    private void upColorCodingRule() {

        LOG.entering("upColorCodingRule");

        model.moveSelectedColorCodingRuleUp();
    }

    /**
     * Move a selected ColorCodingRule on position down
     */
    private void downColorCodingRule() {

        LOG.entering("downColorCodingRule");

        model.moveSelectedColorCodingRuleDown();
    }
}
