package com.syratec.cc.connectors.manager.httpconnection;

/**
 * A factory for the {@link HttpClientAdapter} object.
 */
public interface ConnectionFactory {
    /**
     * Returns HTTP client objects.
     *
     * @return the http client
     */
    HttpClientAdapter getHttpClient();
}
