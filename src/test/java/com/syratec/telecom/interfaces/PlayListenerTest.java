/*
 * Checks that PlayListener.getResult blocks until the play outcome arrives, and that a network
 * error ends the wait with a hardware error.
 */
package com.syratec.telecom.interfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.syratec.telecom.ResultCause;

import java.time.Duration;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class PlayListenerTest {

    private static final Logger LOG = Logger.getLogger(PlayListenerTest.class);

    @Test
    void getResultWaitsForThePlayResult() {
        OperationListener.PlayListener listener = new OperationListener.PlayListener(LOG, "t");
        // The result arrives from another thread 100 ms later, so getResult has to wait rather
        // than return at once.
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            // Both the play result and the end of transmission are delivered before getResult
            // returns.
            listener.onPlayResult(100L, ResultCause.OK());
            listener.onTransmissionEnded();
        }).start();
        ResultCause cause = assertTimeoutPreemptively(Duration.ofSeconds(5), listener::getResult);
        // Cause 0 is the OK result passed in above.
        assertEquals(0, cause.getCause());
    }

    @Test
    void networkErrorEndsTheWaitWithAHardwareError() {
        OperationListener.PlayListener listener = new OperationListener.PlayListener(LOG, "t");
        // The network error comes before getResult is called, so getResult returns at once with no
        // other event.
        listener.onNetworkError();
        assertEquals(ResultCause.hardwareError().getCause(), listener.getResult().getCause());
    }
}
