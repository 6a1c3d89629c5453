/*
 * Single-method callback that receives a BaseExecutorState; each state holds one.
 */
package com.syratec.ivr.modules.executors.state;

public interface ExecutorStateUpdateListener {

    void onUpdate(BaseExecutorState state);

}
