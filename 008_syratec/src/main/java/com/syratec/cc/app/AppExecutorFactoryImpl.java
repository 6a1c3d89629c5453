/*
 * Implements AppExecutorFactory by returning the single Executor given to the constructor on every
 * call.
 */
package com.syratec.cc.app;

import com.syratec.cc.app.interfaces.AppExecutorFactory;

import java.util.concurrent.Executor;

public class AppExecutorFactoryImpl implements AppExecutorFactory {
    private final Executor executor;

    public AppExecutorFactoryImpl(Executor executor) {
        this.executor = executor;
    }

    @Override
    public Executor getExecutor() {
        return executor;
    }
}
