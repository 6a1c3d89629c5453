package com.syratec.cc.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * A persistent item for an owner object. Subclasses read and write the owner's state in
 * doLoad()/doSave(); the items added to it are kept in the same node. Given a key, the item keeps
 * its values in a child node of that name.
 */
public class PersistentItemBase<T> implements IPersistentItem<T> {

    private T owner;
    private final String key;
    private final List<IPersistentItem<?>> items = new ArrayList<IPersistentItem<?>>();

    public PersistentItemBase(T owner) {
        this(owner, null);
    }

    public PersistentItemBase(T owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public T getValue() {
        return owner;
    }

    public void setValue(T value) {
        owner = value;
    }

    public void add(IPersistentItem<?>... added) {
        items.addAll(Arrays.asList(added));
    }

    public Preferences getPreferences(Preferences parent) {
        // With no key the item shares its parent's node, so its keys must not clash with those of
        // the other items stored there.
        return key == null ? parent : parent.node(key);
    }

    public final void load(Preferences prefs) {
        Preferences node = getPreferences(prefs);
        // The owner's own values come first, then the added items in the order they were added;
        // save keeps the same order.
        doLoad(owner, node);
        for (IPersistentItem<?> item : items) {
            item.load(node);
        }
    }

    public final void save(Preferences prefs) {
        Preferences node = getPreferences(prefs);
        doSave(owner, node);
        for (IPersistentItem<?> item : items) {
            item.save(node);
        }
    }

    /** Reads the owner's state; nothing by default. */
    protected void doLoad(T owner, Preferences prefs) {
    }

    /** Writes the owner's state; nothing by default. */
    protected void doSave(T owner, Preferences prefs) {
    }
}
