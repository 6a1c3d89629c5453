/*
 * Tracks the state of one call session as CTI events arrive. For each segment id it keeps the
 * participants present, keyed by dn, and the pairs of parties that have connected. The first
 * qualifying started event fixes the customer, the direction and the first owner. Hold, retrieve,
 * park, end and redirection events add, remove or move participants and pairs between segments.
 * Owner changes all go through setCallOwner, which also keeps the first and last non-null owners,
 * and the segment and pair getters hand out copies. Initiated, provisional, unanswered,
 * start-redirection, info and agent-status events are only logged.
 */
package com.syratec.cti.calabrio;

import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.nice.cti.CtiBusinessData;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.imm.AgentStatusType;
import com.syratec.nice.imm.DeviceType;
import com.syratec.nice.imm.ObjectFactory;
import com.syratec.nice.imm.Participant;
import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CallMap implements CtiNotifier {
    
    /**
     * Set once, together with the customer: TOCUSTOMER when an agent calls an external device or
     * another agent, FROMCUSTOMER when an external non-agent device calls an agent.
     */
    public static enum Direction {
        FROMCUSTOMER, TOCUSTOMER
    }
    
    /**
     * One connection inside a segment, identified only by the two dns in order: a call from dn 100
     * to 200 equals any other call from 100 to 200 but not one from 200 to 100, so the sets
     * holding these keep one entry per direction of each pair.
     */
    public final static class StartedCall {
        
        private final CtiParticipant from;
        private final CtiParticipant to;
        private final String toString;

        public StartedCall(CtiParticipant from, CtiParticipant to) {
            this.from = Preconditions.checkNotNull(from);
            this.to = Preconditions.checkNotNull(to);
            // The text is built once, from the participants' toString at construction time.
            toString = new StringBuilder(64).append("started call from ")
                    .append(from).append(" to ").append(to).toString();
        }

        public CtiParticipant getFrom() {
            return from;
        }

        public CtiParticipant getTo() {
            return to;
        }
        
        /**
         * Matches by dn on either side; a null participant never matches.
         */
        public boolean containsParticipant(CtiParticipant participant) {
            if (participant == null) return false;
            return from.getDn().equals(participant.getDn()) ||
                    to.getDn().equals(participant.getDn());
        }
        
        /**
         * Returns the party on the other side of the given dn, or null when the dn is on neither
         * side. A null argument throws NullPointerException, and if both sides share the dn, to is
         * returned.
         */
        public CtiParticipant getConnected(CtiParticipant participant) {
            if (from.getDn().equals(Preconditions.checkNotNull(participant).getDn())) {
                return to;
            } else if (to.getDn().equals(participant.getDn())) {
                return from;
            } else {
                return null;
            }
        }

        @Override
        public String toString() {
            return toString;
        }

        /**
         * Compares dns only, in order, so calls built from different participant objects with the
         * same dns are equal; hashCode below mixes the same two dns so equal calls hash alike.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof StartedCall)) return false;
            StartedCall call = (StartedCall)obj;
            return from.getDn().equals(call.getFrom().getDn()) &&
                    to.getDn().equals(call.getTo().getDn());
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + from.getDn().hashCode();
            result = 31 * result + to.getDn().hashCode();
            return result;
        }
        
    }
    
    private final static Logger LOG = LoggerFactory.getLogger(CallMap.class);

    private final CDRSession cdrSession;
    /**
     * Maps a segment id to that segment's participants, keyed by dn, with insertion order kept at
     * both levels. No code here removes a segment key, so a segment whose last participant has
     * left stays as an empty map.
     */
    private final Map<String, Map<String, CtiParticipant>> callMap;
    /**
     * Maps a segment id to the pairs recorded in it; a segment's key leaves this map only through
     * moveStartedCalls.
     */
    private final Map<String, Set<StartedCall>> startedCalls;
    private final ObjectFactory jaxbObjectFactory;
    
    /**
     * Null until the first qualifying started event, then never changed, since setCustomer is only
     * reached while no customer is set; isLiveCallStarted and isCustomer depend on it.
     */
    private CtiParticipant customer;
    /**
     * The current owner can go back to null after a transfer, while first and last keep their last
     * non-null values through setCallOwner.
     */
    private CtiParticipant currentCallOwner;
    private CtiParticipant lastCallOwner;
    private CtiParticipant firstCallOwner;
    private Direction direction;
    
    public CallMap(CDRSession cdrSession) {
        this.cdrSession = Preconditions.checkNotNull(cdrSession);
        this.callMap = new LinkedHashMap<>();
        this.startedCalls = new LinkedHashMap<>();
        this.jaxbObjectFactory = new ObjectFactory();
        this.customer = null;
        this.currentCallOwner = null;
        this.lastCallOwner = null;
        this.firstCallOwner = null;
        this.direction = null;
    }
    
    /**
     * Call id and session id come from the CDR session given to the constructor, not from any
     * event.
     */
    public long getCallId() {
        return cdrSession.getId();
    }
    
    public String getSessionId() {
        return cdrSession.getUUID();
    }
    
    public CDRSession getCDRSession() {
        return cdrSession;
    }
    
    public CtiParticipant getCustomer() {
        return customer;
    }
    
    /**
     * False before a customer is set, so the customer checks in callStateStarted can't match on
     * the first event; matching is by dn.
     */
    public boolean isCustomer(CtiParticipant participant) {
        if (participant == null || !isLiveCallStarted()) return false;
        return getCustomer().getDn().equals(participant.getDn());
    }
    
    public CtiParticipant getCurrentCallOwner() {
        return currentCallOwner;
    }
    
    public CtiParticipant getLastCallOwner() {
        return lastCallOwner;
    }
    
    public CtiParticipant getFirstCallOwner() {
        return firstCallOwner;
    }
    
    public Direction getDirection() {
        return direction;
    }
    
    /**
     * False for a null participant or an unknown segment id.
     */
    public boolean containsParticipant(String segmentId, CtiParticipant participant) {
        if (participant == null) return false;
        Map<String, CtiParticipant> segment;
        if ((segment = callMap.get(segmentId)) != null) {
            return segment.containsKey(participant.getDn());
        }
        return false;
    }
    
    /**
     * Searches every segment, not a single one.
     */
    public boolean containsParticipant(CtiParticipant participant) {
        if (participant == null) return false;
        for (Map<String, CtiParticipant> segment : callMap.values()) {
            if (segment.containsKey(participant.getDn())) return true;
        }
        return false;
    }
    
    /**
     * Returns a copy, or an empty map for an unknown segment, so callers can change it without
     * touching this state.
     */
    public Map<String, CtiParticipant> getSegmentParticipants(String segmentId) {
        Map<String, CtiParticipant> segment = callMap.get(segmentId);
        return segment == null ? new LinkedHashMap<String, CtiParticipant>() :
                        new LinkedHashMap<>(segment);
    }
    
    public boolean isLiveCallStarted() {
        return customer != null;
    }
    
    /**
     * A copy of the segment's set; empty when the segment has none.
     */
    public Set<StartedCall> getStartedCalls(String segmentId) {
        Set<StartedCall> result = startedCalls.get(segmentId);
        return result != null ? new LinkedHashSet<>(result) : new LinkedHashSet<StartedCall>();
    }
    
    /**
     * Keeps only the pairs that include the participant's dn; a null participant yields an empty
     * set.
     */
    public Set<StartedCall> getStartedCalls(String segmentId, CtiParticipant participant) {
        Set<StartedCall> calls = getStartedCalls(segmentId);
        for (Iterator<StartedCall> iter = calls.iterator(); iter.hasNext(); ) {
            if (!iter.next().containsParticipant(participant)) iter.remove();    
        }
        return calls;
    }
    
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
     * Records a connection and, the first time one qualifies, fixes direction, owner and customer.
     * Example: with nothing set, agent 100 calling external 555 sets direction TOCUSTOMER, owner
     * 100 (also first and last owner), customer 555, puts both into the segment and records the
     * pair 100 to 555.
     */
    @Override
    public void callStateStarted(long callId, String segmentId, CtiParticipant from, CtiParticipant to, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("strated {}:{} from {} to {} with {}", callId, segmentId, from, to, businessData);
            LOG.trace("Before: {}", this.toString());
        }
        // The finally block logs the After state even when a step throws.
        try {
            if ((from.isAgent() || isCustomer(from))) {
                Participant toParty = to.toImmParticipant(jaxbObjectFactory);
                // An external non-agent target is an outbound call; returning skips the inbound
                // check below.
                if (!to.isAgent() && toParty.getDevice().getType() == DeviceType.EXTERNAL) {
                    if (!isLiveCallStarted()) {
                        setDirection(Direction.TOCUSTOMER);
                        setCallOwner(from);
                        setCustomer(to);
                    }
                    addParticipant(segmentId, from);
                    addParticipant(segmentId, to);
                    addStartedCall(segmentId, from, to);
                    return;
                } else if (to.isAgent()) {
                    if (!isLiveCallStarted()) {
                        setDirection(Direction.TOCUSTOMER);
                        setCallOwner(from);
                        setCustomer(to);
                    }
                    addParticipant(segmentId, from);
                    addParticipant(segmentId, to);
                    addStartedCall(segmentId, from, to);
                    return;
                }
            }
            // Reached when the branches above did not return, for example when an agent calls a
            // device that is neither an agent nor external.
            if ((to.isAgent() || isCustomer(to))) {
                Participant fromParty = from.toImmParticipant(jaxbObjectFactory);
                // Inbound: an external non-agent caller reaching an agent or the customer; with no
                // customer yet, the caller becomes the customer and the called party the owner.
                if (!from.isAgent() && fromParty.getDevice().getType() == DeviceType.EXTERNAL) {
                    if (!isLiveCallStarted()) {
                        setDirection(Direction.FROMCUSTOMER);
                        setCallOwner(to);
                        setCustomer(from);
                    }
                    addParticipant(segmentId, from);
                    addParticipant(segmentId, to);
                    addStartedCall(segmentId, from, to);
                }
            }
            // live call without an owner: take the agent talking to the customer
            if (isLiveCallStarted() && getCurrentCallOwner() == null) {
                // A live call has a null owner only after a transfer cleared it; only the party on
                // the other side of the customer's dn is taken, and only if it is an agent.
                if (getCustomer().getDn().equals(from.getDn())) {
                    if (to.isAgent()) {
                        setCallOwner(to);
                    }
                } else if (getCustomer().getDn().equals(to.getDn())) {
                    if (from.isAgent()) {
                        setCallOwner(from);
                    }
                }
            }
        } finally {
            if (LOG.isTraceEnabled()) {
                LOG.trace("After: {}", this.toString());
            }
        }
    }

    /**
     * Only the participant map changes; the segment's pairs stay, so after a retrieve the
     * customer's earlier connection is still recorded.
     */
    @Override
    public void callStateHold(long callId, String segmentId, CtiParticipant originator, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("hold {}:{} by {} with {}", callId, segmentId, originator, businessData);
            LOG.trace("Before: {}", this.toString());
        }
        try {
            // Only an agent's hold takes the customer out of the segment, once it has been set.
            if (originator.isAgent() && isLiveCallStarted()) {
                removeParticipant(segmentId, getCustomer());
            }
        } finally {
            if (LOG.isTraceEnabled()) {
                LOG.trace("After: {}", this.toString());
            }
        }
    }

    @Override
    public void callStateRetrieved(long callId, String segmentId, CtiParticipant originator, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("retrieved {}:{} by {} with {}", callId, segmentId, originator, businessData);
            LOG.trace("Before: {}", this.toString());
        }
        try {
            // Retrieval puts the agent and the customer back into the segment. The customer is
            // added only once it has been set.
            if (originator.isAgent()) {
                // Re-adding a party already present just replaces its entry by dn.
                addParticipant(segmentId, originator);
                if (isLiveCallStarted()) {
                    addParticipant(segmentId, getCustomer());
                }
            }
        } finally {
            if (LOG.isTraceEnabled()) {
                LOG.trace("After: {}", this.toString());
            }
        }
    }

    /**
     * An agent parking a party takes that party out of the segment. If no one owns the call, the
     * agent becomes owner and, unless a pair of the two is already recorded in either order, the
     * agent is added and a pair from the parked party to the agent is recorded. Example: segment
     * holds pair 555 to 100 and agent 100 parks 555, so 100 becomes owner and nothing new is
     * added.
     */
    @Override
    public void callStatePark(long callId, String segmentId, CtiParticipant originator, CtiParticipant parkedParty, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("park {}:{} by {} of {} with {}", callId, segmentId, originator, parkedParty, businessData);
            LOG.trace("Before: {}", this.toString());
        }
        try {
            if (originator.isAgent()) {
                removeParticipant(segmentId, parkedParty);
                if (getCurrentCallOwner() == null) {
                    setCallOwner(originator);
                    boolean callStarted = false;
                    for (StartedCall call : getStartedCalls(segmentId, originator)) {
                        if (call.containsParticipant(parkedParty)) {
                            callStarted = true;
                            break;
                        }
                    }
                    if (!callStarted) {
                        addParticipant(segmentId, originator);
                        addStartedCall(segmentId, parkedParty, originator);
                    }
                }
            }
        } finally {
            if (LOG.isTraceEnabled()) {
                LOG.trace("After: {}", this.toString());
            }
        }
    }

    /**
     * Puts both parties back into the segment; unlike park, no pair is recorded, and the
     * retrieving agent becomes owner only if none is set.
     */
    @Override
    public void callStateParkedRetrieved(long callId, String segmentId, CtiParticipant originator, CtiParticipant parkedParty, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("retrieved from park {}:{} by {} of {} with {}", callId, segmentId, originator, parkedParty, businessData);
            LOG.trace("Before: {}", this.toString());
        }
        try {
            if (originator.isAgent()) {
                addParticipant(segmentId, originator);
                addParticipant(segmentId, parkedParty);
                if (getCurrentCallOwner() == null) {
                    setCallOwner(originator);
                }
            }
        } finally {
            if (LOG.isTraceEnabled()) {
                LOG.trace("After: {}", this.toString());
            }
        }
    }

    /**
     * Order matters: the party leaves the segment, its pairs there are dropped, then a segment
     * left with one participant is emptied. Example: segment with 100 and 555 where 555 ends loses
     * 555 and the pair 100 to 555, then 100, now alone, is removed too. Customer and owner fields
     * are not touched.
     */
    @Override
    public void callStateEnded(long callId, String segmentId, CtiParticipant party, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("ended {}:{} for {} with {}", callId, segmentId, party, businessData);
            LOG.trace("Before: {}", this.toString());
        }
        try {
            removeParticipant(segmentId, party);
            checkStartedCallsForLeftParty(segmentId, party);
            checkSegmentForTheLast(segmentId);
        } finally {
            if (LOG.isTraceEnabled()) {
                LOG.trace("After: {}", this.toString());
            }
        }
    }

    @Override
    public void callStateUnanswered(long callId, String segmentId, CtiParticipant party, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("unanswered {}:{} by {} with {}", callId, segmentId, party, businessData);
        }
    }

    @Override
    public void callStateStartRedirection(
            long callId,
            String mainSegmentId,
            String consultSegmentId,
            CtiParticipant originator,
            CtiParticipant consultant,
            RedirectionReason redirectionReason,
            RedirectionType redirectionType,
            CtiBusinessData businessData,
            CtiParticipant... other)
    {
        if (LOG.isTraceEnabled()) {
            LOG.trace("start {}:{} {}:{}-{} by {} consultant {} and {} with {}", redirectionReason, redirectionType, callId, mainSegmentId, consultSegmentId, originator, consultant, other, businessData);
        }
    }

    /**
     * Completes a conference or transfer between the main and consult segments, with other holding
     * the further parties; any other reason is only logged.
     */
    @Override
    public void callStateRedirection(
            long callId,
            String mainSegmentId,
            String consultSegmentId,
            CtiParticipant originator,
            CtiParticipant consultant,
            RedirectionReason redirectionReason,
            RedirectionType redirectionType,
            CtiBusinessData businessData,
            CtiParticipant... other)
    {
        if (LOG.isTraceEnabled()) {
            LOG.trace("finish {}:{} {}:{}-{} by {} consultant {} and {} with {}", redirectionReason, redirectionType, callId, mainSegmentId, consultSegmentId, originator, consultant, other, businessData);
            LOG.trace("Before: {}", this.toString());
        }
        try {
            if (redirectionReason == RedirectionReason.CONFERENCE) {
                // A warm conference started by an agent puts each other party into the main
                // segment even if it was not in the consult segment; otherwise only parties
                // actually removed from the consult segment move.
                if (redirectionType == RedirectionType.WARM && originator.isAgent()) {
                    for (CtiParticipant otherParticipant : other) {
                        removeParticipant(consultSegmentId, otherParticipant);
                        addParticipant(mainSegmentId, otherParticipant);
                    }
                } else {
                    for (CtiParticipant otherParticipant : other) {
                        if (removeParticipant(consultSegmentId, otherParticipant)) {
                            addParticipant(mainSegmentId, otherParticipant);
                        }
                    }
                }
                // Consultant and originator move only if they were in the consult segment; then
                // all consult pairs merge into the main segment.
                if (removeParticipant(consultSegmentId, consultant)) {
                    addParticipant(mainSegmentId, consultant);
                }
                if (removeParticipant(consultSegmentId, originator)) {
                    addParticipant(mainSegmentId, originator);
                }
                moveStartedCalls(consultSegmentId, mainSegmentId);
            } else if (redirectionReason == RedirectionReason.TRANSFER) {
                // Checks every segment, not only the consult one, and is read before the removals
                // below change the maps.
                boolean consultantIsOnConsultSegment = containsParticipant(consultant);
                for (CtiParticipant otherParticipant : other) {
                    removeParticipant(mainSegmentId, otherParticipant);
                    // Only a warm transfer by an agent puts the other parties into the consult
                    // segment and, when the consultant was present, records a pair from each to
                    // the consultant; otherwise they just leave the main segment.
                    if (redirectionType == RedirectionType.WARM && originator.isAgent()) {
                        addParticipant(consultSegmentId, otherParticipant);
                        if (consultantIsOnConsultSegment) {
                            addStartedCall(consultSegmentId, otherParticipant, consultant);
                        }
                    }
                }
                // The originator leaves both segments with its pairs, the consultant leaves the
                // main segment with its pairs there, the main segment is emptied if one party is
                // left, and its remaining pairs move to the consult segment.
                removeParticipant(mainSegmentId, originator);
                checkStartedCallsForLeftParty(mainSegmentId, originator);
                removeParticipant(consultSegmentId, originator);
                checkStartedCallsForLeftParty(consultSegmentId, originator);
                removeParticipant(mainSegmentId, consultant);
                checkStartedCallsForLeftParty(mainSegmentId, consultant);
                checkSegmentForTheLast(mainSegmentId);
                moveStartedCalls(mainSegmentId, consultSegmentId);
                // Ownership changes only when the originator owned the call: it passes to the
                // consultant if present and an agent, else to null, which lets a later started
                // event with the customer pick a new owner.
                if (getCurrentCallOwner() != null && originator.getDn().equals(getCurrentCallOwner().getDn())) {
                    if (consultantIsOnConsultSegment && consultant.isAgent()) {
                        setCallOwner(consultant);
                    } else {
                        setCallOwner(null);
                    }
                }
            }
        } finally {
            if (LOG.isTraceEnabled()) {
                LOG.trace("After: {}", this.toString());
            }
        }
    }

    @Override
    public void callStateInfo(long callId, String segmentId, CtiParticipant participant, CtiBusinessData businessData, Long crmId) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("info {}:{} by {} with {} for {}", callId, segmentId, participant, businessData, crmId);
        }
    }

    @Override
    public void agentStatusChange(long agentId, String dn, AgentStatusType agentStatusType, CtiBusinessData businessData) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("status changed for {}:{} to {} with {}", agentId, dn, agentStatusType, businessData);
        }
    }

    @Override
    public void shutdown() {}

    /**
     * Used by the Before and After trace lines; prints both maps in full.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(256);
        result.append(" call id:").append(getCallId()).append(" customer:")
                .append(getCustomer()).append(" first owner:")
                .append(getFirstCallOwner()).append(" owner:")
                .append(getCurrentCallOwner()).append(" last owner:")
                .append(getLastCallOwner()).append(" direction:")
                .append(direction).append(" map:").append(callMap)
                .append(" started calls:").append(startedCalls);
        return result.toString();
    }
    
    /**
     * First owner is written only by the first non-null owner, last owner follows each non-null
     * owner, and null clears only the current one. Example: owners 100, then null, then 200 give
     * first 100, last 200, current 200.
     */
    private void setCallOwner(CtiParticipant callOwner) {
        this.currentCallOwner = callOwner;
        if (callOwner != null) {
            if (firstCallOwner == null) {
                firstCallOwner = callOwner;
            }
            lastCallOwner = callOwner;
        } 
    }
    
    /**
     * A null customer throws NullPointerException.
     */
    private void setCustomer(CtiParticipant customer) {
        this.customer = Preconditions.checkNotNull(customer);
    }
    
    private void setDirection(Direction direction) {
        this.direction = Preconditions.checkNotNull(direction);
    }
    
    /**
     * Creates the segment on first use; an entry with the same dn is replaced by the new object.
     */
    private boolean addParticipant(String segmentId, CtiParticipant participant) {
        Map<String, CtiParticipant> segment;
        if ((segment = callMap.get(segmentId)) != null) {
            return segment.put(participant.getDn(), participant) == null;
        } else {
            Map<String, CtiParticipant> newSegment = new LinkedHashMap<>();
            newSegment.put(participant.getDn(), participant);
            callMap.put(segmentId, newSegment);
            return false;
        }
    }
    
    /**
     * True only when the dn was present in an existing segment; the conference branch relies on
     * this to move only parties that were there.
     */
    private boolean removeParticipant(String segmentId, CtiParticipant participant) {
        Map<String, CtiParticipant> segment;
        if ((segment = callMap.get(segmentId)) != null) {
            return segment.remove(participant.getDn()) != null;
        }
        return false;
    }
    
    /**
     * Empties a segment holding exactly one participant and returns that participant, else null;
     * the segment key and the removed party's pairs stay.
     */
    private CtiParticipant checkSegmentForTheLast(String segmentId) {
        Map<String, CtiParticipant> segment = callMap.get(segmentId);
        if (segment != null && segment.size() == 1) {
            Iterator<CtiParticipant> iterator =  segment.values().iterator();
            CtiParticipant last = iterator.next();
            iterator.remove();
            return last;
        } else {
            return null;
        }
    }
    
    /**
     * Creates the segment's set on first use; add returns false for a pair with the same two dns
     * in the same order.
     */
    private boolean addStartedCall(String segmentId, CtiParticipant from, CtiParticipant to) {
        Set<StartedCall> calls;
        if ((calls = startedCalls.get(segmentId)) == null) {
            calls = new LinkedHashSet<>();
            startedCalls.put(segmentId, calls);
        }
        return calls.add(new StartedCall(from, to));
    }
    
    /**
     * Removes from the stored set itself every pair with the left dn on either side and returns
     * them; the set stays under its key even when emptied.
     */
    private Set<StartedCall> checkStartedCallsForLeftParty(String segmentId, CtiParticipant leftParticipant) {
        Set<StartedCall> callsToCheck = startedCalls.get(segmentId);
        Set<StartedCall> result = new LinkedHashSet<>();
        if (callsToCheck != null) {
            for (Iterator<StartedCall> iter = callsToCheck.iterator(); iter.hasNext(); ) {
                StartedCall endedCall = iter.next();
                if (endedCall.containsParticipant(leftParticipant)) {
                    result.add(endedCall);
                    iter.remove();
                }
            }
        }
        return result;
    }
    
    /**
     * Takes the whole source set out of the map and merges it into an existing destination set,
     * where pairs equal by dn collapse, or stores it there as is. Returns the moved set, or an
     * empty one when the source had none.
     */
    private Set<StartedCall> moveStartedCalls(String fromSegmentId, String toSegmentId) {
        Set<StartedCall> movedCalls = startedCalls.remove(fromSegmentId);
        Set<StartedCall> destinationCalls = startedCalls.get(toSegmentId);
        if (movedCalls != null) {
            if (destinationCalls != null) {
                destinationCalls.addAll(movedCalls);
            } else {
                startedCalls.put(toSegmentId, movedCalls);
            }            
            return movedCalls;
        } else {
            return new LinkedHashSet<>();
        }
    }
    
}
