/*
 * Minimal peer contract offering only disconnect and reset.
 */
package com.syratec.inf.maintenance;

public interface GroupPeer {
    public void disconnect();
    public void reset();
}
