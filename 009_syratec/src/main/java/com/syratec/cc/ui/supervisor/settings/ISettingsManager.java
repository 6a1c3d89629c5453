/*
 * Read-only access to the current statistics settings, which SettingsManager provides.
 */
package com.syratec.cc.ui.supervisor.settings;

public interface ISettingsManager {
  public StatisticsSettings getSettings();
}
