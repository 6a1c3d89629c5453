/*
 * Callback that receives the id of a debug session when that session ends.
 */
package com.syratec.ivr.debug;

public interface DebugLifeCycleListener {
    void onEnd(String id);
}
