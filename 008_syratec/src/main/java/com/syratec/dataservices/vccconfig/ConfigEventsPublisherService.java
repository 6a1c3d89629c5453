/*
 * Turns configuration change notifications from an event bus into Avro records and publishes them
 * through a dataservices publisher for one organization. The constructor builds a fixed list of
 * subscribers, each wired to the shared event factory, its own converter and this service's
 * publish method as its sink. initialize creates the publisher and registers those subscribers on
 * the bus; shutdown unregisters them and releases the publisher. Every access to the publisher
 * goes through one lock, so publishing, initializing and shutting down never overlap, and records
 * that arrive while no publisher exists are dropped. Each record gets a partition key built from
 * the organization id, the record class and, when available, the object id.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.cc.skill.converter.SkillConverter;
import com.syratec.cc.skill.converter.UserProfileSkillConverter;
import com.syratec.cc.skill.converter.UserSkillConverter;
import com.syratec.cc.skill.subscriber.SkillEventBusSubscriber;
import com.syratec.cc.skill.subscriber.UserProfileSkillEventBusSubscriber;
import com.syratec.cc.skill.subscriber.UserSkillEventBusSubscriber;
import com.syratec.cc.spi.CCEventBus;
import com.syratec.cc.userprofile.converter.UserProfileConfigConverter;
import com.syratec.cc.userprofile.subscriber.UserProfileEventBusSubscriber;
import com.syratec.cc.userprofile.subscriber.UserProfileVerintEventBusSubscriber;
import com.syratec.cc.users.converter.UserConfigConverter;
import com.syratec.cc.users.converter.UserFederationIdConverter;
import com.syratec.cc.users.converter.UserVerintConverter;
import com.syratec.cc.users.subscriber.UserEventBusSubscriber;
import com.syratec.cc.users.subscriber.UserFederationIdEventBusSubscriber;
import com.syratec.cc.users.subscriber.UserVerintEventBusSubscriber;
import com.syratec.cc.utils.converter.LocaleConverter;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.dataservices.common.EventHeaderInfo;
import com.syratec.dataservices.common.EventHeaderSupplier;
import com.syratec.dataservices.publisher.IVccDataservicesPublisher;
import com.syratec.dataservices.publisher.VccDataservicesPublisher;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ClusterPropertiesUtils;
import com.syratec.inf.interfaces.IdObject;
import com.google.common.collect.ImmutableList;

import javax.ejb.FinderException;

import lombok.NonNull;

import org.apache.avro.specific.SpecificRecordBase;
import org.jboss.logging.Logger;

public class ConfigEventsPublisherService {

    /**
     * Used both as the logger's second name argument and as the name handed to the Avro publisher.
     */
    private static final String NAME = "dsConfigEventsPublisher";
    /**
     * Passed to EventHeaderSupplier together with the header info when the header supplier is
     * built.
     */
    private static final String DS_APP_NAME = "VCC_CONFIG";
    /**
     * Separates the parts of a partition key, as in 42|ConfigChangeEvent|7.
     */
    private static final String DELIMITER = "|";

    @NonNull
    private final Logger log;
    /**
     * Domain id from the header info; it is the first part of every partition key and also scopes
     * the partition lookup, the locale converter and the publisher.
     */
    private final long orgId;
    private final CCEventBus eventBus;
    private final ImmutableList<Object> eventBusSubscribers;
    /**
     * Null before initialize and again after shutdown; it is read and written only while holding
     * lock.
     */
    private IVccDataservicesPublisher<SpecificRecordBase> publisher;
    /**
     * Guards publisher so that a publish cannot interleave with initialize or shutdown.
     */
    private final Object lock = new Object();

    /**
     * Only wires objects together: no subscriber is registered and nothing is published until
     * initialize runs. The partition lookup runs here, so a FinderException from the domain lookup
     * makes construction fail.
     */
    public ConfigEventsPublisherService(CCEventBus eventBus, EventHeaderInfo eventHeaderInfo, String logName) throws FinderException {
        log = Logger.getLogger(logName, NAME);
        orgId = eventHeaderInfo.getDomainId();
        this.eventBus = eventBus;

        // The partition id is used only by the locale converter, which the user and user profile
        // converters share.
        var partitionId = getPartitionId();
        var eventHeaderSupplier = new EventHeaderSupplier(eventHeaderInfo, DS_APP_NAME);
        var eventSourceSupplier = new ConfigEventSourceSupplier();
        // One factory is shared by every subscriber, so all of them build events from the same
        // header and source suppliers.
        var configEventFactory = new ConfigEventFactory(eventHeaderSupplier::newEventHeader, eventSourceSupplier::newEventSource);
        var localeConverter = new LocaleConverter(orgId, partitionId);

        // Every sink is this::publish(Object, SpecificRecordBase), so the domain object a
        // subscriber passes becomes the key given to partitionKey. The list is immutable and kept
        // across initialize/shutdown cycles, so the same instances are registered and unregistered
        // each time.
        eventBusSubscribers = ImmutableList.<Object>builder()
                .add(AdvancedConnectorsEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new AdvancedConnectorsConverter()::convert)
                        .sink(this::publish)
                        .build())
                .add(ClassicConnectorsEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new ClassicConnectorsConverter()::convert)
                        .sink(this::publish)
                        .build())
                .add(AuthProfilesEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new AuthProfilesConverter()::convert)
                        .sink(this::publish)
                        .build())
                .add(CertificatesEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .sink(this::publish)
                        .build())
                .add(CampaignsEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new CampaignsConverter(LocalHomes.getDNISHome(false))::convert)
                        .sink(this::publish)
                        .build())
                .add(UserEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new UserConfigConverter(localeConverter)::convert)
                        .sink(this::publish)
                        .build())
                .add(UserVerintEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new UserVerintConverter()::convert)
                        .sink(this::publish)
                        .build())
                .add(UserFederationIdEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new UserFederationIdConverter()::convert)
                        .sink(this::publish)
                        .build())
                .add(SkillEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new SkillConverter()::convert)
                        .sink(this::publish)
                        .build())
                .add(UserSkillEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new UserSkillConverter()::convert)
                        .sink(this::publish)
                        .build())
                .add(UserProfileSkillEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new UserProfileSkillConverter()::convert)
                        .sink(this::publish)
                        .build())
                .add(UserProfileEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new UserProfileConfigConverter(localeConverter)::convert)
                        .sink(this::publish)
                        .build())
                .add(UserProfileVerintEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new UserVerintConverter()::convert)
                        .sink(this::publish)
                        .build())
                .add(CAVValueEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new CAVConverter()::convert)
                        .sink(this::publish)
                        .build())
                .add(ContactFieldEventBusSubscriber.builder()
                        .configEventFactory(configEventFactory)
                        .converter(new ContactFieldConverter()::convert)
                        .sink(this::publish)
                        .build())
                .build();
    }

    /**
     * Loads the domain entity for orgId and returns its partition's id; it is package-private and
     * called from the constructor.
     */
    Long getPartitionId() throws FinderException {
        return LocalHomes.getDomainHome(false).findById(orgId).getPartition().getId();
    }

    /**
     * A second call while a publisher exists logs and returns, so no second publisher is created
     * and no subscriber is registered twice. After shutdown it can be called again to start over.
     */
    public void initialize(long providerId, F9ThreadFactory threadFactory) {
        log.info("initializing");
        synchronized (lock) {
            if (publisher != null) {
                log.info("already initialized");
                return;
            }

            log.debugf("creating avro publisher: providerId=%d, orgId=%d, threadGroup=%s",
                    providerId, orgId, threadFactory.getThreadGroup().getName());

            // The publisher is created before the subscribers are registered, so an event
            // delivered right after registration already finds a publisher.
            publisher = VccDataservicesPublisher.<SpecificRecordBase>newAvroPublisher(
                    providerId,
                    orgId,
                    ClusterPropertiesUtils.Subsystem.VCC_CONFIG,
                    threadFactory,
                    NAME,
                    log);

            // Registration happens inside the lock, so a concurrent shutdown cannot unregister a
            // partly registered list.
            eventBusSubscribers.forEach(eventBus::register);

            log.info("initialized");
        }
    }

    /**
     * @param key    event domain object key
     * @param object the Avro record to publish
     */
    public void publish(Object key, SpecificRecordBase object) {
        // The key adds to the partition key only when it is an IdObject; otherwise the record
        // alone decides it.
        publish(partitionKey(key, object), object);
    }

    /**
     * @param object the Avro record to publish
     */
    public void publish(SpecificRecordBase object) {
        // Used when there is no domain object, so all records of one class for this organization
        // share a key, such as 42|ConfigChangeEvent.
        publish(partitionKey(object), object);
    }

    /**
     * The lock is held for the whole publisher call, so a slow publish delays other publishes and
     * shutdown. Records arriving before initialize or after shutdown are dropped and noted only at
     * debug level.
     */
    private void publish(String partitionKey, SpecificRecordBase record) {
        log.info("going to publish: partitionKey=" + partitionKey);
        log.debugf("record=%s", record);

        synchronized (lock) {
            if (publisher == null) {
                log.debug("skipped publishing - not initialized");
                return;
            }

            log.debug("publishing " + partitionKey);
            publisher.publish(partitionKey, record);
            log.debug("published " + partitionKey);
        }
    }

    public void shutdown() {
        log.info("going to shut down");
        synchronized (lock) {
            if (publisher == null) {
                log.info("already shut down");
                return;
            }

            log.info("shutting down");
            // Subscribers are unregistered before the publisher shuts down; a publish already
            // waiting on the lock then sees null and skips.
            eventBusSubscribers.forEach(eventBus::unregister);
            publisher.shutdown();
            // Resetting to null marks the service as not initialized and lets initialize build a
            // new publisher later.
            publisher = null;
            log.info("shut down");
        }
    }

    public boolean isInitialized() {
        synchronized (lock) {
            return publisher != null;
        }
    }

    /**
     * Only the simple class name is used, without its package.
     */
    private String partitionKey(SpecificRecordBase record) {
        return orgId + DELIMITER + record.getClass().getSimpleName();
    }

    /**
     * With orgId 42, a ConfigChangeEvent record and an IdObject key whose id is 7, the result is
     * 42|ConfigChangeEvent|7. A null key, or one that is not an IdObject, gives
     * 42|ConfigChangeEvent, since instanceof is false for null.
     */
    private String partitionKey(Object key, SpecificRecordBase record) {
        StringBuilder partitionKey = new StringBuilder(partitionKey(record));

        if (key instanceof IdObject) {
            partitionKey.append(DELIMITER).append(((IdObject) key).getId());
        }

        return partitionKey.toString();
    }

}
