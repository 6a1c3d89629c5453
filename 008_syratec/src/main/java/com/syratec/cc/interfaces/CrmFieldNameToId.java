package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.FieldDoesNotExistException;

/**
 * Maps a CRM field name to its id, or throws if the field does not exist.
 */
public interface CrmFieldNameToId {

  /**
   * Converts field name to field id
   */
  long get(String fieldName) throws FieldDoesNotExistException;
}
