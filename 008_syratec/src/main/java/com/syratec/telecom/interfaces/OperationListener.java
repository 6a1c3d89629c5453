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
     * A play listener the caller can block on: getResult() waits until the play has ended (its
     * result or a network error) and returns the cause it ended with; a network error gives the
     * hardware-error cause.
     */
    class PlayListener implements PlayOperationListener {

        private final Logger log;
        private final String logId;
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile ResultCause result;

        public PlayListener(Logger log, String logId) {
            this.log = log;
            this.logId = logId;
        }

        @Override
        public void onPlayResult(Long playTime, ResultCause cause) {
            log.debug(logId + " - play result: " + cause + ", playTime=" + playTime);
            result = cause;
            done.countDown();
        }

        @Override
        public void onTransmissionEnded() {
            done.countDown();
        }

        @Override
        public void onNetworkError() {
            log.warn(logId + " - network error on play");
            result = ResultCause.hardwareError();
            done.countDown();
        }

        /**
         * Waits for the end of the play; an interrupt ends the wait (the interrupt stays set) and
         * gives the cause known so far, or null.
         */
        public ResultCause getResult() {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return result;
        }
    }

    /**
     * A digit listener the caller can block on: getResult() waits until the digit collection has
     * ended (its result or a network error) and returns the digits collected; a network error gives
     * null.
     */
    class DigitListener implements DigitOperationListener {

        private final Logger log;
        private final String logId;
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile SecureValue result;

        public DigitListener(Logger log, String logId) {
            this.log = log;
            this.logId = logId;
        }

        @Override
        public void onDigitResult(SecureValue digits, ResultCause cause) {
            log.debug(logId + " - digit result: " + cause);
            result = digits;
            done.countDown();
        }

        @Override
        public void onTransmissionEnded() {
            done.countDown();
        }

        @Override
        public void onNetworkError() {
            log.warn(logId + " - network error on getting digits");
            done.countDown();
        }

        /**
         * Waits for the end of the digit collection; an interrupt ends the wait (the interrupt stays
         * set) and gives the digits known so far, or null.
         */
        public SecureValue getResult() {
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return result;
        }
    }
}
