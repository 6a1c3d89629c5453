package com.syratec.cti.utils;

import com.syratec.telecom.EventDispatcher;

import java.util.concurrent.Executor;

/**
 * Runs the tasks given to it one at a time, in order, on a shared executor: the messages of one
 * call keep their order while calls run in parallel.
 */
public class SingleThreadExecutor extends EventDispatcher {

    public SingleThreadExecutor(Executor executor) {
        super(executor);
    }
}
