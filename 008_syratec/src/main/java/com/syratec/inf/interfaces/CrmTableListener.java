/*
 * Callback for a changed record or for one or more removed records, each passed as a table id.
 */
package com.syratec.inf.interfaces;

public interface CrmTableListener {

  void onRecordRemoved(long tableId);

  void onRecordsRemoved(Long[] tableIds);

  void onRecordChanged(long tableId);



}
