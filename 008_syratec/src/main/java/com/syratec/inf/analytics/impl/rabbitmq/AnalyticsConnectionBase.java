/*
 * Manages the RabbitMQ connection and channel behind an analytics publisher. The constructor
 * stores the settings, and getConnectionFactory turns them into a client ConnectionFactory.
 * setupConnection then opens the connection, opens one channel and declares the exchange.
 * Subclasses publish through the protected channel and must check isInitialized first, because the
 * channel is known good only after setupConnection has returned true. close shuts the channel and
 * then the connection and resets the flag, after which setupConnection can run again. Errors the
 * driver reports asynchronously are not thrown but logged by the nested RabbitMQExceptionHandler.
 */
package com.syratec.inf.analytics.impl.rabbitmq;

import com.syratec.inf.analytics.AnalyticsConnection;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.ExceptionHandler;
import com.rabbitmq.client.TopologyRecoveryException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;

import org.jboss.logging.Logger;

public abstract class AnalyticsConnectionBase implements AnalyticsConnection{

    private static final Logger LOG = Logger.getLogger(AnalyticsConnectionBase.class);
    /**
     * Private, so subclasses reach the broker only through channel. Set by setupConnection, and
     * cleared again if setup fails after the connection was opened.
     */
    private Connection connection;
    protected ConnectionSettings connectionSettings;
    protected ExchangeSettings exchangeSettings;
    protected Channel channel;
    /**
     * True only between a successful setupConnection and close. It guards against setting up twice
     * and against closing or publishing on a channel that was never opened.
     */
    protected boolean isInitialized;

    /**
     * Null connection settings are rejected at once. Null exchange settings fall back to a default
     * ExchangeSettings, so exchangeSettings is non-null after construction.
     */
    public AnalyticsConnectionBase(ConnectionSettings connectionSettings, ExchangeSettings exchangeSettings){
        if (connectionSettings == null){
            throw new NullPointerException("Attempt to create AnalyticsConnection with null ConnectionSettings");
        }
        this.connectionSettings = connectionSettings;

        if (exchangeSettings != null){
            this.exchangeSettings = exchangeSettings;
        } else {
            LOG.info("Use default exchange point settings");
            this.exchangeSettings = new ExchangeSettings();
        }
    }

    /**
     * Builds a fresh factory on each call. Optional settings that are null leave the client's own
     * defaults in place. Host and port are always applied, and both recovery flags are always set
     * from the settings.
     */
    protected ConnectionFactory getConnectionFactory() throws KeyManagementException, NoSuchAlgorithmException {
        ConnectionFactory factory = new ConnectionFactory();

        //ssl
        if (connectionSettings.getSSLProtocol()!=null){
            // An unknown protocol name throws NoSuchAlgorithmException, which setupConnection logs
            // and turns into a false result.
            SSLContext sslContext = SSLContext.getInstance(connectionSettings.getSSLProtocol());
            // Passing null key managers, trust managers and random source makes the JDK fall back
            // to its installed defaults, including the default trust store.
            sslContext.init(null, null, null);
            factory.useSslProtocol(sslContext);
        }

        //host
        factory.setHost(connectionSettings.getHostName());
        factory.setPort(connectionSettings.getHostPort());

        //vhost
        if (connectionSettings.getVirtualHostName()!=null){
            factory.setVirtualHost(connectionSettings.getVirtualHostName());
        }

        //account
        if (connectionSettings.getUsername()!=null){
            factory.setUsername(connectionSettings.getUsername());
        }
        if (connectionSettings.getPassword()!=null){
            factory.setPassword(connectionSettings.getPassword());
        }

        //connection params
        if (connectionSettings.getTimeout() != null) {
            factory.setConnectionTimeout(connectionSettings.getTimeout());
        }

        if (connectionSettings.getShutdownTimeout() != null) {
            factory.setShutdownTimeout(connectionSettings.getShutdownTimeout());
        }

        if (connectionSettings.getRequestedHeartbeat() != null) {
            factory.setRequestedHeartbeat(connectionSettings.getRequestedHeartbeat());
        }

        if (connectionSettings.getRequestedFrameMax() != null) {
            factory.setRequestedFrameMax(connectionSettings.getRequestedFrameMax());
        }

        if ( connectionSettings.getNetworkRecoveryInterval() != null){
            factory.setNetworkRecoveryInterval(connectionSettings.getNetworkRecoveryInterval().longValue());
        }

        factory.setAutomaticRecoveryEnabled(connectionSettings.isAutomaticRecoveryEnabled());

        factory.setTopologyRecoveryEnabled(connectionSettings.isTopologyRecovery());

        // Sends errors the driver reports asynchronously, including recovery failures, to this
        // class's log.
        factory.setExceptionHandler(new AnalyticsConnectionBase.RabbitMQExceptionHandler());

        return factory;
    }

    /**
     * Calling it again while connected only logs a warning and returns true. It returns false
     * without touching the network when no host name is set. It also returns false after logging
     * any I/O, timeout or SSL setup error, and never lets those checked exceptions escape.
     */
    public boolean setupConnection() {
        if (isInitialized) {
            LOG.warn("Connection to RabbitMQ server already has been established");
            return true;
        }

        if (connectionSettings.getHostName() == null) {
            LOG.warn("Connection to RabbitMQ server was failed due to invalid settings: "+connectionSettings.toString());
            return false;
        }

        try {
            ConnectionFactory factory = getConnectionFactory();

            // If createChannel or exchangeDeclare fails after the connection opened, the catch
            // below aborts that connection and clears the field before returning false.
            connection = factory.newConnection();
            channel = connection.createChannel();
            // Declaring an exchange that already exists with a different type, durability or
            // arguments fails with IOException. Such a mismatch therefore makes setup return
            // false.
            channel.exchangeDeclare(exchangeSettings.getExchangeName(),
                    exchangeSettings.getExchangeType(),
                    exchangeSettings.isDurable(),
                    exchangeSettings.isAutoDelete(),
                    exchangeSettings.getArguments());

        } catch (IOException | TimeoutException e) {
            LOG.error("Error during connection to RabbitMQ server with connection settings " +connectionSettings.toString()+
                     " and exchange settings "+ exchangeSettings.toString(), e);
            if (connection != null) {
                connection.abort();
                connection = null;
            }
            return false;

        } catch (KeyManagementException e) {
            LOG.error("Error during enabling ssl protocol. Connection establishment was failed", e);
            return false;
        } catch (NoSuchAlgorithmException e) {
            LOG.error("Error during enabling ssl protocol. Connection establishment was failed", e);
            return false;
        }
        // Set only after the exchange was declared, so sendData in subclasses publishes only after
        // a declaration has succeeded.
        isInitialized = true;
        LOG.info("Connection to RabbitMQ server with connection settings " +connectionSettings.toString()+
                " and exchange settings "+ exchangeSettings.toString()+" was successfully established");
        return true;
    }

    @Override
    public void close() throws IOException {
        // Does nothing when not initialized, so a second close call is a no-op.
        if (isInitialized){
            // the channel has to be closed while its connection is still open
            try {
                channel.close();
            } catch (TimeoutException e) {
                // Wrapped so close keeps the single IOException of its signature. A timeout here
                // propagates before connection.close runs and before the flag is reset.
                throw new IOException(e);
            }
            connection.close();
            isInitialized = false;
        }

    }

    /**
     * Each callback only logs, naming the affected connection or channel. None of them rethrows or
     * closes anything, so connection state is left to the client library.
     */
    protected class RabbitMQExceptionHandler implements ExceptionHandler {
        public void handleUnexpectedConnectionDriverException(Connection connection, Throwable exception) {
            LOG.error("Unexpected connection driver exception connection " + connection.toString(), exception);
        }

        public void handleReturnListenerException(Channel channel, Throwable exception) {
            LOG.error("Listener exception channel " + channel.toString(), exception);
        }

        public void handleFlowListenerException(Channel channel, Throwable exception) {
            LOG.error("Flow listener exception channel " + channel.toString(), exception);
        }

        public void handleConfirmListenerException(Channel channel, Throwable exception) {
            LOG.error("Confirm listener exception channel " + channel.toString(), exception);
        }

        public void handleBlockedListenerException(Connection connection, Throwable exception) {
            LOG.error("Blocked listener exception connection " + connection.toString(), exception);
        }

        public void handleConsumerException(Channel channel, Throwable exception, Consumer consumer, String consumerTag, String methodName) {
            LOG.error("Consumer exception channel " + channel.toString() + " consumer " + consumer.toString() +
                    " consumerTag " + consumerTag + " methodName " + methodName, exception);
        }

        public void handleConnectionRecoveryException(Connection connection, Throwable exception) {
            LOG.error("Connection recovery exception connection " + connection.toString(), exception);
        }

        public void handleChannelRecoveryException(Channel channel, Throwable exception) {
            LOG.error("Channel recovery exception channel " + channel.toString(), exception);
        }

        public void handleTopologyRecoveryException(Connection connection, Channel channel, TopologyRecoveryException exception) {
            LOG.error("Topology recovery exception connection " + connection.toString() + " channel " + channel.toString(), exception);
        }
    }
}
