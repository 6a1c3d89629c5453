/*
 * Builds JDBC connection descriptions for the customer data sources that the current host serves
 * and deploys one of them by name. A single SQL join, filtered by this host's name and optionally
 * by data-source ids, yields name, database, host, port and cluster nodes. Each row becomes a
 * MySQL URL, and rows with cluster nodes get the load-balance URL form. Load-balanced entries
 * receive a copy of the `vcc.ds.lbs.connProperty.*` system properties, which are read once when
 * the class loads, so later changes to those properties are not seen.
 */
package com.syratec.settings;

import com.syratec.db.Connections;
import com.syratec.db.connector.F9BalanceStrategy;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.JndiUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Meta-information about a customer datasource.
 */
public class DataSourceInfo {
    //////////////////////////////////////////////////////////////////////////
    // Static members
    /////////////////
    private static final Logger LOG = Logger.getLogger(DataSourceInfo.class);

    /**
     * Prefix for property names for MySQL Connector/J properties for DS loadbalancing.
     * @see #getLbsConnectionProperties()
     */
    public static final String LBS_PROPERTY_PREFIX = "vcc.ds.lbs.connProperty.";
    /**
     * System property name enabling JMX monitoring for load balanced datasources.
     */
    public static final String LBS_ENABLEJMX_PROPERTY = "vcc.ds.lbs.loadBalanceEnableJMX";
    /**
     * MySQL loadBalanceStrategy property name.
     */
    public static final String LBS_STRATEGY_PROPERTY = "loadBalanceStrategy";
    /**
     * Default loadBalanceStrategy implementation.
     * @see com.syratec.db.connector.F9BalanceStrategy
     */
    public static final String LBS_DEFAULT_STRATEGY = F9BalanceStrategy.class.getName();
    /**
     * Whether DataSourceInfo's lazy loading is used.
     */
    public static final boolean IS_LAZY_LOADED = PropUtil.getSystemPropertyBoolean("com.syratec.settings.DataSourceInfo.isLazyLoaded", true);

    /**
     * All JDBC connection properties for DS to be load balanced, e.g.
     * <pre>{@code vcc.ds.lbs.connProperty.useOldAliasMetadataBehavior=true }</pre>
     */
    private static final Map<String, String> dsLbsConnectionProperties = getLbsConnectionProperties();

    /**
     * Flag for using JMX monitoring for load balanced JDBC driver if that driver support.
     */
    private static boolean loadBalanceEnableJMX = Boolean.getBoolean(LBS_ENABLEJMX_PROPERTY);


    //////////////////////////////////////////////////////////////////////////
    // Members
    //////////
    public final String name;
    public final String connectionUrl;
    /**
     * Null for a non-load-balanced data source. Otherwise it is a per-instance map holding at
     * least `loadBalanceStrategy`.
     */
    public final Map<String, String> connectionProperties;


    //////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////
    public DataSourceInfo(String name, String connectionUrl,
            Map<String, String> connectionProperties) {
        this.name = name;
        this.connectionUrl = connectionUrl;
        this.connectionProperties = connectionProperties;
    }

    //////////////////////////////////////////////////////////////////////////
    // Methods
    //////////

    /**
     * @return All JDBC connection properties for DS to be load balanced, e.g.<pre>
     * {@code vcc.ds.lbs.connProperty.useOldAliasMetadataBehavior=true }</pre>
     * Property names could be any but started from {@link #LBS_PROPERTY_PREFIX}.
     * If no loading balance strategy parameter specified then {@link #LBS_DEFAULT_STRATEGY} is used.
     */
    private static Map<String, String> getLbsConnectionProperties() {
        String loadBalanceStrategy = null;
        Map<String, String> result = new HashMap<>();
        Properties props = System.getProperties();
        // `Properties` is a `Hashtable`; holding its monitor keeps `setProperty` calls on other
        // threads from changing it during iteration.
        synchronized (props) {
            for(Map.Entry<Object,Object> e:props.entrySet()) {
                Object key = e.getKey();
                Object val = e.getValue();
                // Entries whose key or value is not a `String` are skipped.
                if(key instanceof String && val instanceof String) {
                    String propName = (String) key;
                    if(propName.startsWith(LBS_PROPERTY_PREFIX)) {
                        // "vcc.ds.lbs.connProperty.useOldAliasMetadataBehavior" is stored as
                        // "useOldAliasMetadataBehavior".
                        propName = propName.substring(LBS_PROPERTY_PREFIX.length());
                        result.put(propName, (String) val);
                        if(LBS_STRATEGY_PROPERTY.equals(propName)) {
                            loadBalanceStrategy = (String) val;
                        }
                    }
                }
            }
        }
        // If no `loadBalanceStrategy` property is set, the `F9BalanceStrategy` class name is
        // added, so the map always carries a strategy.
        if(loadBalanceStrategy == null) {
            loadBalanceStrategy = LBS_DEFAULT_STRATEGY;
            result.put(LBS_STRATEGY_PROPERTY, loadBalanceStrategy);
        }
        return result;
    }

    /**
     * Returns SQL text with the host name and ids written into it directly. Null or empty ids
     * select every data source for this host. When `selectDbName` is false, the second column is
     * always NULL.
     */
    public static String getCustomerDatasourcesSQL(Collection<Long> ids, boolean selectDbName) throws NameNotFoundException {
        StringBuilder sb = new StringBuilder(800);
        sb.append("SELECT DISTINCT ds.name, ")
        .append(selectDbName ? "ds.db_name" : "NULL as db_name").append(", db.host, db.port, db.cluster_nodes ");
        sb.append("FROM host h ");
        sb.append("INNER JOIN provider p ON p.id=h.provider_fk ");
        // Limits database servers to the data center of this host's provider.
        sb.append("INNER JOIN db_server db ON db.data_center_fk=p.data_center_fk ");
        // A server matches whether it is the primary or the backup, so one data source can yield
        // one row per server. DISTINCT removes only rows that are identical in every column.
        sb.append("INNER JOIN primary_db_server pdb ON db.id IN (pdb.db_server_fk, pdb.backup_db_server_fk) ");
        sb.append("INNER JOIN db_server_role r ON r.id=pdb.db_server_role_fk AND r.name IN ('Customer Master','Customer Slave') ");
        sb.append("INNER JOIN data_source ds ON ds.primary_db_server_fk=pdb.db_server_fk ");
        sb.append("WHERE h.name='").append(PropUtil.getThisHostName()).append("'");

        if(ids != null && !ids.isEmpty()) {
            sb.append(" AND ds.id IN (");
            boolean isFirst = true;
            for(Long id:ids) {
                // Puts a comma before every id except the first; ids [3, 7] give " AND ds.id IN
                // (3,7)".
                if(isFirst) isFirst = false;
                else sb.append(',');
                sb.append(id);
            }
            sb.append(')');
        }

        return sb.toString();
    }

    /**
     * Extracts information about customer datasources from database that are managed by my application server.
     * If ids is null or empty then all datasources are extracted.
     * @return Collection of customer datasources managed by my application server. Never return null. May be empty.
     */
    public static Collection<DataSourceInfo> getCustomerDatasources(Collection<Long> ids, boolean selectDbName) throws Exception {
        // Every connection, statement and result set opened below is closed by try-with-resources,
        // even when a row fails.
        String sql = getCustomerDatasourcesSQL(ids, selectDbName);
        Collection<DataSourceInfo> result = new ArrayList<>();
        try (
                Connection conn = Connections.getAppConnection(false);
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
             ){
            while (rs.next()) {
                String name = rs.getString(1);
                String dbName = rs.getString(2);
                String host = rs.getString(3);
                String port = rs.getString(4);
                String clusterNodes = rs.getString(5);
                // Only a non-empty `cluster_nodes` value switches to load balancing.
                boolean loadBalance = clusterNodes != null && !clusterNodes.isEmpty();
                String url;
                if (loadBalance) {
                    url = "jdbc:mysql:loadbalance://" + host + (port != null ? ":" + port : "") + "," + clusterNodes;
                } else {
                    url = "jdbc:mysql://" + host + (port != null ? ":" + port : "");
                }

                // The database name becomes the URL path, e.g. "…/custdb".
                if (dbName != null && !dbName.isEmpty()) {
                    url += "/" + dbName;
                }

                Map<String, String> connProps = null;
                if (loadBalance) {
                    // Copying keeps the per-datasource JMX entries below out of the shared static
                    // map.
                    connProps = new HashMap<>(dsLbsConnectionProperties);
                    if(loadBalanceEnableJMX) {
                        // `putIfAbsent` lets values already set through the prefix properties take
                        // precedence. The connection group defaults to the data source name.
                        connProps.putIfAbsent("loadBalanceEnableJMX", "true");
                        connProps.putIfAbsent("loadBalanceConnectionGroup", name);
                    }
                }

                result.add(new DataSourceInfo(name, url, connProps));
           }
        }

        return result;
    }

    /**
     * Static `synchronized` holds the class lock, so within this JVM the "already deployed?" check
     * and the deployment cannot interleave between threads. A successful JNDI lookup counts as
     * deployed. Only `NameNotFoundException` leads on to deployment, and any other naming error
     * propagates.
     */
    private static synchronized void deployCustomerDatasourceInternal(String dsName, Collection<DataSourceInfo> dsInfos) throws Exception {
        try {
            JndiUtils.lookup("java:/"+dsName);
            LOG.debug("deployCustomerDatasource("+dsName+") already deployed, return");
            return;
        } catch (NameNotFoundException nnfe) {
            LOG.debug("deployCustomerDatasource(" + dsName + ") still get " + nnfe + " , going to deploy");
        }

        // Every info passed in is handed to the deployer, which can be more than one row for the
        // same name.
        AppServerUtils.getInstance().deployCustomerDatasources(dsInfos, LOG);
    }

    /**
     * Looks up the customer datasource by name in the data_source table and deploys it
     * if it is not yet deployed.
     */
    public static void deployCustomerDatasource(String dsName) throws Exception {
        // A name that occurs on several `data_source` rows contributes all of its ids.
        ArrayList<Long> ids = new ArrayList<>();
        final String sql = "SELECT id FROM data_source WHERE name=?";
        try(Connection conn = Connections.getAppConnection(false)) {
            try(PreparedStatement st = conn.prepareStatement(sql)) {
                st.setString(1, dsName);
                try(ResultSet rs = st.executeQuery()) {
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                }
            }
        }

        if(ids.isEmpty()) {
            // Thrown when no row has this name, before any deployment query runs.
            throw new NamingException("Datasource " + dsName + " not found in data_source table");
        }

        Collection<DataSourceInfo> dsInfos = getCustomerDatasources(ids, true);
        // Ids exist, but none of them is served by this host, so nothing is deployed and no error
        // is raised.
        if(dsInfos.isEmpty()) {
            return;
        }

        deployCustomerDatasourceInternal(dsName, dsInfos);
    }

    @Override
    public String toString() {
        // Includes the connection properties map, which prints as "null" for a non-load-balanced
        // data source.
        return name + "[url=" + connectionUrl + ", connProps=" + connectionProperties + ']';
    }
}
