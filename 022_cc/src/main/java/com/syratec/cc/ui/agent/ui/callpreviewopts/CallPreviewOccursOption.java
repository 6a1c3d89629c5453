/*
 * Lists when a call preview is shown. fromOrdinal maps a stored ordinal back to a constant, or to
 * PHONE_RINGING when the index is out of range.
 */
package com.syratec.cc.ui.agent.ui.callpreviewopts;

public enum CallPreviewOccursOption {
  PHONE_RINGING, CALL_CONNECTED;

  static CallPreviewOccursOption getDefault() {
    return PHONE_RINGING;
  }

  static CallPreviewOccursOption fromOrdinal(int ordinal) {
    try {
      return CallPreviewOccursOption.values()[ordinal];
    } catch (ArrayIndexOutOfBoundsException e) {
      return CallPreviewOccursOption.getDefault();
    }
  }
}
