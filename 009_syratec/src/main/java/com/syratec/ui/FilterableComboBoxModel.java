package com.syratec.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/**
 * The entries of a combo box, most recent first: an entry added again moves to the top. A filter
 * text shows only the entries that start with it (any case).
 */
public class FilterableComboBoxModel<T> extends AbstractListModel<T> implements MutableComboBoxModel<T> {

    private static final long serialVersionUID = 1L;

    private final List<T> entries = new ArrayList<T>();
    private final List<T> shown = new ArrayList<T>();
    /**
     * Kept lower-cased in the root locale so matching ignores case; empty shows every entry.
     */
    private String filter = "";
    private Object selected;

    public void setFilter(String filter) {
        // null counts as no filter.
        this.filter = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
        refilter();
    }

    private void refilter() {
        int oldSize = shown.size();
        shown.clear();
        for (T entry : entries) {
            // Entries match by their String.valueOf text; for a null entry that text is "null".
            if (filter.isEmpty() || String.valueOf(entry).toLowerCase(Locale.ROOT).startsWith(filter)) {
                shown.add(entry);
            }
        }
        // The whole old range is removed and the whole new one added, so listeners get two events,
        // not a diff.
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        if (!shown.isEmpty()) {
            fireIntervalAdded(this, 0, shown.size() - 1);
        }
    }

    public int getSize() {
        return shown.size();
    }

    public T getElementAt(int index) {
        return shown.get(index);
    }

    public void setSelectedItem(Object item) {
        selected = item;
        // -1 for both ends is the combo box convention for a change of selection.
        fireContentsChanged(this, -1, -1);
    }

    public Object getSelectedItem() {
        return selected;
    }

    /** Puts the entry first (moving it when it is there already). */
    public void addElement(T item) {
        // remove uses equals, so an equal entry moves to the top instead of being listed twice.
        entries.remove(item);
        entries.add(0, item);
        refilter();
    }

    public void removeElement(Object item) {
        entries.remove(item);
        refilter();
    }

    public void insertElementAt(T item, int index) {
        entries.remove(item);
        // The index is clamped to the end, after the entry was removed: inserting at 5 into 3
        // other entries puts it at 3.
        entries.add(Math.min(index, entries.size()), item);
        refilter();
    }

    public void removeElementAt(int index) {
        // The index is into the shown (filtered) entries, not into all of them.
        entries.remove(shown.get(index));
        refilter();
    }
}
