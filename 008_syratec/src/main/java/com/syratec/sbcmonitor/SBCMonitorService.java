/*
 * Forwards station state changes to SIPREC monitoring servers as JSON events over HTTP.
 * onStationStateChange, or the sendStationEvent management operation, packs a change into an
 * EventContext and queues an EventRoutingTask on a shared thread pool. That task looks up the
 * domain's OTG record and the enabled members of the provider's monitoring cluster inside one
 * transaction, then builds the event through the per-type allocator map. An EventNotificationTask
 * posts the serialized event to one member at a time, moving to the next member on a failure or a
 * non-2xx reply. init must run before any event arrives, since it creates the pool and HTTP client
 * and resolves the host provider and data center.
 */
package com.syratec.sbcmonitor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterMemberLocal;
import com.syratec.inf.interfaces.ClusterPropertiesLocal;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.station.NetworkStation;
import com.syratec.inf.station.NetworkStationStateListener;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.sbcmonitor.events.BaseStationEvent;
import com.syratec.sbcmonitor.events.CallEndedEvent;
import com.syratec.sbcmonitor.events.CallStartedEvent;
import com.syratec.sbcmonitor.events.SessionRecorderType;
import com.syratec.sbcmonitor.events.SipRecSessionDescription;
import com.syratec.sbcmonitor.events.StationDeregisteredEvent;
import com.syratec.sbcmonitor.events.StationRegisteredEvent;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.CallData;
import com.syratec.util.CollectionDecorator;
import com.syratec.verint.ris.OTGRecord;
import com.syratec.verint.ris.OTGService;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;
import javax.naming.NamingException;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

@VccService(name = SBCMonitorService.SERVICE_NAME, roles = { "core" }, dependsOn = { "EJB", "OTGService" })
@MBean(objectName = SBCMonitorService.OBJECT_NAME, description = "Dispatch agent state information to 3rdparty monitor systems")
public class SBCMonitorService implements NetworkStationStateListener {
    public static final String SERVICE_NAME = "SBCMonitor";

    public static final String OBJECT_NAME = "five9.sbcmonitor:service=SBCMonitorService";
    // Cluster property name; a value of "true" (any case) switches routing URIs to https, and any
    // other value or no such property means http.
    private static final String HTTP_SECURE_CLUSTER_PROPERTY = "http.secure";
    private static final String EVENT_PUBLISHING_ENDPOINT = "/api/event";
    // Upper bound for the whole async connection pool, across all monitoring hosts together.
    private static final int MAX_HTTP_CONNECTIONS = 50;
    // Threads shared by routing tasks, notification tasks and the retries that response callbacks
    // resubmit.
    private static final int DEFAULT_THREAD_POOL_SIZE = 10;
    // Fallback for event types with no allocator; its null result makes the routing task drop the
    // event without sending anything.
    private static final Function<EventContext,BaseStationEvent> DEFAULT_EVENT_SUPPLIER = ctxt->{ return null; };
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String VERINT_SESSION_NAME = "VERINT";

    @Inject
    private Logger log;
    private ExecutorService executor;
    private CloseableHttpAsyncClient httpClient;
    private ProviderLocal hostProvider;

    @Inject
    private OTGService otgService;

    @VisibleForTesting
    private Long dataCenterId;
    // One builder per StationEvents constant; the map is made read-only in the constructor, so
    // lookups from pool threads need no locking.
    private final Map<StationEvents, Function<EventContext, BaseStationEvent>> eventAllocators;

    @VisibleForTesting
    private Supplier<Transaction> joinableTransactionFactory = TransactionUtils::beginJoinableTransaction;

    // Only STATION_CONNECTED, STATION_DISCONNECTED, CALL_PLACED and CALL_ENDED get builders, so a
    // CALL_ANSWERRED context falls through to DEFAULT_EVENT_SUPPLIER and yields no event.
    public SBCMonitorService() {
        Map<StationEvents, Function<EventContext, BaseStationEvent>> tempMap = new EnumMap<>(StationEvents.class);
        // Relies on context.getRecord() being set, which EventRoutingTask.run does before calling
        // the allocator; the registration event carries a single session keyed by
        // VERINT_SESSION_NAME.
        tempMap.put(StationEvents.STATION_CONNECTED, context->{
            SipRecSessionDescription session = new SipRecSessionDescription();
            OTGRecord record = context.getRecord();
            session.setRecorderName(record.getShortOTG());
            session.setRecorderType(SessionRecorderType.fromOTGRecord(record.getType()));
            Map<String, SipRecSessionDescription> sessions = new HashMap<>();
            // TODO: May have more than 1 record after Verint. So far, only one
            sessions.put(SBCMonitorService.VERINT_SESSION_NAME, session);

            return new StationRegisteredEvent(
                    context.getStationData().getGcid(),
                    context.getStationData().getRemoteAddress(),
                    sessions
                );
        });
        tempMap.put(StationEvents.STATION_DISCONNECTED, context->{
            return new StationDeregisteredEvent(
                     context.getStationData().getGcid(),
                     context.getStationData().getRemoteAddress()
                 );
        });
        tempMap.put(StationEvents.CALL_PLACED, context->{
            return new CallStartedEvent(
                     context.getStationData().getGcid(),
                     context.getStationData().getRemoteAddress()
                 );
        });
        tempMap.put(StationEvents.CALL_ENDED, context->{
            return new CallEndedEvent(
                     context.getStationData().getGcid(),
                     context.getStationData().getRemoteAddress()
                 );
        });
        // EnumMap keeps the builders in enum order and rejects null keys.
        eventAllocators = Collections.unmodifiableMap(tempMap);
    }

    @PostConstruct
    public void init() {
        log.info("Initializing SBCMonitor");

        // Created before the HTTP client, so if the client setup throws, init fails with the pool
        // already built.
        executor = Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
        try {
            ConnectingIOReactor reactor = new DefaultConnectingIOReactor();
            PoolingNHttpClientConnectionManager connectionManager = new PoolingNHttpClientConnectionManager(reactor);
            connectionManager.setMaxTotal(MAX_HTTP_CONNECTIONS);

            RequestConfig requestConfig = RequestConfig.custom().build();

            // The default RequestConfig sets no custom timeouts; the client must be started before
            // the first execute call in EventNotificationTask.
            httpClient = HttpAsyncClients.custom().setConnectionManager(connectionManager).setDefaultRequestConfig(requestConfig).build();
            httpClient.start();
        } catch (Exception e) {
            throw new RuntimeException("Can't initialize http client for SBC monitor", e);
        }

        try {
            // Provider and data center are read once here; every later routing lookup uses these
            // cached values instead of querying again.
            hostProvider = EJBUtils.getThisHost(false).getProvider();
            dataCenterId = hostProvider.getDataCenter().getId();
        } catch (NamingException | FinderException e) {
            throw new RuntimeException("Can't lookup host provider/host of this instance", e);
        }

        log.info("SBCMonitor initialized");
    }

    @PreDestroy
    public void destory() {
        log.info("Shutting down SBCMonitor");
        // shutdown lets already queued tasks run but accepts no new submissions, and the HTTP
        // client is closed right after without waiting for them.
        executor.shutdown();
        try {
            httpClient.close();
        } catch (IOException e) {
            log.warn("Can't properly close http client", e);
        }
        log.info("SBCMonitor destroyed");
    }

    // Accepts any StationEvents constant name, not only the two listed in the parameter
    // description; an unknown name is logged and ignored.
    @MBeanOperation(name = "sendStationEvent", description = "Emulates station event")
    public void sendStationEvent(@MBeanParameter(description = "Type of event: STATION_CONNECTED|STATION_DISCONNECTED") String eventTypeStr,
            @MBeanParameter(description = "Id of domain where event `occured`") Long domainId,
            @MBeanParameter(description = "GCID of the call") String gcid,
            @MBeanParameter(description = "Address of remote endpoint (SBC)") String remoteAddr) {
        log.debug("SBCMonitor::sendStationEvent: received force event for ({}, {}, {}, {})", eventTypeStr, domainId, gcid, remoteAddr);
        try {
            // valueOf throws IllegalArgumentException for an unknown name, and that exception is
            // what the catch below handles.
            StationEvents eventType = StationEvents.valueOf(eventTypeStr);
            CallData stationData = new CallData();
            stationData.setGcid(gcid);
            stationData.setRemoteAddress(remoteAddr);

            EventContext context = new EventContext();
            context.setStationData(stationData);
            context.setType(eventType);
            context.setDomainId(domainId);
            // The context has no OTG record yet; the routing task fills it in before building the
            // event.
            executor.submit(new EventRoutingTask(context));
        } catch (IllegalArgumentException e) {
            log.warn("SBCMonitor::sendStationEvent: Can't convert {} to eventType. Ignore request.", eventTypeStr, e);
        }
    }

    @Override
    public void onStationStateChange(CallCenterService ccs, NetworkStation.StationState newState, CallData stationData) {
        log.trace("Received event for stationData {}", stationData);
        if (stationData == null) {
            log.trace("No station data. Session can't be tracked. Ignore");
            return;
        }

        // The GCID becomes the log prefix and the event key, so a station without one cannot be
        // followed and is skipped.
        if (stationData.getGcid() == null || stationData.getGcid().isEmpty()) {
            log.debug("No GCID data for {}.  Session can't be tracked. Ignore", stationData);
            return;
        }
        // Only ACTIVE maps to a connection; every other state, whatever it is, is reported as a
        // disconnection.
        StationEvents event = ( newState == NetworkStation.StationState.ACTIVE ? StationEvents.STATION_CONNECTED : StationEvents.STATION_DISCONNECTED);

        EventContext context = new EventContext();
        context.setStationData(stationData);
        context.setType(event);
        context.setDomainId(ccs.getDomainId());
        executor.submit(new EventRoutingTask(context));
    }

    // Package-private so tests can set the data center without running init.
    void setDataCenterId(Long dataCenterId) {
        this.dataCenterId = dataCenterId;
    }

    void setJoinableTransactionFactory(Supplier<Transaction> joinableTransactionFactory) {
        this.joinableTransactionFactory = joinableTransactionFactory;
    }

    // Mutable holder passed from the listener to EventRoutingTask and on to the allocators; record
    // stays null until the routing task looks up the OTG.
    @Data
    @NoArgsConstructor
    @VisibleForTesting
    static class EventContext {
        private Long domainId;
        private StationEvents type;
        private CallData stationData;
        private OTGRecord record;
    }

    @VisibleForTesting
    class EventRoutingTask implements Runnable {
        private final EventContext context;
        private final String logContext;

        public EventRoutingTask(EventContext context) {
            this.context = context;
            // Needs non-null station data, which both callers always set before building the task.
            this.logContext = "["+context.getStationData().getGcid()+"]:";
        }

        public EventRoutingTask(EventContext context, String logContext) {
            this.context = context;
            this.logContext = logContext;
        }

        EventContext getContext() {
            return context;
        }

        @Override
        public void run() {

            Collection<URI> routes = Collections.emptyList();
            // Try-with-resources closes the transaction on every exit; the early returns below
            // leave without reaching commit.
            try(Transaction tx = joinableTransactionFactory.get()) {
                OTGRecord otgValue = otgService.lookupOTG(context.getDomainId()).orElse(null);
                log.trace("{} Got otg: {}", logContext, otgValue);
                // A domain with no OTG record gets no notification at all, so no monitoring
                // cluster is looked up for it.
                if(otgValue == null) {
                    log.debug("{} Domain doesn't have siprec trunk group. Ignore", logContext);
                    return;
                }
                context.setRecord(otgValue);
                // Computed inside the transaction so the cluster and member lookups share it with
                // the OTG lookup.
                routes = getRoutingPoints();
                tx.commit();
            } catch(Exception e) {
                // Any failure in the lookups, including a URI that cannot be built, drops this
                // event without a retry.
                log.warn("{} Exception occured due to EventRoutingTask DB interaction", logContext, e);
                return;
            }

            log.debug("{} Got routes: {}", logContext, routes);
            // Either there is no monitoring cluster or it has no enabled members in this data
            // center.
            if(routes.isEmpty()) {
                /*
                 * No routing points for this events.
                 */
                log.debug("{} Domain doesn't have configured recording. No routing points", logContext);
                return;
            }

            // A missing allocator and an allocator returning null both end in a null event.
            BaseStationEvent event = Optional.ofNullable(eventAllocators.get(context.getType())).orElse(DEFAULT_EVENT_SUPPLIER).apply(context);

            // Serializing happens in the notification task's constructor, so an encoding error
            // drops the event before any request is made.
            if(event != null) {
                try {
                    EventNotificationTask task = new EventNotificationTask(event, routes);
                    executor.submit(task);
                } catch (JsonProcessingException e) {
                    log.warn("{} Can't encode event body. Drop event", logContext, e);
                }
            }
        }


        /**
         * Returns one base URI per enabled member of the first monitoring cluster found; an empty
         * list means nothing should be sent.
         */
        private Collection<URI> getRoutingPoints() {

            // findAny picks a single cluster with the SIPREC monitoring role; if the provider has
            // several, only one of them is used.
            ClusterLocal monitoringCluster = CollectionDecorator.<ClusterLocal> genericsCast(hostProvider.getClusters()).stream().filter(cluster -> {
                return ClusterRole.SIPREC_MONITORING.getId() == cluster.getClusterRoleId();
            }).findAny().orElse(null);
            if (monitoringCluster == null) {
                log.debug("{} Provider doesn't have configured SIPREC cluster. Idle", logContext);
                return Collections.emptyList();
            }

            // Only members enabled for this instance's data center are returned, so events stay
            // inside the local data center.
            Collection<ClusterMemberLocal> members = monitoringCluster.getEnabledMembers(dataCenterId);
            Collection<ClusterPropertiesLocal> properties = monitoringCluster.getClusterProperties();

            // Only the ungrouped property counts; an "http.secure" property that belongs to a
            // group is ignored.
            boolean useHttps = properties.stream().filter(property -> {
                return property.getGroup() == null && HTTP_SECURE_CLUSTER_PROPERTY.equals(property.getName());
            }).map(property -> {
                return Boolean.valueOf(property.getValue());
            }).findAny().orElse(Boolean.FALSE).booleanValue();

            // The list keeps the members' order, which sets the order in which notification
            // attempts fail over.
            return members.stream().map(member -> {
                try {
                    return new URI((useHttps?"https":"http"), null, member.getHost(), member.getPort(), "/", null, null);
                } catch (URISyntaxException e) {
                    throw new RuntimeException("{} Can't create monitor routing url", e);
                }
            }).collect(Collectors.toList());
        }
    }


    @VisibleForTesting
    class EventNotificationTask implements Runnable {
        private final byte[] payload;
        /**
         * Each route is tried at most once; a retry takes the next element, never the same one
         * again.
         */
        private final Iterator<URI> currentRoutingPoint;
        private final FutureCallback<HttpResponse> responseHandler;
        private final String logContext;

        public EventNotificationTask(BaseStationEvent event, Collection<URI> routingPoints) throws JsonProcessingException {
            // Serialized once here, so every attempt sends the same bytes.
            payload = MAPPER.writeValueAsBytes(event);
            currentRoutingPoint = routingPoints.iterator();
            logContext = "["+ event.getGcid()+", "+ event.getClass().getSimpleName() + "]: ";
            // One callback per task, which resubmits this same task to carry on with the next
            // route.
            responseHandler = new FutureCallbackImplementation();
        }


        @Override
        public void run() {
            // Once the iterator is used up, the event is dropped after the last failed attempt.
            if(currentRoutingPoint.hasNext()) {
                URI route = currentRoutingPoint.next();
                route = route.resolve(EVENT_PUBLISHING_ENDPOINT);
                log.debug("{} Sending event info to [{}]", logContext, route);

                HttpPost request = new HttpPost(route);
                request.setHeader("Content-Type", "application/json");
                request.setEntity(new ByteArrayEntity(payload));

                // Asynchronous; the result comes back through responseHandler on an HTTP client
                // thread, not on this pool thread.
                httpClient.execute(request, responseHandler);
            } else {
                log.debug("{} No more routes to send event notification. Cancel", logContext);
            }
        }


        /**
         * Non-static inner class so it can resubmit the enclosing task and reach its log prefix.
         */
        private final class FutureCallbackImplementation implements FutureCallback<HttpResponse> {
            @Override
            public void failed(Exception ex) {
                log.debug("{} Failed request", logContext, ex);
                // Simply reschedule for new routing point.
                executor.submit(EventNotificationTask.this);
            }

            @Override
            public void completed(HttpResponse result) {
                log.debug("{} Completed request: {}", logContext, result.getStatusLine());
                int status = result.getStatusLine().getStatusCode();
                // Reads the rest of the body so the connection can go back to the pool before any
                // retry is queued.
                EntityUtils.consumeQuietly(result.getEntity());
                // Any status outside 200–299, such as a 503, counts as a failure and moves the
                // event on to the next route.
                if(status >= 200 && status < 300) {
                    // All's good
                    log.debug("{} Request completed", logContext);
                } else {
                    // Simply reschedule for new routing point.
                    executor.submit(EventNotificationTask.this);
                }
            }

            @Override
            public void cancelled() {
                // Unlike a failure, a cancellation stops the task without trying the remaining
                // routes.
                log.debug("{} Request was cancelled. Halt notification task", logContext);
            }
        }
    }

}
