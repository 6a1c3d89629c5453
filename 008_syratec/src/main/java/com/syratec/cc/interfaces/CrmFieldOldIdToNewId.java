package com.syratec.cc.interfaces;

/**
 * Maps a field id from an older numbering to the current id.
 */
public interface CrmFieldOldIdToNewId {
  /**
   * Converts old id to new
   */
  long get(long oldId);
}
