/*
 * Tags which kind of OTGRecord produced a value: a plain string or a Verint composite.
 */
package com.syratec.verint.ris;

public enum OTGRecordType {
  SIMPLE_STRING, VERINT
}
