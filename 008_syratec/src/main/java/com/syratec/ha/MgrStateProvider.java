/*
 * Returns the current MgrStateInfo for each given domain, keyed by domain id.
 */
package com.syratec.ha;

import java.util.Collection;
import java.util.Map;

public interface MgrStateProvider {

  Map<Long, MgrStateInfo> getCurrentStateForDomains(Collection<Long> domains) throws Exception;
}
