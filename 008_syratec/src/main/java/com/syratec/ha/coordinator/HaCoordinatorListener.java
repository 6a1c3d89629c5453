/*
 * Single-method callback that receives a host name on coordinator changes.
 */
package com.syratec.ha.coordinator;

public interface HaCoordinatorListener {
    void coordinatorChanged(String hostName);
}
