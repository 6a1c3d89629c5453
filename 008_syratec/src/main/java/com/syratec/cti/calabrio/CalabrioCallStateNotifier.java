/*
 * Turns call-state callbacks into Calabrio events and writes them to an output stream. Every
 * callback except shutdown holds one lock while it feeds the change into the CallMap. Callbacks
 * that report events then check that a live call has started and use a per-segment LinkMap to find
 * the party pairs affected. For each such link they write two events, one for each party. A single
 * shared event builder carries timestamp, type and call from one build to the next, so only the
 * fields that differ are reset between the two events of a link. Dispose events also attach
 * metadata taken from business data and from an optional CRM record.
 */
package com.syratec.cti.calabrio;

import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cti.calabrio.data.CalabrioEvent;
import com.syratec.cti.calabrio.data.CalabrioEventBuilder;
import com.syratec.cti.calabrio.data.EventType;
import com.syratec.cti.calabrio.data.MetadataName;
import com.syratec.cti.event.OutputStream;
import com.syratec.cti.event.OutputStreamException;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.nice.cti.CtiBusinessData;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.imm.AgentStatusType;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CalabrioCallStateNotifier implements CtiNotifier {

    private final CDRSession cdrSession;
    private final CCCrmManager crmManager;
    private final OutputStream<? super CalabrioEvent> stream;
    /**
     * Reused for every event, so values set for one event remain until overwritten; the lock keeps
     * two callbacks from interleaving their setter calls on it.
     */
    private final CalabrioEventBuilder eventBuilder;
    private final CallMap callMap;
    /**
     * Link maps keyed by segment id, created on first use by getLinkMap and dropped only after a
     * conference or transfer; this plain map is only touched while the lock is held.
     */
    private final Map<String, LinkMap> segmentedlinkMap;
    private final PartyFactory partyFactory;
    private final CallFactory callFactory;
    /**
     * Serializes every state update and every event-building sequence across callbacks.
     */
    private final Lock lock;
    private static final Logger LOG = LoggerFactory.getLogger(CalabrioCallStateNotifier.class);

    /**
     * The CallFactory shares this instance's CallMap and PartyFactory, so calls and parties it
     * builds follow the same state that the callbacks update.
     */
    public CalabrioCallStateNotifier(CDRSession cdrSession, CCCrmManager crmManager, UserById userById, OutputStream<? super CalabrioEvent> stream, CalabrioEventBuilder eventBuilder) {
        this.cdrSession = Preconditions.checkNotNull(cdrSession);
        this.crmManager = Preconditions.checkNotNull(crmManager);
        this.stream = Preconditions.checkNotNull(stream);
        this.eventBuilder = Preconditions.checkNotNull(eventBuilder);
        this.callMap = new CallMap(cdrSession);
        this.partyFactory = new PartyFactory(userById);
        this.callFactory = new CallFactory(callMap, partyFactory);
        this.segmentedlinkMap = new LinkedHashMap<>();

        this.lock = new ReentrantLock();
    }

    /**
     * Only records the new call in the CallMap; no event is written.
     */
    @Override
    public void callStateInitiated(long callId, String segmentId, CtiParticipant originator, CtiBusinessData businessData) {
        lock.lock();
        try {
            callMap.callStateInitiated(callId, segmentId, originator, businessData);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStateProvisional(long callId, String segmentId, CtiParticipant from, CtiParticipant to, CtiBusinessData businessData, boolean conference) {
        lock.lock();
        try {
            callMap.callStateProvisional(callId, segmentId, from, to, businessData, conference);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStateStarted(long callId, String segmentId, CtiParticipant from, CtiParticipant to, CtiBusinessData businessData) {
        // The time is read before waiting on the lock, so events carry the callback's arrival time
        // rather than the time the lock was acquired.
        long timestamp = System.currentTimeMillis();
        lock.lock();
        try {
            // Membership is read before the CallMap update, so afterwards the code can tell which
            // of the two participants has just joined the segment.
            boolean fromWasOnCall = callMap.containsParticipant(segmentId, from);
            boolean toWasOnCall = callMap.containsParticipant(segmentId, to);
            callMap.callStateStarted(callId, segmentId, from, to, businessData);
            if (!callMap.isLiveCallStarted()) {
                return;
            }
            // Both participants must be on the segment after the update, or no link exists to
            // report.
            if (!callMap.containsParticipant(segmentId, from) || !callMap.containsParticipant(segmentId, to)) {
                return;
            }
            // If both were already present, nothing joined and no new link can be formed.
            if (fromWasOnCall && toWasOnCall) {
                LOG.warn("Unsupported state. Both {} and {} were on segment {}", from, to, segmentId);
                return;
            }
            eventBuilder.setTimestamp(timestamp);
            // The third argument is the participant already on the call: from if it was present,
            // otherwise to, which also covers the case where neither was present. A DIRECT link
            // becomes an ANSWER event and any other link type becomes a CONF event.
            for (LinkMap.Link link : getLinkMap(segmentId).link(from, to, (fromWasOnCall) ? from : to)) {
                if (link.getLinkType() == LinkMap.LinkType.DIRECT) {
                    eventBuilder.setEventType(EventType.ANSWER);
                } else {
                    eventBuilder.setEventType(EventType.CONF);
                }
                // The first event is for the main party; the second only replaces id and party,
                // keeping this link's call, type and timestamp.
                eventBuilder.setId(UUID.randomUUID().toString()).setCall(link.getLinkCall()).setParty(link.getMainParty());
                notify(eventBuilder.build());
                eventBuilder.setId(UUID.randomUUID().toString()).setParty(link.getLinkedParty());
                notify(eventBuilder.build());
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStateHold(long callId, String segmentId, CtiParticipant originator, CtiBusinessData businessData) {
        long timestamp = System.currentTimeMillis();
        lock.lock();
        try {
            // Customer presence is read before the hold is applied, to detect the change from
            // present to absent.
            boolean customerWasOnSegment = callMap.containsParticipant(segmentId, callMap.getCustomer());
            callMap.callStateHold(callId, segmentId, originator, businessData);
            if (!callMap.isLiveCallStarted()) {
                return;
            }
            // HOLD is reported only when an agent put the hold on and the customer was on the
            // segment beforehand.
            if (!originator.isAgent() || !customerWasOnSegment) {
                return;
            }
            // If the customer is still on the segment, the hold did not take them off and nothing
            // is reported.
            if (callMap.containsParticipant(segmentId, callMap.getCustomer())) {
                return;
            }
            eventBuilder.setTimestamp(timestamp).setEventType(EventType.HOLD);
            // Each customer link yields two events, the linked party's first and then the main
            // party's, both on that link's call.
            for (LinkMap.Link customerLink : getLinkMap(segmentId).getLinks(callMap.getCustomer())) {
                eventBuilder.setId(UUID.randomUUID().toString()).setParty(customerLink.getLinkedParty()).setCall(customerLink.getLinkCall());
                notify(eventBuilder.build());
                eventBuilder.setId(UUID.randomUUID().toString()).setParty(customerLink.getMainParty());
                notify(eventBuilder.build());
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStateRetrieved(long callId, String segmentId, CtiParticipant originator, CtiBusinessData businessData) {
        long timestamp = System.currentTimeMillis();
        lock.lock();

        try {
            // Mirror of the hold logic: RETRIEVE is reported only when the customer was absent
            // before the agent's retrieve and present afterwards.
            boolean customerWasOnSegment = callMap.containsParticipant(segmentId, callMap.getCustomer());
            callMap.callStateRetrieved(callId, segmentId, originator, businessData);
            if (!callMap.isLiveCallStarted()) {
                return;
            }
            if (!originator.isAgent() || customerWasOnSegment) {
                return;
            }
            if (!callMap.containsParticipant(segmentId, callMap.getCustomer())) {
                return;
            }
            eventBuilder.setTimestamp(timestamp).setEventType(EventType.RETRIEVE);
            for (LinkMap.Link customerLink : getLinkMap(segmentId).getLinks(callMap.getCustomer())) {
                eventBuilder.setId(UUID.randomUUID().toString()).setParty(customerLink.getLinkedParty()).setCall(customerLink.getLinkCall());
                notify(eventBuilder.build());

                eventBuilder.setId(UUID.randomUUID().toString()).setParty(customerLink.getMainParty());
                notify(eventBuilder.build());
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStatePark(long callId, String segmentId, CtiParticipant originator, CtiParticipant parkedParty, CtiBusinessData businessData) {
        long timestamp = System.currentTimeMillis();
        lock.lock();
        try {
            // Presence of the parked party is read before the park is applied.
            boolean customerWasOnSegment = callMap.containsParticipant(segmentId, parkedParty);
            callMap.callStatePark(callId, segmentId, originator, parkedParty, businessData);
            if (!callMap.isLiveCallStarted()) {
                return;
            }
            // Parks not started by an agent produce no events.
            if (!originator.isAgent()) {
                return;
            }
            LinkMap linkMap = getLinkMap(segmentId);
            Set<LinkMap.Link> customerLinks = linkMap.getLinks(parkedParty);
            // A parked party that was not yet on the segment has no links, so new ones are created
            // with the originator as the party already present and added to the set being
            // reported.
            if (!customerWasOnSegment) {
                customerLinks.addAll(linkMap.link(originator, parkedParty, originator));
            }
            eventBuilder.setTimestamp(timestamp).setEventType(EventType.PARK);
            for (LinkMap.Link customerLink : customerLinks) {
                eventBuilder.setId(UUID.randomUUID().toString()).setParty(customerLink.getLinkedParty()).setCall(customerLink.getLinkCall());
                notify(eventBuilder.build());

                eventBuilder.setId(UUID.randomUUID().toString()).setParty(customerLink.getMainParty());
                notify(eventBuilder.build());
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStateParkedRetrieved(long callId, String segmentId, CtiParticipant originator, CtiParticipant parkedParty, CtiBusinessData businessData) {
        long timestamp = System.currentTimeMillis();
        lock.lock();
        try {
            // Unlike hold and retrieve, no presence check is made here; every link of the parked
            // party is reported as RETRIEVEPARK.
            callMap.callStateParkedRetrieved(callId, segmentId, originator, parkedParty, businessData);
            if (!callMap.isLiveCallStarted()) {
                return;
            }
            if (!originator.isAgent()) {
                return;
            }
            eventBuilder.setTimestamp(timestamp).setEventType(EventType.RETRIEVEPARK);
            for (LinkMap.Link customerLink : getLinkMap(segmentId).getLinks(parkedParty)) {
                eventBuilder.setId(UUID.randomUUID().toString()).setParty(customerLink.getLinkedParty()).setCall(customerLink.getLinkCall());
                notify(eventBuilder.build());

                eventBuilder.setId(UUID.randomUUID().toString()).setParty(customerLink.getMainParty());
                notify(eventBuilder.build());
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStateEnded(long callId, String segmentId, CtiParticipant party, CtiBusinessData businessData) {
        long timestamp = System.currentTimeMillis();
        lock.lock();
        try {
            // No live-call check is made before reporting, so END events go out for whatever links
            // removeLinks returns for this party, and those links are removed from the segment's
            // map.
            callMap.callStateEnded(callId, segmentId, party, businessData);
            eventBuilder.setTimestamp(timestamp).setEventType(EventType.END);
            for (LinkMap.Link link : getLinkMap(segmentId).removeLinks(party)) {
                eventBuilder.setId(UUID.randomUUID().toString()).setCall(link.getLinkCall()).setParty(link.getMainParty());
                notify(eventBuilder.build());

                eventBuilder.setId(UUID.randomUUID().toString()).setParty(link.getLinkedParty());
                notify(eventBuilder.build());
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStateUnanswered(long callId, String segmentId, CtiParticipant party, CtiBusinessData businessData) {
        lock.lock();
        try {
            // Only updates the CallMap; an unanswered leg produces no event.
            callMap.callStateUnanswered(callId, segmentId, party, businessData);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStateStartRedirection(long callId, String mainSegmentId, String consultSegmentId, CtiParticipant originator,
            CtiParticipant consultant, RedirectionReason redirectionReason, RedirectionType redirectionType, CtiBusinessData businessData, CtiParticipant... other) {
        lock.lock();
        try {
            callMap.callStateStartRedirection(callId, mainSegmentId, consultSegmentId, originator, consultant, redirectionReason, redirectionType, businessData, other);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStateRedirection(long callId, String mainSegmentId, String consultSegmentId, CtiParticipant originator,
            CtiParticipant consultant, RedirectionReason redirectionReason, RedirectionType redirectionType, CtiBusinessData businessData, CtiParticipant... other) {
        long timestamp = System.currentTimeMillis();
        lock.lock();
        try {

            // Read before the CallMap update; events are written only when the originator was on
            // the main segment beforehand.
            boolean originatorIsOnMainSegment = callMap.containsParticipant(mainSegmentId, originator);

            callMap.callStateRedirection(callId, mainSegmentId, consultSegmentId, originator, consultant, redirectionReason, redirectionType, businessData, other);

            if (!callMap.isLiveCallStarted()) {
                return;
            }

            // Conference: CONF events are first written for every customer link on the main
            // segment, then for the non-DIRECT links that conference returns when given the
            // consult segment's map and the originator. The consult segment's link map is then
            // dropped.
            if (originatorIsOnMainSegment
                    && redirectionReason == CtiNotifier.RedirectionReason.CONFERENCE) {

                eventBuilder.setTimestamp(timestamp).setEventType(EventType.CONF);

                LinkMap mainLinkMap = getLinkMap(mainSegmentId);
                for (LinkMap.Link customerLink : mainLinkMap.getLinks(callMap.getCustomer())) {

                    eventBuilder.setId(UUID.randomUUID().toString()).setCall(customerLink.getLinkCall()).setParty(customerLink.getLinkedParty());
                    notify(eventBuilder.build());

                    eventBuilder.setId(UUID.randomUUID().toString()).setParty(customerLink.getMainParty());
                    notify(eventBuilder.build());
                }
                for (LinkMap.Link link : mainLinkMap.conference(getLinkMap(consultSegmentId), originator)) {
                    if (link.getLinkType() == LinkMap.LinkType.DIRECT) {
                        continue;
                    }
                    eventBuilder.setId(UUID.randomUUID().toString()).setCall(link.getLinkCall()).setParty(link.getMainParty());
                    notify(eventBuilder.build());

                    eventBuilder.setId(UUID.randomUUID().toString()).setParty(link.getLinkedParty());
                    notify(eventBuilder.build());
                }

                // Later callbacks for this consult segment id start from an empty LinkMap.
                removeLinkMap(consultSegmentId);
            } else if (originatorIsOnMainSegment
                    && redirectionReason == CtiNotifier.RedirectionReason.TRANSFER) {

                eventBuilder.setTimestamp(timestamp);

                LinkMap mainLinkMap = getLinkMap(mainSegmentId);
                for (LinkMap.Link transferredLink : mainLinkMap.getLinks(originator)) {

                    eventBuilder.setId(UUID.randomUUID().toString()).setEventType(EventType.TRANSFER).setCall(transferredLink.getLinkCall()).setParty(transferredLink.getMainParty());
                    notify(eventBuilder.build());

                    eventBuilder.setId(UUID.randomUUID().toString()).setParty(transferredLink.getLinkedParty());
                    notify(eventBuilder.build());
                }
                LinkMap consultLinkMap = getLinkMap(consultSegmentId);
                // Read before transfer is called, so it holds the originator's consult links as
                // they were before the transfer.
                Set<LinkMap.Link> originatorEndedLink = consultLinkMap.getLinks(originator);
                for (LinkMap.Link transferResult : consultLinkMap.transfer(mainLinkMap, originator)) {

                    eventBuilder.setId(UUID.randomUUID().toString()).setEventType(EventType.TRANSFERRED).setCall(transferResult.getLinkCall()).setParty(transferResult.getMainParty());
                    notify(eventBuilder.build());

                    eventBuilder.setId(UUID.randomUUID().toString()).setParty(transferResult.getLinkedParty());
                    notify(eventBuilder.build());
                }
                for (LinkMap.Link endedLink : originatorEndedLink) {

                    eventBuilder.setId(UUID.randomUUID().toString()).setEventType(EventType.END).setCall(endedLink.getLinkCall()).setParty(endedLink.getMainParty());
                    notify(eventBuilder.build());

                    eventBuilder.setId(UUID.randomUUID().toString()).setParty(endedLink.getLinkedParty());
                    notify(eventBuilder.build());
                }
                // The main segment's link map is dropped; later use of that segment id starts
                // empty.
                removeLinkMap(mainSegmentId);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStateInfo(long callId, String segmentId, CtiParticipant participant, CtiBusinessData businessData, Long crmId) {
        long timestamp = System.currentTimeMillis();
        lock.lock();
        try {
            callMap.callStateInfo(callId, segmentId, participant, businessData, crmId);
            if (!callMap.isLiveCallStarted()) {
                return;
            }
            eventBuilder.setTimestamp(timestamp);
            CtiParticipant callOwner;
            // An agent participant owns the dispose event; a null or non-agent participant falls
            // back to the CallMap's last call owner.
            if (participant != null && participant.isAgent()) {
                callOwner = participant;
            } else {
                callOwner = callMap.getLastCallOwner();
            }
            eventBuilder
                    .setEventType(EventType.DISPOSE)
                    .setId(UUID.randomUUID().toString())
                    .setCall(callFactory.getCall(callOwner, callMap.getCustomer()))
                    .setParty(partyFactory.get(callOwner))
                    .setMetadata(checkRequiredData(businessData, crmId));
            notify(eventBuilder.build());

            // Cleared because the builder is shared: without this, later events of every type
            // would carry this dispose metadata.
            eventBuilder.setMetadata(null);

        } finally {
            lock.unlock();
        }
    }

    @Override
    public void agentStatusChange(long agentId, String dn, AgentStatusType agentStatusType, CtiBusinessData businessData) {
        lock.lock();
        try {
            callMap.agentStatusChange(agentId, dn, agentStatusType, businessData);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Nothing to release, and the lock is not taken.
     */
    @Override
    public void shutdown() {

    }

    /**
     * Builds dispose metadata from a copy of the business data, so the caller's object is not
     * changed. Business data entries are added last, so they overwrite CRM entries under the same
     * metadata name.
     */
    private Map<MetadataName, String> checkRequiredData(CtiBusinessData data, Long crmId) {
        Map<MetadataName, String> metadata = new HashMap<>();
        CtiBusinessData newData = new CtiBusinessData(data);
        // A disposition id already present in the business data is kept; the session's system
        // value is only a fallback, and it is added only when not null.
        if (cdrSession != null && !newData.containsValue(CtiBusinessData.Name.DISPOSITION_ID)) {
            Long dispositionId = cdrSession.getSystemCAVAccessor(true).getDispositionId();
            newData.addNotNullNamedValue(CtiBusinessData.Name.DISPOSITION_ID, dispositionId);
        }
        if (crmId != null) {
            try {
                CRMRecordValue crmRecord = crmManager.getCRMRecord(crmId);
                Map<String, Object> crmFields = crmRecord.getAttributes();
                // Attributes with null values are dropped. Known default field names map straight
                // to metadata, while other names are matched against custom business data names.
                for (Map.Entry<String, Object> crmField : crmFields.entrySet()) {
                    if (crmField.getValue() == null) {
                        continue;
                    }
                    MetadataName metadataName;
                    if ((metadataName = fromDefaultCRM(crmField.getKey())) != null) {
                        // Fields with a null value were skipped above.
                        metadata.put(metadataName, crmField.getValue().toString());
                        continue;
                    }

                    Iterator iterator = CtiBusinessData.Name.CUSTOM_FIELDS.iterator();
                    while (iterator.hasNext()) {
                        CtiBusinessData.Name customDataName = (CtiBusinessData.Name) iterator.next();
                        // The match ignores case, and a custom value already in the business data
                        // wins over the CRM value. For example, an attribute whose name equals a
                        // custom field name apart from letter case fills that field only if it is
                        // still empty.
                        if (customDataName.toString().equalsIgnoreCase(crmField.getKey()) && !newData.containsValue(customDataName)) {
                            newData.addNotNullNamedValue(customDataName, crmField.getValue().toString());
                        }
                    }
                }
            } catch (InfException e) {
                LOG.warn("Failed to retrieve CRM record: crmId={}", crmId);
            }
        }
        metadata.putAll(asMetadata(newData));
        return metadata;
    }

    /**
     * Creates and stores an empty LinkMap the first time a segment id is seen, so callers never
     * get null.
     */
    private LinkMap getLinkMap(String segmentId) {
        LinkMap linkMap = segmentedlinkMap.get(segmentId);
        if (linkMap == null) {
            linkMap = new LinkMap(partyFactory, callFactory);
            segmentedlinkMap.put(segmentId, linkMap);
        }
        return linkMap;
    }

    private LinkMap removeLinkMap(String segmentId) {
        return segmentedlinkMap.remove(segmentId);
    }

    /**
     * Write failures are logged and swallowed, so the remaining events in a loop are still
     * attempted and the callback returns normally.
     */
    private void notify(CalabrioEvent event) {
        try {
            LOG.debug("Notify {}", event);
            stream.write(event);
        } catch (OutputStreamException e) {
            LOG.error("Failed to stream event", e);
        }
    }

    /**
     * A null input gives an empty map. Each business data name with a non-null value is converted
     * with toString under the metadata name that fromNiceBusinessData gives.
     */
    private static Map<MetadataName, String> asMetadata(CtiBusinessData businessData) {
        Map<MetadataName, String> result = new HashMap<>();
        if (businessData == null) {
            return result;
        }
        Object value;
        for (CtiBusinessData.Name niceName : CtiBusinessData.Name.values()) {
            if ((value = businessData.getValue(niceName)) != null) {
                result.put(fromNiceBusinessData(niceName), value.toString());
            }
        }
        return result;
    }

    /**
     * Returns {@code null} if {@code name} is not supported in calabrio events.
     */
    private static MetadataName fromNiceBusinessData(CtiBusinessData.Name name) {
        switch (name) {
            case CRM_ID:
                return MetadataName.ContactId;
            case SKILL_ID:
                return MetadataName.SkillId;
            case SKILL_NAME:
                return MetadataName.SkillName;
            case DISPOSITION_ID:
                return MetadataName.DispositionId;
            case DISPOSITION_NAME:
                return MetadataName.DispositionName;
            case CALL_ID:
                return MetadataName.CallId;
            case CALL_TYPE:
                return MetadataName.CallType;
            case CALL_WRAPUP_TIME:
                return MetadataName.CallWrapupTime;
            case CAMPAIGN_NAME:
                return MetadataName.CampaignName;
            case CAMPAIGN_TYPE:
                return MetadataName.CampaignType;
            case CUSTOM_LEAD_ID_NUM:
                return MetadataName.CrmLeadIdNum;
            case CUSTOM_LEAD_ID_TXT:
                return MetadataName.CrmLeadIdText;
            default:
                return null;
        }
    }

    /**
     * Returns {@code null} if {@code crmField} is not supported in calabrio events.
     */
    private static MetadataName fromDefaultCRM(String crmField) {
        // Matching is exact and case-sensitive, unlike the case-insensitive match used for custom
        // fields. For example, "city" maps to City, but "City" returns null and is then tried
        // against the custom field names.
        switch (crmField) {
            case "number1":
                return MetadataName.FirstPhoneNumber;
            case "number2":
                return MetadataName.SecondPhoneNumber;
            case "number3":
                return MetadataName.ThirdPhoneNumber;
            case "first_name":
                return MetadataName.FirstName;
            case "last_name":
                return MetadataName.LastName;
            case "company":
                return MetadataName.Company;
            case "street":
                return MetadataName.Street;
            case "city":
                return MetadataName.City;
            case "state":
                return MetadataName.State;
            case "zip":
                return MetadataName.Zip;
            default:
                return null;

        }
    }
}
