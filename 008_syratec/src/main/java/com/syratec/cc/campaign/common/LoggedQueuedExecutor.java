/*
 * Wraps a QueuedExecutor so that, after each submitted task runs, the queue size is logged at
 * debug level only when it has moved a whole logStep from the last logged level. That level starts
 * at zero and shifts one step per check by compare-and-set, so concurrent checks log each step at
 * most once.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.interfaces.QueuedExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.logging.Logger;

public final class LoggedQueuedExecutor implements Executor {

    private final QueuedExecutor wrappedExecutor;
    private final int logStep;
    private final Logger log;
    private final AtomicInteger center;

    public LoggedQueuedExecutor(QueuedExecutor wrappedExecutor, int logStep, Logger log) {
        this.wrappedExecutor = wrappedExecutor;
        this.logStep = logStep;
        this.log = log;
        center = new AtomicInteger(0);
        log.debug("Queue size is about " + this.wrappedExecutor.getQueueSize());
    }

    @Override
    public void execute(Runnable command) {
        wrappedExecutor.execute(new CheckSizeRunnable(command));
    }

    private void checkSize() {
        int queueSize = wrappedExecutor.getQueueSize();
        int startCenter = center.get();
        // Example with logStep 100 and center 200: a size of 300 or more moves center to 300 and
        // logs it, 100 or less moves it to 100, anything between logs nothing; a jump to 750 still
        // advances only one step per check.
        int left = startCenter - logStep;
        int right = startCenter + logStep;
        if (queueSize >= right) {
            if (center.compareAndSet(startCenter, right)) {
                log.debug("Queue size is about " + right);
            }
        } else if (queueSize <= left) {
            if (center.compareAndSet(startCenter, left)) {
                log.debug("Queue size is about " + left);
            }
        }

    }

    private final class CheckSizeRunnable implements Runnable {

        private final Runnable runnable;

        public CheckSizeRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
            checkSize();
        }
    }
}
