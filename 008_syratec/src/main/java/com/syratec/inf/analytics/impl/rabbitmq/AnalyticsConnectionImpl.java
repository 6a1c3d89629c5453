/*
 * Publishes string payloads to the configured exchange over the connection opened by setup, which
 * delegates to setupConnection in the base class. dataType becomes the routing key. data is sent
 * as bytes in the platform default charset, with no message properties. Sends before a successful
 * setup, or after close, are dropped without any log. Publish errors are logged and swallowed, so
 * the caller never learns of them.
 */
package com.syratec.inf.analytics.impl.rabbitmq;

import java.io.IOException;

import org.jboss.logging.Logger;

public class AnalyticsConnectionImpl extends AnalyticsConnectionBase{

    private static final Logger LOG = Logger.getLogger(AnalyticsConnectionImpl.class);

    public AnalyticsConnectionImpl(ConnectionSettings connectionSettings, ExchangeSettings exchangeSettings) {
        super(connectionSettings, exchangeSettings);
    }

    @Override
    public void sendData(String data, String dataType) {
        if (isInitialized){

            try {
                channel.basicPublish(exchangeSettings.getExchangeName(), dataType, null, data.getBytes());
            } catch (IOException e) {
                LOG.error("Error during sending " + dataType + "':'" + data + "'" + " to RabbitMQ server host " + connectionSettings.getHostName() +
                        " port " + connectionSettings.getHostPort() + " exchange name " + exchangeSettings.getExchangeName(), e);
                return;
            }
            LOG.trace("Sent '" + dataType + "':'" + data + "'");
        }
    }

    @Override
    public boolean setup() {
        return super.setupConnection();
    }

}
