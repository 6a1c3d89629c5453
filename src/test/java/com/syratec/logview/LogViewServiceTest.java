/*
 * Checks that LogViewService.stopReceiver ends a Receiver thread blocked in
 * MessageConsumer.receive. It uses a mocked consumer whose receive waits until close is called.
 */
package com.syratec.logview;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import javax.jms.MessageConsumer;

import org.junit.jupiter.api.Test;

class LogViewServiceTest {

    /** Stopping ends a receiver blocked in receive(): the consumer is closed, so receive returns. */
    @Test
    void stopEndsReceiverBlockedInReceive() throws Exception {
        // receiving tells the test the thread is inside receive; closed releases that receive once
        // close runs.
        CountDownLatch receiving = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        MessageConsumer consumer = mock(MessageConsumer.class);
        when(consumer.receive()).thenAnswer(inv -> {
            receiving.countDown();
            closed.await(); // a blocked receive returns null once the consumer is closed
            return null;
        });
        doAnswer(inv -> {
            closed.countDown();
            return null;
        }).when(consumer).close();
        LogViewService service = new LogViewService();
        service.consumer = consumer;
        LogViewService.Receiver receiver = service.new Receiver();
        receiver.setDaemon(true);
        // The receiver field is set by reflection so that stopReceiver acts on this running
        // thread.
        Field field = LogViewService.class.getDeclaredField("receiver");
        field.setAccessible(true);
        field.set(service, receiver);
        receiver.start();
        receiving.await();

        // Fails if stopping takes more than five seconds, which would mean the blocked receive was
        // never released.
        assertTimeoutPreemptively(Duration.ofSeconds(5), service::stopReceiver);
    }
}
