package com.syratec.cc.ui;

import com.syratec.inf.interfaces.NamedIdObject;

import java.text.Collator;

import javax.swing.DefaultListModel;

/** A list of named objects kept in the order of their names. */
public class NamedValueListModel<T extends NamedIdObject<Long>> extends DefaultListModel<T> {

    private static final long serialVersionUID = 1L;

    private final Collator collator = Collator.getInstance();

    /** Puts the object in its place by name. */
    @Override
    public void addElement(T object) {
        int index = 0;
        // An object goes after equal names (<= 0), so objects with equal names keep the order they
        // were added in.
        while (index < getSize() && collator.compare(name(getElementAt(index)), name(object)) <= 0) {
            index++;
        }
        add(index, object);
    }

    private static String name(NamedIdObject<Long> object) {
        // A null name sorts as empty text, before all others.
        return object.getName() == null ? "" : object.getName();
    }
}
