/*
 * Selects combo box items by first letter, comparing the getter's text case-insensitively. The
 * search starts after the current selection and wraps around, so pressing the same key again moves
 * to the next match.
 */
package com.syratec.ui;

import com.syratec.util.Getter;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Selects, on a typed key, the next combo box item whose text (as its getter gives it) starts
 * with that character.
 */
public class GettingKeySelectionManager<TItem> implements JComboBox.KeySelectionManager {

    private final Getter<TItem, String> getter;

    public GettingKeySelectionManager(Getter<TItem, String> getter) {
        this.getter = getter;
    }

    @SuppressWarnings("unchecked")
    public int selectionForKey(char key, ComboBoxModel model) {
        char wanted = Character.toLowerCase(key);
        int size = model.getSize();
        // indexOf compares by identity. If nothing is selected or the item is not in the model it
        // returns -1, so the search starts at index 0.
        int start = indexOf(model, model.getSelectedItem()) + 1;
        for (int i = 0; i < size; i++) {
            // With size 5 and the selection at index 3, the search visits 4, 0, 1, 2, 3, so the
            // selected item is checked last.
            int index = (start + i) % size;
            Object item = model.getElementAt(index);
            String text = item == null ? null : getter.get((TItem) item);
            // Null items and items with empty text never match.
            if (text != null && !text.isEmpty() && Character.toLowerCase(text.charAt(0)) == wanted) {
                return index;
            }
        }
        // Also returned for an empty model; the combo box then leaves the selection as it is.
        return -1;
    }

    private static int indexOf(ComboBoxModel model, Object item) {
        for (int i = 0; i < model.getSize(); i++) {
            if (model.getElementAt(i) == item) {
                return i;
            }
        }
        return -1;
    }
}
