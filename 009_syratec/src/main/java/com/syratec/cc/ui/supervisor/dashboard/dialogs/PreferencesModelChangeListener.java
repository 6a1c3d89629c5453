/*
 * Callback that PreferencesModel invokes after each of its setters runs.
 */
package com.syratec.cc.ui.supervisor.dashboard.dialogs;

interface PreferencesModelChangeListener {
    void onPreferenceModelChange();
}
