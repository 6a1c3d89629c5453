/*
 * Lets a combo box jump to an item by typed letter, ignoring case, so repeated presses step
 * through the matches.
 */
package com.syratec.cc.ui;

import com.syratec.inf.interfaces.NamedIdObject;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/** Selects the next item of a combo box whose name starts with the typed key. */
public class NamedObjectKeySelectionManager implements JComboBox.KeySelectionManager {

    public int selectionForKey(char key, ComboBoxModel<?> model) {
        int size = model.getSize();
        int start = 0;
        Object selected = model.getSelectedItem();
        for (int i = 0; i < size; i++) {
            // The selection is found by identity; the search starts just after it, or at 0 when
            // nothing is selected.
            if (model.getElementAt(i) == selected) {
                start = i + 1;
            }
        }
        char lower = Character.toLowerCase(key);
        for (int n = 0; n < size; n++) {
            // The search wraps past the end; it returns -1 when no name starts with the letter or
            // the list is empty.
            int i = (start + n) % size;
            Object item = model.getElementAt(i);
            String name = item instanceof NamedIdObject ? ((NamedIdObject<?>) item).getName() : String.valueOf(item);
            if (name != null && !name.isEmpty() && Character.toLowerCase(name.charAt(0)) == lower) {
                return i;
            }
        }
        return -1;
    }
}
