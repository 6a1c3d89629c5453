/*
 * Datasource service contract: statistics for one datasource by name and customer datasource infos
 * for a collection of ids, both free to throw any Exception.
 */
package com.syratec.configuration;

import com.syratec.db.DataSourceStatistics;
import com.syratec.settings.DataSourceInfo;

import java.util.Collection;

/**
 * Service that provides information about datasources.
 */
public interface ConfigurationProvider {
    public static final String SERVICE_NAME = "Configuration";

    public DataSourceStatistics getDataSourceStatistics(String dsName) throws Exception;
    
    public Collection<DataSourceInfo> getCustomerDatasources(Collection<Long> vccDsIds) throws Exception;
}
