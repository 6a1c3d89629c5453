/*
 * Keeps a private sorted copy of the elements and inserts each new one at its sorted place,
 * telling listeners which index was added.
 */
package com.syratec.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;

/** A list model of the given elements, ordered by the comparator. */
public class SortedListModel<T> extends AbstractListModel<T> {

    private final List<T> elements;
    private final Comparator<? super T> comparator;

    public SortedListModel(List<? extends T> elements, Comparator<? super T> comparator) {
        // Copied so that sorting and later adds leave the caller's list untouched.
        this.elements = new ArrayList<T>(elements);
        this.comparator = comparator;
        Collections.sort(this.elements, comparator);
    }

    public int getSize() {
        return elements.size();
    }

    public T getElementAt(int index) {
        return elements.get(index);
    }

    public void add(T element) {
        int index = Collections.binarySearch(elements, element, comparator);
        // A miss returns -(insertion point) - 1: adding 4 to [1, 3, 5] returns -3, which becomes
        // index 2. A hit inserts the element beside an equal one.
        index = index < 0 ? -index - 1 : index;
        elements.add(index, element);
        fireIntervalAdded(this, index, index);
    }
}
