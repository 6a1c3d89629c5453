/*
 * Callbacks a queue-time bot sends to its listener: a stop with its reason, entry into or abort of
 * build-in CCR, and a confirmed callback number.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.interfaces.RecordingValue;

import org.jetbrains.annotations.NotNull;

public interface QueueTimeBotListener {
    enum StopReason {
        TERM_DIGIT_PRESSED,
        CALLBACK_CONFIRMED
    }

    void onStopped(StopReason reason, @NotNull String ani, Character termDigit, boolean noWaitRequested);
    void onBuildInCcrEntered(@NotNull String ani);
    void onBuildInCcrAborted(@NotNull String ani);
    void onCallbackNumberConfirmed(@NotNull String ani, @NotNull String callbackNumber, RecordingValue voiceFileId);
}
