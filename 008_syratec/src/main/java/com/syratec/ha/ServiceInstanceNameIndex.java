/*
 * Supplies the service instance name of a record's processor as a key that several records may
 * share.
 */
package com.syratec.ha;

import com.syratec.util.KeyExtractor;
import com.syratec.util.NonUniqueKey;

class ServiceInstanceNameIndex implements NonUniqueKey, KeyExtractor<SiProcessorRec, String> {
  public String getKey(SiProcessorRec val) {
    return val.getProcessor().getServiceInstanceName();
  }
}
