/*
 * Keeps listeners in a copy-on-write list and calls each one's changed() when a subclass calls
 * notifyListeners().
 */
package com.syratec.ui.mvc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A model that tells its listeners when it changes. */
public abstract class AbstractModel {

    private final List<ModelListener> listeners = new CopyOnWriteArrayList<ModelListener>();

    public void addListener(ModelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ModelListener listener) {
        listeners.remove(listener);
    }

    protected void notifyListeners() {
        // The loop runs over a snapshot, so a listener may add or remove listeners while it is
        // being called.
        for (ModelListener listener : listeners) {
            listener.changed();
        }
    }
}
