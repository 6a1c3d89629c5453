package com.syratec.cc.interfaces;

/**
 * Maps a CRM field id back to its name.
 */
public interface CrmFieldIdToName {

  /**
   * Converts field id to field name
   */
  String get(long fieldId);
}
