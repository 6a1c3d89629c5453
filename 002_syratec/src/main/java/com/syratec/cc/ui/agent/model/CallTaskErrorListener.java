/*
 * Callbacks for requests on a call task that failed: each method stands for one failed operation
 * and gets the CallTask it concerned, the ErrorCause and a Throwable with the details.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.ui.agent.model.command.ErrorCause;

/** Told of the failures of the requests made on a call. */
public interface CallTaskErrorListener {

    /**
     * Besides the task and the error, a failed dial also passes the number and the DialResult of
     * the attempt.
     */
    void makeCallFailed(CallTask task, String number, DialResult dialResult, ErrorCause cause, Throwable details);

    void parkCallFailed(CallTask task, ErrorCause error, Throwable details);

    void callCancelTwoPhaseTransferFailed(CallTask task, ErrorCause error, Throwable details);

    void callDisconnectFailed(CallTask task, ErrorCause error, Throwable details);

    void callEndFailed(CallTask task, ErrorCause error, Throwable details);

    void callHoldFailed(CallTask task, ErrorCause error, Throwable details);

    void callUnholdFailed(CallTask task, ErrorCause error, Throwable details);

    void callLeaveConferenceFailed(CallTask task, ErrorCause error, Throwable details);

    void callToggleRecordingFailed(CallTask task, ErrorCause error, Throwable details);

    void callExtendFailed(CallTask task, ErrorCause error, Throwable details);

    void callCancelExtendFailed(CallTask task, ErrorCause error, Throwable details);
}
