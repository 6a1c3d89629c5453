package com.syratec.ui.tables;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells which values pass; {@link #fire()} tells the listeners (e.g. a {@link TableFilter}) that
 * the rule changed.
 */
public abstract class FilterAdapter<T> {

    /** Hears that the rule of a filter changed. */
    public interface Listener {
        void filterChanged();
    }

    /**
     * Copy-on-write, so a listener may be added while fire() runs. That loop sees the list as it
     * was when it began.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /** Whether the value passes. */
    public abstract boolean check(T value);

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Subclasses call this after they change the rule.
     */
    protected void fire() {
        for (Listener listener : listeners) {
            listener.filterChanged();
        }
    }
}
