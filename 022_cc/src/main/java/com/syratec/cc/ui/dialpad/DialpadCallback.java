/*
 * Receives a dialpad's tone codes and reports whether a softphone is in use.
 */
package com.syratec.cc.ui.dialpad;

public interface DialpadCallback {
    
    boolean usingSoftphone();
    
    void sendDTMF(int dtmf);
    
}
