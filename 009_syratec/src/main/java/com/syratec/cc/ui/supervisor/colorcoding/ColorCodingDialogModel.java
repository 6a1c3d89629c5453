package com.syratec.cc.ui.supervisor.colorcoding;

import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.ui.tables.ColumnDescription;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

/**
 * Edits working copies of the stored rules; nothing is saved until apply is called.
 */
class ColorCodingDialogModel implements IColorCodingDialogModel {

    /** Shared logger */
    private final static Logger LOG = new Logger(ColorCodingDialogModel.class);

    private final List<ColorCodingRule> rules;
    private final ColorCodingTableModel tableModel;
    /**
     * Synchronized list; add and remove lock on it so the contains check and the change act as one
     * step.
     */
    private List<ColorCodingDialogModelListener> listeners = Collections.synchronizedList(new ArrayList<ColorCodingDialogModelListener>());
    private ListSelectionModel listSelectionModel;

    /**
     * Selected table row, -1 when nothing is selected; set only by valueChanged.
     */
    private int selected = -1;

    ColorCodingDialogModel() {

        LOG.entering("Constructor");

        // Read all rules and create working copies of them
        rules = readColorCodingRules();

        // Create a table model over the rules
        tableModel = new ColorCodingTableModel(this);
    }

    /**
     * Add a model listener
     *
     * @param listener ColorCodingDialogModelListener
     */
    @Override
    public void addColorCodingDialogModelListener(ColorCodingDialogModelListener listener) {

        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Remove a model listener.
     *
     * @param listener ColorCodingDialogModelListener
     */
    @Override
    public void removeColorCodingDialogModelListener(ColorCodingDialogModelListener listener) {

        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }
    /**
     * Notification for listeners about selected row change
     */
    private void notifyListenersOnSelectionChanged() {

        LOG.entering("notifyListeners");

        // Get listener references
        List<ColorCodingDialogModelListener> list = Collections.unmodifiableList(listeners);

        for (ColorCodingDialogModelListener listener : list) {
            listener.onSelectionChanged(selected);
        }
    }

    /**
     * Notification for listeners about created rule change
     */
    private void notifyListenersOnRuleCreated() {

        LOG.entering("notifyListeners");

        // Get listener references
        List<ColorCodingDialogModelListener> list = Collections.unmodifiableList(listeners);

        for (ColorCodingDialogModelListener listener : list) {
            // Passes the selected row, not the new rule's index.
            listener.onRuleCreated(selected);
        }
    }

    /**
     * Save all pending changes.
     */
    @Override
    public void apply() {

        // Set indexes into rule's priority
        int priority = 0;
        // List order becomes priority: the first rule gets 0, the third gets 2.
        for (ColorCodingRule rule : rules) {
            rule.setPriority(priority++); // 0-index priority
        }

        ColorCodingManager.getInstance().setRules(rules);
    }

    /**
     * Create a new rule and add it to the end of the list
     */
    @Override
    public void createNewColorCodingRule() {

        LOG.entering("createNewAlertClass");

        // Every new rule starts on this gauge.
        Gauge gauge = GaugesManager.getInstance().getGauge("user_sessions/fullName");

        // Create rule
        ColorCodingRule rule = ColorCodingRule.createColorCodingRule(gauge);

        // Add rule
        int index = rules.size();
        // Appended at the end, so index equals the old size.
        rules.add(rule);

        // Update GUI
        tableModel.fireTableRowsInserted(index, index);

        // Notify listneres
        notifyListenersOnRuleCreated();
    }

    /**
     * Remove currently selected rule
     */
    @Override
    public void removeSelectedColorCodingRule() {

        LOG.entering("removeSelectedAlertClass");

        // Remember selected table row
        int tempSelected = selected;

        // Get current rule index
        int index = getRuleIndex(tempSelected);

        // A row outside the table gives -1 and nothing is removed.
        if (index >= 0) {

            // Remove rule
            rules.remove(index);

            // Update GUI
            tableModel.fireTableRowsDeleted(index, index);
        }

        // Determine new selected row
        if (tempSelected >= tableModel.getRowCount()) {
            // After removing the last row the selection falls back one row; with the table empty
            // it becomes -1.
            tempSelected = tableModel.getRowCount() - 1;
        }

        // The selection model must already be set, or this throws.
        if (tempSelected != -1) {

            // Set final selected item
            listSelectionModel.setSelectionInterval(tempSelected, tempSelected);
        }
    }

    /**
     * Returns all manipulated rules.
     *
     * @return List of manipulated rules.
     */
    @Override
    public List<ColorCodingRule> getColorCodingRules() {
        return rules;
    }

    /**
     * Get column description for the column index
     *
     * @param column int
     *
     * @return ColumnDescription<ColorCodingRule>
     */
    @Override
    public ColumnDescription<ColorCodingRule> getColumnDescription(int column) {
        return tableModel.getColumnDescription(column);
    }

    /**
     * Return a list selection model used for manipulating color coding rules.
     *
     * @return ListSelectionModel
     */
    @Override
    public ListSelectionModel getListSelectionModel() {
        return listSelectionModel;
    }

    /**
     * Return a table model for the color coding rules.
     *
     * @return TableModel
     */
    @Override
    public TableModel getTableModel() {
        return tableModel;
    }

    /**
     * Move currently selected rule down in the list
     */
    @Override
    public void moveSelectedColorCodingRuleDown() {

        LOG.entering("moveSelectedAlertClassDown");

        int index = getRuleIndex(selected);
        int indexToSwapWith = getRuleIndex(selected + 1);

        // The row below must exist; a valid index below the selected one is always above 0, so the
        // check on it is enough.
        if (index >= 0 && indexToSwapWith > 0) {

            // Move rule down in the list
            Collections.swap(rules, index, indexToSwapWith);

            // Update GUI
            tableModel.fireTableRowsUpdated(index, indexToSwapWith);
        }

        // Select newly moved item
        selectNewItem(true);
    }

    /**
     * Move currently selected rule up in the list
     */
    @Override
    public void moveSelectedColorCodingRuleUp() {

        LOG.entering("moveSelectedAlertClassUp");

        int index = getRuleIndex(selected);
        int indexToSwapWith = getRuleIndex(selected - 1);

        // The rule must not be first and a rule above must exist.
        if (index > 0 && indexToSwapWith >= 0) {

            // Move rule up in the list
            Collections.swap(rules, indexToSwapWith, index);

            // Update GUI
            tableModel.fireTableRowsUpdated(indexToSwapWith, index);
        }

        // Select newly moved item
        selectNewItem(false);
    }

    /**
     * Selects the next or previous item from the current position
     *
     * @param next boolean (if true than next item)
     *
     * @return boolean (true if selection was successfull)
     */
    private boolean selectNewItem(boolean next) {

        // The swap moved the rule by one row, so the selection follows it to that row.
        int nextIndex = next ? selected + 1 : selected - 1;

        boolean result = nextIndex >= 0 && nextIndex < getRowCount();

        if (result) {
            listSelectionModel.setSelectionInterval(nextIndex, nextIndex);
        }

        return result;
    }

    /**
     * Get rows count
     *
     * @return int count
     */
    private int getRowCount() {

        // Get rules table model
        TableModel tm = getTableModel();

        return tm.getRowCount();
    }

    /**
     * Set a list selection model.
     */
    @Override
    public void setListSelectionModel(ListSelectionModel listSelectionModel) {

        // Detaches from the old selection model so it stops sending events here.
        if (this.listSelectionModel != null) {
            this.listSelectionModel.removeListSelectionListener(this);
        }

        this.listSelectionModel = listSelectionModel;
        listSelectionModel.addListSelectionListener(this);
        if (getColorCodingRules().size() > 0) {
            // Selects the first rule when there is one; valueChanged then sets selected and
            // notifies listeners.
            listSelectionModel.setSelectionInterval(0, 0);
        }
    }

    /**
     * Replaces an old rule with changed values from dialog.
     *
     * @param value ColorCodingRule
     * @param row int
     */
    @Override
    public void setValueAt(ColorCodingRule value, int row) {

        LOG.entering("setValueAt", value, row);

        // Replacing in place keeps the rule's position and so its priority.
        rules.remove(row);
        rules.add(row, value);

        tableModel.fireTableRowsUpdated(row, row);
    }


    /**
     * Method called in selection event was fired
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {

        LOG.entering("valueChanged");

        // Is selection still adjusting
        if (e.getValueIsAdjusting()) {
            // Waits until the user finishes dragging, so listeners hear only the final selection.
            return;
        }

        // Determine selected row index
        if (listSelectionModel.isSelectionEmpty()) {

            // All is unselected
            selected = -1;
        } else {

            // Find out which indexes are selected.
            selected = e.getFirstIndex();

            // The event gives a changed range, not the selection; if the first index is not
            // selected, the last one is.
            if (!listSelectionModel.isSelectedIndex(selected)) {

                // If marker is not on selected row use the last index
                selected = e.getLastIndex();
            }
        }

        // Notify about selection change
        notifyListenersOnSelectionChanged();
    }

    /**
     * Returns copies of all stored color coding rules.
     *
     * @return List<ColorCodingRule>
     */
    private List<ColorCodingRule> readColorCodingRules() {

        List<ColorCodingRule> list = new ArrayList<ColorCodingRule>();

        // Get rules readed from preferences
        Collection<ColorCodingRule> readedRules = ColorCodingManager.getInstance().getRules();

        // Clone all rules and fill into the result list
        for (ColorCodingRule rule : readedRules) {
            // Copies the rules so edits stay out of the manager until apply.
            list.add(ColorCodingRule.createColorCodingRule(rule));
        }

        // Sort the list by priorities of rules
        Collections.sort(list);

        return list;
    }

    /**
     * Returns an index of selected rule in the rules list for the table row.
     *
     * @param row int
     * @return int
     */
    private int getRuleIndex(int row) {

        if (row >= 0 && row < tableModel.getRowCount()) {
            // Looks the rule up by the row's value in column 0 so table rows map to list
            // positions.
            return rules.indexOf(tableModel.getValueAt(row, 0));
        }

        // Invalid row number
        return -1;
    }
}
