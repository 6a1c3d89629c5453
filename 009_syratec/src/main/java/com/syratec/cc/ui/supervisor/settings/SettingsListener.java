/*
 * Callback that SettingsManager.apply invokes on each registered listener after it stores new
 * settings.
 */
package com.syratec.cc.ui.supervisor.settings;

public interface SettingsListener {
  void settingsChanged();
}
