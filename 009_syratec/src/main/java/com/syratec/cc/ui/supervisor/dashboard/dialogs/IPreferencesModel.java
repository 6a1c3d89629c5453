/*
 * Read access to the dashboard preferences, plus change-listener registration; DashboardController
 * reads the interval policy and the interval to schedule its sync timer.
 */
package com.syratec.cc.ui.supervisor.dashboard.dialogs;

interface IPreferencesModel {

    public void addPreferenceModelChangeListener(PreferencesModelChangeListener preferencesModelChangeListener);

    public void removePreferenceModelChangeListener(PreferencesModelChangeListener preferencesModelChangeListener);

    public boolean isIntervalPolicy();

    public int getUpdateInterval();
    
    public boolean isLowPriorityThread();
}
