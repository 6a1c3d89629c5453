/*
 * Deploys customer datasources into the application server at startup and undeploys the same names
 * at shutdown, and exposes JMX operations to list deployments, read and set system properties, and
 * try datasource connections. Startup checks whether data_source has a db_name column, loads
 * datasource infos with that flag, deploys them and records their names in deployedDatasources,
 * which destroyService later reads. Lazy loading or a deploy property of "false" leaves the list
 * empty, so shutdown does nothing.
 */
package com.syratec.configuration.impl;

import com.syratec.configuration.ConfigurationProvider;
import com.syratec.db.Connections;
import com.syratec.db.DataSourceStatistics;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.settings.AppServerUtils;
import com.syratec.settings.DataSourceInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

@VccService(name = ConfigurationProvider.SERVICE_NAME, dependsOn = "JmxRemoteHttp")
@MBean(objectName = ConfigurationService.OBJECT_NAME, description = "Configuration Service.")
public class ConfigurationService implements ConfigurationProvider {

	/**
	 * JMX object name built by prefixing SERVICE_NAME; the MBean annotation registers under it.
	 */
	public static final String OBJECT_NAME = "five9:service=" + SERVICE_NAME;

	@Inject private Logger log;

	/** The names of datasources that were deployed by this instance of ConfigurationService. */
	private final Collection<String> deployedDatasources = new ArrayList<>();

    @PostConstruct
    private void initializeService() throws Exception {
        // make sure that AppServerUtils are instantiated on start
        AppServerUtils.getInstance();

        // With lazy loading nothing is queried, deployed or recorded here.
        if (DataSourceInfo.IS_LAZY_LOADED) {
            log.debug("Lazy load is enabled");
            return;
        }
        
        boolean hasDbName;
        // One row comes back per matching column, so rs.next() is true exactly when data_source
        // has db_name in the current schema.
        String sql = "SELECT 1 FROM information_schema.COLUMNS "
                   + "WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME='data_source' AND COLUMN_NAME='db_name'";

        // Result set, statement and connection are closed even if the query throws; such a failure
        // ends startup before any deployment.
        try (Connection conn = Connections.getAppConnection(false);
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            hasDbName = rs.next();
        }

        deployedDatasources.clear();
        // Only the exact text "false" skips deployment; unset, or a value such as "FALSE",
        // deploys.
        if (!"false".equals(System.getProperty("vcc.ds.deploy-customer-ds"))) {
            Collection<DataSourceInfo> datasources = DataSourceInfo.getCustomerDatasources(null, hasDbName);
            AppServerUtils.getInstance().deployCustomerDatasources(datasources, log);
            // Names are recorded only after deployment returns, so a throwing deploy leaves none
            // of them recorded.
            for (DataSourceInfo ds: datasources) {
            	deployedDatasources.add(ds.name);
            }
        }
    }

    @PreDestroy
    private void destroyService() {
    	if (!deployedDatasources.isEmpty()) {
    		// A failed undeploy is logged, not rethrown, and the list is cleared either way.
    		try {
    			AppServerUtils.getInstance().undeployDatasources(deployedDatasources, log);
    		} catch (Exception e) {
    			log.warn("Exception when undeploing datasources: " + deployedDatasources, e);
    		}
    		deployedDatasources.clear();
    	}
    }

	@MBeanOperation(description = "Show list of all deployed datasources.", impactType = MBeanOperation.ImpactType.INFO)
    public String showDeployedDatasources() throws Exception {
        return AppServerUtils.getInstance().showDeployedDatasources();
    }
    
    @MBeanOperation(description = "Show list of all system properties.", impactType = MBeanOperation.ImpactType.INFO)
    public String showSystemProperties() {
        // The TreeMap sorts output by key; copying while holding the Properties lock keeps other
        // threads from changing it mid-copy.
        Map<Object, Object> map = new TreeMap<>();
    	Properties props = System.getProperties();
    	synchronized (props) {
    		map.putAll(props);
    	}
    	// Values are masked when the key contains "password" in any case, e.g. db.Password becomes
    	// "db.Password = ***".
    	map.replaceAll((propName, propValue) -> 
    		(String.valueOf(propName).matches(".*(?i:password).*") ? "***" : propValue));
    	
    	StringBuilder out = new StringBuilder(map.size() * 128);
    	for (Map.Entry<Object, Object> entry: map.entrySet())
    		out.append( entry.getKey() ).append( " = " ).append( entry.getValue() ).append( "\n" );
    	
    	return out.toString();
    }

	@MBeanOperation(description = "Get system property.", impactType = MBeanOperation.ImpactType.INFO)
    public String getSystemProperty(@MBeanParameter(description = "Name") String name) {
    	// Uses get rather than getProperty, so defaults are not consulted and a missing name
    	// returns the text "null".
    	Object value = System.getProperties().get(name);
    	return String.valueOf(value);
    }

	@MBeanOperation(description = "Set system property.", impactType = MBeanOperation.ImpactType.ACTION)
    public String setSystemProperty(
    		@MBeanParameter(description = "Name") String name, 
    		@MBeanParameter(description = "Value") String value) {
    	// The previous value is null when none existed, giving "old value: null"; a null name or
    	// value throws NullPointerException.
    	String oldValue = System.setProperty(name, value);
    	return "Done, old value: " + oldValue;
    }

    @Override
    public DataSourceStatistics getDataSourceStatistics(String dsName) throws Exception {
        return AppServerUtils.getInstance().getDataSourceStatistics(dsName);
    }

    @Override
    public Collection<DataSourceInfo> getCustomerDatasources(Collection<Long> vccDsIds) throws Exception {
        // Always passes true for the db_name flag, unlike startup, which uses the column check
        // result.
        return DataSourceInfo.getCustomerDatasources(vccDsIds, true);
    }

    @MBeanOperation(description = "TEST: deploy a customer datasource")
    public String testDeployCustomerDatasource(
            @MBeanParameter(name = "name", description = "datasource name") String name,
            @MBeanParameter(name = "host", description = "DB server hostname") String host) {
        log.infof("testDeployCustomerDatasource: name='%s', host='%s'", name, host);
        // This datasource is not added to deployedDatasources, so shutdown does not undeploy it.
        DataSourceInfo ds = new DataSourceInfo(name, "jdbc:mysql://" + host, null);
        String result;
        try {
            AppServerUtils.getInstance().deployCustomerDatasources(Collections.singletonList(ds), log);
            result = "Done";
        } catch (Exception e) {
            log.error("Exception when deploying customer datasource " + ds, e);
            result = "Exception: " + e.toString();
        }
        log.info("testDeployCustomerDatasource: done");
        return result;
    }

    @MBeanOperation(description = "Test get connection.", impactType = MBeanOperation.ImpactType.INFO)
    public String testGetCustomerDS(@MBeanParameter(description = "DSName") String dsName) {
        try {
        	// The connection is closed on return; the caller gets only its string form.
        	try (Connection conn = Connections.getCustomerConnection(dsName, "mysql")) {
	            return String.valueOf(conn);
        	}
        } catch (NameNotFoundException nnfe) {
        	log.error("NameNotFoundException in testGetCustomerDS", nnfe);
            return "NameNotFoundException " + nnfe.toString();
        } catch (NamingException e) {
        	log.error("NamingException in testGetCustomerDS", e);
            return "NamingException " + e.toString();
        } catch (Exception e) {
        	log.error("Exception in testGetCustomerDS", e);
            return "Exception " + e.toString();
        }
    }
}
