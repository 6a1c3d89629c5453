package com.syratec.ui;

import com.syratec.i18n.Translator;
import com.syratec.util.Accessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Radio buttons for the values of one setting, read and written through an accessor: choosing a
 * button sets its value, update() selects the button of the value the accessor holds.
 */
public class RadioGroup<T> {

    private final Accessor<T> accessor;
    private final ButtonGroup group = new ButtonGroup();
    /**
     * Keys use the values' equals. A second button with an equal value replaces the first here, so
     * update() and setEnabled() reach only the later button.
     */
    private final Map<T, JRadioButton> buttons = new LinkedHashMap<T, JRadioButton>();

    private RadioGroup(Accessor<T> accessor) {
        this.accessor = accessor;
    }

    public static <T> RadioGroup<T> create(Accessor<T> accessor) {
        return new RadioGroup<T>(accessor);
    }

    public JRadioButton addButton(String labelEx, final T value) {
        JRadioButton button = Translator.applyLabelEx(new JRadioButton(), labelEx);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only a user action (or doClick) writes the accessor. setSelected in update()
                // fires no action, so update() never writes back.
                accessor.set(value);
            }
        });
        group.add(button);
        buttons.put(value, button);
        // Selected at once when the accessor already holds this value.
        button.setSelected(value != null && value.equals(accessor.get()));
        return button;
    }

    /** A button without the border space a radio button has by default. */
    public JRadioButton addButtonWithoutBorder(String labelEx, T value) {
        JRadioButton button = addButton(labelEx, value);
        // An empty border drops the radio button's default inset space.
        button.setBorder(BorderFactory.createEmptyBorder());
        return button;
    }

    /** Selects the button of the accessor's value. */
    public void update() {
        JRadioButton button = buttons.get(accessor.get());
        if (button != null) {
            button.setSelected(true);
        } else {
            // When no button has the accessor's value, none stays selected.
            group.clearSelection();
        }
    }

    public void setEnabled(boolean enabled) {
        for (JRadioButton button : buttons.values()) {
            button.setEnabled(enabled);
        }
    }
}
