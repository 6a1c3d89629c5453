package com.syratec.cc.prefs;

/**
 * Implementation of such interface gives opportunity to synchronize preferences with an outer source.
 * User should provide class which implements this one and set it to the PreferencesManager by setSynchronizer(...).
 * @see PreferencesManager
 */
public interface PrefsSynchronizer {

    /**
     * Synchronizes preferences with an outer source.
     * The method is called by PreferencesManager when the preferences tree has been changed since the last save.
     * @param serializedData of preferences tree in string representation
     */
    void sync(String serializedData);
}
