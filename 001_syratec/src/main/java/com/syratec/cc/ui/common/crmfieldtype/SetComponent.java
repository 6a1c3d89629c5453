/*
 * Lets the user pick at most one item of a set field from a combo box. The first entry, an Item
 * with null text, means none. showValue rebuilds the model each time, so a disabled item can still
 * be shown while it is the value. readValue returns a one-element list, or null.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.CRMFieldDataType;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/** One item of a SET field, picked from a combo box (the empty entry for none). */
public class SetComponent<T> extends SetBaseComponent<T> {

    private final DefaultComboBoxModel<Item> model = new DefaultComboBoxModel<Item>();
    private final JComboBox<Item> combo = new JComboBox<Item>(model);

    public SetComponent(CRMFieldDataType type, Collection<String> items, boolean isRequired, Formatter<T> itemFormatter,
            Collection<String> defaultValues, PhoneUtils.NumberFormat numberFormat) {
        // false selects the single-choice set validators.
        super(items, isRequired, itemFormatter, false);
        fill(null);
        combo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only the SELECTED event commits and the matching DESELECTED event is ignored, so
                // one change commits once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    valueEdited();
                }
            }
        });
        setDefaultItems(defaultValues);
    }

    private void fill(String chosen) {
        model.removeAllElements();
        // This is the "none" entry; Item.toString shows it as a single space.
        model.addElement(new Item(null));
        for (String item : getItems()) {
            if (isEnabled(item) || item.equals(chosen)) {
                model.addElement(new Item(item));
            }
        }
    }

    @Override
    protected Collection<String> readValue() {
        Item item = (Item) combo.getSelectedItem();
        // Both an empty selection and the "none" entry read as null.
        return item == null || item.dbValue == null ? null : Collections.singletonList(item.dbValue);
    }

    @Override
    protected void showValue(Collection<String> value) {
        // Only the first item of the value is shown; any further items are ignored.
        String chosen = value == null || value.isEmpty() ? null : value.iterator().next();
        fill(chosen);
        // Items are equal when their database texts are equal, so this selects the matching entry.
        // A null chosen selects the "none" entry.
        combo.setSelectedItem(new Item(chosen));
    }

    public JComponent getComponent() {
        return combo;
    }

    public void setEditable(boolean editable) {
        combo.setEnabled(editable);
    }
}
