/*
 * Receives CDR sessions and turns their events into Avro InteractionEvent records, which it
 * publishes through a data-services publisher. createSession and restoreSession both build a
 * DSNotifierSession bound to this listener. Work passed to run or runTask goes onto the shared
 * executor until shutdown sets the closed flag. send stamps each event with a header holding the
 * host, data center, domain and a fresh event id, then publishes it keyed by session id. The data
 * center id is cached in a static field, and the IVR-detail switch comes from two configuration
 * properties cached for five minutes.
 */
package com.syratec.inf.cdr.notify;

import com.syratec.avro.event.common.CloudAppInfo;
import com.syratec.avro.event.common.EventHeader;
import com.syratec.avro.event.common.HostInfo;
import com.syratec.avro.event.interaction.unified.InteractionEvent;
import com.syratec.cc.conf.CachedValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.dataservices.publisher.IVccDataservicesPublisher;
import com.syratec.inf.cdr.impl.BillRateProvider;
import com.syratec.inf.cdr.interfaces.CDRListener;
import com.syratec.inf.cdr.interfaces.CDRListenerTask;
import com.syratec.inf.cdr.interfaces.CDRListenerType;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.VccConfigUtils;

import java.time.Instant;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;
import javax.naming.NameNotFoundException;

import org.apache.avro.specific.SpecificRecordBase;
import org.jboss.logging.Logger;

public class DSNotificationListener implements CDRListener {
    protected final Logger log;
    /**
     * The header event name joins this prefix with the event object's simple class name, so an
     * EnteredQueue event object gives "InteractionEvent.EnteredQueue".
     */
    private static String INTERACTION_EVENT = "InteractionEvent.";

    private final ExecutorService executor;
    private final IVccDataservicesPublisher<SpecificRecordBase> avroPublisher;
    private boolean enabled = true;
    /**
     * Volatile so that once shutdown sets it on one thread, run calls on other threads see it and
     * stop queuing tasks.
     */
    private volatile boolean closed;
    protected BillRateProvider billRateProvider;

    /**
     * Shutdown waits up to 60000 ms for queued tasks before forcing the executor to stop.
     */
    private static final long SHUTDOWNTIMEOUT = 60 * 1000L;
    /**
     * Static, so every listener instance shares one lookup; filled lazily by getThisDataCenterId
     * or set directly.
     */
    private static Long dataCenterId;

    private static final String IVR_DETAIL_EVENTS_ENABLED_PROPERTY_NAME = "com.syratec.inf.cdr.notify.ivr_details.enabled";
    private static final String IVR_DETAIL_EVENTS_ENABLED_PROPERTY_NAME_ALL_DOMAINS = IVR_DETAIL_EVENTS_ENABLED_PROPERTY_NAME + ".global";
    private static final String IVR_DETAIL_EVENTS_ENABLED_PROPERTY_NAME_DOMAIN = IVR_DETAIL_EVENTS_ENABLED_PROPERTY_NAME + ".domain.";
    private static final String IVR_DETAIL_EVENTS_ENABLED_DEFAULT_VALUE = "";
    /**
     * 5 * 60 * 1000 = 300000 ms between re-reads of each IVR-detail property.
     */
    private static final long CACHED_IVR_DETAIL_EVENTS_MILLIS = 5 * 60 * 1000L;
    /**
     * Global setting shared by all instances; the empty default makes stringToBool return false,
     * so IVR detail events stay off unless configured.
     */
    private static final CachedValue<String> cachedIvrDetailEventsEnabledAllDomains =
            new CachedValue<>(CACHED_IVR_DETAIL_EVENTS_MILLIS,
                    () -> VccConfigUtils.getPropertyValue(IVR_DETAIL_EVENTS_ENABLED_PROPERTY_NAME_ALL_DOMAINS, IVR_DETAIL_EVENTS_ENABLED_DEFAULT_VALUE)
            );
    /**
     * Per instance because the property key carries this listener's domain id.
     */
    private final CachedValue<String> cachedIvrDetailEventsEnabledThisDomain;

    /**
     * Synchronized so concurrent callers do one lookup; on FinderException it returns null without
     * caching, so the next call tries again.
     */
    synchronized static Long getThisDataCenterId() {
        if (dataCenterId == null) {
            try {
                dataCenterId = EJBUtils.getThisDataCenter(false).getId();
            } catch (FinderException e) {
                return null;
            }
        }
        return dataCenterId;
    }

    /**
     * Overrides the cached id; passing null makes the next getThisDataCenterId call look it up
     * again.
     */
    public static void setDataCenterId(Long dataCenterId) {
        DSNotificationListener.dataCenterId = dataCenterId;
    }

    public DSNotificationListener(ExecutorService executor, Logger log, IVccDataservicesPublisher<SpecificRecordBase> avroPublisher, BillRateProvider billRateProvider) {
        this.executor = executor;
        this.log = log;
        this.avroPublisher = avroPublisher;
        this.billRateProvider = billRateProvider;

        // The lambda reads the domain id on each refresh, building a key like the domain prefix
        // followed by, for example, 42.
        this.cachedIvrDetailEventsEnabledThisDomain =
                new CachedValue<>(
                        CACHED_IVR_DETAIL_EVENTS_MILLIS,
                        () -> VccConfigUtils.getPropertyValue(IVR_DETAIL_EVENTS_ENABLED_PROPERTY_NAME_DOMAIN + billRateProvider.getTenantIds().getDomainId(), IVR_DETAIL_EVENTS_ENABLED_DEFAULT_VALUE)
                );

        log.info("Created DSNotificationListener");
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public CDRListenerType getType() {
        return CDRListenerType.DATA_SERVICES;
    }

    /**
     * Wraps the task so any Throwable it throws is logged on the executor thread instead of
     * escaping.
     */
    public void runTask(CDRListenerTask task) {
        run(() -> {
            try {
                task.run(this);
            } catch (Throwable e) {
                log.error("Exception while executing task for DS CDR listener " + getType(), e);
            }
        });
    }

    @Override
    public void run(Runnable task) {
        // After shutdown, tasks are dropped with an error log; a rejection thrown by the executor
        // is caught and logged too.
        try {
            if (!closed) {
                executor.execute(task);
            } else {
                log.error("CDRNotificationListener.run(): Event is posted after CDR logger shutdown, will be ignored: " + task);
            }
        } catch (Throwable e) {
            log.error("Exception while executing task for DS CDR listener " + getType(), e);
        }
    }

    @Override
    public CDRSession createSession(SessionParams params, CDRSession proxySession) {
        return new DSNotifierSession(this, params, proxySession);
    }

    @Override
    public CDRSession restoreSession(SessionParams params, CDRSession proxySession) {
        return new DSNotifierSession(this, params, proxySession);
    }

    @Override
    public void shutdown() {
        log.info("DSNotificationListener.shutdown is called");
        // Set before the executor stops, so new posts are refused while queued tasks drain.
        closed = true;
        executor.shutdown();
        try {
            // Returns after at most 60 s; shutdownNow then interrupts whatever is still running,
            // and an interrupt during the wait is re-asserted on this thread.
            executor.awaitTermination(SHUTDOWNTIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log.warn("InterruptedException while notifier shutdown", e);
            Thread.currentThread().interrupt();
        }
        executor.shutdownNow();
        log.info("DSNotificationListener.shutdown is finished");
    }

    public void send(InteractionEvent.Builder builder, long timeStamp, String sessionId) {
        // Stays empty if the lookup throws; only a null returned by the lookup blocks publishing
        // below.
        String hostName = "";
        try {
            hostName = PropUtil.getThisHostName();
        } catch (NameNotFoundException e) {
            log.warn(e.getMessage());
        }
        // With no publisher, no host name or an unknown data center, the event is dropped without
        // any log.
        if ((this.avroPublisher != null) && (hostName != null) && (getThisDataCenterId() != null)) {
            HostInfo.Builder hostInfoBuilder = HostInfo.newBuilder()
                    .setDataCenterId(getThisDataCenterId())
                    .setHostName(hostName);

            // Each call gets a new GUID as event id, a fixed application name and an empty zone.
            builder.setHeader(EventHeader.newBuilder()
                    .setCloudAppInfo(CloudAppInfo.newBuilder()
                            .setZone("")
                            .build())
                    .setApplicationName("VCC_CDR")
                    .setHostInfoBuilder(hostInfoBuilder)
                    .setDomainId(String.valueOf(billRateProvider.getTenantIds().getDomainId()))
                    .setEventId(GUIDGenerator.getSingleton().createGUID())
                    .setEventName(INTERACTION_EVENT + builder.getEvent().getClass().getSimpleName())
                    .setEventTimestamp(Instant.ofEpochMilli(timeStamp))
                    .build()
            );
            if (log.isTraceEnabled()) {
                // The record is built an extra time only when trace logging is on.
                log.trace(builder.build().toString());
            }
            this.avroPublisher.publish(sessionId, builder.build());
        }
    }

    public ObjectStorage<CAVFullValue> getCavs() {
        return this.billRateProvider.getObjectsCacheManager().getCache().getCavs();
    }

    /**
     * Exact, case-sensitive match: "TRUE", "yes", "" and null all give false.
     */
    public static boolean stringToBool(String s) {
        return "enabled".equals(s) ||
                "true".equals(s) ||
                "1".equals(s) ||
                "on".equals(s);
    }

    // A non-empty per-domain setting takes precedence over the global one
    public boolean isIvrDetailNotificationEnabled() {
        // Example: with global "true" and domain "" the result is true; with domain "off" it is
        // false even though the global value is on.
        String setting = cachedIvrDetailEventsEnabledAllDomains.get();
        String domainSetting = this.cachedIvrDetailEventsEnabledThisDomain.get();
        if (domainSetting != null && !domainSetting.isEmpty()) {
            return stringToBool(domainSetting);
        }
        return stringToBool(setting);
    }

}
