/*
 * Clock style for displayed times, stored in preferences by constant name.
 */
package com.syratec.cc.ui.supervisor.settings;

public enum TimeFormat {
  TF_12_HOUR_BASED, TF_24_HOUR_BASED;
}
