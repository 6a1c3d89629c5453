package com.syratec.ui;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

/**
 * Holds the actions of a window (usually its buttons), in the order they were added, under their
 * command names. Subclasses add them in createActions().
 */
public abstract class UIController {

    /**
     * Kept in adding order. A second action with the same command replaces the first but keeps the
     * first one's place.
     */
    private final Map<String, UIAction> actions = new LinkedHashMap<String, UIAction>();

    protected UIController() {
    }

    /** Adds the actions of this controller (each UIControllerAction adds itself). */
    protected abstract void createActions();

    public void addAction(UIAction action) {
        // Stored under the command the action has now; changing the command later does not move
        // it.
        actions.put(action.getCommand(), action);
    }

    public UIAction getAction(String command) {
        return actions.get(command);
    }

    public List<UIAction> getActions() {
        // A copy, so actions added later do not appear in a list already handed out.
        return Collections.unmodifiableList(new ArrayList<UIAction>(actions.values()));
    }

    /** The action given to the default button, null when no action is marked default. */
    public UIAction getDefaultAction() {
        // The first default action in adding order wins when several are marked default.
        for (UIAction action : actions.values()) {
            if (action.isDefault()) {
                return action;
            }
        }
        return null;
    }

    /** Enables or disables every action of this controller. */
    public void setEnabled(boolean enabled) {
        // Sets each action on its own; actions added afterwards keep their own enabled state.
        for (Action action : actions.values()) {
            action.setEnabled(enabled);
        }
    }

    /** The window the actions work on; null unless a subclass knows it. */
    public Window getWindow() {
        return null;
    }

    /** An action that adds itself to its controller when it is created. */
    public abstract class UIControllerAction extends UIAction {

        public UIControllerAction(String command, String labelEx) {
            // These constructors register the action with the enclosing controller instance.
            this(UIController.this, command, labelEx, false);
        }

        public UIControllerAction(String command, String labelEx, boolean isDefault) {
            this(UIController.this, command, labelEx, isDefault);
        }

        public UIControllerAction(UIController controller, String command, String labelEx) {
            this(controller, command, labelEx, false);
        }

        public UIControllerAction(UIController controller, String command, String labelEx, boolean isDefault) {
            super(command, labelEx, isDefault);
            // The action is registered during its own construction, before a subclass constructor
            // has finished.
            controller.addAction(this);
        }

        public UIControllerAction(UIController controller, String command, String labelEx, javax.swing.Icon icon,
                boolean isDefault) {
            this(controller, command, labelEx, isDefault);
            // The icon is set after registration; a null icon leaves the action without one.
            putValue(javax.swing.Action.SMALL_ICON, icon);
        }
    }
}
