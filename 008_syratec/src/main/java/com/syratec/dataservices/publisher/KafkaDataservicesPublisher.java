package com.syratec.dataservices.publisher;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.jboss.logging.Logger;

/**
 * Publishes dataservices messages to Kafka, one after another on a thread of its own.
 * <p>
 * The settings are read through suppliers each time the producer is made, so they follow the
 * cluster and account data: publishing is skipped while the enabled check says no or no brokers are
 * known. The producer properties are those of the subsystem's cluster properties, with the
 * placeholders {bootstrap.servers}, {schema.registry.url} and {orgId} in their values replaced; the
 * property topic.name (used by this publisher only) names the topic. A producer is made again when
 * the brokers change.
 */
public class KafkaDataservicesPublisher<T> {

    private static final Logger LOG = Logger.getLogger(KafkaDataservicesPublisher.class);

    /**
     * Removed from the properties before the producer is made, so Kafka never sees it.
     */
    static final String TOPIC_NAME_PROPERTY = "topic.name";
    static final String BOOTSTRAP_SERVERS_PROPERTY = "bootstrap.servers";
    static final String SCHEMA_REGISTRY_URL_PROPERTY = "schema.registry.url";
    static final String ORG_ID_PLACEHOLDER = "{orgId}";

    private final long orgId;
    private final BooleanSupplier enabledCheckSupplier;
    private final Supplier<String> bootstrapServersSupplier;
    private final Supplier<Properties> producerPropertiesSupplier;
    private final Supplier<String> schemaRegistryUrlSupplier;
    /**
     * A single thread, so messages are sent in the order publish was called and the producer
     * fields below need no locking.
     */
    private final ExecutorService publishExecutor;

    // Used on the publishing thread only.
    private KafkaProducer<String, T> producer;
    /**
     * The brokers the current producer was made for; any other value from the supplier makes a new
     * producer.
     */
    private String producerBootstrapServers;
    private String topic;

    private KafkaDataservicesPublisher(Builder<T> builder) {
        this.orgId = builder.orgId;
        this.enabledCheckSupplier = builder.enabledCheckSupplier;
        this.bootstrapServersSupplier = builder.bootstrapServersSupplier;
        this.producerPropertiesSupplier = builder.producerPropertiesSupplier;
        this.schemaRegistryUrlSupplier = builder.schemaRegistryUrlSupplier;
        this.publishExecutor = builder.publishThreadFactory != null
                ? Executors.newSingleThreadExecutor(builder.publishThreadFactory)
                : Executors.newSingleThreadExecutor();
    }

    public static <T> Builder<T> newInstance() {
        return new Builder<>();
    }

    /**
     * Queues the message for publishing; after shutdown it is dropped.
     */
    public void publish(DataservicesMessage<T> msg) {
        // Fast path only: a shutdown that races past this check is caught as
        // RejectedExecutionException below.
        if (publishExecutor.isShutdown()) {
            LOG.debugf("publisher is shut down, message dropped: %s", msg);
            return;
        }
        try {
            publishExecutor.execute(() -> send(msg));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            LOG.debugf("publisher is shut down, message dropped: %s", msg);
        }
    }

    private void send(DataservicesMessage<T> msg) {
        // Runtime failures are logged here so they are not lost inside the executor; the message
        // is dropped.
        try {
            // Read for every message, so enabling or disabling needs no new publisher. While
            // disabled, the current producer stays open.
            if (!enabledCheckSupplier.getAsBoolean()) {
                LOG.tracef("dataservices publishing is disabled for org %d, message dropped", orgId);
                return;
            }
            KafkaProducer<String, T> current = getProducer();
            if (current == null) {
                return;
            }
            // Asynchronous: a failed send reaches only this callback, where it is logged; the
            // message is not retried.
            current.send(new ProducerRecord<>(topic, msg.getPartitionKey(), msg.getPayload()), (metadata, e) -> {
                if (e != null) {
                    LOG.warnf(e, "failed to publish %s", msg);
                }
            });
        } catch (RuntimeException e) {
            LOG.errorf(e, "failed to publish %s", msg);
        }
    }

    /**
     * @return the producer for the current brokers, or null when no brokers or no topic are known
     */
    private KafkaProducer<String, T> getProducer() {
        String bootstrapServers = bootstrapServersSupplier.get();
        // With no brokers the producer is closed too, so a later broker list builds a fresh one.
        if (bootstrapServers == null || bootstrapServers.isEmpty()) {
            LOG.debugf("no dataservices brokers known for org %d, message dropped", orgId);
            closeProducer();
            return null;
        }
        // Compared as strings, so the same brokers listed in another order count as a change.
        if (producer != null && bootstrapServers.equals(producerBootstrapServers)) {
            return producer;
        }
        closeProducer();
        // The property and registry URL suppliers are read only here, when a producer is made.
        // Later changes to them take effect once the brokers change.
        Properties properties = producerProperties(producerPropertiesSupplier.get(), orgId, bootstrapServers,
                schemaRegistryUrlSupplier.get());
        // Example: topic.name=events-{orgId} for org 42 gives the topic events-42.
        String topicName = (String) properties.remove(TOPIC_NAME_PROPERTY);
        // No producer is kept without a topic, so the next message reads the properties again.
        if (topicName == null || topicName.isEmpty()) {
            LOG.errorf("no %s in the dataservices producer properties of org %d, message dropped", TOPIC_NAME_PROPERTY, orgId);
            return null;
        }
        // A bad property makes the KafkaProducer constructor throw. send catches it and drops the
        // message, and the fields stay cleared, so the next message tries again.
        producer = new KafkaProducer<>(properties);
        producerBootstrapServers = bootstrapServers;
        topic = topicName;
        LOG.infof("dataservices producer for org %d made: brokers %s, topic %s", orgId, bootstrapServers, topic);
        return producer;
    }

    /**
     * The producer properties with the placeholders replaced: {bootstrap.servers} and
     * {schema.registry.url} by the current values, {orgId} by the org id; the brokers are always
     * the current ones.
     */
    static Properties producerProperties(Properties source, long orgId, String bootstrapServers, String schemaRegistryUrl) {
        // Fills a new object, so the supplier's Properties are not changed. A null source gives
        // only bootstrap.servers. Defaults of source are not copied, since entrySet leaves them
        // out.
        Properties result = new Properties();
        if (source != null) {
            for (Map.Entry<Object, Object> e : source.entrySet()) {
                // A null value becomes an empty string, and a null registry URL replaces its
                // placeholder with an empty string.
                String value = Objects.toString(e.getValue(), "")
                        .replace("{" + BOOTSTRAP_SERVERS_PROPERTY + "}", bootstrapServers)
                        .replace("{" + SCHEMA_REGISTRY_URL_PROPERTY + "}", Objects.toString(schemaRegistryUrl, ""))
                        .replace(ORG_ID_PLACEHOLDER, String.valueOf(orgId));
                result.setProperty(String.valueOf(e.getKey()), value);
            }
        }
        // Set last, so it overrides any bootstrap.servers entry in the source.
        result.setProperty(BOOTSTRAP_SERVERS_PROPERTY, bootstrapServers);
        return result;
    }

    /**
     * The fields are cleared even when close throws, so the next message builds a new producer.
     * close waits for sends still in flight.
     */
    private void closeProducer() {
        if (producer != null) {
            try {
                producer.close();
            } catch (RuntimeException e) {
                LOG.warn("failed to close the dataservices producer", e);
            }
            producer = null;
            producerBootstrapServers = null;
            topic = null;
        }
    }

    /**
     * Publishes what is queued, then closes the producer; later messages are dropped.
     */
    public void shutdown() {
        // Queued behind the pending messages, so they are sent before the producer closes. It has
        // to be queued before shutdown(), which rejects new tasks.
        publishExecutor.execute(this::closeProducer);
        publishExecutor.shutdown();
        try {
            // After 30 seconds shutdownNow interrupts the thread; the messages still queued, and
            // possibly the closing task, are dropped.
            if (!publishExecutor.awaitTermination(30, TimeUnit.SECONDS)) {
                publishExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            publishExecutor.shutdownNow();
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Settings of a publisher.
     */
    public static final class Builder<T> {
        /**
         * Defaults to 0; it fills {orgId} and the log lines.
         */
        private long orgId;
        private ThreadFactory publishThreadFactory;
        /**
         * With all defaults the publisher is enabled but has no brokers, so every message is
         * dropped.
         */
        private BooleanSupplier enabledCheckSupplier = () -> true;
        private Supplier<String> bootstrapServersSupplier = () -> "";
        private Supplier<Properties> producerPropertiesSupplier = Properties::new;
        private Supplier<String> schemaRegistryUrlSupplier = () -> "";

        private Builder() {
        }

        public Builder<T> setOrgId(long orgId) {
            this.orgId = orgId;
            return this;
        }

        public Builder<T> setPublishThreadFactory(ThreadFactory publishThreadFactory) {
            this.publishThreadFactory = publishThreadFactory;
            return this;
        }

        public Builder<T> setEnabledCheckSupplier(BooleanSupplier enabledCheckSupplier) {
            this.enabledCheckSupplier = enabledCheckSupplier;
            return this;
        }

        public Builder<T> setBootstrapServersSupplier(Supplier<String> bootstrapServersSupplier) {
            this.bootstrapServersSupplier = bootstrapServersSupplier;
            return this;
        }

        public Builder<T> setProducerPropertiesSupplier(Supplier<Properties> producerPropertiesSupplier) {
            this.producerPropertiesSupplier = producerPropertiesSupplier;
            return this;
        }

        public Builder<T> setSchemaRegistryUrlSupplier(Supplier<String> schemaRegistryUrlSupplier) {
            this.schemaRegistryUrlSupplier = schemaRegistryUrlSupplier;
            return this;
        }

        public KafkaDataservicesPublisher<T> build() {
            return new KafkaDataservicesPublisher<>(this);
        }
    }
}
