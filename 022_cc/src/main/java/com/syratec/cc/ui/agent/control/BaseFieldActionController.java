package com.syratec.cc.ui.agent.control;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.formatter.FormatterUtils;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.util.Logger;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Handles common aspects of a field action controller such as storing the set
 * of displayed action components and their updaters, and implementing other
 * methods in terms of the abstract <code>createActionInfo()</code> method.
 */

abstract class BaseFieldActionController implements FieldActionController {

    private static final Logger LOG = new Logger(BaseFieldActionController.class);

    /** Updater of each displayed action. */
    private final Map<FieldActionCallback, ActionUpdater> updaters = new HashMap<FieldActionCallback, ActionUpdater>();

    /** Information about an action displayed in a pane. */

    protected static class ActionInfo {
        public final JComponent component;
        public final ActionUpdater updater;

        public ActionInfo(JComponent component, ActionUpdater updater) {
            this.component = component;
            this.updater = updater;
        }

    }

    /**
     * Handles updating a displayed action.
     */

    protected interface ActionUpdater {
        /**
         * Invoked to update the state (e.g., enabled/disabled), label,
         * tooltip, etc., of an action.
         */
        void update();
    }

    public BaseFieldActionController() {

    }

    /**
     * Invokes <code>createActionInfo()</code> to create an action, and stores
     * the updater. Returns the displayable component or null if no action is
     * to be displayed.
     */

    @Override
    public final JComponent add(FieldActionCallback callback) {
        ActionInfo actionInfo = createActionInfo(callback);
        if (actionInfo == null) {
            return null;
        }
        // Keyed by callback, so adding the same callback again replaces its earlier updater. A
        // null ActionInfo stores nothing, and update(callback) then does nothing for it.
        updaters.put(callback, actionInfo.updater);
        return actionInfo.component;
    }

    /**
     * Invoked to update the action state for a field.
     */

    @Override
    public void update(FieldActionCallback callback) {
        // Callbacks that were never added, or were dropped by clear(), have no updater and are
        // ignored.
        ActionUpdater updater = updaters.get(callback);
        if (updater != null) {
            updater.update();
        }
    }

    /**
     * Updates all displayed actions.
     */

    @Override
    public void update() {
        // Iteration follows HashMap order, so updaters must not depend on running in the order
        // they were added.
        for (ActionUpdater updater : updaters.values()) {
            updater.update();
        }
    }

    /**
     * Removes all displayed action information.
     */

    @Override
    public void clear() {
        // Only the updaters are forgotten; the components already returned by add() stay wherever
        // the caller placed them.
        updaters.clear();
    }

    /**
     * Creates the information for an action. Returns null if no action is to be
     * displayed.
     */

    protected abstract ActionInfo createActionInfo(FieldActionCallback callback);

    /**
     * Returns a value for a field formatted according to the field's data type.
     */

    protected static String getUiValue(FieldActionCallback callback, PhoneUtils.NumberFormat nf) {
        String dbValue = callback.load();
        Formatter<?> formatter = FormatterFactory.create(callback.getDataType(), callback.getRestrictions(), nf);
        try {
            String uiValue = FormatterUtils.convertFromDbToUI(formatter, dbValue);
            // After formatting from the stored form to the display form, a phone-looking value is
            // passed through the E.164 conversion with the same number format.
            return PhoneUtils.localizedToE164Try(uiValue, nf);
        } catch (ValidateException e) {
            // On a formatting failure the raw stored value is shown, so the field still displays
            // something.
            LOG.error("Couldn't format value: " + dbValue, e);
            return dbValue;
        }
    }

}
