/*
 * Waits out a pause for a fixed time, then reports OK to the result listener. Stopping early
 * reports an intercept instead. start sets the IVR leg's bridge to idle if a channel is allocated,
 * replaces the timer and schedules a one-shot task. Both the timeout and stop go through
 * sendMediaResult while holding the lock. The resultWasSent flag lets only the first of them
 * deliver, and the callback runs on the executor rather than on the timer or caller thread.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.interfaces.MediaResultListener;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.MediaParams;
import com.syratec.telecom.ResultCause;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

class RecognizePauseHandler extends RecognizeMediaHandler {
    private static final String RCSID = "$Id: $"; //NOPMD
    private final ReentrantLock lock = new ReentrantLock();
    private final Executor executor;
    private Timer timer;
    /**
     * Cleared by start and set by the first result, so a timeout racing a stop yields a single
     * callback per start.
     */
    private volatile boolean resultWasSent = false;

    RecognizePauseHandler(final MediaResultListener resultListener, final IvrMediaLeg mediaLeg, final Executor executor, final Logger logger) {
        super(resultListener, mediaLeg, logger);
        this.executor = executor;
        this.timer = new Timer("Recognize pause timer");
    }

    @Override
    public void start(final MediaParams params) {
        resultWasSent = false;
        getIvrLeg().bridgeIfAllocated(ChannelMediaLeg.BridgeMode.IDLE);
        timer.cancel();
        timer = new Timer("Recognize pause timer");
        // params must be a GetDigitParams or the cast throws; getMaxTime is the delay in
        // milliseconds that Timer.schedule expects.
        timer.schedule(createTimerTask(), ((GetDigitParams) params).getMaxTime());
    }

    /**
     * Callers hold lock, because the check and the set are two separate steps and the timer thread
     * and stop may both reach them.
     */
    private void sendMediaResult(final ResultCause cause) {
        if (!resultWasSent) {
            resultWasSent = true;
            executor.execute(new Runnable() {
                @Override public void run() {
                    getResultListener().onMediaResult(cause);
                }
            });
        }
    }

    @Override
    public void stop() {
        // A cancelled Timer cannot schedule again, so start replaces it with a new one.
        timer.cancel();
        lock.lock();
        try {
            sendMediaResult(ResultCause.intercept());
        } finally {
            lock.unlock();
        }
    }

    private TimerTask createTimerTask() {
        // The timer current at creation is captured, so the task cancels its own timer even if
        // start has since put a new one in the field.
        final Timer owner = timer;
        return new TimerTask() {
            public void run() {
                lock.lock();
                try {
                    sendMediaResult(ResultCause.OK());
                } finally {
                    lock.unlock();
                }
                owner.cancel();
            }
        };
    }

    @Override
    public String toString() {
        return "Pause handler";
    }

}
