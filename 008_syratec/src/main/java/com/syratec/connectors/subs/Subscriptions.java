/*
 * Keeps one remote subscription per advanced connector in a domain. It turns each connector's HTTP
 * settings and trigger flags into a SubscriptionRequest, and it copies campaign-to-connector links
 * into that request's campaign filter. init loads the stored relations and subscription ids,
 * rebuilds or creates the requests, and deletes stored subscriptions whose connectors are not in
 * the given list. After that, connector and campaign events from the event bus create, update or
 * remove subscriptions. Every public instance method except onFeatureStatusChanged takes
 * stateLock, which guards all the maps. After each create or update, controlSubscriptionActivity
 * starts or stops the subscription based on the feature flag and on whether the campaign filter
 * names a real campaign.
 */
package com.syratec.connectors.subs;

import com.syratec.cc.conf.interfaces.events.campaigns.CampaignRemovedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.CampaignUpdatedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.advanced.AdvancedConnectorCreatedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.advanced.AdvancedConnectorRemovedEvent;
import com.syratec.cc.conf.interfaces.events.connectors.advanced.AdvancedConnectorUpdatedEvent;
import com.syratec.cc.interfaces.AdvancedConnectorSettings;
import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.ConnectorLocalHome;
import com.syratec.cc.interfaces.ConnectorSubscriptionValue;
import com.syratec.cc.spi.CCEventBus;
import com.syratec.util.FlagsUtil;
import com.syratec.util.GUIDGenerator;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javax.ejb.FinderException;

import lombok.Builder;
import lombok.NonNull;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

public class Subscriptions {

    /**
     * Service-side event name for each EventType. All five constants are put below, so a lookup by
     * any EventType never returns null.
     */
    private static final Map<EventType, String> eventNames;

    static {
        var b = ImmutableMap.<EventType, String>builder();

        b.put(EventType.CALL_DISPOSITIONED, SubscriptionMeta.DISPOSITIONED_EVENT_NAME);
        b.put(EventType.CALL_ACCEPTED, SubscriptionMeta.ACCEPTED_EVENT_NAME);
        b.put(EventType.CALL_DISCONNECTED, SubscriptionMeta.DISCONNECTED_EVENT_NAME);
        b.put(EventType.CALL_ON_PREVIEW, SubscriptionMeta.ON_PREVIEW_EVENT_NAME);
        b.put(EventType.CALL_WARM_TRNSF_INITED, SubscriptionMeta.WARM_TRNSF_INITED_EVENT_NAME);

        eventNames = b.build();
    }

    /**
     * Request last built or accepted for each subscription id. controlSubscriptionActivity reads
     * its campaign filter and delivery, and replaceCampaignFilter starts from it.
     */
    private final Map<String, SubscriptionRequest> subscriptions = new HashMap<>();
    /**
     * Local record of whether each subscription was last started or stopped. Subscriptions loaded
     * in init get UNKNOWN, because their remote state isn't queried. A state is written only after
     * the service call succeeds.
     */
    private final Map<String, SubsState> subscriptionStates = new HashMap<>();
    /**
     * Connector id to its subscription link. It also acts as a cache in front of
     * connectorLocalHome.findSubscription.
     */
    private final Map<Long, ConnectorSubscriptionValue> advConnectorToSubscription = new HashMap<>();
    /**
     * Campaign id to the connector ids linked to it. It is loaded in init, and onCampaignUpdated
     * diffs against it before replacing the entry.
     */
    private final Map<Long, Set<Long>> cmpToAllConnectors = new HashMap<>();
    /**
     * Connector id to its campaign ids plus the UNMATCHED_CAMPAIGN_FILTER_VALUE placeholder. The
     * campaign filter is built from this set, so the set's size decides whether a subscription may
     * run.
     */
    private final Map<Long, Set<Long>> advConnectorToCampaigns = new HashMap<>();
    /**
     * Guards every map above and inited. The private helpers take no lock and assume the caller
     * already holds it.
     */
    private final Lock stateLock = new ReentrantLock();
    private final CCEventBus eventBus;
    private final SubscriptionService subscriptionService;
    private final ConnectorLocalHome connectorLocalHome;
    private final Long domainId;
    /**
     * Read and written only under stateLock. Event handlers return early while it is false.
     */
    private boolean inited = false;
    /**
     * Atomic because onFeatureStatusChanged writes it without taking stateLock.
     */
    private final AtomicBoolean featureStatus = new AtomicBoolean();

    @NonNull
    private final Logger logger;

    /**
     * Campaign filter holding only the placeholder. A subscription carrying it fails the size > 1
     * test in controlSubscriptionActivity and is kept stopped.
     */
    private static final SubscriptionRequest.Filter DEFAULT_CMP_FILTER = SubscriptionRequest.Filter.builder()
            .field(SubscriptionMeta.CAMPAIGN_ID_FIELD_NAME)
            .values(
                    ImmutableList.of(String.valueOf(SubscriptionMeta.UNMATCHED_CAMPAIGN_FILTER_VALUE))
            )
            .build();

    private static final SubscriptionRequest.Filter DEFAULT_MEDIA_VENDOR_FILTER = SubscriptionRequest.Filter.builder()
            .field(SubscriptionMeta.MEDIA_VENDOR_FIELD_NAME)
            .values(
                    ImmutableList.of(SubscriptionMeta.F9_MEDIA_VENDOR)
            )
            .build();

    private static final SubscriptionRequest.Filter DEFAULT_MEDIA_GENERIC_TYPE_FILTER = SubscriptionRequest.Filter.builder()
            .field(SubscriptionMeta.MEDIA_VENDOR_GENERIC_TYPE)
            .values(
                    ImmutableList.of(SubscriptionMeta.VOICE_MEDIA)
            )
            .build();

    /**
     * Fields requested for the interaction event group, shared by every subscription built here.
     */
    private static final List<String> DEFAULT_INT_EVENT_GROUP_FIELDS =
            ImmutableList.of(SubscriptionMeta.CAMPAIGN_ID_FIELD_NAME, SubscriptionMeta.MEDIA_FIELD_NAME);

    /**
     * Only stores the collaborators. Nothing is registered or loaded until init is called, so no
     * event handler can run before then.
     */
    @Builder
    public Subscriptions(CCEventBus eventBus,
                         SubscriptionService subscriptionService,
                         ConnectorLocalHome connectorLocalHome,
                         Long domainId,
                         Logger logger) {
        this.logger = logger;
        this.domainId = domainId;
        this.eventBus = eventBus;
        this.subscriptionService = subscriptionService;
        this.connectorLocalHome = connectorLocalHome;
        this.inited = false;
    }

    /**
     * Must run before events are handled: it registers with the bus and then fills the caches. The
     * lock is held throughout, so handlers delivered on other threads wait until inited is true. A
     * connector with a stored subscription id is rebuilt locally and marked UNKNOWN without
     * contacting the service. A connector without one gets a new subscription. An exception while
     * building a request, such as an unsupported HTTP method, propagates out before inited is set.
     */
    public void init(Collection<AdvancedConnectorValue> advancedConnectors, boolean initFeatureState) {
        stateLock.lock();
        try {
            this.featureStatus.set(initFeatureState);
            eventBus.register(this);

            // Each pair holds the campaign id first and the connector id second. These relations
            // must be loaded before fillConnectorToCampaignsRelation runs below.
            var campaignConnectors = connectorLocalHome.findAllCampaignConnectorRelations(domainId);
            for (var pair : campaignConnectors) {
                var connectorId = pair.second;
                var campaignId = pair.first;

                var connectors = cmpToAllConnectors.computeIfAbsent(campaignId, id -> new HashSet<>());
                connectors.add(connectorId);
            }

            // Map from connector id to its stored subscription id.
            var foundSubscriptionIds = connectorLocalHome.findAllSubscriptions(domainId);

            for (AdvancedConnectorValue advancedConnector : advancedConnectors) {
                var connectorId = advancedConnector.getId();

                if (foundSubscriptionIds.containsKey(connectorId)) {
                    fillConnectorToCampaignsRelation(connectorId);
                    String subscriptionId = foundSubscriptionIds.get(connectorId);

                    advConnectorToSubscription.put(connectorId, new ConnectorSubscriptionValue(connectorId, subscriptionId));
                    // With genCfgVersion false, cfg_version is the empty string. The stored
                    // subscription id is reused and nothing is sent to the service here.
                    subscriptions.put(subscriptionId, buildSubscription(advancedConnector, false));
                    subscriptionStates.put(subscriptionId, SubsState.UNKNOWN);
                } else {
                    doSubscriptionCreate(advancedConnector);
                }
            }

            //removing old subscriptions
            for (var pair : foundSubscriptionIds.entrySet()) {
                // A stored connector missing from advConnectorToSubscription was not in
                // advancedConnectors, because every stored connector in that list was put there
                // above. Its subscription is therefore stopped, deleted and unlinked in the
                // database.
                var connectorId = pair.getKey();

                if (!advConnectorToSubscription.containsKey(connectorId)) {
                    doSubscriptionRemove(connectorId);
                }
            }


            // Set last, so a failure above leaves the handlers disabled.
            this.inited = true;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Unregisters first, so no handler runs against the cleared maps. Only the local caches are
     * dropped; no call is made to the subscription service.
     */
    public void destroy() {
        stateLock.lock();

        try {
            inited = false;

            //stop receiving events
            eventBus.unregister(this);

            //cleanup all
            advConnectorToSubscription.clear();
            subscriptions.clear();
            cmpToAllConnectors.clear();
            advConnectorToCampaigns.clear();
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Only records the flag. Existing subscriptions are not started or stopped here; the new value
     * takes effect the next time controlSubscriptionActivity runs for each one.
     */
    public void onFeatureStatusChanged(boolean subscriptionsEnabled) {
        this.featureStatus.set(subscriptionsEnabled);
    }

    public enum EventType {
        CALL_DISPOSITIONED,
        CALL_ACCEPTED,
        CALL_DISCONNECTED,
        CALL_ON_PREVIEW,
        CALL_WARM_TRNSF_INITED;

        /**
         * Checks flags 22, 23, 24 and 31 in that order and returns the first match, so flags with
         * both 22 and 24 set give CALL_ACCEPTED. If none of them is set, flag 30 must be.
         * Otherwise Verify throws VerifyException, which escapes buildSubscription.
         */
        public static EventType from(long flags) {
            if (FlagsUtil.isSet(flags, 22)) {
                return CALL_ACCEPTED;
            }

            if (FlagsUtil.isSet(flags, 23)) {
                return CALL_DISCONNECTED;
            }

            if (FlagsUtil.isSet(flags, 24)) {
                return CALL_DISPOSITIONED;
            }

            if (FlagsUtil.isSet(flags, 31)) {
                return CALL_ON_PREVIEW;
            }

            Verify.verify(FlagsUtil.isSet(flags, 30));
            return CALL_WARM_TRNSF_INITED;
        }
    }

    /**
     * UNKNOWN equals neither STARTED nor STOPPED, so controlSubscriptionActivity always sends a
     * start or a stop for it.
     */
    private enum SubsState {
        UNKNOWN,
        STOPPED,
        STARTED
    }

    /**
     * With disposition ids, the event requests the disposition id field and filters on those ids
     * as strings; for example, ids 5 and 7 give the values "5" and "7". With no ids it falls back
     * to buildCommonEvent, which has no fields or filters.
     */
    private static SubscriptionRequest.Event buildOnDispositionEvent(Collection<Long> dispoIds, SubscriptionRequest.Content content) {
        EventType eventType = EventType.CALL_DISPOSITIONED;

        if (!dispoIds.isEmpty()) {
            return SubscriptionRequest.Event.builder()
                    .name(eventNames.get(eventType))
                    .fields(ImmutableList.of(SubscriptionMeta.DISPOSITION_ID_FIELD_NAME))
                    .filters(
                            ImmutableList.of(
                                    SubscriptionRequest.Filter.builder()
                                            .field(SubscriptionMeta.DISPOSITION_ID_FIELD_NAME)
                                            .values(
                                                    //list of dispo ids:
                                                    dispoIds.stream()
                                                            .map(String::valueOf)
                                                            .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf))
                                            )
                                            .build()
                            )
                    )
                    .transform(content)
                    .build();
        } else {
            return buildCommonEvent(eventType, content);
        }
    }

    /**
     * Used for every event type except a disposition event with ids. The delivery content doubles
     * as the event's transform.
     */
    private static SubscriptionRequest.Event buildCommonEvent(EventType type, SubscriptionRequest.Content content) {
        return SubscriptionRequest.Event.builder()
                .name(eventNames.get(type))
                .fields(Collections.emptyList())
                .filters(Collections.emptyList())
                .transform(content)
                .build();
    }

    /**
     * buildCampaignFilter may add an entry to advConnectorToCampaigns, so this must also run under
     * stateLock.
     */
    private SubscriptionRequest.EventGroup buildInteractionEventGroup(Long connectorId) {
        return SubscriptionRequest.EventGroup.builder()
                .name(SubscriptionMeta.INTERACTION_EVENT_GROUP_NAME)
                .fields(DEFAULT_INT_EVENT_GROUP_FIELDS)
                .filters(
                        ImmutableList.of(
                                buildCampaignFilter(connectorId),
                                buildMediaVendorFilter(),
                                buildMediaTypeFilter()
                        )
                )
                .build();
    }

    /**
     * A form body is used when present: its parameters are grouped by name, and an ADD_WORKSHEET
     * attribute is added. Otherwise the text body's parameters are joined into one template, and a
     * missing body gives an empty template. Both branches use the content type from findFormat, or
     * the empty string.
     */
    private SubscriptionRequest.Content buildContent(AdvancedConnectorSettings settings) {
        var builder = SubscriptionRequest.Content.builder();

        String format = findFormat(settings).orElse("");
        if (settings.getBody() != null && settings.getBody().getFormBody() != null) {
            Map<String, List<String>> formDataList = listToMapOfList(settings.getBody().getFormBody().getParameters());
            builder.formData(
                    SubscriptionRequest.FormData.builder()
                            .keyValues(
                                    formDataList
                            )
                            .format(format)
                            .additionalAttributes(
                                    ImmutableMap.of(
                                            "ADD_WORKSHEET",
                                            String.valueOf(settings.getBody().getFormBody().isAddWorksheet())
                                    )
                            )
                            .build()
            );
        } else {

            List<AdvancedConnectorSettings.VarConstValue> parameters = settings.getBody() == null
                    ? Collections.emptyList()
                    : settings.getBody().getTextBody().getParameters();

            builder.text(
                    SubscriptionRequest.ContentText.builder()
                            .format(format)
                            .template(substituteCavs(parameters))
                            .build()
            );
        }

        return builder.build();
    }

    /**
     * Only the first header named content-type, compared without case, is consulted. A single
     * non-empty constant value is returned. Several values, or a variable-only value, give empty,
     * and any later content-type headers are ignored.
     */
    private static Optional<String> findFormat(AdvancedConnectorSettings settings) {
        if (settings.getHeaders() != null) {
            for (AdvancedConnectorSettings.BasicParameter header : settings.getHeaders().getHeaders()) {
                if ("content-type".equalsIgnoreCase(header.getName())) {
                    var values = header.getValues();
                    if (values.size() == 1 && !StringUtils.isEmpty(values.get(0).getConstant())) {
                        return Optional.of(values.get(0).getConstant());
                    } else {
                        return Optional.empty();
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Renders one query parameter as name=value. The value is the concatenation of the parameter's
     * constants and variable placeholders.
     */
    private CharSequence basicParameterToStr(AdvancedConnectorSettings.BasicParameter bp) {
        return new StringBuilder(bp.getName())
                .append("=")
                .append(
                        substituteCavs(bp.getValues())
                );
    }

    /**
     * auth_profile_id is added only when the connector has one. cfg_version is the empty string
     * when buildSubscription did not generate one. ImmutableMap.Builder rejects duplicate keys, so
     * each key may be put only once.
     */
    private static Map<String, String> buildDeliveryAttrs(
            AdvancedConnectorValue connector,
            AdvancedConnectorSettings settings,
            String cfgVersion
    ) {
        var attrsBuilder = ImmutableMap.<String, String>builder();

        if (connector.getAuthProfileId() != null) {
            attrsBuilder.put("auth_profile_id", String.valueOf(connector.getAuthProfileId()));
        }

        attrsBuilder.put("fetch_timeout_sec", String.valueOf(settings.getFetchTimeout()));
        attrsBuilder.put("cfg_version", cfgVersion);

        attrsBuilder.put("tls_context_type", SubscriptionMeta.TlsContextType.DomainSpecific.toString());
        attrsBuilder.put("logging_group", SubscriptionMeta.LoggingGroup.DomainSpecific.toString());

        return attrsBuilder.build();
    }

    /**
     * getUrl and its query params must be non-null. The method must be one of the five handled, or
     * IllegalArgumentException is thrown out through buildSubscription.
     */
    private SubscriptionRequest.Delivery buildDelivery(
            AdvancedConnectorValue connector,
            AdvancedConnectorSettings settings,
            String cfgVersion
    ) {
        var httpDeliveryBuilder = SubscriptionRequest.HttpDelivery.builder();

        // Example: query params a with constant 1 and b with variable X give a=1&b= followed by
        // X's placeholder. With no query params the string is empty, and no ? is appended below.
        String queryPartStr = settings.getUrl().getQueryParams().stream()
                .map(this::basicParameterToStr)
                .collect(Collectors.joining("&"));

        httpDeliveryBuilder.url(
                substituteCavs(settings.getUrl().getPathParams())
                        + (queryPartStr.isEmpty() ? "" : "?")
                        + queryPartStr
        );

        // Headers are optional; without them, no headers are set on the delivery.
        if (settings.getHeaders() != null) {
            httpDeliveryBuilder.headers(listToMapOfList(settings.getHeaders().getHeaders()));
        }

        httpDeliveryBuilder.additionalAttributes(buildDeliveryAttrs(connector, settings, cfgVersion));

        switch (settings.getMethod()) {
            case HTTP_METHOD_GET: {
                httpDeliveryBuilder.method("GET");
                break;
            }
            case HTTP_METHOD_POST: {
                httpDeliveryBuilder.method("POST");
                break;
            }
            case HTTP_METHOD_PUT: {
                httpDeliveryBuilder.method("PUT");
                break;
            }
            case HTTP_METHOD_PATCH: {
                httpDeliveryBuilder.method("PATCH");
                break;
            }
            case HTTP_METHOD_DELETE: {
                httpDeliveryBuilder.method("DELETE");
                break;
            }
            default: {
                throw new IllegalArgumentException("Unexpected HTTP method: " + settings.getMethod());
            }
        }

        // buildSubscription later reuses this same content as the event transform.
        httpDeliveryBuilder.content(buildContent(settings));

        return SubscriptionRequest.Delivery.builder()
                .http(httpDeliveryBuilder.build())
                .build();
    }


    // Groups parameters by name, since HTTP headers and form fields may repeat the same name
    private Map<String, List<String>> listToMapOfList(List<AdvancedConnectorSettings.BasicParameter> list) {
        // A HashMap keeps no order of names, but the values for one name keep their input order.
        // For example, Accept with value a then Accept with value b give Accept -> [a, b].
        Map<String, List<String>> result = new HashMap<>();

        for (var bp : list) {
            result.putIfAbsent(bp.getName(), new ArrayList<>());

            result.get(bp.getName()).add(substituteCavs(bp.getValues()));
        }

        return result;
    }

    /**
     * Parts are joined with no separator. A constant "id-" followed by variable N yields "id-"
     * immediately followed by N's placeholder.
     */
    private String substituteCavs(List<AdvancedConnectorSettings.VarConstValue> values) {
        return values.stream()
                .map(this::substituteCav)
                .collect(Collectors.joining());
    }

    /**
     * A blank variable name marks a literal part, and its constant is returned as is. Otherwise
     * the part becomes a {{...}} template expression that selects the named attached variable of
     * the event record.
     */
    private String substituteCav(AdvancedConnectorSettings.VarConstValue value) {
        if (StringUtils.isBlank(value.getVarName())) {
            return value.getConstant();
        } else {
            return new StringBuilder()
                    // template prologue
                    .append("{{")
                    // attribute prologue
                    .append("$.")
                    .append("five9EventRecord")
                    .append(".")
                    .append(SubscriptionMeta.ATTACHED_VARS)
                    .append("[")
                    .append(value.getVarName())
                    .append("]")
                    // template finish
                    .append("}}")
                    .toString();
        }
    }

    /**
     * Parses the connector's JSON settings and assembles the delivery, one event and the
     * interaction event group. With genCfgVersion, cfg_version is a fresh GUID joined with the
     * domain and connector ids by underscores; for domain 3 and connector 42 it ends in _3_42. The
     * connector's campaign set must already be in advConnectorToCampaigns, or only the placeholder
     * is used.
     */
    private SubscriptionRequest buildSubscription(AdvancedConnectorValue connector, boolean genCfgVersion) {
        var builder = SubscriptionRequest.builder();

        var settings = AdvancedConnectorSettings.fromJson(connector.getAdvancedSettings());

        String cfgVersion = genCfgVersion ? (GUIDGenerator.newGUID() + "_" + domainId + "_" + connector.getId()) : "";
        SubscriptionRequest.Delivery delivery = buildDelivery(connector, settings, cfgVersion);

        SubscriptionRequest.Event event;

        // The flags decide the single event this subscription listens for.
        EventType eventType = EventType.from(connector.getFlags());

        switch (eventType) {
            case CALL_DISPOSITIONED:
                // Only disposition events read the connector's pdDispositions.
                event = buildOnDispositionEvent(connector.getPdDispositions().getValues(), delivery.getHttp().getContent());
                break;
            default:
                event = buildCommonEvent(eventType, delivery.getHttp().getContent());
                break;
        }

        builder.events(ImmutableList.of(event));

        builder.eventGroup(buildInteractionEventGroup(connector.getId()));

        builder.delivery(delivery);

        return builder.build();
    }

    private static SubscriptionRequest.Filter buildMediaVendorFilter() {
        return DEFAULT_MEDIA_VENDOR_FILTER;
    }

    private static SubscriptionRequest.Filter buildMediaTypeFilter() {
        return DEFAULT_MEDIA_GENERIC_TYPE_FILTER;
    }

    /**
     * The set normally holds at least the placeholder, and an empty set fails Verify. A set of
     * more than one id lists them all, placeholder included: a set of the placeholder, 12 and 15
     * gives three values. A set of one element yields DEFAULT_CMP_FILTER.
     */
    private SubscriptionRequest.Filter buildCampaignFilter(Long connectorId) {
        Set<Long> cmpIds = getRelatedCampaigns(connectorId);

        Verify.verifyNotNull(cmpIds);
        Verify.verify(!cmpIds.isEmpty());

        if (cmpIds.size() > 1) {
            List<String> cmpStrIds = cmpIds.stream().map(String::valueOf).collect(Collectors.toList());

            return SubscriptionRequest.Filter.builder()
                    .field(SubscriptionMeta.CAMPAIGN_ID_FIELD_NAME)
                    .values(
                            ImmutableList.copyOf(cmpStrIds)
                    )
                    .build();
        } else {
            return DEFAULT_CMP_FILTER;
        }
    }

    // Every connector's campaign set starts with the placeholder value that matches no campaign
    private Set<Long> getRelatedCampaigns(Long connectorId) {
        // computeIfAbsent returns the live set stored in the map. When callers add to or remove
        // from it, they change advConnectorToCampaigns directly.
        return advConnectorToCampaigns.computeIfAbsent(connectorId,
                id -> Sets.newHashSet(SubscriptionMeta.UNMATCHED_CAMPAIGN_FILTER_VALUE));
    }

    /**
     * The id is saved in the database before the caches are filled. The new subscription is marked
     * STOPPED and is not started here; callers pass it to adjustSubscriptionActivity. Either
     * caught exception returns empty and leaves the local maps unchanged.
     */
    private Optional<ConnectorSubscriptionValue> createSubscription(SubscriptionRequest subscription, Long connectorId) {
        logger.info("Create subscription for connector " + connectorId + " sub=" + subscription);

        try {
            SubscriptionDetails details = subscriptionService.create(subscription);
            String subscriptionId = details.getId();
            ConnectorSubscriptionValue csv = new ConnectorSubscriptionValue(connectorId, subscriptionId);

            connectorLocalHome.updateSubscription(domainId, csv);
            advConnectorToSubscription.put(connectorId, csv);

            subscriptions.put(subscriptionId, subscription);
            subscriptionStates.put(subscriptionId, SubsState.STOPPED);
            logger.info("Created subscription " + details);

            return Optional.of(csv);
        } catch (ServiceOperationException e) {
            logger.info("SubscriptionService CREATE subscription for connector " + connectorId
                    + " failed: " + e.getMessage());
            return Optional.empty();
        } catch (FinderException e) {
            logger.error("Failed to save created subscription for connector " + connectorId, e);
            return Optional.empty();
        }
    }

    /**
     * Only a successful update replaces the cached request. The started/stopped state is not
     * touched, so callers follow up with adjustSubscriptionActivity.
     */
    private boolean updateSubscription(String subscriptionId, SubscriptionRequest subscription) {
        logger.info("Update subscription " + subscriptionId + " sub=" + subscription);

        try {
            SubscriptionDetails details = subscriptionService.update(subscriptionId, subscription);
            subscriptions.put(subscriptionId, subscription);
            logger.info("Updated subscription " + details);
            return true;
        } catch (ServiceOperationException e) {
            logger.info("SubscriptionService UPDATE subscription " + subscriptionId
                    + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while events change the map.
     */
    public Set<String> getSubscriptions() {
        stateLock.lock();

        try {
            return ImmutableSet.copyOf(subscriptions.keySet());
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * This method and deactivateSubscriptionManually lead to the same forced adjustment. Whether
     * the subscription ends up started or stopped depends only on the feature flag and the
     * campaign filter, not on which method was called.
     */
    public void activateSubscriptionManually(String subscriptionId) {
        logger.debug("controlSubscriptionManually START subscription: " + subscriptionId);
        controlSubscriptionManually(subscriptionId);
    }

    public void deactivateSubscriptionManually(String subscriptionId) {
        logger.debug("controlSubscriptionManually STOP subscription: " + subscriptionId);
        controlSubscriptionManually(subscriptionId);
    }

    /**
     * Ignores ids no longer in subscriptions, which also keeps controlSubscriptionActivity from
     * reading a missing request. force is true, so the start or stop is sent even when the local
     * state already matches.
     */
    private void controlSubscriptionManually(String subscriptionId) {
        stateLock.lock();

        try {
            if (subscriptions.containsKey(subscriptionId)) {
                controlSubscriptionActivity(subscriptionId, true);
            } else {
                logger.debug("It seems the subscription is already removed");
            }
        } finally {
            stateLock.unlock();
        }
    }

    private void adjustSubscriptionActivity(String subscriptionId, boolean force) {
        controlSubscriptionActivity(subscriptionId, force);
    }

    /**
     * Decision table. If the subscription may run and is not STARTED (or force is set), it is
     * started. If it may not run and is not STOPPED (or force is set), it is stopped. Otherwise
     * nothing happens. Example: feature on, filter values placeholder and 12, state STOPPED, so it
     * is started. The id must be in subscriptions, since its request is read.
     */
    private void controlSubscriptionActivity(String subscriptionId, boolean force) {
        var currentState = subscriptionStates.get(subscriptionId);

        // active only while the feature is on and the campaign filter holds more than the placeholder
        boolean canBeActive = featureStatus.get()
                && subscriptions.get(subscriptionId).getEventGroup().getFilters().
                stream().anyMatch(
                        f -> f.getField().equals(SubscriptionMeta.CAMPAIGN_ID_FIELD_NAME)
                                && f.getValues().size() > 1);

        if (canBeActive && !(SubsState.STARTED.equals(currentState) && !force)) {
            if (!SubsState.STARTED.equals(currentState)) {
                logger.debug("Adjust subsription " + subscriptionId + " state to STARTED");
            } else {
                logger.debug("Force start subsription " + subscriptionId + " even if it is already started");
            }

            // The start sends the cached delivery, so a forced start after an update passes the
            // new HTTP target.
            startSubscription(subscriptionId, subscriptions.get(subscriptionId).getDelivery());
        } else if (!canBeActive && !(SubsState.STOPPED.equals(currentState) && !force)) {
            if (!SubsState.STOPPED.equals(currentState)) {
                logger.debug("Adjust subsription " + subscriptionId + " state to STOPPED");
            } else {
                logger.debug("Force stop subsription " + subscriptionId + " even if it is already stopped");
            }
            stopSubscription(subscriptionId);
        } else {
            logger.debug("No need to change active state of subscription " + subscriptionId
                    + ", currentStatus=" + currentState
                    + ", canBeActive=" + canBeActive
            );
        }
    }

    /**
     * The state changes only after the service call succeeds. A ServiceOperationException is
     * logged and swallowed, which leaves the old state in place, so a later adjustment tries
     * again.
     */
    private void startSubscription(String subscriptionId, SubscriptionRequest.Delivery delivery) {
        logger.info("Start subscription " + subscriptionId);

        try {
            subscriptionService.start(subscriptionId, delivery);
            subscriptionStates.put(subscriptionId, SubsState.STARTED);
            logger.info("Started subscription " + subscriptionId);
        } catch (ServiceOperationException e) {
            logger.info("SubscriptionService START subscription " + subscriptionId
                    + " failed: " + e.getMessage());
        }
    }

    /**
     * Follows the same contract as startSubscription: the state becomes STOPPED only on success.
     */
    private void stopSubscription(String subscriptionId) {
        logger.info("Stop subscription " + subscriptionId);

        try {
            subscriptionService.stop(subscriptionId);
            subscriptionStates.put(subscriptionId, SubsState.STOPPED);
            logger.info("Stopped subscription " + subscriptionId);
        } catch (ServiceOperationException e) {
            logger.info("SubscriptionService STOP subscription " + subscriptionId
                    + " failed: " + e.getMessage());
        }
    }

    /**
     * Service failures are only logged; removeSubscription clears the local state regardless.
     */
    private void deleteSubscription(String subscriptionId) {
        logger.info("Delete subscription " + subscriptionId);

        try {
            subscriptionService.delete(subscriptionId);
            logger.info("Deleted subscription " + subscriptionId);
        } catch (ServiceOperationException e) {
            logger.info("SubscriptionService DELETE subscription " + subscriptionId
                    + " failed: " + e.getMessage());
        }
    }

    /**
     * Drops every local trace of the subscription and clears the database link by saving a null
     * subscription id. A database failure is logged, and the caches are cleared anyway.
     */
    private void cleanupSubscription(String subscriptionId, Long connectorId) {
        subscriptionStates.remove(subscriptionId);

        try {
            connectorLocalHome.updateSubscription(domainId, new ConnectorSubscriptionValue(connectorId, null));
        } catch (FinderException e) {
            logger.error("Db op failed: cannot cleanup subscription "
                    + subscriptionId + " for connector " + connectorId, e);
        }

        advConnectorToSubscription.remove(connectorId);
        advConnectorToCampaigns.remove(connectorId);
        subscriptions.remove(subscriptionId);
    }

    /**
     * The finally block runs cleanup even if deleting throws something other than
     * ServiceOperationException.
     */
    private void removeSubscription(String subscriptionId, Long connectorId) {
        logger.info("Delete subscription " + subscriptionId);

        try {
            deleteSubscription(subscriptionId);
        } finally {
            cleanupSubscription(subscriptionId, connectorId);
        }
    }

    /**
     * Checks the cache first, then the database, and caches a database hit for later calls.
     * Returns null when the database lookup throws FinderException.
     */
    private String getSubscriptionId(Long connectorId) {
        String subscriptionId;

        ConnectorSubscriptionValue csv = advConnectorToSubscription.get(connectorId);
        if (csv != null) {
            subscriptionId = csv.getSubscription();
        } else {
            logger.warn("Could not find connector subscription in cache, trying find in db");
            try {
                ConnectorSubscriptionValue foundCsv = connectorLocalHome.findSubscription(connectorId);
                advConnectorToSubscription.put(connectorId, foundCsv);
                subscriptionId = foundCsv.getSubscription();
            } catch (FinderException e) {
                logger.error("Failed to find subscription for connector " + connectorId, e);
                return null;
            }
        }

        return subscriptionId;
    }

    /**
     * Event bus handler. The connector and campaign handlers all take the lock, skip the event
     * when not inited, and then delegate.
     */
    @Subscribe
    public void onConnectorCreated(AdvancedConnectorCreatedEvent advancedConnectorEvent) {
        stateLock.lock();
        try {
            logger.debug("onConnectorCreated");

            if (!this.inited) {
                logger.warn("Subscriptions is inactive");
                return;
            }

            doSubscriptionCreate(advancedConnectorEvent.getAdvancedConnector());
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Campaign relations are filled before the request is built, so the campaign filter starts
     * with the connector's current campaigns. The adjustment is unforced: the new subscription is
     * STOPPED, and a start is sent only if it may run.
     */
    private void doSubscriptionCreate(AdvancedConnectorValue advancedConnector) {
        Long connectorId = advancedConnector.getId();

        fillConnectorToCampaignsRelation(connectorId);

        SubscriptionRequest subscription = buildSubscription(advancedConnector, true);

        Optional<ConnectorSubscriptionValue> csv = createSubscription(subscription, connectorId);
        if (csv.isPresent()) {
            adjustSubscriptionActivity(csv.get().getSubscription(), false);
        }
    }

    /**
     * Rebuilds the whole request with a new cfg_version and sends it as an update, or creates a
     * subscription if no id is known. The connector's cached campaign set is reused as it is. The
     * adjustment is forced, so a running subscription is started again with the new delivery.
     */
    @Subscribe
    public void onConnectorUpdated(AdvancedConnectorUpdatedEvent advancedConnectorEvent) {
        stateLock.lock();
        try {
            logger.debug("onConnectorUpdated");

            if (!this.inited) {
                logger.warn("Subscriptions is inactive");
                return;
            }

            Long connectorId = advancedConnectorEvent.getAdvancedConnector().getId();
            SubscriptionRequest subscription = buildSubscription(advancedConnectorEvent.getAdvancedConnector(), true);
            Optional<String> subscriptionId = doSubscriptionUpdate(subscription, connectorId);
            if (subscriptionId.isPresent()) {
                adjustSubscriptionActivity(subscriptionId.get(), true);
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Stops, deletes and unlinks the removed connector's subscription.
     */
    @Subscribe
    public void onConnectorRemoved(AdvancedConnectorRemovedEvent advancedConnectorEvent) {
        stateLock.lock();
        try {
            logger.debug("onConnectorRemoved");

            if (!this.inited) {
                logger.warn("Subscriptions is inactive");
                return;
            }

            Long connectorId = advancedConnectorEvent.getAdvancedConnector().getId();
            doSubscriptionRemove(connectorId);
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Stop and remove run in this order, and the finally block makes removal happen even if stop
     * throws. A connector with no known subscription is only logged.
     */
    private void doSubscriptionRemove(Long connectorId) {
        logger.debug("Remove subscription of connector " + connectorId);
        String subscriptionId = getSubscriptionId(connectorId);

        if (subscriptionId != null) {
            try {
                stopSubscription(subscriptionId);
            } finally {
                removeSubscription(subscriptionId, connectorId);
            }
        } else {
            logger.warn("Cannot find stored subscription, but it's ok because it should be deleted");
        }
    }

    /**
     * Returns the id whose request was accepted: the known id after a successful update, or the
     * new id when none was known and creation succeeded. Returns empty on any failure.
     */
    private Optional<String> doSubscriptionUpdate(SubscriptionRequest subscription, Long connectorId) {
        String subscriptionId = getSubscriptionId(connectorId);

        if (subscriptionId != null) {
            logger.debug("Update subscription " + subscriptionId);

            if (updateSubscription(subscriptionId, subscription)) {
                return Optional.of(subscriptionId);
            }
        } else {
            logger.warn("Cannot find subscription in db, lets create it");

            Optional<ConnectorSubscriptionValue> csv = createSubscription(subscription, connectorId);
            if (csv.isPresent()) {
                return Optional.of(csv.get().getSubscription());
            }
        }
        return Optional.empty();
    }

    /**
     * Connectors without a cached subscription are skipped. For the rest, only the campaign filter
     * of the cached request is swapped, and the result is sent as an update. An unforced
     * adjustment follows, so a subscription that lost its last real campaign stops, and one that
     * gained its first starts when the feature is on.
     */
    private void updateSubscriptionsWithNewCampaignRelations(Set<Long> connectors) {
        for (Long connectorId : connectors) {
            ConnectorSubscriptionValue csv = advConnectorToSubscription.get(connectorId);
            if (csv != null && csv.getSubscription() != null) {
                SubscriptionRequest updatedSubscription = replaceCampaignFilter(csv);
                Optional<String> subscriptionId = doSubscriptionUpdate(updatedSubscription, connectorId);
                if (subscriptionId.isPresent()) {
                    adjustSubscriptionActivity(subscriptionId.get(), false);
                }
            }
        }
    }

    /**
     * Diffs the campaign's new connector list against the cached one. Example: previous 1 and 2,
     * new 2 and 3, so connector 1 loses this campaign, 3 gains it, both are updated, and 2 is left
     * alone. Sets.difference returns views, which stay valid because neither set is modified while
     * they are read.
     */
    @Subscribe
    public void onCampaignUpdated(CampaignUpdatedEvent campaignEvent) {
        stateLock.lock();
        try {
            logger.debug("onCampaignUpdated");

            if (!this.inited) {
                logger.warn("Subscriptions is inactive");
                return;
            }

            Long cmpId = campaignEvent.getCampaign().getId();
            Set<Long> newConnectors = campaignEvent.getCampaign().getConnectors().stream()
                    .map(ConnectorLightValue::getId)
                    .collect(Collectors.toSet());

            Set<Long> prevConnectors;
            if (cmpToAllConnectors.containsKey(cmpId)) {
                prevConnectors = cmpToAllConnectors.get(cmpId);
            } else {
                // An unseen campaign counts as having had no connectors, so all of its connectors
                // are treated as added.
                prevConnectors = Collections.emptySet();
            }

            Set<Long> deleted = Sets.difference(prevConnectors, newConnectors);
            Set<Long> added = Sets.difference(newConnectors, prevConnectors);

            //remove
            deleted.forEach(id -> getRelatedCampaigns(id).remove(cmpId));
            //add
            added.forEach(id -> getRelatedCampaigns(id).add(cmpId));

            updateSubscriptionsWithNewCampaignRelations(Sets.union(added, deleted));

            // Replaced only after the updates, so the cached list always matches what the
            // subscriptions were last built from.
            cmpToAllConnectors.put(cmpId, newConnectors);
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Removes the campaign from the cache and from each linked connector's campaign set, then
     * updates those connectors' subscriptions. A campaign never seen is ignored.
     */
    @Subscribe
    public void onCampaignRemoved(CampaignRemovedEvent campaignEvent) {
        stateLock.lock();
        try {
            logger.debug("onCampaignRemoved");

            if (!this.inited) {
                logger.warn("Subscriptions is inactive");
                return;
            }

            Long cmpId = campaignEvent.getCampaign().getId();

            Set<Long> connectors = cmpToAllConnectors.remove(cmpId);

            if (connectors != null) {
                connectors.forEach(id -> getRelatedCampaigns(id).remove(cmpId));
                updateSubscriptionsWithNewCampaignRelations(connectors);
            }
        } finally {
            stateLock.unlock();
        }
    }

    private SubscriptionRequest getSubscription(String subscriptionId) {
        return subscriptions.get(subscriptionId);
    }

    /**
     * Builds a new request from the cached one with a fresh campaign filter. The cached request
     * stays unchanged until updateSubscription succeeds.
     */
    private SubscriptionRequest replaceCampaignFilter(ConnectorSubscriptionValue csv) {
        SubscriptionRequest subscription = getSubscription(csv.getSubscription());
        var eventGroup = subscription.getEventGroup();

        List<SubscriptionRequest.Filter> newFilters = replaceFilter(eventGroup, buildCampaignFilter(csv.getConnectorId()));

        return subscription.toBuilder()
                .eventGroup(eventGroup.toBuilder().filters(newFilters).build())
                .build();
    }

    /**
     * Drops every filter on the same field and appends the new one last, so [campaign, vendor,
     * type] becomes [vendor, type, campaign].
     */
    private static List<SubscriptionRequest.Filter> replaceFilter(SubscriptionRequest.EventGroup eventGroup, SubscriptionRequest.Filter newFilter) {
        var newFilters = eventGroup.getFilters().stream()
                .filter(f -> !f.getField().equals(newFilter.getField()))
                .collect(Collectors.toList());

        newFilters.add(newFilter);
        return ImmutableList.copyOf(newFilters);
    }

    /**
     * Adds each campaign whose cached connector set contains this connector. This relies on
     * cmpToAllConnectors being loaded first, and it keeps any ids already present, the placeholder
     * included.
     */
    private void fillConnectorToCampaignsRelation(Long connectorId) {
        Set<Long> cmpIds = getRelatedCampaigns(connectorId);

        cmpToAllConnectors.forEach((cmpId, connectors) -> {
            if (connectors.contains(connectorId)) {
                cmpIds.add(cmpId);
            }
        });
    }
}
