/*
 * Shows the items of a set field in a scrolling list, with single or multiple selection depending
 * on multi. The list model holds only the enabled items, plus any disabled ones that belong to the
 * value being shown. For that reason showValue rebuilds the model before it selects anything.
 * readValue returns the database texts of the selected items. Selection changes commit once the
 * user stops adjusting.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.CRMFieldDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Items of a SET or MULTISET field, chosen in a list. */
public class ListComponent<T> extends SetBaseComponent<T> {

    private static final int VISIBLE_ROWS = 4;

    private final DefaultListModel<Item> model = new DefaultListModel<Item>();
    private final JList<Item> list = new JList<Item>(model);
    private final JScrollPane scroll = new JScrollPane(list);

    public ListComponent(CRMFieldDataType type, Collection<String> items, boolean isRequired, Formatter<T> itemFormatter,
            Collection<String> defaultValues, boolean multi, PhoneUtils.NumberFormat numberFormat) {
        super(items, isRequired, itemFormatter, multi);
        // multi picks the selection mode here, and in the base constructor it also picks between
        // the multi and the set validators.
        list.setSelectionMode(multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(VISIBLE_ROWS);
        // The first fill has nothing chosen, so it offers only enabled items.
        fill(null);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag are skipped, so one gesture commits once.
                if (!e.getValueIsAdjusting()) {
                    valueEdited();
                }
            }
        });
        setDefaultItems(defaultValues);
    }

    private void fill(Collection<String> chosen) {
        model.clear();
        for (String item : getItems()) {
            // A disabled item stays listed while it is part of the value being shown, so an
            // existing choice is not silently dropped.
            if (isEnabled(item) || (chosen != null && chosen.contains(item))) {
                model.addElement(new Item(item));
            }
        }
    }

    @Override
    protected Collection<String> readValue() {
        List<String> value = new ArrayList<String>();
        for (Item item : list.getSelectedValuesList()) {
            value.add(item.dbValue);
        }
        // An empty selection reads as null, not as an empty list.
        return value.isEmpty() ? null : value;
    }

    @Override
    protected void showValue(Collection<String> value) {
        fill(value);
        // The old selection is cleared first so it does not survive into the new value.
        list.clearSelection();
        if (value != null) {
            for (String item : value) {
                // Items are equal when their database texts are equal, so a new Item finds the
                // matching model entry. Values that are not in the model are skipped.
                int index = model.indexOf(new Item(item));
                if (index >= 0) {
                    list.addSelectionInterval(index, index);
                }
            }
        }
    }

    @Override
    protected JComponent getEditor() {
        return list;
    }

    public JComponent getComponent() {
        return scroll;
    }

    public void setEditable(boolean editable) {
        list.setEnabled(editable);
    }
}
