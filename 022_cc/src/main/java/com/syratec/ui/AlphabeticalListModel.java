package com.syratec.ui;

import com.syratec.util.Getter;

import javax.swing.DefaultListModel;

/** A list model that keeps its elements ordered by the texts the getter gives (ignoring case). */
public class AlphabeticalListModel<T> extends DefaultListModel<T> {

    private final Getter<? super T, String> getter;

    public AlphabeticalListModel(Getter<? super T, String> getter) {
        this.getter = getter;
    }

    @Override
    public void addElement(T element) {
        String text = textOf(element);
        int index = 0;
        // The new element goes after existing equal texts, so ties keep the order they were added.
        // Only addElement sorts; add, set and insertElementAt keep the index they are given.
        while (index < getSize() && textOf(getElementAt(index)).compareToIgnoreCase(text) <= 0) {
            index++;
        }
        add(index, element);
    }

    private String textOf(T element) {
        // A null element or a null text sorts as an empty text, before all others.
        String text = element == null ? null : getter.get(element);
        return text == null ? "" : text;
    }
}
