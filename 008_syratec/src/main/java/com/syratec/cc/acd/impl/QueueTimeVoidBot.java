/*
 * Shared singleton bot whose start methods do nothing and never call the listener.
 */
package com.syratec.cc.acd.impl;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

public final class QueueTimeVoidBot implements QueueTimeBot {

    private final static QueueTimeBot INSTANCE = new QueueTimeVoidBot();

    public static QueueTimeBot getInstance() {
        return INSTANCE;
    }

    private QueueTimeVoidBot() {
    }

    @Override
    public void start(@NotNull QueueTimeBotListener listener) {
        // do nothing
    }

    @Override
    public void startBuildInCcr() {
        // do nothing
    }

    /**
     * Returns null instead of a latch, so callers waiting on stop() must check for null.
     */
    @Override
    public CountDownLatch stop() {
        // do nothing
        return null;
    }
}
