/*
 * Common view of an OTG value: its kind, plus a short and a full string form.
 */
package com.syratec.verint.ris;

public interface OTGRecord {
  OTGRecordType getType();

  String getShortOTG();

  String getFullOTG();
}
