/*
 * Turns call-state callbacks for one CDR session into session events (Connected, Held, Retrieved,
 * Conferenced, Transferred, Disconnected) and contact data events sent through SessionManagement
 * and ContactManagement. callStateStarted records the parties of each segment and picks the call
 * owner and direction. The park, redirection and info handlers replay or close legs by calling the
 * started, hold, retrieved and ended handlers on the same instance. callStateEnded unwinds the
 * segment maps, sends disposition data and recursively ends a party left alone on a segment. Every
 * handler that touches the shared maps, the owner, the ACW flags or the direction does so under
 * one reentrant lock, which is what lets them call each other.
 */
package com.syratec.cti.verint;

import com.syratec.cc.cav.SystemCAVAccessorInterface;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.cti.verint.ris.Attribute;
import com.syratec.cti.verint.ris.ContactEvent;
import com.syratec.cti.verint.ris.ContactManagement;
import com.syratec.cti.verint.ris.ContactManagementException;
import com.syratec.cti.verint.ris.ResponseHandler;
import com.syratec.cti.verint.ris.SessionEvent;
import com.syratec.cti.verint.ris.SessionManagement;
import com.syratec.cti.verint.ris.SessionManagementException;
import com.syratec.cti.verint.ris.SpecialAttributes;
import com.syratec.cti.verint.ris.StandardAttributes;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.InfException;
import com.syratec.nice.cti.CtiBusinessData;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.imm.AgentStatusType;
import com.syratec.nice.imm.DeviceType;
import com.syratec.nice.imm.ObjectFactory;
import com.syratec.nice.imm.Participant;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-call state across callbacks. It is tied to the single CDR session passed at
 * construction, and callDirection, once set, is never cleared by any shown path.
 */
final class VerintCallStateNotifier implements CtiNotifier {

    /**
     * Both the attribute name and its key are the business-data name's toString(). Every key built
     * through this mapper therefore equals the enum constant's string form, including
     * DISPOSITION_NAME and the custom fields.
     */
    private static final AttributeMapper VOID_ATTR_MAPPER = new AttributeMapper() {
        @Override
        public Attribute fromNiceBusinessData(final CtiBusinessData.Name name) {
            return new Attribute() {
                public String getName() {
                    return name.toString();
                }

                @Override
                public String getKey() {
                    return name.toString();
                }
            };
        }
    };

    /**
     * Disposition name sent instead of a real disposition when a transfer goes to an external,
     * non-agent device.
     */
    private static final String TRANSFERRED_TO_3RD_PARTY = "Transferred To 3rd Party";
    /**
     * Station id put into ANI or DNIS when an agent has no mapped station.
     */
    private static final String UNKNOWN_STATION = "UNKNOWN";
    /**
     * Sent as the CALL_DIRECTION attribute; the constant names, as toString() gives them, are the
     * transmitted values.
     */
    private enum CallDirection {
        inbound,
        outbound,
        internal
    }
    
    /**
     * Standard CRM column names. addCrmRecords sends these under CRM_PREFIX, and sends any other
     * CRM field only when it matches a custom business-data name.
     */
    private static final ImmutableSet<String> DEFAULT_CRM_FIELDS = ImmutableSet.copyOf(Arrays.asList(CRMRecordValue.DEFAULT_COLS));
    private static final String CRM_PREFIX = "crm_";

    /**
     * Chooses which sessionManagement.sendRequest form notifyCallState uses: the CDR session UUID
     * when true, otherwise the form taking a null session id.
     */
    private final boolean sendCallId;
    private final CCObjectsCache objectsCache;
    private final CCCrmManager crmManager;
    private final CDRSession cdrSession;
    private final ContactManagement contactManagement;
    private final SessionManagement sessionManagement;
    /**
     * Passed unchanged, along with the employee id and station extension, in every session and
     * contact request.
     */
    private final String agentDataSource;
    private final String deviceDataSource;
    private final AgentToStation agentToStation;
    private final AgentMapper agentMapper;

    private final ObjectFactory jaxbObjectFactory;
    /**
     * Maps segment id to (DN to participant), both in insertion order. A DN here means the party
     * is tracked as on that segment. callStateEnded removes a segment entry once it empties.
     * Whether the whole map is empty decides if a started leg is the call's first.
     */
    private final Map<String, Map<String, CtiParticipant>> partiesOnSegment;
    /**
     * Maps segment id to the DNs already sent Conferenced on that segment, so each party is
     * announced only once. callStateEnded drops a segment's entry as soon as fewer than three
     * members remain.
     */
    private final Map<String, Map<String, CtiParticipant>> conferenceMap;
    /**
     * The agent whose final departure triggers disposition handling in callStateEnded, and whose
     * credentials callStateInfo falls back on. It is set on the first notified leg and handed to a
     * remaining agent when it leaves.
     */
    private CtiParticipant callOwner = null;
    /**
     * acwStarted records whether the CDR session already had an ACW participant when the owner was
     * set. acwFinished becomes true when the owner leaves after ACW started and a preliminary
     * disposition exists. callStateInfo sends with the disposing agent only while ACW is started
     * and not finished.
     */
    private boolean acwStarted = false;
    private boolean acwFinished = false;
    /**
     * Set from the first notified leg while still null and never reset, so any later first-segment
     * leg reuses it.
     */
    private CallDirection callDirection = null;

    /**
     * Reentrant, because handlers that hold it call other locking handlers: park, parked-retrieve,
     * redirection, info and the recursive end all do so.
     */
    private final Lock lock;

    private static final Logger LOG = LoggerFactory.getLogger(VerintCallStateNotifier.class);

    /**
     * Every dependency except sendCallId is required. A null argument throws NullPointerException
     * from checkNotNull before any state is created.
     */
    public VerintCallStateNotifier(CCObjectsCache objectsCache,
                                   CCCrmManager crmManager,
                                   CDRSession cdrSession,
                                   String agentDataSource,
                                   String deviceDataSource,
                                   boolean sendCallId,
                                   SessionManagement sessionManagement,
                                   ContactManagement contactManagement,
                                   AgentToStation agentToStation,
                                   AgentMapper agentMapper) {
        this.objectsCache = Preconditions.checkNotNull(objectsCache);
        this.crmManager = Preconditions.checkNotNull(crmManager);
        this.cdrSession = Preconditions.checkNotNull(cdrSession);
        this.contactManagement = Preconditions.checkNotNull(contactManagement);
        this.sessionManagement = Preconditions.checkNotNull(sessionManagement);
        this.agentDataSource = Preconditions.checkNotNull(agentDataSource);
        this.deviceDataSource = Preconditions.checkNotNull(deviceDataSource);
        this.agentToStation = Preconditions.checkNotNull(agentToStation);
        this.agentMapper = Preconditions.checkNotNull(agentMapper);

        // Used only to convert CtiParticipant objects into Participant objects to read agent ids
        // and device types.
        jaxbObjectFactory = new ObjectFactory();
        partiesOnSegment = new LinkedHashMap<>();
        conferenceMap = new LinkedHashMap<>();
        lock = new ReentrantLock();

        this.sendCallId = sendCallId;
    }

    /**
     * Only traced. Initiation sends nothing and changes no state; the same holds for provisional,
     * unanswered, start of redirection and agent status changes.
     */
    @Override
    public void callStateInitiated(long callId, String segmentId, CtiParticipant originator, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("initiated {}:{} {} with {}", callId, segmentId, originator, businessData);
        }
    }

    @Override
    public void callStateProvisional(long callId, String segmentId, CtiParticipant from, CtiParticipant to, CtiBusinessData businessData, boolean conference) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("provisional {}:{} from {} to {} with {} conference:{}", callId, segmentId, from, to, businessData, conference);
        }
    }

    /**
     * Sends Connected for each agent side of a leg that is not yet tracked on the segment. If an
     * agent already tracked there starts another leg, it sends Conferenced for the segment's
     * parties instead. A leg counts only when one side is an agent and the other is an agent or an
     * external device. Example: customer (external) to agent A on an empty call gives direction
     * inbound, owner A, one Connected for A, and both DNs recorded.
     */
    @Override
    public void callStateStarted(final long callId, final String segmentId, final CtiParticipant from, final CtiParticipant to, final CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("started {}:{} from {} to {} with {}", callId, segmentId, from, to, businessData);
        }
        
        lock.lock();
        try {
            // 1) add data to attributes
            Map<String, String> attributes = fromNiceBusinessData(
                    new LinkedHashMap<String, String>(),
                    checkRequiredData(businessData, callId)
            );
            
            // 2) add ANI/DNIS
            if (partiesOnSegment.isEmpty()) {
                // first call-state segment
                addANIandDNIS(attributes);
            } else {
                // non-first call-state segment
                addANIandDNIS(attributes, from, to);
            }
            
            // 3) check if this is CONFERENCE or not
            boolean conference = false;
            // 4) check agent -> other
            if (from.isAgent()) {
                Participant toParty = to.toImmParticipant(jaxbObjectFactory);
                boolean wantToNotify = false;
                CallDirection direction = callDirection;
                if (!to.isAgent() && toParty.getDevice().getType() == DeviceType.EXTERNAL) {
                    direction = CallDirection.outbound;
                    wantToNotify = true;
                } else if (to.isAgent()) {
                    direction = CallDirection.internal;
                    wantToNotify = true;
                }
                
                if (wantToNotify) {
                    // Only the call's first notified leg, with no segment tracked yet, sets the
                    // owner and ACW flags; there the stored direction wins over the computed one.
                    // Later legs send their own computed direction, e.g. internal for a consult
                    // from agent A to agent B.
                    if (partiesOnSegment.isEmpty()) {
                        callOwner = from;
                        acwStarted = cdrSession.getACWParticipant() != null;
                        acwFinished = false;
                        if (callDirection == null) {
                            callDirection = direction;
                        } else {
                            direction = callDirection;
                        }
                    }
                    attributes.put(StandardAttributes.CALL_DIRECTION.getKey(), direction.toString());
                    
                    // 5) prepare attributes
                    Map<String, String> fromAttributes = new LinkedHashMap<>(attributes);
                    // The SIP call id goes only into this party's copy. The shared attributes
                    // later used for Conferenced never carry it.
                    String sipCallId = from.getSipCallId();
                    if (sipCallId != null) {
                        fromAttributes.put(SpecialAttributes.SIPREC_UUID.getKey(), sipCallId);
                    }
                    // 6) check if known party
                    Map<String, CtiParticipant> parties = partiesOnSegment.computeIfAbsent(segmentId, (ignored) -> new LinkedHashMap<>());
                    // If the DN is already on this segment, the agent is starting a further leg
                    // here. That is treated as a conference, not as a second Connected.
                    if (!parties.containsKey(from.getDn())) {
                        // 7) notify connected
                        String fromAgentID = from.toImmParticipant(jaxbObjectFactory).getAgentID();
                        notifyCallState(callId, SessionEvent.Connected, fromAttributes, fromAgentID);
                        // 8) remember known parties
                        parties.put(from.getDn(), from);
                        // An agent on the other side is left for the next block, which sends its
                        // own Connected. A non-agent is recorded here so the segment holds both
                        // ends.
                        if (!to.isAgent()) {
                            parties.put(to.getDn(), to);
                        }
                    } else {
                        conference = true;
                    }
                }
            }
            // Also runs after the block above, so on an agent-to-agent leg both agents get
            // Connected. Because a segment now exists, the calling agent stays owner. This block
            // overwrites CALL_DIRECTION in the shared attributes with its own computed value.
            if (to.isAgent()) {
                Participant fromParty = from.toImmParticipant(jaxbObjectFactory);
                boolean wantToNotify = false;
                CallDirection direction = callDirection;
                // 9) check other -> agent
                if (!from.isAgent() && fromParty.getDevice().getType() == DeviceType.EXTERNAL) {
                    direction = CallDirection.inbound;
                    wantToNotify = true;
                } else if (from.isAgent()) {
                    direction = CallDirection.internal;
                    wantToNotify = true;
                }
                
                if (wantToNotify) {
                    // Same first-leg rule as above, except that here the called agent becomes
                    // owner.
                    if (partiesOnSegment.isEmpty()) {
                        callOwner = to;
                        acwStarted = cdrSession.getACWParticipant() != null;
                        acwFinished = false;
                        if (callDirection == null) {
                            callDirection = direction;
                        } else {
                            direction = callDirection;
                        }
                    }
                    attributes.put(StandardAttributes.CALL_DIRECTION.getKey(), direction.toString());
                    
                    // 10) prepare attributes
                    Map<String, String> toAttributes = new LinkedHashMap<>(attributes);
                    String sipCallId = to.getSipCallId();
                    if (sipCallId != null) {
                        toAttributes.put(SpecialAttributes.SIPREC_UUID.getKey(), sipCallId);
                    }
                    // 11) check if known party
                    Map<String, CtiParticipant> parties = partiesOnSegment.computeIfAbsent(segmentId, (ignored) -> new LinkedHashMap<>());
                    if (!parties.containsKey(to.getDn())) {
                        // 12) notify connected
                        String toAgentID = to.toImmParticipant(jaxbObjectFactory).getAgentID();
                        notifyCallState(callId, SessionEvent.Connected, toAttributes, toAgentID);
                        // 13) remember known parties
                        parties.put(to.getDn(), to);
                        if (!from.isAgent()) {
                            parties.put(from.getDn(), from);
                        }
                    } else {
                        conference = true;
                    }
                }
            }

            // 14) check if require to send CONFERENCED
            if (conference) {
                // Announces every party of the segment not yet in the conference map. putIfAbsent
                // returns null only for a new DN, so repeated conference legs don't resend.
                // Non-agents are recorded but get no event.
                Map<String, CtiParticipant> localConf = conferenceMap.computeIfAbsent(segmentId, (ignored) -> new LinkedHashMap<String, CtiParticipant>());
                // Never null here: conference is set only after computeIfAbsent created or found
                // this segment's entry.
                for (CtiParticipant party : partiesOnSegment.get(segmentId).values()) {
                    if (localConf.putIfAbsent(party.getDn(), party) == null) {
                        if (party.isAgent()) {
                            String agentID = party.toImmParticipant(jaxbObjectFactory).getAgentID();
                            notifyCallState(callId, SessionEvent.Conferenced, attributes, agentID);
                        }
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends Held only when the originator is an agent; other originators are ignored. The
     * attributes come from the business data, with CALL_ID and CAMPAIGN_NAME filled in by
     * checkRequiredData.
     */
    @Override
    public void callStateHold(long callId, String segmentId, CtiParticipant originator, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("hold {}:{} by {} with {}", callId, segmentId, originator, businessData);
        }
        
        lock.lock();
        try {
            if (originator.isAgent()) {
                Map<String, String> attributes = fromNiceBusinessData(
                        new LinkedHashMap<String, String>(),
                        checkRequiredData(businessData, callId)
                );
                
                String originatorID = originator.toImmParticipant(jaxbObjectFactory).getAgentID();
                // remote party does not matter on HOLD
                notifyCallState(callId, SessionEvent.Held, attributes, originatorID);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same as hold but sends Retrieved. The segment maps are not consulted, so it is sent for any
     * agent originator, tracked or not.
     */
    @Override
    public void callStateRetrieved(long callId, String segmentId, CtiParticipant originator, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("retrieved {}:{} by {} with {}", callId, segmentId, originator, businessData);
        }
        
        lock.lock();
        try {
            if (originator.isAgent()) {
                Map<String, String> attributes = fromNiceBusinessData(
                        new LinkedHashMap<String, String>(),
                        checkRequiredData(businessData, callId)
                );

                String originatorID = originator.toImmParticipant(jaxbObjectFactory).getAgentID();
                // remote party does not matter on RETRIEVE
                notifyCallState(callId, SessionEvent.Retrieved, attributes, originatorID);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reports a park as Held followed by the end of both sides on the segment. If the agent is not
     * tracked here yet, the leg is first replayed through callStateStarted so that Connected
     * precedes Held. On inbound calls the argument order keeps the parked party as caller, so the
     * direction checks see an external-to-agent leg.
     */
    @Override
    public void callStatePark(long callId, String segmentId, CtiParticipant originator, 
            CtiParticipant parkedParty, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("park {}:{} by {} with {}", callId, segmentId, originator, businessData);
        }
        
        lock.lock();
        try {
            if (originator.isAgent()) {
                Map<String, CtiParticipant> parties = partiesOnSegment.get(segmentId);
                if (parties == null || !parties.containsKey(originator.getDn())) {
                    if (callDirection == CallDirection.inbound) {
                        callStateStarted(callId, segmentId, parkedParty, originator, businessData);
                    } else {
                        callStateStarted(callId, segmentId, originator, parkedParty, businessData);
                    }
                }
                // hold by originator
                callStateHold(callId, segmentId, originator, businessData);
                // terminate both
                callStateEnded(callId, segmentId, originator, businessData);
                // Ending the parked party as well empties the segment; callStateEnded would
                // otherwise end a lone remaining party itself.
                callStateEnded(callId, segmentId, parkedParty, businessData);
                
                // The owner is cleared only when no segment remains at all. A later retrieval then
                // runs as a fresh first leg and picks a new owner.
                if (partiesOnSegment.isEmpty()) {
                    callOwner = null;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * If the agent's leg is absent, it is rebuilt through callStateStarted using the same
     * argument-order rule as park. Retrieved is then sent, giving Connected followed by Retrieved.
     */
    @Override
    public void callStateParkedRetrieved(long callId, String segmentId, CtiParticipant originator, 
            CtiParticipant parkedParty, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("retrieved from park {}:{} by {} with {}", callId, segmentId, originator, businessData);
        }
        
        lock.lock();
        try {
            if (originator.isAgent()) {
                Map<String, CtiParticipant> parties = partiesOnSegment.get(segmentId);
                if (parties == null || !parties.containsKey(originator.getDn())) {
                    if (callDirection == CallDirection.inbound) {
                        callStateStarted(callId, segmentId, parkedParty, originator, businessData);
                    } else {
                        callStateStarted(callId, segmentId, originator, parkedParty, businessData);
                    }
                }
                // retrieve agent
                callStateRetrieved(callId, segmentId, originator, businessData);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes the party from the segment. When an agent has left every segment, it sends
     * Disconnected, preceded by call data if that agent was the owner and the conditions below
     * hold. A party not tracked on the segment only affects conference bookkeeping. Ending may
     * recurse to close a lone remaining party.
     */
    @Override
    public void callStateEnded(long callId, String segmentId, CtiParticipant party, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("ended {}:{} for {} with {}", callId, segmentId, party, businessData);
        }
        
        lock.lock();
        try {
            // check if conference
            boolean conference = false;
            Map<String, CtiParticipant> conferenceSegment = conferenceMap.get(segmentId);
            if (conferenceSegment != null && conferenceSegment.remove(party.getDn()) != null) {
                conference = true;
                // The whole conference entry goes once fewer than three members are left. Example:
                // three members, one leaves, two remain, so the entry is dropped and the other two
                // later end as non-conference parties.
                if (conferenceSegment.size() < 3) {
                    conferenceMap.remove(segmentId);
                }
            }

            // check if known
            Map<String, CtiParticipant> currentSegment = partiesOnSegment.get(segmentId);
            // Disconnected is sent only once the agent is gone from all segments. An agent still
            // present on another segment, e.g. after a transfer or conference merge copied it
            // there, gets nothing here.
            if (currentSegment != null && currentSegment.remove(party.getDn()) != null) {
                // check if other segments has the same party
                if (party.isAgent() && 
                        !partiesOnSegment.values().stream().anyMatch(
                                segment -> segment.containsKey(party.getDn()))) {
                    // check if call owner
                    if (callOwner != null && party.getDn().equals(callOwner.getDn())) {
                        // ACW counts as finished only if it had started and a preliminary
                        // disposition exists when the owner leaves.
                        acwFinished = acwStarted && cdrSession.getPreliminaryDispositionId() != null;
                        // send call data now for a conference unless the campaign
                        // does not use "disposed by initiator"
                        boolean sendBD = conference;
                        // The campaign is looked up from the session's CAV campaign id. An unknown
                        // campaign leaves sendBD equal to the conference flag.
                        PDCampaignValue campaign = objectsCache.getCampaigns().findById(cdrSession.getSystemCAVAccessor(true).getCampaignId());
                        if ((campaign != null) && (CampaignAttributes.ConferenceDispositioning.INITIATOR_DISPOSITION !=
                                CampaignAttributes.ConferenceDispositioning.getConferenceDispositioning(campaign.getFlags()))) {
                            sendBD = false;
                        } 
                        // clear "call owner" for a conference, then hand it to any agent still on the call
                        if (conference) {
                            callOwner = null;
                        }
                        // Hands ownership to the first agent found, in segment and insertion
                        // order. The leaving party can't be picked because it is already absent
                        // from every segment. With no agent left and no conference, callOwner
                        // keeps the leaving agent.
                        partiesOnSegment.values().stream().sequential().anyMatch(
                                segment -> segment.values().stream().sequential().anyMatch(
                                        p -> {
                                            if (p.isAgent()) {
                                                callOwner = p;
                                                return true;
                                            } else {
                                                return false;
                                            }
                                        }
                                )
                        );
                        // check if we have data to send now
                        if (sendBD || callOwner == null) {
                            // send call data
                            Map<String, String> attributes = addCrmRecords(
                                    fromNiceBusinessData(new LinkedHashMap<String, String>(), checkRequiredData(getData(), callId)),
                                    cdrSession.getCrmId()
                            );
                            // Reached only when a conference member leaves: either the campaign
                            // keeps initiator dispositioning or is unknown, or no agent is left to
                            // take ownership. The data is rebuilt from the session via getData
                            // plus CRM fields, not from the event, and is sent with the leaving
                            // agent's id.
                            PDDispositionFullValue dispositionValue = objectsCache.getDispositions().findById(cdrSession.getPreliminaryDispositionId());
                            // The looked-up name overwrites any DISPOSITION_NAME that getData took
                            // from the CAVs. "[unknown]" is used when no preliminary disposition
                            // is found.
                            String dispositionName = dispositionValue != null ? dispositionValue.getName() : "[unknown]";
                            attributes.put(VOID_ATTR_MAPPER.fromNiceBusinessData(CtiBusinessData.Name.DISPOSITION_NAME).getKey() , dispositionName);
                            String agentID = party.toImmParticipant(jaxbObjectFactory).getAgentID();
                            notifyCallData(ContactEvent.DataEvent, attributes, agentID, null);
                        }
                    }

                    // send disconnected
                    Map<String, String> attributes = fromNiceBusinessData(
                            new LinkedHashMap<String, String>(),
                            checkRequiredData(businessData, callId)
                    );
                    String agentID = party.toImmParticipant(jaxbObjectFactory).getAgentID();
                    notifyCallState(callId, SessionEvent.Disconnected, attributes, agentID);
                }
                // check if empty segment
                if (currentSegment.isEmpty()) {
                    // With the last party gone the segment entry is removed. This can empty
                    // partiesOnSegment, making the next started leg a first leg.
                    partiesOnSegment.remove(segmentId);
                } else
                // check if left last party hanging
                if (currentSegment.size() < 2) {
                    // A single party is not left alone on a segment. It is ended recursively,
                    // which is possible because the lock is reentrant, and that call then empties
                    // and removes the segment.
                    CtiParticipant leftParty = currentSegment.values().iterator().next();
                    callStateEnded(callId, segmentId, leftParty, businessData);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void callStateUnanswered(long callId, String segmentId, CtiParticipant party, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("unanswered {}:{} by {} with {}", callId, segmentId, party, businessData);
        }
    }

    @Override
    public void callStateStartRedirection(long callId, String mainSegmentId, String consultSegmentId, 
            CtiParticipant originator, CtiParticipant consultant,
            CtiNotifier.RedirectionReason redirectionReason, CtiNotifier.RedirectionType redirectionType,
            CtiBusinessData businessData, CtiParticipant... other) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("start {}:{} {}:{}-{} by {} of {} and {} with {}", 
                    redirectionReason, redirectionType, callId, 
                    mainSegmentId, consultSegmentId, originator, consultant, other, businessData);
        }
    }

    /**
     * Acts only on redirections by an agent originator, and only for a warm conference or a
     * transfer; anything else is ignored. A conference merges the consult parties into the main
     * segment. A transfer copies other tracked parties onto the consult segment and removes the
     * originator from every segment.
     */
    @Override
    public void callStateRedirection(long callId, String mainSegmentId, String consultSegmentId, 
            CtiParticipant originator, CtiParticipant consultant,
            CtiNotifier.RedirectionReason redirectionReason, CtiNotifier.RedirectionType redirectionType,
            CtiBusinessData businessData, CtiParticipant... other) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("finish {}:{} {}:{}-{} by {} of {} and {} with {}", 
                    redirectionReason, redirectionType, 
                    callId, mainSegmentId, consultSegmentId, originator, consultant, other, businessData);
        }
        
        lock.lock();
        try {
            // transfer called by agents only
            if (originator.isAgent()) {
                final String originatorID = originator.toImmParticipant(jaxbObjectFactory).getAgentID();
                Map<String, String> attributes = fromNiceBusinessData(
                        new LinkedHashMap<String, String>(),
                        checkRequiredData(businessData, callId)
                );
                // THIS IS A CONFERENCE PART, but sent as CONFERENCED
                if (redirectionReason == CtiNotifier.RedirectionReason.CONFERENCE &&
                        redirectionType == CtiNotifier.RedirectionType.WARM) {
                    // The originator is marked conferenced on the main segment before anything is
                    // sent. callStateStarted's conference loop will then not announce it again.
                    Map<String, CtiParticipant> localConf = conferenceMap.computeIfAbsent(mainSegmentId, (ignored) -> new LinkedHashMap<String, CtiParticipant>());
                    localConf.put(originator.getDn(), originator);
                    // ensure retrieved
                    callStateRetrieved(callId, mainSegmentId, originator, businessData);
                    // Follows the Retrieved sent just above, so the originator's events arrive as
                    // Retrieved then Conferenced.
                    notifyCallState(callId, SessionEvent.Conferenced, attributes, originatorID);
                    // Handles the consultant first, then the others. A party tracked on any
                    // segment is copied into the main segment and conference map and, if an agent,
                    // announced. Ending it on the consult segment afterwards removes only that
                    // entry and sends no Disconnected, because the party is still on the main
                    // segment.
                    Stream.concat(Stream.of(consultant), Stream.of(other)).forEachOrdered(
                            (party) -> {
                                if (partiesOnSegment.values().stream().anyMatch(segment -> segment.containsKey(party.getDn()))) {
                                    partiesOnSegment.get(mainSegmentId).put(party.getDn(), party);
                                    localConf.put(party.getDn(), party);
                                    if (party.isAgent()) {
                                        final String agentID = party.toImmParticipant(jaxbObjectFactory).getAgentID();
                                        notifyCallState(callId, SessionEvent.Conferenced, attributes, agentID);
                                    }
                                }
                                callStateEnded(callId, consultSegmentId, party, businessData);
                            }
                    );
                    // Sends Disconnected for the originator only if, after removal from the
                    // consult segment, it is on no other segment.
                    callStateEnded(callId, consultSegmentId, originator, businessData);
                } else
                // THIS IS A TRANSFER PART, but sent as TRANSFERRED
                if (redirectionReason == CtiNotifier.RedirectionReason.TRANSFER) {
                    // Transferred goes to the originator first. Call data follows only when the
                    // transfer target is not an agent.
                    notifyCallState(callId, SessionEvent.Transferred, attributes, originatorID);
                    // AS A PART OF TRANSFER, send call data for agent's dispositions
                    if (!consultant.isAgent()) {
                        // Rebuilt from the session with CRM fields and sent with the originator's
                        // id.
                        Map<String, String> transferAttributes = addCrmRecords(
                                fromNiceBusinessData(new LinkedHashMap<String, String>(), checkRequiredData(getData(), callId)),
                                cdrSession.getCrmId());
                        // An external device target gets the fixed label as its disposition. Other
                        // non-agent targets get the preliminary disposition name, or, if that is
                        // not found, whatever value getData supplied.
                        if (consultant.toImmParticipant(jaxbObjectFactory).getDevice().getType() == DeviceType.EXTERNAL) {
                            transferAttributes.put(VOID_ATTR_MAPPER.fromNiceBusinessData(CtiBusinessData.Name.DISPOSITION_NAME).getKey() , TRANSFERRED_TO_3RD_PARTY);
                        } else {
                            // send disposition
                            PDDispositionFullValue dispositionValue = objectsCache.getDispositions().findById(cdrSession.getPreliminaryDispositionId());
                            if (dispositionValue != null) {
                                transferAttributes.put(VOID_ATTR_MAPPER.fromNiceBusinessData(CtiBusinessData.Name.DISPOSITION_NAME).getKey() ,
                                    dispositionValue.getName());
                            }
                        }                    
                        notifyCallData(ContactEvent.DataEvent, transferAttributes, originatorID, null);
                    }
                    // Each other party tracked on any segment is copied into the consult segment
                    // (when that segment exists) and, if an agent, sent Transferred. Ending it on
                    // the main segment then leaves it on the consult segment without Disconnected.
                    Stream.of(other).forEach(
                            (party) -> {
                                if (partiesOnSegment.values().stream().anyMatch(
                                        segment -> segment.containsKey(party.getDn()))) {
                                    Map<String, CtiParticipant> consultSegment = partiesOnSegment.get(consultSegmentId);
                                    if (consultSegment != null) {
                                        consultSegment.put(party.getDn(), party);
                                    }
                                    if (party.isAgent()) {
                                        final String agentID = party.toImmParticipant(jaxbObjectFactory).getAgentID();
                                        notifyCallState(callId, SessionEvent.Transferred, attributes, agentID);
                                    }
                                }
                                callStateEnded(callId, mainSegmentId, party, businessData);
                            }
                    );
                    // terminate originator for all segments
                    new ArrayList<>(partiesOnSegment.keySet()).forEach(segmentId -> {
                        // The keys are copied because callStateEnded removes emptied segments
                        // during the loop. The originator gets Disconnected once it leaves its
                        // last segment.
                        callStateEnded(callId, segmentId, originator, businessData);
                    });
                    // cleanup call owner
                    if (callOwner != null && originator.getDn().equals(callOwner.getDn())) {
                        // Reached only when the ended path left the originator as owner, which
                        // happens when no other agent remained to take over.
                        callOwner = null;
                    }
                    if (redirectionType == CtiNotifier.RedirectionType.WARM) {
                        callStateRetrieved(callId, consultSegmentId, consultant, businessData);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends disposition call data and then ends every tracked party. The sender and event are
     * chosen in this order: the participant if still on a segment (DataEvent); else the owner if
     * still on one (DataEvent); else, during unfinished ACW, the participant if it is an agent
     * (DataEventLastCall); else the owner (DataEventLastCall).
     */
    @Override
    public void callStateInfo(long callId, String segmentId, CtiParticipant participant, CtiBusinessData businessData, Long crmId) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("info {}:{} by {} with {} for {}", callId, segmentId, participant, businessData, crmId);
        }
        
        lock.lock();
        try {
            // Without an owner nothing is sent and no party is ended; the segments stay as they
            // are.
            if (callOwner == null) {
                LOG.debug("Empty last agent while info {}:{} by {} with {} for {}", callId, segmentId, participant, businessData, crmId);
                return;
            }
            // participant, that's disposing the call; if not on call, then owner of call
            CtiParticipant sendWith;
            // default event for call data
            ContactEvent event = ContactEvent.DataEventLastCall;
            // IF participant still on call, use participant's credentials and send DataEvent
            if (partiesOnSegment.values().stream().anyMatch(segment -> segment.containsKey(participant.getDn()))) {
                sendWith = participant;
                event = ContactEvent.DataEvent;

            // ELSE IF call owner still on call, use call owner credentials and send DataEvent
            } else if (partiesOnSegment.values().stream().anyMatch(segment -> segment.containsKey(callOwner.getDn()))) {
                sendWith = callOwner;
                event = ContactEvent.DataEvent;

            // ELSE IF ACW started and not finished, send with the disposing agent only
            } else if (acwStarted && !acwFinished) {
                if (participant.isAgent()) {
                    sendWith = participant;
                } else {
                    LOG.debug("Disposed by NOT an agent. {}:{} by {} with {} for {}", callId, segmentId, participant, businessData, crmId);
                    // A non-agent disposing during ACW sends nothing, and the tracked parties are
                    // left unended.
                    return;
                }

            // ELSE use call owner credentials and send the CALLINFO as LASTCALL only
            } else {
                sendWith = callOwner;
            }

            // 1) add data to attributes
            Map<String, String> attributes = addCrmRecords(fromNiceBusinessData(
                    new LinkedHashMap<String, String>(),
                    checkRequiredData(businessData, callId)
                    ),
                    crmId
            );

            // 2) notifyCallData
            final String agentId = sendWith.toImmParticipant(jaxbObjectFactory).getAgentID();
            // No session id is passed for call data, whatever sendCallId says.
            String sessionId = null;
            notifyCallData(event, attributes, agentId, sessionId);
            
            // 3) notify ended for all other parties
            final Map<String, Map<String, CtiParticipant>> localPartiesOnSegment = new LinkedHashMap<>(partiesOnSegment);
            // Both levels are copied because callStateEnded removes parties and segments while
            // this loop runs. It may also recursively end a lone party; that party's later end
            // from the copy then finds nothing to remove.
            for (Map.Entry<String, Map<String, CtiParticipant>> segmentParties : localPartiesOnSegment.entrySet()) {
                final Map<String, CtiParticipant> parties = new LinkedHashMap<>(segmentParties.getValue());
                for (CtiParticipant restParty : parties.values()) {
                    callStateEnded(callId, segmentParties.getKey(), restParty, businessData);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void agentStatusChange(long agentId, String dn, AgentStatusType agentStatusType, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("status changed for {}:{} to {} with {}", agentId, dn, agentStatusType, businessData);
        }
    }

    @Override
    public void shutdown() {
    }

    /**
     * Maps the agent id to an employee id and to a station extension, which is null when there is
     * no station, then sends the event with a handler whose callbacks only log. A
     * SessionManagementException is logged and swallowed, so callers keep updating their state
     * even when a send fails.
     */
    private void notifyCallState(long callId, SessionEvent event, Map<String, String> attributes, String agentId) {
        try {
            String verintEmployeeId = agentMapper.convert(agentId);
            Station station = agentToStation.getStation(agentId);
            String verintExtension = station != null ? station.asVerint() : null;

            // With sendCallId, the CDR session UUID identifies the call. Otherwise the overload
            // taking a null session id is used.
            if (sendCallId) {
                final String cdrUUID = cdrSession.getUUID();
                sessionManagement.sendRequest(
                        event,
                        cdrUUID,
                        verintEmployeeId,
                        agentDataSource,
                        verintExtension,
                        deviceDataSource,
                        attributes,
                        new ResponseHandler() {
                            @Override
                            public void onSuccess(boolean isMaster) {
                                LOG.debug("Notification success:{} callId:{} event:{} agent:{}:{} station:{}:{} attributes:{}",
                                        isMaster ? "primary" : "secondary",
                                        cdrUUID,
                                        event,
                                        verintEmployeeId, agentDataSource,
                                        verintExtension, deviceDataSource,
                                        attributes);
                            }

                            @Override
                            public void onFailed(boolean isMaster, int errorValue, String errorCode, String errorMessage) {
                                LOG.debug("Notification failed:{} callId:{} event:{} agent:{}:{} station:{}:{} attributes:{} error:{}:{} message:{}",
                                        isMaster ? "primary" : "secondary",
                                        cdrUUID,
                                        event,
                                        verintEmployeeId, agentDataSource,
                                        verintExtension, deviceDataSource,
                                        attributes,
                                        errorValue, errorCode, errorMessage);
                            }
                        }
                );
            } else {
                String sessionId = null;
                sessionManagement.sendRequest(
                        event,
                        verintEmployeeId,
                        agentDataSource,
                        verintExtension,
                        deviceDataSource,
                        attributes,
                        sessionId,
                        new ResponseHandler() {
                            @Override
                            public void onSuccess(boolean isMaster) {
                                LOG.debug("Notification success:{} session:{} event:{} agent:{}:{} station:{}:{} attributes:{}",
                                        isMaster ? "primary" : "secondary",
                                        sessionId,
                                        event,
                                        verintEmployeeId, agentDataSource,
                                        verintExtension, deviceDataSource,
                                        attributes);
                            }
    
                            @Override
                            public void onFailed(boolean isMaster, int errorValue, String errorCode, String errorMessage) {
                                LOG.debug("Notification failed:{} session:{} event:{} agent:{}:{} station:{}:{} attributes:{} error:{}:{} message:{}",
                                        isMaster ? "primary" : "secondary",
                                        sessionId,
                                        event,
                                        verintEmployeeId, agentDataSource,
                                        verintExtension, deviceDataSource,
                                        attributes,
                                        errorValue, errorCode, errorMessage);
                            }
                        }
                );
            }
        } catch (SessionManagementException e) {
            LOG.error("Failed to notify call state", e);
        }
    }

    /**
     * Uses the same agent and station mapping as notifyCallState, sends through contact management
     * with the four optional arguments set to null, and logs and swallows a
     * ContactManagementException.
     */
    private void notifyCallData(ContactEvent event, Map<String, String> attributes, String agentId, String sessionId) {
        try {
            String verintEmployeeId = agentMapper.convert(agentId);
            Station station = agentToStation.getStation(agentId);
            String verintExtension = station != null ? station.asVerint() : null;

            contactManagement.sendRequest(
                    event,
                    verintEmployeeId,
                    agentDataSource,
                    verintExtension,
                    deviceDataSource,
                    attributes,
                    null,
                    null,
                    null,
                    null,
                    sessionId,
                    new ResponseHandler() {
                        @Override
                        public void onSuccess(boolean isMaster) {
                            LOG.debug("Notification success:{} session:{} event:{} agent:{}:{} station:{}:{} attributes:{}",
                                    isMaster ? "primary" : "secondary",
                                    sessionId,
                                    event,
                                    verintEmployeeId, agentDataSource,
                                    verintExtension, deviceDataSource,
                                    attributes);
                        }

                        @Override
                        public void onFailed(boolean isMaster, int errorValue, String errorCode, String errorMessage) {
                            LOG.debug("Notification failed:{} session:{} event:{} agent:{}:{} station:{}:{} attributes:{} error:{}:{} message:{}",
                                    isMaster ? "primary" : "secondary",
                                    sessionId,
                                    event,
                                    verintEmployeeId, agentDataSource,
                                    verintExtension, deviceDataSource,
                                    attributes,
                                    errorValue, errorCode, errorMessage);
                        }
                    }
            );
        } catch (ContactManagementException e) {
            LOG.error("Failed to notify call data", e);
        }
    }

    /**
     * Builds call data from the CDR session and cache, not from an event. It covers CRM id, skill,
     * disposition, call id and type, wrap-up time, campaign name and type, plus non-secure custom
     * CAV values.
     */
    private CtiBusinessData getData() {
        CtiBusinessData callData = new CtiBusinessData();
        SystemCAVAccessorInterface cav = cdrSession.getSystemCAVAccessor(true);
        callData.addNotNullNamedValue(CtiBusinessData.Name.CRM_ID, cdrSession.getCrmId());
        callData.addNotNullNamedValue(CtiBusinessData.Name.SKILL_ID, cav.getSkillId());
        callData.addNotNullNamedValue(CtiBusinessData.Name.SKILL_NAME, cav.getSkillName());
        callData.addNotNullNamedValue(CtiBusinessData.Name.DISPOSITION_NAME, cav.getDispositionName());
        callData.addNotNullNamedValue(CtiBusinessData.Name.CALL_ID, cav.getCallId());
        callData.addNotNullNamedValue(CtiBusinessData.Name.CALL_TYPE, cav.getCallTypeName());
        // Converts milliseconds to whole seconds, rounding half up: 1499 gives 1, 1500 gives 2.
        long wrapupTimeSecs = Math.round(cav.getCallWrapupTime().longValue() / 1000.0);
        callData.addNotNullNamedValue(CtiBusinessData.Name.CALL_WRAPUP_TIME, wrapupTimeSecs);
        callData.addNotNullNamedValue(CtiBusinessData.Name.CAMPAIGN_NAME, cav.getCampaignName());
        PDCampaignValue campaignValue = objectsCache.getCampaigns().findById(cav.getCampaignId());
        // The bits are tested in order and the first set one wins; for example, a campaign with
        // both 19 and 27 set is reported as Inbound.
        String campaignType;
        // campaign type is taken from the campaign flag bits
        if (campaignValue == null) {
            campaignType = "Unknown";
        } else if (FlagsUtil.isSet(campaignValue.getFlags(), 19)) {
            campaignType = "Inbound";
        } else if (FlagsUtil.isSet(campaignValue.getFlags(), 27)) {
            campaignType = "Outbound";
        } else if (FlagsUtil.isSet(campaignValue.getFlags(), 28)) {
            campaignType = "Autodial";
        } else {
            campaignType = "Other";
        }
        callData.addNotNullNamedValue(CtiBusinessData.Name.CAMPAIGN_TYPE, campaignType);

        String customNiceCAVGroup = "custom";
        // OK for using the getValues() here as we are only using the NICE Custom CAV Group.
        Collection<CAVFullValue> cavs = objectsCache.getCavs().getValues();
        for (CAVFullValue value: cavs) {
            if (customNiceCAVGroup.equalsIgnoreCase(value.getCavGroup().getName())) {
                for (CtiBusinessData.Name customDataName : CtiBusinessData.Name.CUSTOM_FIELDS) {
                    if(customDataName.toString().equalsIgnoreCase(value.getName())) {
                        SecureValue secureValue = cdrSession.getCallAttachedVariable(value.getId());
                        // Secure values and CAVs with no value on this session are left out.
                        if (secureValue != null && !secureValue.isSecure()) {
                            callData.addNotNullNamedValue(customDataName, SecureValue.extract(secureValue));
                        }
                    }
                }
            }
        }

        return callData;
    }

    /**
     * Works on a copy, so the caller's business data is untouched. It fills CALL_ID with the
     * event's call id when missing, and CAMPAIGN_NAME from the session CAVs, using an empty string
     * when the session has none.
     */
    private CtiBusinessData checkRequiredData(final CtiBusinessData data, final long callId) {
        CtiBusinessData newData = new CtiBusinessData(data);
        // for CALL_DATA; CALL_ID field SHOULD be present
        if (!newData.containsValue(CtiBusinessData.Name.CALL_ID)) {
            newData.addNamedValue(CtiBusinessData.Name.CALL_ID, callId);
        }
        // for CALL_DATA, CAMPAIGN_NAME should be defined
        if (cdrSession != null && !newData.containsValue(CtiBusinessData.Name.CAMPAIGN_NAME)) {
            String campaign = cdrSession.getSystemCAVAccessor(true).getCampaignName();
            newData.addNotNullNamedValue(CtiBusinessData.Name.CAMPAIGN_NAME, campaign != null ? campaign : "");
        }
        
        return newData;
    }

    /**
     * Copies each present business-data value, as its toString(), under the mapped key, in enum
     * declaration order. Null business data adds nothing. The same map is returned, so calls can
     * be nested.
     */
    private <T extends Map<String, String>> Map<String, String> fromNiceBusinessData(final T attributes, final CtiBusinessData businessData) {
        if (businessData != null) {
            for (CtiBusinessData.Name name : CtiBusinessData.Name.values()) {
                if (businessData.containsValue(name)) {
                    String value = businessData.getValue(name).toString();
                    attributes.put(VOID_ATTR_MAPPER.fromNiceBusinessData(name).getKey(), value);
                }
            }
        }
        return attributes;
    }
    
    /**
     * When a CRM id is given, standard columns are added under CRM_PREFIX (a column named x
     * becomes crm_x). Other fields go under a matching custom business-data key only if that key
     * is still unset, so event or session values win. On InfException a warning is logged and the
     * attributes built so far are returned.
     */
    private Map<String, String> addCrmRecords(final Map<String, String> attributes, Long crmId) {
        if (crmId != null) {
            try {
                CRMRecordValue crmRecord = crmManager.getCRMRecord(crmId);
                Map<String, Object> crmFields = crmRecord.getAttributes();
                for (Map.Entry<String, Object> crmField : crmFields.entrySet()) {
                    if (DEFAULT_CRM_FIELDS.contains(crmField.getKey())) {
                        attributes.put(CRM_PREFIX + crmField.getKey(), crmField.getValue().toString());
                    } else {
                        // mapping crm data to known NICE resources
                        for (CtiBusinessData.Name customDataName : CtiBusinessData.Name.CUSTOM_FIELDS) {
                            if(customDataName.toString().equalsIgnoreCase(crmField.getKey()) &&
                                    !attributes.containsKey(VOID_ATTR_MAPPER.fromNiceBusinessData(customDataName).getKey())) {
                                attributes.put(VOID_ATTR_MAPPER.fromNiceBusinessData(customDataName).getKey(), crmField.getValue().toString());
                            }
                        }
                    }
                }
            } catch (InfException e) {
                LOG.warn("Failed to retrieve CRM record: crmId={}", crmId);
            }
        }
        
        return attributes;
    }
    
    /**
     * First-leg ANI and DNIS come from the session's CAVs and overwrite any earlier values.
     */
    private Map<String, String> addANIandDNIS(Map<String, String> attributes) {
        if (cdrSession != null) {
            SystemCAVAccessorInterface CAV = cdrSession.getSystemCAVAccessor(true);
            
            attributes.put(StandardAttributes.ANI.getKey(), CAV.getANI());
            attributes.put(StandardAttributes.DNIS.getKey(), CAV.getDNIS());
        }
        return attributes;
    }

    /**
     * Later legs take ANI and DNIS from the leg's endpoints. An agent side becomes its mapped
     * station id, or UNKNOWN without a station; an external side becomes its device DN; any other
     * side leaves that key as it was. Example: agent A without a station calling an external
     * number gives ANI UNKNOWN and the external DN as DNIS.
     */
    private Map<String, String> addANIandDNIS(Map<String, String> attributes, CtiParticipant from, CtiParticipant to) {
        Participant called = to.toImmParticipant(jaxbObjectFactory);
        Participant caller = from.toImmParticipant(jaxbObjectFactory);

        // use dn if other, use mapping if agent
        if (from.isAgent()) {
            final String fromAgentID = caller.getAgentID();
            Station station = agentToStation.getStation(fromAgentID);
            String five9StationId = station != null ? station.asFive9() : UNKNOWN_STATION;
            attributes.put(StandardAttributes.ANI.getKey(), five9StationId);
        } else if (caller.getDevice().getType() == DeviceType.EXTERNAL) {
            attributes.put(StandardAttributes.ANI.getKey(), caller.getDevice().getDn());
        }

        if (to.isAgent()) {
            final String toAgentID = called.getAgentID();
            Station station = agentToStation.getStation(toAgentID);
            String five9StationId = station != null ? station.asFive9() : UNKNOWN_STATION;
            attributes.put(StandardAttributes.DNIS.getKey(), five9StationId);
        } else if (called.getDevice().getType() == DeviceType.EXTERNAL) {
            attributes.put(StandardAttributes.DNIS.getKey(), called.getDevice().getDn());
        }

        return attributes;
    }

}
