/*
 * Keeps this host's audit event logger in line with messaging clusters defined in the database.
 * Startup first resolves the host's name and data center, then runs an initial sync, then listens
 * for DCCom messages. A sync reads two maps in one transaction: Kafka settings from the host's
 * AUDIT_MESSAGING cluster and FDS settings from its DS_MESSAGING cluster. It then applies them
 * under a lock, recreating or deleting the shared EventLoggerHolder logger. A sync can also start
 * from an MBean operation or from a SyncAuditConfigurationMessage. Shutdown unregisters the
 * listener and deletes the logger.
 */
package com.syratec.audit.impl;

import com.syratec.audit.AuditProvider;
import com.syratec.audit.SyncAuditConfigurationMessage;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dataservices.publisher.KafkaDataservicesPublisher;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = AuditProvider.SERVICE_NAME, dependsOn = {"EJB", "DCComRmq"})
@MBean(objectName = "five9:service=Audit", description = "Audit service.")
public class AuditService implements AuditProvider, DCComMessageListener {
    public final static String OBJECT_NAME = "five9:service=Audit";

    private static final String PUBLISHER_PROPERTIES_GROUP = "publisher";

    private static final String GET_SERVERS_FOR_CLUSTERS =
            "SELECT m.host,m.port FROM cluster c " +
                    "INNER JOIN cluster_member m ON m.cluster_fk=c.id AND m.state='enabled' AND m.data_center_fk= ? " +
                    "WHERE c.id=?";

    private static final String GET_PROPERTIES_FOR_CLUSTER = "SELECT p.name, p.value " +
            "FROM cluster c " +
            "INNER JOIN cluster_properties p ON p.cluster_fk = c.id " +
            "WHERE c.id = ? AND (p.grp IS NULL OR p.grp = ?)";

    public static final String SCHEMA_REGISTRY_URL = "schema.registry.url";
    public static final String BOOTSTRAP_SERVERS = "bootstrap.servers";

    @Inject
    private Logger log;

    @Inject
    private DCComProvider dcComProvider;

    // Both values are set once in startService and bound into every host and server query, so they
    // must be set before any sync.
    private long thisDataCenterId;
    private String thisHostname;

    // The last maps applied to the logger. They are null until the first apply and are read and
    // written only inside applyConfig, under the lock on this.
    private Map<String,Object> currentConfig = null;
    private Map<String, Object> currentFDSConfig = null;

    @PostConstruct
    private void startService() throws Exception {
        log.info("start");

        // Host identity is resolved before the initial sync because the cluster queries bind
        // thisHostname and thisDataCenterId.
        try (Transaction tx = TransactionUtils.getJoinableTransaction()) {
            HostLocal hostLocal = EJBUtils.getThisHost(false);
            ProviderLocal providerLocal = hostLocal.getProvider();
            thisHostname = hostLocal.getName();
            thisDataCenterId = (Long) providerLocal.getDataCenter().getPrimaryKey();
        }

        // A failed initial sync is only logged. The service still starts and registers its
        // listener, so a later message or MBean call can retry.
        try {
            sync();
            log.info("initial sync - Done");
        } catch (Exception e) {
            log.error("Exception when syncing configuration", e);
        }

        dcComProvider.addListener(this);
    }

    @PreDestroy
    private void stopService() {
        log.info("stop");

        dcComProvider.removeListener(this);
        EventLoggerHolder.delete();
    }

    @MBeanOperation(description = "Synchronize configuration", impactType = MBeanOperation.ImpactType.ACTION)
    public String sync() throws Exception {
        log.info("sync");

        Map<String, Object> config,fdsConfig;
        // Both reads share one joinable transaction and connection. Commit happens only when both
        // succeed; an SQLException propagates to the caller with nothing applied.
        try (Transaction tx = TransactionUtils.beginJoinableTransaction();
             Connection conn = DBCon.getAppConnection(false)) {
            config = getKafkaConfig(conn);
            fdsConfig = getFDSConfig(conn);
            tx.commit();
        }

        // Database reads run outside the lock. Only the compare-and-apply step is serialized
        // across startup, MBean and message-triggered syncs.
        synchronized (this) {
            applyConfig(config, fdsConfig);
        }

        return "Done";
    }

    // If both maps are empty, the logger is deleted and only currentConfig is reset. If either map
    // differs from the last one applied, the logger is recreated with both maps; otherwise nothing
    // changes. Example: after a delete, currentConfig is null and config.equals(null) is false, so
    // the next sync that finds any configuration recreates the logger. The same happens when only
    // the FDS bootstrap list changes.
    void applyConfig(Map<String, Object> config,Map<String, Object> fdsConfig) {

        if (config.isEmpty() && fdsConfig.isEmpty()) {
            log.info("Kafka for AuditEventsLogger is not configured or disabled for current host. No audit events will be logged.");
            EventLoggerHolder.delete();
            currentConfig = null;
        } else if (!config.equals(currentConfig) || !fdsConfig.equals(currentFDSConfig)) {
            log.info("Kafka configuration for AuditEventsLogger: " + config);
            EventLoggerHolder.create(thisDataCenterId, thisHostname, config,fdsConfig,
                    F9ThreadFactoryFactory.newThreadFactory(getClass().getSimpleName(), "Thread-",
                    KafkaDataservicesPublisher.class.getClassLoader()));
            currentConfig = config;
            currentFDSConfig =  fdsConfig;
        }
    }

    // Finds the first enabled AUDIT_MESSAGING cluster linked to this host's provider, skipping
    // hosts whose flag bit 1 is set. It collects bootstrap servers from that cluster's enabled
    // members in this data center. It then adds the cluster's properties that have no group or the
    // "publisher" group. The result is an empty map when no cluster matches.
    Map<String, Object> getKafkaConfig(Connection conn) throws SQLException {
        Map<String, Object> config = new HashMap<>();
        // hosts with host flag bit 1 set are excluded
        String sql = new StringBuilder()
                .append("SELECT c.id FROM host h ")
                .append("INNER JOIN provider p ON h.provider_fk=p.id ")
                .append("INNER JOIN provider_clusters pc ON pc.provider_fk=p.id ")
                .append("INNER JOIN cluster c ON c.id=pc.cluster_fk AND c.state='enabled' ")
                .append("INNER JOIN cluster_role cr ON cr.id=c.cluster_role_fk AND cr.short_name='").append(ClusterRole.AUDIT_MESSAGING.getShortName()).append("' ")
                .append("WHERE h.name=? AND h.flags&(1<<").append(1).append(")=0 ")
                .append("LIMIT 1")
                .toString();

        Long clusterId = null;
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, thisHostname);

            try (ResultSet rs = stmt.executeQuery()) {
                // With LIMIT 1, only one cluster is used even if several match. Without ORDER BY,
                // which one is picked is not defined.
                if (rs.next()) {
                    clusterId = rs.getLong(1);
                }
            }
        }

        if (clusterId != null) {
            String servers = getServers(conn, thisDataCenterId, clusterId);
            // An empty server list, meaning no enabled members in this data center, leaves the key
            // out rather than setting it empty.
            if (servers.length() > 0) {
                config.put(BOOTSTRAP_SERVERS, servers);
            }

            // Properties load after the servers, so a cluster property literally named
            // bootstrap.servers overwrites the computed list.
            getPropertiesForCluster(conn, clusterId, PUBLISHER_PROPERTIES_GROUP, config);
        }

        return config;
    }

    // The top-level map holds schema.registry.url, the "cluster.properties" Properties object and,
    // when found, bootstrap.servers. The Properties object holds the VCC_CONFIG and ungrouped
    // cluster properties plus those same two values. The map stays empty when the host has no
    // DS_MESSAGING cluster.
    Map<String, Object> getFDSConfig(Connection conn) throws SQLException {
        Map<String, Object> fdsConfig = new HashMap<>();
        Long dsClusterId = getDsMessagingCluster(conn);
        if (dsClusterId != null) {
            Properties properties = new Properties();
            getPropertiesForCluster(conn, dsClusterId, "VCC_CONFIG", properties);
            HashMap<Object,Object> commonProps = new HashMap<>();
            getPropertiesForCluster(conn, dsClusterId, "COMMON", commonProps);
            // Properties rejects null values, so the COMMON or ungrouped properties must supply
            // schema.registry.url; otherwise this line throws NullPointerException and the sync
            // fails.
            properties.put(SCHEMA_REGISTRY_URL, commonProps.get(SCHEMA_REGISTRY_URL));
            fdsConfig.put(SCHEMA_REGISTRY_URL, commonProps.get(SCHEMA_REGISTRY_URL));

            // cluster properties are passed under the key "cluster.properties"
            fdsConfig.put("cluster.properties", properties);

            //get bootstrap servers from cluster
            String servers = getServers(conn, thisDataCenterId, dsClusterId);
            if (servers.length() > 0) {
                properties.put(BOOTSTRAP_SERVERS,servers);
                fdsConfig.put(BOOTSTRAP_SERVERS, servers);
            }
            properties.put(SCHEMA_REGISTRY_URL, commonProps.get(SCHEMA_REGISTRY_URL));
            }
        return fdsConfig;
    }

    // Joins host:port pairs of enabled members in the given data center with commas. Example: rows
    // (h1, 9092) and (h2, 9093) give "h1:9092,h2:9093". No rows give "".
    private String getServers(Connection conn, long thisDataCenterId, long clusterId) throws SQLException {
        StringBuilder servers= new StringBuilder(256);
        try (PreparedStatement stmt = conn.prepareStatement(GET_SERVERS_FOR_CLUSTERS)) {
            stmt.setLong(1, thisDataCenterId);
            stmt.setLong(2, clusterId);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    if(servers.length()>0){
                        servers.append(',');
                    }
                    servers.append(rs.getString(1)).append(':').append(rs.getInt(2));
                }
            }
        }
        return servers.toString();
    }

    // The generic signature with unchecked casts lets one method fill a String-keyed HashMap, an
    // Object-keyed HashMap or a Properties. Rows with a NULL group are always included. Duplicate
    // names overwrite earlier ones in result-set order.
    private <K, V> void getPropertiesForCluster(Connection conn, Long clusterId, String propGroup,  Map<K, V> conf) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(GET_PROPERTIES_FOR_CLUSTER)) {
            stmt.setLong(1, clusterId);
            stmt.setString(2, propGroup);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    conf.put((K)rs.getString(1), (V)rs.getString(2));
                }
            }
        }
    }

    // Returns the id of the first enabled DS_MESSAGING cluster linked to this host's provider, or
    // null if none. Unlike the Kafka query, it does not filter on host flags.
    private Long getDsMessagingCluster(Connection conn) throws SQLException {
        String sql = "SELECT c.id FROM host h INNER JOIN provider p ON h.provider_fk=p.id INNER JOIN provider_clusters pc ON pc.provider_fk=p.id INNER JOIN cluster c ON c.id=pc.cluster_fk AND c.state='enabled' INNER JOIN cluster_role cr ON cr.id=c.cluster_role_fk AND cr.short_name='" + ClusterRole.DS_MESSAGING.getShortName() + "' WHERE h.name=?" + "LIMIT 1";

        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, thisHostname);

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getLong(1);
                }
            }
        }

        return null;
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostName, Serializable message) {
        // Other message types are ignored. The sync runs on a new thread so the DCCom callback
        // returns at once, and its failures are only logged.
        if (message instanceof SyncAuditConfigurationMessage) {
            new Thread() {
                @Override
                public void run() {
                    log.info("SyncAuditConfigurationMessage received, start sync...");
                    try {
                        sync();
                        log.info("sync - Done");
                    } catch (Exception e) {
                        log.error("Exception when syncing configuration", e);
                    }
                }
            }.start();
        }



    }
}
