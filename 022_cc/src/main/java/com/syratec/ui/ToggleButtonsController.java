package com.syratec.ui;

import com.syratec.i18n.Translator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Keeps several toggle buttons and check box items (for example a tool bar button and a menu
 * item) showing one selected state. Clicking any of them changes the state of all and tells the
 * listener; setSelected() changes it without telling.
 */
public class ToggleButtonsController {

    private final String labelEx;
    private final ActionListener listener;
    private final List<AbstractButton> buttons = new ArrayList<AbstractButton>();
    private boolean selected;
    private boolean enabled = true;
    private boolean visible = true;

    public ToggleButtonsController(ActionListener listener) {
        this(null, listener);
    }

    public ToggleButtonsController(String labelEx, ActionListener listener) {
        this.labelEx = labelEx;
        this.listener = listener;
    }

    /** Adds the button (giving it the text of this controller, if there is one); returns it. */
    public <B extends AbstractButton> B add(B button) {
        // Without a label ex, the button keeps its own text.
        if (labelEx != null) {
            Translator.applyLabelEx(button, labelEx);
        }
        // A new button takes the current state, so it matches the buttons added before it.
        button.setSelected(selected);
        button.setEnabled(enabled);
        button.setVisible(visible);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The clicked button has already toggled itself. Its state becomes the shared
                // state before the listener runs, so the listener reads the new state.
                AbstractButton source = (AbstractButton) e.getSource();
                setSelected(source.isSelected());
                if (listener != null) {
                    listener.actionPerformed(e);
                }
            }
        });
        buttons.add(button);
        return button;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean value) {
        selected = value;
        for (AbstractButton button : buttons) {
            // AbstractButton.setSelected fires no action event, so syncing the others never calls
            // the listener again. Buttons already in the state are left alone.
            if (button.isSelected() != value) {
                button.setSelected(value);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
        for (AbstractButton button : buttons) {
            button.setEnabled(value);
        }
    }

    public void setVisible(boolean value) {
        visible = value;
        for (AbstractButton button : buttons) {
            button.setVisible(value);
        }
    }
}
