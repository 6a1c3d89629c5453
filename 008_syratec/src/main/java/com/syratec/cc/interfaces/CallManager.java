package com.syratec.cc.interfaces;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.common.InboundCampaignMgr;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.ConsultCallNotFound;
import com.syratec.inf.interfaces.TransferedCallNotFound;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.util.ResourceCounter;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.ejb.FinderException;

/**
 * Creates, tracks and transfers calls, and keeps hold requestors.
 */
public interface CallManager {

	String RCSID
	
	= "$Id$";

	/**
	 * find active call by its ID
	 *
	 * @param callSessionId
	 * @return
	 */
	Call getCallByID(String callSessionId);

	/**
	 * Number of calls that are active now; compare getCallSessionsNumber.
	 */
	int getActiveCallsNumber();

	/**
	 *
	 * @param lsn
	 * @param params
	 * @param callType
	 * @param associatedMgr
	 * @param callTimeout
	 * @param resourceCounter
	 * @param manualCallStatus
	 * @param callerNumber
	 * @param validatedAttributes
	 * @return
	 * @throws Exception
	 */
	Call createCallAndDial(
		DialOperationListener lsn, DialParams params,
		CallType callType, CampaignMgr associatedMgr, long callTimeout,
			ResourceCounter resourceCounter, boolean manualCallStatus, String callerNumber,
			Map<String, String> validatedAttributes)
		throws Exception;

	/**
	 * @param sessionId
	 * @param associatedMgr
	 * @param networkEvent
	 * @param inviteObj
	 * @param resourceCounter
	 * @return
	 * @throws Exception
	 */
	Call createInboundCallObject(
		String sessionId, InboundCampaignMgr associatedMgr,
		NetworkEvent networkEvent, Object inviteObj, ResourceCounter resourceCounter)
		throws Exception;

	/**
	 * Older overload without a ResourceCounter; new code should use the inbound-manager overload.
	 */
	@Deprecated
	Call createInboundCallObject(
		String sessionId, CampaignMgr associatedMgr,
		NetworkEvent networkEvent, Object inviteObj)
		throws Exception;

	/**
	 * The end time is passed in by the caller instead of being read inside.
	 */
	void callEndedAbnormally(Call call, long now);

	/**
	 * transfer all user active calls to
	 * ivr service with appropriate session ids.
	 *
	 * @param userId
	 * @throws CallProcessingException
	 */
	boolean suspendActiveCallsForUser(Long userId) throws CallProcessingException;

	/**
	 * When isWarmTransfer is true the transfer is warm, and cancelWarmTransfer and
	 * completeWarmTransfer apply to it.
	 */
	public void transferTo3rdParty(final Call call, final String skillId,
			final long transferTimeout, final int callAcceptTimeout,
			final boolean isWarmTransfer) throws Exception;
	
    public void transferToSkills(
    		final CCUserSessionImpl session,
            final String callSessionId,
            Long postCAMPCampaignId,
            final Collection<Long> skillsIds, 
            final int transferTimeout,
            final boolean isWarmTransfer,
            final boolean isSoftEscalation,
            final boolean isSuperDial) throws AgentPermissionException, FinderException, Exception;

    /**
     * Undoes a pending warm transfer on the given call.
     */
    void cancelWarmTransfer(Call call) throws Exception;

	/**
	 * The two checked exceptions tell apart a missing transferred call and a missing consult call.
	 */
	void completeWarmTransfer(String transferredCallSessionId) throws TransferedCallNotFound, ConsultCallNotFound;

    public void transferToAgent(
    		final CCUserSessionImpl session,
            final String callSessionId,
            final Long agentId,
            final Long postCAMPCampaignId,
            final int transferTimeout,
            final boolean isWarmTransfer,
            final boolean isSoftEscalation,
            final boolean isSuperDial) throws AgentPermissionException, FinderException, Exception;

	/**
	 * method returns the active call by sessionID, if exists.
	 *
	 * @param sessionId
	 * @return the call object, if found, or null
	 */
	Call removeCallbySessionID(String sessionId);

	int getCallSessionsNumber();

	
	/**
	 * Executor used for asynchronous call work.
	 */
	Executor getExecutor();

	void removeHoldRequestor(Object holdRequestor);

	/**
	 * Adds the requestor for the given CDR session or replaces the one already held.
	 */
	void addOrSwapHoldRequestor(Object holdRequestor, Long cdrSessionId)
			throws TelecomException;


	
}
