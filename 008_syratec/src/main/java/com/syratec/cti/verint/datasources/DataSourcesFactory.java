package com.syratec.cti.verint.datasources;

import java.net.URISyntaxException;

/**
 * Connects to the data sources of an Enterprise Manager.
 */
public interface DataSourcesFactory {

    /**
     * The overload without a key sends unsigned requests. Both throw when host and port form no
     * valid URI.
     */
    DataSources getDataSources(boolean secure, String host, int port) throws URISyntaxException;

    DataSources getDataSources(ApiKey apiKey, boolean secure, String host, int port) throws URISyntaxException;
}
