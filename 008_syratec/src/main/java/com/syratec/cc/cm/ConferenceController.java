/*
 * Tracks a domain's conference resources in a ResourceCounter and passes conference requests to
 * Call objects. Resources are requested per conference ID: three units for a new conference and
 * one unit for each call added to it. The caller later returns them through
 * freeConferenceResources or freeAllConferenceResources. The session-ID entry points look up the
 * Call through the call manager, fail with a plain Exception if it is missing, then hand off to
 * the Call-based overloads. Those overloads turn call-layer exceptions into generic Exceptions
 * with short messages, except for a few cases that are only logged or passed to the exception's
 * throwing() method.
 */
package com.syratec.cc.cm;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.addr.AppAgentAddr;
import com.syratec.cc.app.addr.AppCampaignAddr;
import com.syratec.cc.app.addr.AppNetworkAddr;
import com.syratec.cc.app.addr.AppSkillAddr;
import com.syratec.cc.app.legs.AppCampaignLeg;
import com.syratec.cc.app.legs.CannotLeaveConferenceWithCallsException;
import com.syratec.cc.app.legs.ConferenceCallException;
import com.syratec.cc.app.legs.SecurePaymentCallException;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.common.InboundCampaignMgr;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.InsufficientCallResourcesException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.SessionCrmIdFactory;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.Pair;
import com.syratec.util.ResourceCounter;
import com.syratec.util.ResourceCounterOverBooking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

public class ConferenceController
{
    private static final String RCSID = "$Id$";

    private Logger           log                         = null;

    private CallCenterService ccs;

    /**
     * Holds the per-conference reservations keyed by conference ID. The constructor picks which
     * ResourceCounter subclass is used, and that choice is fixed for the life of this controller.
     */
    private ResourceCounter   confResources               = null;

    /** Counter for the conference IDs */
    private short             maxConfID                   = -1;

    /** Pool of conference IDs available for conference creation. */
    private Queue<Integer> freeConfID = new LinkedList<Integer>();

    /**
     * The logger is named after the service's logger, with this class's simple name as a sub-name,
     * so entries group with the rest of the domain's logging.
     */
    public ConferenceController(CallCenterService ccs, int maxConferences)
    {
        this.ccs = ccs;
        this.log = Logger.getLogger(ccs.getLogger().getName(), this.getClass().getSimpleName());

        // Boolean.getBoolean reads a JVM system property and is true only when it is set to
        // "true", ignoring case. Unset or any other value selects the overbooking counter.
        if (Boolean.getBoolean("five9.limit.conference.enforce"))
        {
            log.info("Conference resource limit is enabled");
            // Counter names include the domain ID, so domain 7 gives "Domain7Conferences".
            confResources = new ResourceCounter("Domain" + ccs.getDomainId() + "Conferences");
        } else
        {
            log.info("Conference resource limit is disabled");
            confResources = new ResourceCounterOverBooking("Domain" + ccs.getDomainId() + "Conferences");
        }

        // Must run after confResources is assigned, because setMaxConferences writes straight to
        // the counter.
        setMaxConferences(maxConferences);
    }


    /**
     * Generates the next available conference id.
     *
     * @return next conference id
     */
    private int createConferenceID()
    {
        int id = 0;

        // One lock on the queue covers both the free-ID pool and the maxConfID counter, so two
        // threads can't receive the same new ID.
        synchronized (freeConfID)
        {
            if (freeConfID.isEmpty())
            {
                // maxConfID starts at -1, so the first fresh ID is 0, then 1, 2 and so on. Fresh
                // IDs are handed out only when no released ID is waiting.
                id = ++maxConfID;
            } else
            {
                id = freeConfID.remove();
            }
        }
        return id;
    }

    /**
     * Releases available conference id.
     *
     * @param id id of the conference that was terminated
     */
    private void releaseConferenceID(int id)
    {
        synchronized (freeConfID)
        {
            // Released IDs join the tail of the queue, so createConferenceID reuses them in the
            // order they were freed.
            freeConfID.offer(id);
        }
    }

    public void getConferenceResources(Object conferenceID, int count) throws InsufficientCallResourcesException
    {
        // A negative result from add is treated as no capacity. Any zero or positive result counts
        // as success and the units stay reserved against conferenceID.
        if (confResources.add(conferenceID, count) >= 0) {
            return;
        } else {
            throw new InsufficientCallResourcesException("All conference resources available to this domain are in use, cannot make conference");
        }
    }

    /**
     * Request conference resources for a new conference or for adding a call to an existing one.
     * @param newConference - whether a new conference is being created
     * @return required conference resources (1 or 3 lines)
     * @throws InsufficientCallResourcesException conference resources are not available in this domain
     */
    public int getConferenceResources(Object conferenceID, boolean newConference) throws InsufficientCallResourcesException
    {
        // A new conference reserves 3 units through get, while adding a call to an existing one
        // adds 1 through add. The returned count (3 or 1) is what the caller should later pass to
        // freeConferenceResources for this conference.
        if (newConference) {
            if (confResources.get(conferenceID, 3) >= 0) {
                return 3;
            }
        } else {
            if (confResources.add(conferenceID, 1) >= 0) {
                return 1;
            }
        }

        // Reached only when the selected counter call returned a negative value. In that case
        // nothing is returned for the caller to free.
        throw new InsufficientCallResourcesException("All conference resources available to this domain are in use, cannot make conference");
    }


    /**
     * Set the maximum conferences this domain is allowed
     */
    public void setMaxConferences(int lines)
    {
        confResources.setMax(lines);
    }

    /**
     * Returns the conference resources counter
     */
    public ResourceCounter getConferences()
    {
        return confResources;
    }

    /**
     * Returns the maximum number of conferences this domain is allowed
     */
    public int getMaxConferences()
    {
        return confResources.getMax();
    }

    /**
     * Returns the number of conferences this domain is using
     */
    public int getConferencesInUse()
    {
        // Returns the counter's reserved total. Because a new conference takes 3 units and each
        // added call 1, one conference with one added call shows as 4.
        return confResources.getReserved();
    }

    /**
     * Builds an application address and CDR call type from the Address kind, then asks the call to
     * conference that destination in. The warm and sendCallerInfo flags are passed through.
     */
    public CallInfo conferenceIn(final Call call, Address address, final boolean warm, final boolean sendCallerInfo) throws Exception
    {
        if (log.isDebugEnabled()) {
            log.debug(call + " - add participant {} " + address + " to a conference. warm=" + warm + ", sendCallerInfo=" + sendCallerInfo);
        }

        final AppAddr dstAddr;
        final CallType callType;
        // Every case either assigns both final locals or throws, so dstAddr and callType are
        // always set when the switch completes.
        switch(address.getType())
        {
            case AGENT:
            {
                Long agentID = address.getAgent().getAgentId();
                // The agent must exist in the cached user list. A missing entry stops the request
                // with ObjectNotFoundException before any address is built.
                UserValue userVal = ccs.getObjectsManager().getCache().getUsers().findById(agentID);
                if (userVal == null) {
                    throw new ObjectNotFoundException("Unable to find user by id "+agentID);
                }
                dstAddr = new AppAgentAddr(agentID, userVal.getName(), ccs.getAni());
                callType = CallType.INTERNAL;
                break;
            }
            case SKILLS:
            {
                Collection<Long> skills = address.getSkills().getSkills();
                List<Pair<Long, String>> listSkills = new ArrayList<Pair<Long, String>>(); 
                // Each skill ID is paired with its cached name, in the collection's iteration
                // order.
                for (Long skID : skills) {
                    UserGroupFullValue sk = ccs.getObjectsManager().getCache().getSkills().findById(skID);
                    listSkills.add(Pair.make(skID, sk.getName()));
                }
                dstAddr = new AppSkillAddr(listSkills, ccs.getAni());
                callType = CallType.INTERNAL_SKILL;
                break;
            }
            case EXTERNAL:
            {
                String number = address.getExternal().getNumber();
                CDRSession cdrSession = call.getCDRSession();
                Long campaignId;
                // A campaign leg supplies its own campaign ID. Any other call takes the campaign
                // ID recorded in its CDR session.
                if (call instanceof AppCampaignLeg) {
                    campaignId = ((AppCampaignLeg)call).getAddr().getCampaignID();
                } else {
                    campaignId = cdrSession.getCampaignId(); 
                }

                // The call manager picks the ANI for the outside number from the CRM session,
                // campaign, the current call's number and sendCallerInfo.
                String ani = ccs.getCallManager().getAniToCreateNetworkAddr(number, SessionCrmIdFactory.fromCDR(cdrSession), campaignId, true, call.getNumber(), sendCallerInfo);
                // The outgoing network address is created with the THIRDPARTY_CONFERENCE type,
                // while OUTBOUND is the call type later passed to call.conferenceIn.
                AppNetworkAddr addr = ccs.getCallManager().createNetwokrAddrForOutgoingLeg(cdrSession, CallType.THIRDPARTY_CONFERENCE, ani, number, call);  
                addr.setCrmId(address.getExternal().getCRMRecordId());
                addr.setUcSipTrunk(address.getExternal().getUcSipTrunk());
                dstAddr = addr;
                callType = CallType.OUTBOUND;
                break;
            }
            case CAMPAIGN:
            {
                Long campaignID = address.getCampaign().getCampaignID();
                CampaignMgr campaignMgr = ccs.getCampaignController().getRunningCampaign(campaignID);
                if (campaignMgr == null) {
                    throw new Exception("Could not find campaign by id " + campaignID);
                }
                // Only a running inbound campaign can be conferenced. A missing campaign and a
                // campaign of another type fail with different messages.
                if (!(campaignMgr instanceof InboundCampaignMgr)) {
                    throw new Exception("Invalid type of campaign " + campaignID);
                }
                String campaignANI = ccs.getCallManager().getAniToCreateLocalAddr(campaignMgr.getCampaignId(), null);
                dstAddr = new AppCampaignAddr(campaignID, (InboundCampaignMgr)campaignMgr, campaignANI);
                callType = CallType.INTERNAL_CAMPAIGN;
                break;
            }
            default:
                throw new Exception("Unknown address " + address + " to conferenceIn");

        }

        // Only IncorrectCallStateException releases the address built above, through the call
        // manager, before a new exception is thrown without the original as cause. Other
        // exceptions pass through unchanged.
        try {
            return call.conferenceIn(dstAddr, callType, sendCallerInfo, warm);
        } catch (IncorrectCallStateException ex) {
            dstAddr.release(ccs.getCallManager());
            throw new IncorrectCallStateException("Could not create conference");
        }
    }

    /**
     * Checks that conferencing is enabled for the service before looking up the call. An unknown
     * session ID fails before any address is built.
     */
    public CallInfo conferenceIn(final String callSessionId, Address address, final boolean warm, final boolean sendCallerInfo) throws Exception
    {
        if (log.isDebugEnabled()) {
            log.debug("Attempting conferenceIn - callSessionId=" + callSessionId);
        }

        if (!ccs.getCanConference()) {
            throw new Exception("Conferencing not enabled.");
        }

        Call originalCall = ccs.getCallManager().getCallByID(callSessionId);
        if (originalCall == null) {
            throw new Exception("Original call is not found.");
        }

        return conferenceIn(originalCall, address, warm, sendCallerInfo);
    }

    public void completeConference(Call call) throws Exception
    {
        // The two catch clauses give different messages, so a caller can tell a state problem
        // (likely a disconnected call) from an internal processing error.
        try {
            if (log.isDebugEnabled()) {
                log.debug(call + " - complete conference");
            }
            call.completeConference();

        } catch (IncorrectCallStateException ex) {
            throw new Exception("Could not complete warm conference - possibly the call is disconnected");
        } catch (CallProcessingException ex) {
            throw new Exception("Could not complete warm conference - internal error");
        }
    }

    public void completeConference(String callSessionId) throws Exception
    {
        if (log.isDebugEnabled()) {
            log.debug("Attempting completeConference - callSessionId=" + callSessionId);
        }

        // A missing call is logged at warn level and also thrown, unlike the other lookup failures
        // here, which are only thrown.
        Call call = ccs.getCallManager().getCallByID(callSessionId);
        if (call == null) {
            log.warn("Cannot locate call to complete conference");
            throw new Exception("Cannot locate call to complete conference");
        }

        completeConference(call);

    }

    /**
     * Joins an existing call (partCall) to confCall's conference. For a secure-payment refusal,
     * the exception's own throwing() method decides what reaches the caller, after it is logged at
     * debug level.
     */
    public void conferenceIn(final Call confCall, final Call partCall) throws Exception
    {
        if (log.isDebugEnabled()) {
            log.debug(confCall + " - add call " + partCall + " to a conference");
        }

        try {
            confCall.conferenceIn(partCall);

        } catch (IncorrectCallStateException ex) {
            throw new Exception("Could not add parked call to the conference - possibly one of calls was disconnected");
        } catch (SecurePaymentCallException ex) {
            log.debug(ex.getMessage(), ex);
            ex.throwing();
        } catch (CallProcessingException ex) {
            throw new Exception("Coult not add parked call to the conference - internal error");
        }

    }

    /**
     * Both lookups need conferencing enabled. The call to add is looked up before the owner, so
     * when both are missing the caller sees the error for the call to add.
     */
    public void addCallToConference(String callSessionId, String callSessionIdToAdd) throws Exception
    {
        if (log.isDebugEnabled()) {
            log.debug("Attempting addCallToConference - callSessionId=" + callSessionId + ", callSessionIdToAdd=" + callSessionIdToAdd);
        }

        if (!ccs.getCanConference()) {
            throw new Exception("Conferencing not enabled.");
        }

        Call partCall = ccs.getCallManager().getCallByID(callSessionIdToAdd);
        if (partCall == null) {
            log.warn("Could not locate call " + callSessionIdToAdd  + " to add to conference");
            throw new Exception("Could not find call to add to conference.");
        }

        Call owner = ccs.getCallManager().getCallByID(callSessionId);
        if (owner == null) {
            log.warn("Could not locate call " + callSessionId  + " to add to conference");
            throw new Exception("Could not locate call, cannot add to conference.");
        }

        conferenceIn(owner, partCall);

    }

    public void freeConferenceResources(Object conferenceID, int count)
    {
        // Returns count units for this conference to the counter, typically the number that
        // getConferenceResources returned.
        confResources.free(conferenceID, count);
    }

    /**
     * Frees all resources held by the given conference.
     */
    void freeAllConferenceResources(Integer conferenceID)
    {
        // Drops every unit held under this conference ID at once, rather than a counted amount.
        confResources.release(conferenceID);
    }

    /**
     * Unlike the add paths, removal does not check whether conferencing is enabled. It only needs
     * the owner call to exist.
     */
    public void removeCallFromConference(String callSessionId, String callSessionIdToRemove, boolean park) throws Exception
    {
        if (log.isDebugEnabled()) {
            log.debug("Attempting removeCallFromConference - callSessionId= " + callSessionId  + ", callSessionIdToRemove=" + callSessionIdToRemove + ", park=" + park);
        }

        Call owner = ccs.getCallManager().getCallByID(callSessionId);
        if (owner == null) {
            throw new Exception("Could not locate call, cannot remove from conference.");
        }

        removeFromConference(owner, callSessionIdToRemove, park);
    }

    public void removeFromConference(Call owner, String callSessionIdToRemove, boolean park) throws Exception
    {
        if (log.isDebugEnabled()) {
            log.debug(owner + " - remove call " + callSessionIdToRemove  + " from the conference. Park=" + park);
        }

        try {
            // The call to remove is passed as a session ID to the owner, which resolves it. This
            // method does no lookup of its own for it.
            owner.removeFromConference(callSessionIdToRemove, park);

        } catch (IncorrectCallStateException ex) {
            // An IncorrectCallStateException is only logged, so removing a call that has already
            // disconnected returns normally.
            log.warn("Exception on remove from conference (one of calls already has been disconnected?)", ex);
        } catch (SecurePaymentCallException ex) {
            log.debug(ex.getMessage(), ex);
            ex.throwing();
        } catch (CallProcessingException ex) {
            throw new Exception("Could not remove call from conference");
        }
    }

    /**
     * Request a conference leave
     *
     * @param callID call session ID.
     * @param disposition call dispostion ID
     * @param dispTimeout timeout to keep call before disconnecting
     * @param dispCallID call session ID that was created for the disconnected call.
     *
     * @throws Exception thrown possibly if any action failed.
     */
    public void leaveConference(String callID, Long disposition, long dispTimeout, String dispCallID) throws Exception
    {
        Call call = ccs.getCallManager().getCallByID(callID);
        if (call == null) {
            throw new Exception("Could not locate call, cannot leave conference");
        }

        if (log.isDebugEnabled()) {
            log.debug(call + " - leave conference. disposition=" + disposition + ", dispTimeout=" + dispTimeout + ", disposition call Id=" + dispCallID);
        }

        try {
            // The disposition, timeout and disposition call ID are passed unchanged to the call.
            // This method does not check them.
            call.leaveConference(disposition, dispTimeout, dispCallID);

        } catch (IncorrectCallStateException ex) {
            log.warn("Exception on remove from conference (one of calls already has been disconnected?)", ex);
            throw new Exception("Could not leave conference - possibly one of calls was disconnected");
        } catch (CannotLeaveConferenceWithCallsException clce) {
            throw new Exception("Could not leave conference with more than one call in it");
        } catch (ConferenceCallException ex) {
            // ConferenceCallException is logged at warn level and handed to its throwing() method,
            // rather than being wrapped like the other failures.
            log.warn(ex.getMessage(), ex);
            ex.throwing();
        } catch (CallProcessingException ex) {
            throw new Exception("Could not leave the conference - internal error");
        }
    }

    public void rejectConsultConference(Call call)
    {
        if (log.isDebugEnabled()) {
            log.debug(call + " - reject consult conference");
        }

        // Cancels the consult on the given call directly. No lookup, state check or exception
        // mapping is done here.
        call.consultCancel();
    }

}
