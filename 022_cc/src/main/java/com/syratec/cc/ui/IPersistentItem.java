package com.syratec.cc.ui;

import java.util.prefs.Preferences;

/**
 * A value (or the state of a component) kept in the user preferences between sessions. An item
 * may hold other items, saved and loaded with it.
 */
public interface IPersistentItem<T> {

    T getValue();

    void setValue(T value);

    /** Reads the value (and those of the added items) from the preferences. */
    void load(Preferences prefs);

    /** Writes the value (and those of the added items) to the preferences. */
    void save(Preferences prefs);

    /** Adds items kept together with this one. */
    void add(IPersistentItem<?>... items);

    /** The preferences node this item keeps its values in, under the given parent node. */
    Preferences getPreferences(Preferences parent);
}
