package com.syratec.cc.ui;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.helper.Filter;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.GettingComboBoxRenderer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * Combo boxes of the ids of named objects: the objects of a storage that pass a filter, by name;
 * with the "all" entry (null) first when asked.
 */
public final class NamedIdControls {

    private NamedIdControls() {
    }

    /** A combo box of the ids, shown by name (the "all" entry by its text), with the icon. */
    public static <T extends NamedIdObject<Long>> JComboBox createCombo(ObjectStorage<T> storage, Filter<T> filter,
            ImageIcon icon, String allText, boolean withAll) {
        JComboBox combo = new JComboBox();
        combo.setRenderer(new GettingComboBoxRenderer<Long>(allText, new NameByIdGetter(storage), icon));
        updateCombo(combo, storage, filter, withAll);
        return combo;
    }

    /** Fills the combo box again; the selected id stays selected while it is there. */
    @SuppressWarnings("unchecked")
    public static <T extends NamedIdObject<Long>> void updateCombo(JComboBox combo, ObjectStorage<T> storage,
            Filter<T> filter, boolean withAll) {
        // The selection is taken before setModel replaces the model, which loses it.
        Object selected = combo.getSelectedItem();
        List<T> values = new ArrayList<T>();
        for (T value : storage.getValues()) {
            // A null filter keeps every object of the storage.
            if (filter == null || filter.verify(value)) {
                values.add(value);
            }
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(values, new Comparator<T>() {
            public int compare(T o1, T o2) {
                // String.valueOf turns a null name into the text "null", which sorts among the N
                // names.
                return collator.compare(String.valueOf(o1.getName()), String.valueOf(o2.getName()));
            }
        });
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        if (withAll) {
            // Null is the "all" entry and is shown with allText.
            model.addElement(null);
        }
        for (T value : values) {
            model.addElement(value.getId());
        }
        combo.setModel(model);
        // The old id is found again by equals. Otherwise the first entry is selected (the "all"
        // one when withAll is set). An empty model leaves no selection.
        if (selected != null && model.getIndexOf(selected) >= 0) {
            combo.setSelectedItem(selected);
        } else if (model.getSize() > 0) {
            combo.setSelectedIndex(0);
        }
    }
}
