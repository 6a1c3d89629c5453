/*
 * Contract for one asynchronous request. It exposes a result future and a close future, cancel,
 * ready and ended checks, a blocking execute step, creation and expiry times in milliseconds, and
 * a set of tag attributes.
 */
package com.syratec.cc.campaign.lf.impl;

import com.syratec.cc.campaign.lf.RequestState;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

public interface LFRequestTask<T> {
    CompletableFuture<T> getFutureResult();

    RequestState generateRequestState();

    CompletableFuture<Void> getFutureClosed();

    void cancel();

    boolean isCancelled();

    boolean isReady();

    boolean isEnded();

    T execute();

    String getId();

    void close();

    long getCreatedAtMs();

    long getExpiredAtMs();

    /** возвращает неизменяемое множество которое используется для навешивания меток на задачу */
    Set<Object> getAttributes();
}
