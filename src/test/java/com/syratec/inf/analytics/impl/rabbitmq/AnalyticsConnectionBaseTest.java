/*
 * Checks that AnalyticsConnectionImpl.setup reports failure and aborts an opened connection when
 * creating its channel throws. An anonymous subclass overrides getConnectionFactory so the factory
 * returns a mocked connection; the settings only need a host name.
 */
package com.syratec.inf.analytics.impl.rabbitmq;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class AnalyticsConnectionBaseTest {

    @Test
    void aConnectionWhoseChannelCannotBeCreatedIsClosedAgain() throws Exception {
        Connection opened = mock(Connection.class);
        when(opened.createChannel()).thenThrow(new IOException("channel error"));
        ConnectionFactory factory = mock(ConnectionFactory.class);
        when(factory.newConnection()).thenReturn(opened);
        ConnectionSettings settings = new ConnectionSettings();
        settings.setHostName("127.0.0.1");
        AnalyticsConnectionImpl analytics = new AnalyticsConnectionImpl(settings, null) {
            @Override
            protected ConnectionFactory getConnectionFactory() {
                return factory;
            }
        };

        assertFalse(analytics.setup());

        // The abort, not only the false result, shows the connection is not left open after the
        // failure.
        verify(opened).abort();
    }
}
