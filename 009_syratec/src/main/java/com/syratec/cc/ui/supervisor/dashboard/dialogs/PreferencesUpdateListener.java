package com.syratec.cc.ui.supervisor.dashboard.dialogs;

/**
 * Object requiring to be notified about model changes in the Preferences store. 
 */
interface PreferencesUpdateListener {
    /**
     * Invoked when preferences were updated from the preferences store.
     */
    void onPreferenceUpdate();
}
