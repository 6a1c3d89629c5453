/*
 * Sends batches of metadata change events as JSON to a fanout exchange on a RabbitMQ cluster.
 * sendEvent wraps the events in Events and serializes them with Jackson, leaving out null
 * properties. It encodes the text as UTF-8 and publishes it through a PublishChannel that is
 * opened for that call and closed by try-with-resources. Event, Field, Resource, Action and
 * FieldName describe the payload, and RabbitMQCluster holds the credentials and node addresses
 * used to connect. Each message carries a time-to-live read from configuration, and send failures
 * are logged rather than thrown.
 */
package com.syratec.freedom;

import com.syratec.inf.ejb.LocalHomes;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Address;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The service that sends notifications for specified event to RabbitMQ cluster.
 *
 */
public class FreedomMetadataPublisher {

    private static final Logger logger = Logger.getLogger(FreedomMetadataPublisher.class);

    //1800seconds 30min
    private static final int DEF_FDM_METADATA_EVENT_TTL_SEC = 1800;
    /**
     * Root of the configuration key; getIntProperty appends '.' and the property name to it.
     */
    private static final String VCC_CONFIG_ROOT =
      "com.syratec.freedom.FreedomMetadataPublisher";
    private static final String PROP_FDM_METADATA_EVENT_TTL_SEC =
      "fdmMetadataEventTtlSec";
    /**
     * Every publish goes to this one exchange. Being fanout, it copies each message to all bound
     * queues and ignores the routing key; being durable, it survives a broker restart.
     */
    public static final String EXCHANGE_NAME = "freedom.SATMgmtExchange";
    public static final String EXCHANGE_TYPE = "fanout";
    public static final boolean EXCHANGE_DURABLE = true;

    /**
     * Opens a new connection and channel for each call, so a batch costs one connect and one
     * close. An IOException or RuntimeException while connecting or publishing is logged, and the
     * events are not resent.
     */
    public void sendEvent(RabbitMQCluster cluster, Collection<Event> events) {
        // The JSON has the form {"events":[...]}, with null properties such as an unset
        // updateFields left out.
        final String json = toJSONString(new Events(events));
        logger.info("sendEvent " + json + " cluster: " + cluster);

        final byte[] data;
        try {
            data = json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // should never happen
            throw new RuntimeException(e);
        }
        // try-with-resources calls close even when publish throws, which releases the channel and
        // the connection.
        try (PublishChannel channel = new PublishChannel(cluster)) {
            channel.publish(data);
        } catch (IOException | RuntimeException e) {
            logger.warn("Error Sending Event to cluster " + cluster +
              "; message :" + e.getMessage(), e);
        }
    }

    /**
     * Holds one cluster's id, credentials and node addresses in final fields; initChannel reads
     * user and password directly.
     */
    public static final class RabbitMQCluster {

        private final long id;
        private final String user;
        private final String password;
        private final List<Address> nodes;

        public RabbitMQCluster(long id,
                String user,
                String password,
                List<Address> nodes) {
            this.id = id;
            this.user = user;
            this.password = password;
            this.nodes = nodes;
        }

        public long getId() {
            return id;
        }

        public List<Address> getNodes() {
            return nodes;
        }

        public String getUser() {
            return user;
        }

        public String getPassword() {
            return password;
        }

        /**
         * True when the cluster has no enabled node address.
         */
        public boolean isEmpty() {
            return nodes.isEmpty();
        }

        @Override
        public String toString() {
            // The password shows as *** when set and as nothing when null, so logging this object
            // does not reveal it.
            return "RabbitMQCluster [id=" + id + ", user=" + user + ", password=" + (password != null ? "***" : "")
              + ", nodes=" + nodes + "]";
        }
    }

    /**
     * Wrapper that serializes as an object with a single events array; with the no-argument
     * constructor, events stays null until addEvent or setEvents.
     */
    public static class Events {

        private Collection<Event> events;

        public Events() {
        }

        public Events(Event event) {
            addEvent(event);
        }

        /**
         * Stores the given collection itself rather than a copy, so later addEvent calls add to
         * the caller's collection.
         */
        public Events(Collection<Event> events) {
            this.events = events;
        }

        /**
         * Null events are ignored, and the list is created on the first add.
         */
        public final void addEvent(Event event) {
            if (event == null) {
                return;
            }
            if (events == null) {
                events = new ArrayList<>();
            }
            events.add(event);
        }

        public Collection<Event> getEvents() {
            return events;
        }

        public void setEvents(List<Event> events) {
            this.events = events;
        }
    }

    /**
     * One change to one resource. action and resource are plain strings such as those in Action
     * and Resource, and updateFields lists the changed fields with their old and new values.
     */
    public static class Event {

        private String action;
        private String resource;
        private String resourceId;
        private List<Field> updateFields;

        public Event() {
        }

        public Event(String resource, String action, String resourceId) {
            this.action = action;
            this.resource = resource;
            this.resourceId = resourceId;
        }

        /**
         * Returns any field whose name equals fieldName, or empty when there are no fields or none
         * match; if several share the name, findAny does not fix which one.
         */
        public Optional<Field> getField(String fieldName) {
            return updateFields == null
              ? Optional.empty()
              : updateFields.stream()
                .filter(f -> fieldName.equals(f.getFieldName()))
                .findAny();
        }

        public void addField(String fieldName, String oldValue, String newValue) {
            addField(new Field(fieldName, oldValue, newValue));
        }

        /**
         * A null field, or one with a null or empty name, is dropped without notice; the list is
         * created on the first accepted field.
         */
        public void addField(Field field) {
            if (field == null
              || field.getFieldName() == null
              || field.getFieldName().isEmpty()) {
                return;
            }
            if (updateFields == null) {
                updateFields = new ArrayList<>();
            }
            updateFields.add(field);
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

        public String getResourceId() {
            return resourceId;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }

        public List<Field> getUpdateFields() {
            return updateFields;
        }

        public void setUpdateFields(List<Field> updateFields) {
            this.updateFields = updateFields;
        }

        /**
         * Removes any earlier replicationPosition field before adding the new one, so a second
         * call replaces it rather than adding a duplicate; the old value is left null.
         */
        void setReplicationPosition(String replicationPosition) {
            removeField(FieldName.REPLICATION_POSITION);
            addField(FieldName.REPLICATION_POSITION, null, replicationPosition);
        }

        /**
         * Same replace step for the timestamp, stored as its decimal string, so 42 becomes "42".
         */
        void setReplicationTimestamp(long replicationTimestamp) {
            removeField(FieldName.REPLICATION_TIMESTAMP);
            addField(FieldName.REPLICATION_TIMESTAMP, null, String.valueOf(replicationTimestamp));
        }

        /**
         * Removes every field with the given name and keeps the rest in their order.
         */
        private void removeField(String name) {
            if (updateFields != null) {
                updateFields.removeIf(field -> field.getFieldName().equals(name));
            }
        }

        @Override
        public String toString() {
            return "Event [action=" + action + ", resource=" + resource + ", resourceId=" + resourceId
              + ", updateFields=" + updateFields + "]";
        }

        /**
         * Hash and equality cover all four properties, and List equality includes order, so two
         * events match only with the same fields in the same order.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((action == null) ? 0 : action.hashCode());
            result = prime * result + ((resource == null) ? 0 : resource.hashCode());
            result = prime * result + ((resourceId == null) ? 0 : resourceId.hashCode());
            result = prime * result + ((updateFields == null) ? 0 : updateFields.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Event other = (Event) obj;
            if (action == null) {
                if (other.action != null) {
                    return false;
                }
            } else if (!action.equals(other.action)) {
                return false;
            }
            if (resource == null) {
                if (other.resource != null) {
                    return false;
                }
            } else if (!resource.equals(other.resource)) {
                return false;
            }
            if (resourceId == null) {
                if (other.resourceId != null) {
                    return false;
                }
            } else if (!resourceId.equals(other.resourceId)) {
                return false;
            }
            if (updateFields == null) {
                if (other.updateFields != null) {
                    return false;
                }
            } else if (!updateFields.equals(other.updateFields)) {
                return false;
            }
            return true;
        }
    }

    /**
     * String values for an event's resource property.
     */
    public static class Resource {

        public static final String FARM = "farm";
        public static final String CLUSTER = "cluster";
        public static final String CLUSTER_MEMBER = "clusterMember";
        public static final String CLUSTER_PROPERTY = "clusterProperty";
        public static final String DOMAIN = "domain";
        public static final String PROVIDER = "provider";
        public static final String USER = "user";
        public static final String CONFIG = "config";
        public static final String LOGGING_PROJECT = "loggingProject";
        public static final String LOAD_BALANCER = "loadBalancer";
        public static final String DATA_SOURCE = "dataSource";
        public static final String DB_SERVER = "dbServer";
        public static final String DNIS = "dnis";
    }

    /**
     * String values for an event's action property.
     */
    public static class Action {

        public static final String CREATE = "create";
        public static final String UPDATE = "update";
        public static final String DELETE = "delete";
    }

    /**
     * Names for Field entries; REPLICATION_POSITION and REPLICATION_TIMESTAMP are the ones Event
     * sets itself.
     */
    public static class FieldName {

        public static final String ACTION = "action";
        public static final String RESOURCE = "resource";
        public static final String RESOURCE_ID = "resourceId";
        public static final String IP = "ip";
        public static final String PORT = "port";
        public static final String HOST = "host";
        public static final String VERSION = "version";
        public static final String REPLICATION_POSITION = "replicationPosition";
        public static final String REPLICATION_TIMESTAMP = "replicationTimestamp";
        public static final String DATACENTER_ID = "dataCenterId";
        public static final String FARM_ID = "farmId";
        public static final String LOGGING_PROJECT_ID = "loggingProjectId";
        public static final String CLIENT_LOG_LEVEL = "clientLogLevel";
        public static final String ACCESS_TOKEN = "accessToken";
        public static final String PROXY_URL = "proxyURL";
        public static final String FARM_TYPE_ID = "farmTypeId";
        public static final String CORE_HOST_ID = "coreHostId";
        public static final String CLUSETR_ID = "clusterId";
        public static final String LOAD_BALANCER_ID = "loadBalancerId";
        public static final String NAME = "name";
        public static final String STATE = "state";
        public static final String DB_CLUSTER_NODES = "dbClusterNodes";
        public static final String DB_SERVER_ID = "dbServerId";
        public static final String DOMAIN_ID = "domainId";
        public static final String CAMPAIGN_ID = "campaignId";
        public static final String NUMBER = "number";
        public static final String IS_SMS_ENABLED = "isSMSEnabled";
    }

    /**
     * One changed property: its name plus the values before and after. Either value may be null,
     * as with the replication fields Event adds, whose old value is null.
     */
    public static class Field {

        private String fieldName;
        private String oldValue;
        private String newValue;

        public Field(String fieldName, String oldValue, String newValue) {
            this.fieldName = fieldName;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getOldValue() {
            return oldValue;
        }

        public void setOldValue(String oldValue) {
            this.oldValue = oldValue;
        }

        public String getNewValue() {
            return newValue;
        }

        public void setNewValue(String newValue) {
            this.newValue = newValue;
        }

        @Override
        public String toString() {
            return "Field [fieldName=" + fieldName + ", oldValue=" + oldValue + ", newValue=" + newValue + "]";
        }

        /**
         * Hash and equality cover the name, new value and old value, and two nulls count as equal.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((fieldName == null) ? 0 : fieldName.hashCode());
            result = prime * result + ((newValue == null) ? 0 : newValue.hashCode());
            result = prime * result + ((oldValue == null) ? 0 : oldValue.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Field other = (Field) obj;
            if (fieldName == null) {
                if (other.fieldName != null) {
                    return false;
                }
            } else if (!fieldName.equals(other.fieldName)) {
                return false;
            }
            if (newValue == null) {
                if (other.newValue != null) {
                    return false;
                }
            } else if (!newValue.equals(other.newValue)) {
                return false;
            }
            if (oldValue == null) {
                if (other.oldValue != null) {
                    return false;
                }
            } else if (!oldValue.equals(other.oldValue)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Returns an empty string for null input or for any serialization error instead of throwing,
     * so logging and sending do not fail here. A new ObjectMapper that excludes null properties is
     * set up on each call.
     */
    private static String toJSONString(Object object) {
        if (object == null) {
            return "";
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads an int from configuration under VCC_CONFIG_ROOT + '.' + name, falling back to
     * defaultValue. For example, fdmMetadataEventTtlSec is looked up as
     * com.syratec.freedom.FreedomMetadataPublisher.fdmMetadataEventTtlSec.
     */
    private static int getIntProperty(String propertyName, int defaultValue) {
        return LocalHomes.getVccConfigHome(true)
          .getIntValue(VCC_CONFIG_ROOT + '.' + propertyName, defaultValue);
    }

    /**
     * Channel used by sendEvent; each instance connects once and publishes to EXCHANGE_NAME.
     */
    private static class PublishChannel extends RabbitMQChannel {

        public PublishChannel(RabbitMQCluster server) {
            super(server);
        }

        /**
         * Null data returns before any connection is made, so close then finds no channel and does
         * nothing.
         */
        public void publish(byte[] data) throws IOException {
            if (data == null) {
                return;
            }
            initChannel();

            // The TTL is read on every publish, so a configuration change applies to the next
            // message sent.
            long ttlSec = getIntProperty(PROP_FDM_METADATA_EVENT_TTL_SEC,
              DEF_FDM_METADATA_EVENT_TTL_SEC);

            AMQP.BasicProperties.Builder builder = new AMQP.BasicProperties.Builder();
            // AMQP per-message expiration is a string in milliseconds, so the default 1800 seconds
            // becomes "1800000"; ttlSec is a long, so the multiplication happens in long
            // arithmetic.
            AMQP.BasicProperties properties = builder
              .expiration(String.valueOf(ttlSec * 1000)).build();
            // The empty routing key is enough because a fanout exchange ignores it.
            channel.basicPublish(EXCHANGE_NAME, "", properties, data);
        }
    }

    /**
     * Owns one connection and one channel to a cluster; initChannel opens them lazily and close
     * releases them.
     */
    private abstract static class RabbitMQChannel implements AutoCloseable {

        protected RabbitMQCluster cluster;
        protected Connection connection;
        protected Channel channel;
        protected ConnectionFactory factory;

        public RabbitMQChannel(RabbitMQCluster cluster) {
            this.cluster = cluster;
        }

        /**
         * Returns at once if a channel is already open, so repeated calls reuse it.
         */
        protected void initChannel() throws IOException {
            if (channel != null) {
                return;
            }
            factory = new ConnectionFactory();

            // Sets 6000 milliseconds as the wait between network recovery attempts.
            factory.setNetworkRecoveryInterval(6000);

            // Without a user, the factory's default credentials stay in place.
            if (cluster.user != null) {
                factory.setUsername(cluster.user);
                factory.setPassword(cluster.password);
            }
            try {
                // Connects using the cluster's node addresses, trying the next address when one
                // cannot be reached.
                connection = factory.newConnection(cluster.getNodes());
            } catch (TimeoutException e) {
                // A timeout is wrapped in IOException so callers handle a single checked type.
                throw new IOException(e);
            }
            channel = connection.createChannel();
            try {
                // In AMQP, a declare that conflicts with an existing exchange's settings is a
                // channel error that closes the channel. That is why the recovery path opens a
                // fresh channel before deleting and redeclaring.
                channel.exchangeDeclare(EXCHANGE_NAME, EXCHANGE_TYPE, EXCHANGE_DURABLE);
            } catch (Throwable t) {
                // try to remove exchange if it has different type and declare it again.
                channel = connection.createChannel();
                channel.exchangeDelete(EXCHANGE_NAME);
                channel.exchangeDeclare(EXCHANGE_NAME, EXCHANGE_TYPE, EXCHANGE_DURABLE);
            }
            // Logs when the channel shuts down, with the shutdown signal rendered as JSON, or as
            // an empty string if that rendering fails.
            channel.addShutdownListener(sse -> logger.info(
              "RabbitMQChannel " + cluster + "shutdownCompleted. ShutdownSignalException " + toJSONString(sse)));
        }

        @Override
        public void close() {
            // Nothing was opened when either handle is null, as after a publish of null data.
            if (channel == null || connection == null) {
                return;
            }
            // The channel and the connection close in separate try blocks, so a failing channel
            // close still lets the connection close; errors are logged, not thrown.
            try {
                channel.close();
            } catch (Exception e) {
                logger.warn("Error closing RabbitMQ channel " + e.getMessage(), e);
            }
            try {
                connection.close();
            } catch (Exception e) {
                logger.warn("Error closing RabbitMQ connection " + e.getMessage(), e);
            }                             
        }
    }
}
