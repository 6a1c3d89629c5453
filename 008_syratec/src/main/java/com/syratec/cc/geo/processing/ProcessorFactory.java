/*
 * Supplies the processors to run and the names of the vendor columns they use.
 */
package com.syratec.cc.geo.processing;

import java.util.Collection;

public interface ProcessorFactory {

    Collection<String> getUsedVendorColumns();

    Collection<Processor> getProcessors();

}
