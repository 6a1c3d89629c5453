package com.syratec.cti.verint.datasources.impl;

import com.syratec.cti.verint.datasources.ApiKey;
import com.syratec.cti.verint.datasources.DataSource;
import com.syratec.cti.verint.datasources.DataSourceTransportException;
import com.syratec.cti.verint.datasources.DataSources;
import com.syratec.cti.verint.datasources.DataSourcesFactory;

import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data sources of a Verint Enterprise Manager. The EM is an outside host whose REST client is not
 * part of this build: the URI is checked, and every data source request then fails with
 * DataSourceTransportException, as when the EM cannot be reached.
 */
public class DataSourcesFactoryImpl implements DataSourcesFactory {

    private static final Logger LOG = LoggerFactory.getLogger(DataSourcesFactoryImpl.class);

    private final KeepAliveHttpClientPool pool;

    public DataSourcesFactoryImpl(KeepAliveHttpClientPool pool) {
        this.pool = pool;
    }

    @Override
    public DataSources getDataSources(boolean secure, String host, int port) throws URISyntaxException {
        return create(null, secure, host, port);
    }

    @Override
    public DataSources getDataSources(ApiKey apiKey, boolean secure, String host, int port) throws URISyntaxException {
        return create(apiKey, secure, host, port);
    }

    private DataSources create(ApiKey apiKey, boolean secure, String host, int port) throws URISyntaxException {
        final URI em = new URI(secure ? "https" : "http", null, host, port, "/", null, null);
        // The key prints as its id only (see ApiKey.toString).
        LOG.info("Verint EM {} ({}, key {})", em, pool, apiKey);
        return new DataSources() {
            @Override
            public DataSource get(String name) throws DataSourceTransportException {
                // Every lookup fails as a transport failure, so a ProxyDataSource waits out its
                // retry time and then asks again.
                throw new DataSourceTransportException("No EM client for " + em + " (data source " + name + ")");
            }

            // Nothing is held open, so closing does nothing.
            @Override
            public void close() {
            }

            @Override
            public String toString() {
                return "DataSources[" + em + "]";
            }
        };
    }
}
