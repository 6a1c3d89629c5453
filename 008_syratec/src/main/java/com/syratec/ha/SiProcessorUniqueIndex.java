/*
 * Keys each record by its processor object itself, unlike the name-based indexes.
 */
package com.syratec.ha;

import com.syratec.util.KeyExtractor;

class SiProcessorUniqueIndex implements KeyExtractor<SiProcessorRec, SiProcessor> {
  public SiProcessor getKey(SiProcessorRec val) {
    return val.getProcessor();
  }
}
