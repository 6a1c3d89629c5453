package com.syratec.telecom.interfaces;

import com.syratec.inf.SecureValue;
import com.syratec.telecom.ResultCause;

import java.util.concurrent.CountDownLatch;

import org.jboss.logging.Logger;

/**
 * Base of the asynchronous channel operation listeners. onTransmissionEnded follows the result;
 * onNetworkError is called instead when the channel could not be reached.
 */
public interface OperationListener {

    void onTransmissionEnded();

    void onNetworkError();

    /**
     * A listener the caller can block on: getResult() waits until the operation has ended (its
     * result, the end of transmission or a network error) and returns the result set so far.
     */
    abstract class BlockingListener<R> implements OperationListener {

        protected final Logger log;
        protected final String logId;
        /**
         * Counted down only once. Whichever of finish or onTransmissionEnded comes first ends the
         * wait, and later calls do not block or release anything.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile so the waiting thread sees a result set on the callback thread.
         */
        private volatile R result;

        protected BlockingListener(Logger log, String logId) {
            this.log = log;
            this.logId = logId;
        }

        /** Keeps the result and ends the wait. */
        protected void finish(R result) {
            // Set before countDown, so a waiter released by this call sees the result.
            this.result = result;
            done.countDown();
        }

        @Override
        public void onTransmissionEnded() {
            // Ends the wait without a result. If no result came first, getResult returns null, and
            // a result set afterwards can be missed by a waiter already released.
            done.countDown();
        }

        /**
         * Waits for the end of the operation; an interrupt ends the wait (the interrupt stays set)
         * and gives the result known so far, or null.
         */
        public R getResult() {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // May be null after an interrupt, after transmission ended with no result, or after a
            // digit network error.
            return result;
        }
    }

    /**
     * A play listener the caller can block on: getResult() gives the cause the play ended with; a
     * network error gives the hardware-error cause.
     */
    class PlayListener extends BlockingListener<ResultCause> implements PlayOperationListener {

        public PlayListener(Logger log, String logId) {
            super(log, logId);
        }

        @Override
        public void onPlayResult(Long playTime, ResultCause cause) {
            log.debug(logId + " - play result: " + cause + ", playTime=" + playTime);
            finish(cause);
        }

        @Override
        public void onNetworkError() {
            log.warn(logId + " - network error on play");
            // A network error maps to a cause rather than null, so play callers always get a
            // ResultCause.
            finish(ResultCause.hardwareError());
        }
    }

    /**
     * A digit listener the caller can block on: getResult() gives the digits collected; a network
     * error gives null.
     */
    class DigitListener extends BlockingListener<SecureValue> implements DigitOperationListener {

        public DigitListener(Logger log, String logId) {
            super(log, logId);
        }

        @Override
        public void onDigitResult(SecureValue digits, ResultCause cause) {
            log.debug(logId + " - digit result: " + cause);
            finish(digits);
        }

        @Override
        public void onNetworkError() {
            log.warn(logId + " - network error on getting digits");
            // Null digits tell the caller that the channel could not be reached.
            finish(null);
        }
    }
}
