/*
 * Callback that receives a set of data center identities, or the host identities of one data
 * center.
 */
package com.syratec.dccom;

import java.util.Set;

public interface DCComViewListener {

  void viewDataCenters(Set<String> dataCenterIdentities);

  void viewHosts(String dataCenterIdentity, Set<String> hostIdentities);

}
