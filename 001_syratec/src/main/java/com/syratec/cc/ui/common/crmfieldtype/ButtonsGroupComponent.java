/*
 * Shows the items of a set field as a row of buttons: radio buttons joined in a ButtonGroup for a
 * single choice, or check boxes for several. Each time a value is shown, the row is rebuilt from
 * the items, so an item that isEnabled rejects appears only when it is part of the shown value.
 * The value read back is the list of items whose buttons are selected, in item order, and each
 * click goes to valueEdited.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.Formatter;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Items of a SET field as radio buttons, or of a MULTISET field as check boxes. Disabled items
 * show only while chosen.
 */
public class ButtonsGroupComponent<T> extends SetBaseComponent<T> {

    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    /**
     * Maps each item's database text to its button in the order the buttons were added, which
     * readValue relies on for its order.
     */
    private final Map<String, AbstractButton> buttons = new LinkedHashMap<String, AbstractButton>();
    private final boolean multi;
    private ButtonGroup group;
    private boolean editable = true;

    public ButtonsGroupComponent(Collection<String> items, boolean isRequired, Formatter<T> itemFormatter,
            Collection<String> defaultValues, boolean multi) {
        super(items, isRequired, itemFormatter, multi);
        this.multi = multi;
        panel.setOpaque(false);
        // Builds the buttons with nothing chosen before setDefaultItems, so items that isEnabled
        // rejects are left out until a value includes them.
        fill(null);
        setDefaultItems(defaultValues);
    }

    private void fill(Collection<String> chosen) {
        panel.removeAll();
        buttons.clear();
        // Each rebuild creates a new group; the old group keeps only the removed buttons.
        group = multi ? null : new ButtonGroup();
        for (String item : getItems()) {
            boolean isChosen = chosen != null && chosen.contains(item);
            if (!isEnabled(item) && !isChosen) {
                continue;
            }
            AbstractButton button = multi ? new JCheckBox(label(item), isChosen) : new JRadioButton(label(item), isChosen);
            button.setOpaque(false);
            // New buttons follow the current editable flag, so a rebuild keeps the read-only
            // state.
            button.setEnabled(editable);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    valueEdited();
                }
            });
            if (group != null) {
                group.add(button);
            }
            buttons.put(item, button);
            panel.add(button);
        }
        panel.revalidate();
        panel.repaint();
    }

    @Override
    protected Collection<String> readValue() {
        List<String> value = new ArrayList<String>();
        for (Map.Entry<String, AbstractButton> entry : buttons.entrySet()) {
            if (entry.getValue().isSelected()) {
                value.add(entry.getKey());
            }
        }
        // Nothing selected reads as null, not an empty list.
        return value.isEmpty() ? null : value;
    }

    @Override
    protected void showValue(Collection<String> value) {
        fill(value);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        for (AbstractButton button : buttons.values()) {
            button.setEnabled(editable);
        }
    }
}
