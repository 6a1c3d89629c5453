package com.syratec.cc.connectors.manager.httpconnection;

import javax.net.ssl.SSLContext;

/**
 * A factory for creating HttpClientAdapter objects.
 */
public interface HttpConnectionPool extends ConnectionFactory {

    /**
     * Close old objects.
     *
     * @param sslcontext the new SSL context for create new objects.
     */
    void reinitialize(SSLContext sslcontext);

    /**
     * Shutdown.
     */
    void shutdown();
}
