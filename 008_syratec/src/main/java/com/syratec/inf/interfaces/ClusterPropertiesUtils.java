/*
 * Defines the default messaging settings for each subsystem as flat arrays of (group, name, value)
 * triples and writes them out as cluster properties. The writing happens either through the EJB
 * local homes, once per data center, or through a JDBC insert for one given data center and
 * cluster. The Subsystem enum puts the shared COMMON entries ahead of its own triples, and both
 * writers walk that array three strings at a time. Two small JDBC helpers list cluster or data
 * center ids. A last pair of methods stores a numeric SIP dispatcher set id as a cluster property
 * with no data center, and reads it back.
 */
package com.syratec.inf.interfaces;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.util.CollectionDecorator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.stream.Stream;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Holds only static members and has a private constructor, so it is used without an instance.
 */
public final class ClusterPropertiesUtils {
    private static final Logger LOGGER = Logger.getLogger(ClusterPropertiesUtils.class);

    /**
     * Group name of the two shared entries that every Subsystem places before its own triples.
     */
    public static final String DS_MESSAGING_COMMON_PROPERTIES_GROUP = "COMMON";
    /**
     * Serves both as a property name and, wrapped in braces, as the stored value, for example
     * "{bootstrap.servers}". The MessagePublisher-based groups also append it to their
     * "com.syratec.messaging.MessagePublisher.kafka." name prefix.
     */
    public static final String DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME = "bootstrap.servers";
    /**
     * Stored both inside the COMMON group and, for the Avro subsystems, as a
     * "{schema.registry.url}" placeholder value in the subsystem's own group.
     */
    public static final String DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME = "schema.registry.url";
    public static final String DS_MESSAGING_CLUSTER_TYPE_PROPERTY_NAME = "cluster.type";
    public static final String DS_MESSAGING_DEFAULT_CLUSTER_VERSION = "1";

    private ClusterPropertiesUtils() {
        // Hidden constructor for a util class
    }
        
    /**
     * Each constant wraps one of the private triple arrays below. The arrays are read from the
     * outer class when this enum is initialized, so they are already populated by the outer
     * class's static initializers.
     */
    public enum Subsystem {
        VCC_AGENT_STATE_AVRO(ClusterPropertiesUtils.VCC_AGENT_STATE_AVRO),
        VCC_CDR_PROTOBUF(ClusterPropertiesUtils.VCC_CDR_PROTOBUF),
        VCC_CDR_AVRO(ClusterPropertiesUtils.VCC_CDR_AVRO),
        VCC_CONFIG(ClusterPropertiesUtils.VCC_CONFIG),
        SCC_ACD(ClusterPropertiesUtils.SCC_ACD),
        SCC_ACD_PROTOBUF(ClusterPropertiesUtils.SCC_ACD_PROTOBUF),
        FDM_DATASVC(ClusterPropertiesUtils.FDM_DATASVC),
        FDM_STATSVCS(ClusterPropertiesUtils.FDM_STATSVCS),
        FDM_DATASVC_WS(ClusterPropertiesUtils.FDM_DATASVC_WS),
        SCC_ACD_AVRO_INTERACTION(ClusterPropertiesUtils.SCC_ACD_AVRO_INTERACTION),
        SCC_ACD_AVRO_AGENT_STATE(ClusterPropertiesUtils.SCC_ACD_AVRO_AGENT_STATE),
        ALL(ClusterPropertiesUtils.ALL);

        /**
         * Holds the COMMON triples first, then the subsystem's triples. It is assigned only in the
         * constructor.
         */
        private String[] settings;

        /**
         * Joins the common array and the given array into a new array. For example,
         * VCC_CDR_PROTOBUF has 8 triples (24 strings), so its settings hold 6 + 24 = 30 strings,
         * which is 10 triples.
         */
        Subsystem(String[] settings) {
            this.settings = Stream.concat(
                                    Arrays.stream(DS_MESSAGING_COMMON_PROPERTIES),
                                    Arrays.stream(settings)).toArray(String[]::new);
        }

        /**
         * Returns a fresh copy on each call, so a caller that changes the result cannot alter the
         * shared settings of the enum constant.
         */
        public String[] getSettings() {
            return Arrays.copyOf(settings, settings.length);
        }
    }

    /**
     * VCC Agent State AVRO Settings
     */
    private static final String[] VCC_AGENT_STATE_AVRO = new String[]{

            // custom (internal library usage only)
            "VCC_AGENT_STATE_AVRO", "client.id", "vcc_agent_state_avro_{orgId}",

            // producer (kafka clients producer)
            "VCC_AGENT_STATE_AVRO", "key.serializer", "org.apache.kafka.common.serialization.StringSerializer",
            "VCC_AGENT_STATE_AVRO", "value.serializer", "com.syratec.dataservices.schema.registry.serdes.avro.kafka.KafkaAvroSerializer",
            "VCC_AGENT_STATE_AVRO", "batch.size", "16384",
            "VCC_AGENT_STATE_AVRO", "enable.idempotence", "true",
            "VCC_AGENT_STATE_AVRO", DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME, "{" + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME + "}",
            "VCC_AGENT_STATE_AVRO", DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME, "{" + DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME + "}",

            // admin (kafka clients admin)
            "VCC_AGENT_STATE_AVRO", "retry.backoff.ms", "1000",

            // custom (internal library usage only)
            "VCC_AGENT_STATE_AVRO", "topic.name", "agent-events"
    };

    /**
     * VCC CDR Protobuf Settings
     */
    private static final String[] VCC_CDR_PROTOBUF = new String[]{

            // custom (internal library usage only)
            "VCC_CDR_PROTOBUF", "client.id", "vcc_cdr_protobuf_{orgId}",

            // producer (kafka clients producer)
            "VCC_CDR_PROTOBUF", "key.serializer", "org.apache.kafka.common.serialization.StringSerializer",
            "VCC_CDR_PROTOBUF", "value.serializer", "com.syratec.dataservices.publisher.protobuf.Five9EventSerializer",
            "VCC_CDR_PROTOBUF", "batch.size", "16384",
            "VCC_CDR_PROTOBUF", "enable.idempotence", "true",
            "VCC_CDR_PROTOBUF", DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME, "{" + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME + "}",

            // admin (kafka clients admin)
            "VCC_CDR_PROTOBUF", "retry.backoff.ms", "1000",

            // custom (internal library usage only)
            "VCC_CDR_PROTOBUF", "topic.name", "org_{orgId}_raw"
    };

    /**
     * VCC CDR Avro Settings
     */
    private static final String[] VCC_CDR_AVRO = new String[]{

            // custom (internal library usage only)
            "VCC_CDR_AVRO", "client.id", "vcc_cdr_avro_{orgId}",

            // producer (kafka clients producer)
            "VCC_CDR_AVRO", "key.serializer", "org.apache.kafka.common.serialization.StringSerializer",
            "VCC_CDR_AVRO", "value.serializer", "com.syratec.dataservices.schema.registry.serdes.avro.kafka.KafkaAvroSerializer",
            "VCC_CDR_AVRO", "batch.size", "16384",
            "VCC_CDR_AVRO", "enable.idempotence", "true",
            "VCC_CDR_AVRO", DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME, "{" + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME + "}",
            "VCC_CDR_AVRO", DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME, "{" + DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME + "}",

            // admin (kafka clients admin)
            "VCC_CDR_AVRO", "retry.backoff.ms", "1000",

            // custom (internal library usage only)
            "VCC_CDR_AVRO", "topic.name", "interaction-events"
    };

    /**
     * VCC CONFIG Settings
     */
    private static final String[] VCC_CONFIG = new String[]{

            // custom (internal library usage only)
            "VCC_CONFIG", "client.id", "vcc_config_avro_{orgId}",

            // producer (kafka clients producer)
            "VCC_CONFIG", "key.serializer", "org.apache.kafka.common.serialization.StringSerializer",
            "VCC_CONFIG", "value.serializer", "com.syratec.dataservices.schema.registry.serdes.avro.kafka.KafkaAvroSerializer",
            "VCC_CONFIG", "batch.size", "16384",
            "VCC_CONFIG", "enable.idempotence", "true",
            "VCC_CONFIG", DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME, "{" + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME + "}",
            "VCC_CONFIG", DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME, "{" + DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME + "}",

            // admin (kafka clients admin)
            "VCC_CONFIG", "retry.backoff.ms", "1000",

            // custom (internal library usage only)
            "VCC_CONFIG", "topic.name", "config-events"
    };

    /**
     * SCC ACD Settings
     */
    private static final String[] SCC_ACD = new String[]{

            // custom (internal library usage only)
            "SCC_ACD", "provider", "message_publisher",

            // clients (kafka clients producer)
            "SCC_ACD", "create_grp", "message_publisher.create.SCC_ACD",
            "SCC_ACD", "send_grp", "message_publisher.send.SCC_ACD",

            // create
            "message_publisher.create.SCC_ACD", "com.syratec.messaging.MessagePublisher.provider", "kafka",
            "message_publisher.create.SCC_ACD", "com.syratec.messaging.MessagePublisher.format", "provider",
            "message_publisher.create.SCC_ACD", "com.syratec.messaging.MessagePublisher.kafka.key.serializer", "org.apache.kafka.common.serialization.StringSerializer",
            "message_publisher.create.SCC_ACD", "com.syratec.messaging.MessagePublisher.kafka.value.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer",
            "message_publisher.create.SCC_ACD", "com.syratec.messaging.MessagePublisher.kafka.enable.idempotence", "true",
            "message_publisher.create.SCC_ACD", "com.syratec.messaging.MessagePublisher.kafka.acks", "all",
            "message_publisher.create.SCC_ACD", "com.syratec.messaging.MessagePublisher.kafka.retry.backoff.ms", "1000",
            "message_publisher.create.SCC_ACD", "com.syratec.messaging.MessagePublisher.kafka.batch.size", "16384",
            "message_publisher.create.SCC_ACD", "com.syratec.messaging.MessagePublisher.kafka.linger.ms", "25",
            "message_publisher.create.SCC_ACD", "com.syratec.messaging.MessagePublisher.kafka." + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME, "{" + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME + "}",

            // send
            "message_publisher.send.SCC_ACD", "topic.name", "org_{orgId}_raw",
            "message_publisher.send.SCC_ACD", "partition.key", "{interactionId}",
    };

    /**
     * SCC ACD Protobuf settings
     */
    private static final String[] SCC_ACD_PROTOBUF = new String[]{

            // custom (internal library usage only)
            "SCC_ACD_PROTOBUF", "provider", "message_publisher",

            // clients (kafka clients producer)
            "SCC_ACD_PROTOBUF", "create_grp", "message_publisher.create.SCC_ACD_PROTOBUF",
            "SCC_ACD_PROTOBUF", "send_grp", "message_publisher.send.SCC_ACD_PROTOBUF",

            // create
            "message_publisher.create.SCC_ACD_PROTOBUF", "com.syratec.messaging.MessagePublisher.provider", "kafka",
            "message_publisher.create.SCC_ACD_PROTOBUF", "com.syratec.messaging.MessagePublisher.format", "provider",
            "message_publisher.create.SCC_ACD_PROTOBUF", "com.syratec.messaging.MessagePublisher.kafka.key.serializer", "org.apache.kafka.common.serialization.StringSerializer",
            "message_publisher.create.SCC_ACD_PROTOBUF", "com.syratec.messaging.MessagePublisher.kafka.value.serializer", "com.syratec.dataservices.publisher.protobuf.Five9EventSerializer",
            "message_publisher.create.SCC_ACD_PROTOBUF", "com.syratec.messaging.MessagePublisher.kafka.enable.idempotence", "true",
            "message_publisher.create.SCC_ACD_PROTOBUF", "com.syratec.messaging.MessagePublisher.kafka.acks", "all",
            "message_publisher.create.SCC_ACD_PROTOBUF", "com.syratec.messaging.MessagePublisher.kafka.retry.backoff.ms", "1000",
            "message_publisher.create.SCC_ACD_PROTOBUF", "com.syratec.messaging.MessagePublisher.kafka.batch.size", "16384",
            "message_publisher.create.SCC_ACD_PROTOBUF", "com.syratec.messaging.MessagePublisher.kafka.linger.ms", "25",
            "message_publisher.create.SCC_ACD_PROTOBUF", "com.syratec.messaging.MessagePublisher.kafka." + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME, "{" + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME + "}",

            // send
            "message_publisher.send.SCC_ACD_PROTOBUF", "topic.name", "org_{orgId}_raw",
            "message_publisher.send.SCC_ACD_PROTOBUF", "partition.key", "{interactionId}",
    };

    /**
     * SCC ACD Interaction Avro Settings
     */
    private static final String[] SCC_ACD_AVRO_INTERACTION = new String[]{

            // custom (internal library usage only)
            "SCC_ACD_AVRO_INTERACTION", "provider", "message_publisher",

            // clients (kafka clients producer)
            "SCC_ACD_AVRO_INTERACTION", "create_grp", "message_publisher.create.SCC_ACD_AVRO_INTERACTION",
            "SCC_ACD_AVRO_INTERACTION", "send_grp", "message_publisher.send.SCC_ACD_AVRO_INTERACTION",

            // create
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.client.id", "scc_acd_avro_interaction_{orgId}",
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.provider", "kafka",
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.format", "provider",
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.kafka.key.serializer", "org.apache.kafka.common.serialization.StringSerializer",
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.kafka.value.serializer", "com.syratec.dataservices.schema.registry.serdes.avro.kafka.KafkaAvroSerializer",
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.kafka.enable.idempotence", "true",
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.kafka.acks", "all",
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.kafka.retry.backoff.ms", "1000",
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.kafka.batch.size", "16384",
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.kafka.linger.ms", "25",
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.kafka." + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME, "{" + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME + "}",
            "message_publisher.create.SCC_ACD_AVRO_INTERACTION", "com.syratec.messaging.MessagePublisher.kafka." + DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME, "{" + DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME + "}",

            // send
            "message_publisher.send.SCC_ACD_AVRO_INTERACTION", "topic.name", "interaction-events",
            "message_publisher.send.SCC_ACD_AVRO_INTERACTION", "partition.key", "{interactionId}",
    };

    /**
     * SCC ACD Agent State Avro Settings
     */
    private static final String[] SCC_ACD_AVRO_AGENT_STATE = new String[]{

            // custom (internal library usage only)
            "SCC_ACD_AVRO_AGENT_STATE", "provider", "message_publisher",

            // clients (kafka clients producer)
            "SCC_ACD_AVRO_AGENT_STATE", "create_grp", "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE",
            "SCC_ACD_AVRO_AGENT_STATE", "send_grp", "message_publisher.send.SCC_ACD_AVRO_AGENT_STATE",

            // create
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.client.id", "scc_acd_avro_agent_state_{orgId}",
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.provider", "kafka",
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.format", "provider",
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.kafka.key.serializer", "org.apache.kafka.common.serialization.StringSerializer",
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.kafka.value.serializer", "com.syratec.dataservices.schema.registry.serdes.avro.kafka.KafkaAvroSerializer",
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.kafka.enable.idempotence", "true",
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.kafka.acks", "all",
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.kafka.retry.backoff.ms", "1000",
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.kafka.batch.size", "16384",
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.kafka.linger.ms", "25",
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.kafka." + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME, "{" + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME + "}",
            "message_publisher.create.SCC_ACD_AVRO_AGENT_STATE", "com.syratec.messaging.MessagePublisher.kafka." + DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME, "{" + DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME + "}",

            // send
            "message_publisher.send.SCC_ACD_AVRO_AGENT_STATE", "topic.name", "agent-events",
            "message_publisher.send.SCC_ACD_AVRO_AGENT_STATE", "partition.key", "{agentId}",
    };

    /**
     * FDM DATASVC Settings
     */
    private static final String[] FDM_DATASVC = new String[]{

            // custom (internal library usage only)
            "FDM_DATASVC", "provider", "vanilla_kafka",

            // clients (kafka clients producer)
            "FDM_DATASVC", "create_grp", "vanilla_kafka.create.FDM_DATASVC",
            "FDM_DATASVC", "send_grp", "vanilla_kafka.send.FDM_DATASVC",

            // create
            "vanilla_kafka.create.FDM_DATASVC", "key.serializer", "org.apache.kafka.common.serialization.StringSerializer",
            "vanilla_kafka.create.FDM_DATASVC", "value.serializer", "com.syratec.svc.subscription.impl.Five9EventSerializer",
            "vanilla_kafka.create.FDM_DATASVC", "acks", "all",
            "vanilla_kafka.create.FDM_DATASVC", "batch.size", "16384",
            "vanilla_kafka.create.FDM_DATASVC", "enable.idempotence", "true",
            "vanilla_kafka.create.FDM_DATASVC", DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME, "{" + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME + "}",
            "vanilla_kafka.create.FDM_DATASVC", "retry.backoff.ms", "1000",

            // send
            "vanilla_kafka.send.FDM_DATASVC", "topic.name", "org_{orgId}_control",
            "vanilla_kafka.send.FDM_DATASVC", "partition.key", "{subscriptionId}",
    };

    /**
     * FDM DATASVC Web Service settings
     */
    private static final String[] FDM_DATASVC_WS = new String[]{

            // custom (internal library usage only)
            "FDM_DATASVC_WS", "create_grp", "vanilla_kafka.create.FDM_DATASVC_WS",
            "FDM_DATASVC_WS", "consume_grp", "vanilla_kafka.consume.FDM_DATASVC_WS",
            "vanilla_kafka.consume.FDM_DATASVC_WS", "topic.name", "org_{orgId}_data_feed",
            "vanilla_kafka.create.FDM_DATASVC_WS", "key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer",
            "vanilla_kafka.create.FDM_DATASVC_WS", "value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer",
            "vanilla_kafka.create.FDM_DATASVC_WS", DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME, "{" + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME + "}",
    };

    /**
     * FDM DATASVC Stat Services Settings
     */
    private static final String[] FDM_STATSVCS = new String[]{

            // custom (internal library usage only)
            "FDM_STATSVCS", "create_grp", "vanilla_kafka.create.FDM_STATSVCS",
            "FDM_STATSVCS", "consume_grp", "vanilla_kafka.consume.FDM_STATSVCS",
            "vanilla_kafka.create.FDM_STATSVCS", DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME, "{" + DS_MESSAGING_BOOTSTRAP_SERVERS_PROPERTY_NAME + "}",
            "vanilla_kafka.create.FDM_STATSVCS", "key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer",
            "vanilla_kafka.create.FDM_STATSVCS", "value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer",
            "vanilla_kafka.consume.FDM_STATSVCS", "topic.name", "org_{orgId}_data_feed"
    };

    /**
     * Declared after the subsystem arrays but only read by the Subsystem constructor. Because of
     * that, the entries land once at the head of each subsystem's settings, including ALL, and not
     * once per inner array.
     */
    private static final String[] DS_MESSAGING_COMMON_PROPERTIES = new String[] {
            // properties known to be cluster properties, in the common group
            DS_MESSAGING_COMMON_PROPERTIES_GROUP, DS_MESSAGING_SCHEMA_REGISTRY_PROPERTY_NAME, "",
            DS_MESSAGING_COMMON_PROPERTIES_GROUP, DS_MESSAGING_CLUSTER_TYPE_PROPERTY_NAME, ""
    };
    
    /**
     * Joins every subsystem array, in the listed order, into one array of triples. Since each
     * input holds whole triples, the result stays aligned on groups of three. Duplicate group and
     * name pairs from different subsystems never meet, because every array uses its own group
     * names.
     */
    private static final String[] ALL = Stream.of(VCC_AGENT_STATE_AVRO, VCC_CDR_PROTOBUF, VCC_CDR_AVRO,
            VCC_CONFIG, SCC_ACD, SCC_ACD_PROTOBUF, SCC_ACD_AVRO_INTERACTION, SCC_ACD_AVRO_AGENT_STATE,
            FDM_DATASVC, FDM_DATASVC_WS, FDM_STATSVCS)
        .flatMap(Stream::of)
        .toArray(String[]::new);

    /**
     * Create the default properties of the subsystem for the cluster on all data centers.
     * @param clusterLocal The cluster
     */
    public static void createDefaultProperties(ClusterLocal clusterLocal, Subsystem subsystem) {
        // This overload creates properties through the entity homes for every data center found,
        // unlike the JDBC overload, which targets one data center.
        LOGGER.infov("Creating default properties for cluster on all datacenters for subsystem: {0}", subsystem);
        // The copy is laid out as consecutive (group, name, value) triples. Placeholder values
        // such as "{orgId}" are stored as written and are not filled in here.
        final String[] propertyValues = subsystem.getSettings();
        // get all data centers
        Collection<DataCenterLocal>  dataCenters;

        // A finder failure aborts the whole call before any property is created. The cause is
        // logged, and only a message is carried in the EJBException.
        try {
            dataCenters = CollectionDecorator.genericsCast(LocalHomes.getDataCenterHome(false).findAll());
        } catch (FinderException e) {
            LOGGER.error("Failed to get list of datacenters", e);
            throw new EJBException("Cannot get list of data centers");
        }

        // The property collection is fetched once, outside the loops, and each created bean is
        // appended to it.
        ClusterPropertiesLocalHome propertyLocalHome = LocalHomes.getClusterPropertiesHome(true);
        Collection<ClusterPropertiesLocal> properties = CollectionDecorator.genericsCast(clusterLocal.getClusterProperties());

        // Creates every triple for each data center in turn. With 3 data centers and the 10
        // triples of VCC_CDR_PROTOBUF, that is 30 create calls.
        for (DataCenterLocal dataCenter : dataCenters) {
            // The bound i + 2 < length lets i reach only the start of a complete triple. A
            // trailing one or two strings would be skipped rather than read past the end. For
            // example, 33 strings give i = 0, 3, …, 30, which is 11 triples.
            for (int i = 0; i + 2 < propertyValues.length; i+=3) {
                String group = propertyValues[i];
                String name = propertyValues[i + 1];
                String value = propertyValues[i + 2];
    
                LOGGER.debug("createDefaultProperties: creating property " + group + ", " + name + ", " + value);

                // The last argument of create is passed as false, as in the other create calls in
                // this class.
                try {
                    ClusterPropertiesLocal clusterProperties = propertyLocalHome.create(clusterLocal, dataCenter, group, name, value, false);
                    properties.add(clusterProperties);
                } catch (CreateException e) {
                    LOGGER.error("createDefaultPropertiesForDSMessaging: failed to create default property for messaging cluster", e);
                    throw new EJBException(e);
                }
            }
        }
    }

    /**
     * Writes one row per settings triple for the single data center and cluster given. Both Long
     * ids are unboxed by setLong, so a null id throws NullPointerException.
     */
    public static void createDefaultProperties(Connection mainConn, Long dataCenterId, Long clusterId, Subsystem subsystem) throws SQLException {
        LOGGER.info("Creating default properties for cluster on all datacenters");
        String[] propertyValues = subsystem.getSettings();
        // Uses the same triple walk as the EJB overload, so a partial trailing triple is ignored.
        for (int i = 0; i + 2 < propertyValues.length; i+=3 ) {
            String group = propertyValues[i];
            String name = propertyValues[i + 1];
            String value = propertyValues[i + 2];
            // A new id is requested for each triple before the insert is tried, including for rows
            // the insert ends up ignoring.
            Long id = IdFactory.getIdFor("ClusterProperties");
            LOGGER.debug("createDefaultProperties: creating property " + group + ", " + name + ", " + value);
            // With INSERT IGNORE, MySQL skips a row that would break a unique key instead of
            // failing. Running this again for the same cluster therefore does not abort on
            // existing rows. Each statement is closed by the try-with-resources after its single
            // execute.
            try(PreparedStatement stmt = mainConn.prepareStatement("INSERT IGNORE INTO cluster_properties(id, grp, name, value, cluster_fk, data_center_fk) VALUES (?,?,?,?,?,?)")) {
                stmt.setLong(1,id);
                stmt.setString(2, group);
                stmt.setString(3, name);
                stmt.setString(4, value);
                stmt.setLong(5, clusterId);
                stmt.setLong(6, dataCenterId);
                stmt.execute();
            } catch (SQLException e) {
                LOGGER.error("",e);
                throw e;
            }
        }
    }

    /**
     * Selects ids of clusters whose role foreign key equals the id of ClusterRole.DS_MESSAGING.
     * The id is concatenated into the SQL text.
     */
    public static Collection<Long> getDataServicesClusters(Statement mainStmt) {
        final String sql = "SELECT id FROM cluster WHERE cluster_role_fk=" + ClusterRole.DS_MESSAGING.getId();
        return getLongCollection(mainStmt, sql);
    }

    /**
     * Lists every data_center id. Combined with getDataServicesClusters, this supplies the
     * arguments for the JDBC createDefaultProperties.
     */
    public static Collection<Long> getDataCenters(Statement mainStmt) {
        final String sql = "SELECT id FROM data_center";
        return getLongCollection(mainStmt, sql);
    }

    /**
     * Reads the first column of each row as a long, so an SQL NULL becomes 0 under JDBC getLong.
     * The caller's Statement is neither closed nor replaced, only its ResultSet. On an
     * SQLException the error is logged and the ids read so far are returned, which may be an empty
     * list.
     */
    static Collection<Long> getLongCollection(Statement mainStmt, final String sql) {
        Collection<Long> result = new LinkedList<>();
        // The try-with-resources closes the ResultSet even when reading stops early on an error.
        try (final ResultSet rs = mainStmt.executeQuery(sql);) {
            while (rs.next()) {
                result.add(rs.getLong(1));
            }
        } catch (SQLException e) {
            LOGGER.error("",e);
        }
        return result;
    }

    /**
     * Group and name of the cluster-wide property that holds the dispatcher set id, shared by the
     * writer and the reader below.
     */
    public static final String SIP_DISPATCHER_GROUP_NAME = "sip.dispatcher";
    public static final String SIP_DISPATCHER_SETID_PROPERTY_NAME = "setid";
    public static int addSipDispatcherGroupIdForCluster(ClusterLocal cluster) {
        // short set id: the id's last 8 decimal digits plus its id range scaled by the same border
        long border = 100_000_000L;
        long id = cluster.getId();
        // The value is the id modulo 100,000,000 plus (id / IdFactory.MAINDB_BASE_RANGE) times
        // 100,000,000. For example, if that quotient is 2 and the id ends in 00001234, the result
        // is 1,234 + 200,000,000 = 200,001,234. The cast keeps the low 32 bits of the long sum.
        int shortId = (int)(id % border + (id / IdFactory.MAINDB_BASE_RANGE) * border);
        ClusterPropertiesLocalHome propHome = LocalHomes.getClusterPropertiesHome(true);
        ClusterPropertiesLocal prop;
        try {
            // The data center argument is null, so the property belongs to the cluster as a whole.
            // This is the kind the reader looks up with findByGroupNameClusterNoDatacenter.
            prop = propHome.create(cluster, null, SIP_DISPATCHER_GROUP_NAME, SIP_DISPATCHER_SETID_PROPERTY_NAME, String.valueOf(shortId), false);
        } catch (CreateException e) {
            throw new EJBException(e);
        }
        // Appends the new bean to the cluster's property collection and returns the same number
        // that was stored as text.
        cluster.getClusterProperties().add(prop);
        return shortId;
    }

    public static Integer getSipDispatcherSetIdForCluster(long clusterId) {
        // The transaction is held only to scope the lookup, and is closed when the try block ends,
        // whatever the outcome.
        try (Transaction ignored = TransactionUtils.beginJoinableTransaction()) {
            ClusterPropertiesLocal prop = LocalHomes.getClusterPropertiesHome(false).findByGroupNameClusterNoDatacenter(SIP_DISPATCHER_GROUP_NAME,
                    SIP_DISPATCHER_SETID_PROPERTY_NAME, clusterId);
            // A null value falls through to the final return null.
            String value = prop.getValue();
            if (value != null) {
                int setId = Integer.parseInt(value);
                // Takes the absolute value and keeps its low 29 bits, so the result lies in 0 to
                // 536,870,911. A stored 200,001,234 comes back unchanged, while 600,000,000
                // becomes 63,129,088. Integer.MIN_VALUE stays negative under Math.abs but masks to
                // 0.
                return Math.abs(setId) & 0x1fffffff; // keep the lower 29 bits
            }
        } catch (FinderException | NumberFormatException e) {
            LOGGER.trace("", e);
        }
        return null;
    }
}
