package com.syratec.ivr.modules.executors.state;

import com.syratec.ivr.common.Module;

/**
 * Adds no fields of its own; only the base state is tracked.
 */
public class PlayExecutorState extends BaseExecutorState {

    /**
     * Creates new instance for given listener and module.
     */
    PlayExecutorState(final ExecutorStateUpdateListener listener, final Module module) {
        super(listener, module);
    }

}
