/*
 * Keys records by their processor's service unit name, a key several records may share.
 */
package com.syratec.ha;

import com.syratec.util.KeyExtractor;
import com.syratec.util.NonUniqueKey;

class ServiceUnitNameIndex implements NonUniqueKey, KeyExtractor<SiProcessorRec, String> {
  public String getKey(SiProcessorRec val) {
    return val.getProcessor().getServiceUnitName();
  }
}
