/*
 * Keeps a list of format listeners and calls each one in turn with the changed UserFormat.
 */
package com.syratec.inf.interfaces;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes a changed user format on to the listeners.
 */
public class UserFormatChangeNotificator {

    /**
     * Copy-on-write, so a listener can be added while notifyListeners runs; the loop already
     * running does not call it.
     */
    private final List<UserFormatChangeListener> listeners = new CopyOnWriteArrayList<UserFormatChangeListener>();

    public void addListener(UserFormatChangeListener listener) {
        listeners.add(listener);
    }

    public void notifyListeners(UserFormat uf) {
        for (UserFormatChangeListener listener : listeners) {
            listener.onUserFormatChanged(uf);
        }
    }
}
