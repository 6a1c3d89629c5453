/*
 * Wraps one OTG string, taken from domain or host-provider settings; the short and full forms are
 * identical, and the type is SIMPLE_STRING.
 */
package com.syratec.verint.ris;

public class SimpleOTGRecord implements OTGRecord {

  private final String otgParam;

  @Override
  public String getShortOTG() {
    return getFullOTG();
  }

  @Override
  public String getFullOTG() {
    return otgParam;
  }

  @Override
  public OTGRecordType getType() {
    return OTGRecordType.SIMPLE_STRING;
  }

  public SimpleOTGRecord(String otgParam) {
    this.otgParam = otgParam;
  }
}
