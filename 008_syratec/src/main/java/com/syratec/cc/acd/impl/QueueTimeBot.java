/*
 * Bot lifecycle: start with a listener, start build-in CCR, then stop.
 */
package com.syratec.cc.acd.impl;

import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;

public interface QueueTimeBot {

    void start(@NotNull QueueTimeBotListener listener);
    void startBuildInCcr();
    CountDownLatch stop();

}
