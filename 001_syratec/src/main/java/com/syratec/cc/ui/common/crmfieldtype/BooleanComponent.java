/*
 * Shows a yes/no field as a check box: the box state is the value, and each click goes through
 * valueEdited, which reports a changed value to the listeners; no validator is used.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.BooleanFormatter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** A yes/no value: a check box (no value shows unchecked). */
public class BooleanComponent extends BaseTypedComponent<Boolean> {

    private final JCheckBox checkBox = new JCheckBox();

    public BooleanComponent(String defaultValue) {
        super(BooleanFormatter.INSTANCE, null);
        checkBox.setOpaque(false);
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                valueEdited();
            }
        });
        // Runs after the listener is added, and an unreadable default is only logged.
        setDefault(defaultValue);
    }

    @Override
    protected Boolean readValue() {
        // Never null: an unchecked box reads as false, not as no value.
        return checkBox.isSelected();
    }

    @Override
    protected void showValue(Boolean value) {
        // Null and false both leave the box unchecked.
        checkBox.setSelected(Boolean.TRUE.equals(value));
    }

    public JComponent getComponent() {
        return checkBox;
    }

    public void setEditable(boolean editable) {
        // Disabling rather than hiding keeps the value visible while read-only.
        checkBox.setEnabled(editable);
    }
}
