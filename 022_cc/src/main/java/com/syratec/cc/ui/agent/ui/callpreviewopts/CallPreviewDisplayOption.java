/*
 * Lists where a call preview is shown. fromOrdinal turns a stored ordinal back into a constant and
 * falls back to CENTER for any out-of-range index, negative or too large.
 */
package com.syratec.cc.ui.agent.ui.callpreviewopts;

public enum CallPreviewDisplayOption {
  CENTER, RIGHT_CORNER, NOTIFICATION, DO_NOT_DISPLAY;

  static CallPreviewDisplayOption getDefault() {
    return CENTER;
  }

  static CallPreviewDisplayOption fromOrdinal(int ordinal) {
    try {
      return CallPreviewDisplayOption.values()[ordinal];
    } catch (ArrayIndexOutOfBoundsException e) {
      return CallPreviewDisplayOption.getDefault();
    }
  }
}
