package com.syratec.inf.interfaces;

/**
 * Told when the user's formatting settings change.
 */
public interface UserFormatChangeListener {

    /**
     * Called on the thread that runs notifyListeners, once for each notification.
     */
    void onUserFormatChanged(UserFormat uf);
}
