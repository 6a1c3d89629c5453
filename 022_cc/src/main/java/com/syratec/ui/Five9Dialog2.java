package com.syratec.ui;

import com.syratec.constants.client.UIConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A dialog with its contents above a row of buttons, one for each action of its button
 * controller. Subclasses build the contents in createContentsComponent() and call init() once
 * their fields are set. The Escape key closes it.
 */
public abstract class Five9Dialog2 extends EscapeDialog {

    private JPanel buttonPanel;

    public Five9Dialog2(Frame owner, String title) {
        super(owner, title);
    }

    public Five9Dialog2(Window owner, String title) {
        super(owner, title);
    }

    /** Builds the dialog: the contents, the buttons, and the default button; then packs it. */
    protected void init() {
        JPanel root = new JPanel(new BorderLayout(0, 8));
        root.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        Component contents = createContentsComponent();
        if (contents != null) {
            root.add(contents, BorderLayout.CENTER);
        }
        // The contents are created first, so the button controller may refer to them.
        buttonPanel = createButtonPanel();
        root.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(root);
        pack();
    }

    protected abstract Component createContentsComponent();

    /** The controller whose actions become the buttons of this dialog. */
    protected abstract UIController getButtonController();

    /** The row of buttons, right aligned, the default action on the default button. */
    protected JPanel createButtonPanel() {
        // A one-row grid gives every button the width of the widest; the right-aligned flow keeps
        // them at that preferred size.
        JPanel buttons = new JPanel(new GridLayout(1, 0, 5, 0));
        UIController controller = getButtonController();
        if (controller != null) {
            for (UIAction action : controller.getActions()) {
                JButton button = new JButton(action);
                buttons.add(button);
                // If several actions are default, the last one wins.
                if (action.isDefault()) {
                    getRootPane().setDefaultButton(button);
                }
            }
        }
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel.add(buttons);
        return panel;
    }

    protected JPanel getButtonPanel() {
        return buttonPanel;
    }

    /**
     * Called by the OK action of the default controller; true closes the dialog. Subclasses that
     * keep data override it.
     */
    protected boolean save() {
        return true;
    }

    /** OK (which saves and closes when the save succeeds) and Cancel (which closes). */
    public class Five9DlgUIController extends UIController {

        public static final String CMD_OK = "CommandOK";
        public static final String CMD_CANCEL = "CommandCancel";

        private final Five9Dialog2 dialog;

        public Five9DlgUIController() {
            this(Five9Dialog2.this);
        }

        public Five9DlgUIController(Five9Dialog2 dialog) {
            this.dialog = dialog;
            // createActions() can be overridden and runs from this constructor, so an override
            // runs before its own subclass's fields are set.
            createActions();
        }

        @Override
        protected void createActions() {
            new UIControllerAction(CMD_OK, UIConstants.UI_OK, true) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // This save() is the controller's own, so a controller subclass can change it.
                    // false keeps the dialog open.
                    if (save()) {
                        dialog.dispose();
                    }
                }
            };
            new UIControllerAction(CMD_CANCEL, UIConstants.UI_CANCEL) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dialog.dispose();
                }
            };
        }

        /** Saves the dialog; true lets OK close it. */
        protected boolean save() {
            // Calls save() of the bound dialog, which need not be the enclosing one.
            return dialog.save();
        }

        @Override
        public Window getWindow() {
            return dialog;
        }
    }
}
