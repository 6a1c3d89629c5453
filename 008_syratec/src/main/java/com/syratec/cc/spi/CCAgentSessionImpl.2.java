package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.AgentPermissionException;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallAttachedData;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.DispositionInfoImpl;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.TaskId;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.cdr.interfaces.WorksheetInfo;
import com.syratec.inf.interfaces.CallNotFoundException;
import com.syratec.inf.interfaces.DNCNumberException;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.FlagsUtil;
import com.google.common.annotations.VisibleForTesting;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.ejb.ObjectNotFoundException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Agent-side call session. Each public operation builds a join point and runs its body inside
 * UIClientLogger advice. Transfer and conference permission checks and worksheet filtering are
 * done directly in this class.
 */
public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger {

    // static join point parts for the methods advised by UIClientLogger
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;

    /**
     * Package-private so tests can call it directly. Unlike the public operations, it runs without
     * the logging advice.
     */
    @VisibleForTesting
    void setCallWorksheet(String callSessionId, CallAttachedData.Worksheet cw){
        // The session is checked before any worksheet data is read or the CDR session is looked
        // up.
        checkAccessSession();
        WorksheetInfo wi = new WorksheetInfo();

        // A null worksheet still produces a WorksheetInfo. It has no user, campaign or answers,
        // and it is stored like any other.
        if (cw != null) {
            wi.setUserId(userId);
            wi.setStartTimestamp(cw.getStartTimestamp());
            wi.setDuration(cw.getDuration());
            wi.setCampaignId(cw.getCampaignId());
            wi.setAnswers(filterAnswersByCampaignId(cw.getAnswers(), cw.getCampaignId()));
            wi.setFinished(cw.isFinished());
        }

        // This lookup runs after the WorksheetInfo is built. With no active CDR session nothing is
        // stored and the method returns without an error.
        CDRSession cdrSession = getActiveCDRSession(callSessionId);
        if (cdrSession == null) {
            log.info("Could not find active cdr session to set call worksheet");
            return;
        }

        log.info("Set Worksheet for callID " + callSessionId + " to " + wi + " in session " + cdrSession.getUUID());

        // Reuse the id of the first existing agent worksheet with the same campaign id, so
        // setWorksheet replaces that entry instead of adding a second one. If none matches, the id
        // stays unset.
        cdrSession.getWorksheets(WorksheetInfo.WorksheetType.AGENT)
                .stream()
                .filter(w -> w.getCampaignId() == wi.getCampaignId())
                .findFirst()
                .ifPresent(w -> wi.setId(w.getId()));

        cdrSession.setWorksheet(wi);
    }

    /**
     * Keeps only the answers whose question id belongs to the campaign's question list. For
     * example, if campaign 7 has questions {10, 11} and the answers are {10:"a", 12:"b"}, the
     * result is {10:"a"}, and 12 is logged as ignored. The returned map is always a new map, never
     * the input.
     */
    private HashMap<Long, String> filterAnswersByCampaignId(Map<Long, String> answers, long campaignId) {
        PDCampaignValue campaign = ccs.getObjectsManager().getCache().getCampaigns().findById(campaignId);
        // If the campaign is not in the cache, the set is empty, so every answer is dropped and
        // each one gets its own warning.
        Set<Long> questionIds = (campaign == null) ? Collections.emptySet() : Arrays.stream(campaign.getPDQuestions()).map(PDQuestionValue::getId).collect(Collectors.toSet());

        HashMap<Long, String> result = new HashMap<>();

        answers.forEach((questionId, answer) -> {
            if (questionIds.contains(questionId)) {
                result.put(questionId, answer);
            } else {
                // Dropped answers are only logged; the caller is not told.
                log.warn("Ignored worksheet questionId=" + questionId + " which is unrelated to campaignId=" + campaignId);
            }
        });

        return result;
    }

	/**
	 * Every wrapper below follows this pattern. It builds a join point from the static part and
	 * the arguments, then runs the body through the UIClientLogger advice. Any Throwable is
	 * reported to the logger's after-throwing handler and then rethrown unchanged.
	 */
	public void setCallComments(String callSessionId, CommentsInfo commentInfo) {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_16, this, this, callSessionId, commentInfo);
		try {
			setCallComments_aroundBody33$advice(this, callSessionId, commentInfo, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public ArrayList<CommentsInfo> getComments(String callSessionId) {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_17, this, this, callSessionId);
		try {
			return (ArrayList<CommentsInfo>) getComments_aroundBody35$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void setCallCRMId(String callSessionId, Long crmId) {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_18, this, this, callSessionId, crmId);
		try {
			setCallCRMId_aroundBody37$advice(this, callSessionId, crmId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void updateRecordState(String callSessionId, long disposition, long timeout) {
		// Primitive arguments are boxed into an Object array so the join point can expose them to
		// the advice.
		Object[] args = new Object[] {callSessionId, Conversions.longObject(disposition), Conversions.longObject(timeout)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_19, this, this, args);
		try {
			updateRecordState_aroundBody39$advice(this, callSessionId, disposition, timeout, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void taskDispositioned(TaskId taskId, long disposition, long timeout) {
		Object[] args = new Object[] {taskId, Conversions.longObject(disposition), Conversions.longObject(timeout)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_20, this, this, args);
		try {
			taskDispositioned_aroundBody41$advice(this, taskId, disposition, timeout, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	public Call getCallLeg(String callId) {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_21, this, this, callId);
		try {
			return (Call) getCallLeg_aroundBody43$advice(this, callId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Extend current call for extended call timeout
	 */
	@Override
	public void extendCall() throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_22, this, this);
		try {
			extendCall_aroundBody45$advice(this, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void cancelExtendCall(String callSessionId, Long campaignId, long remainingTime) throws Exception {
		Object[] args = new Object[] {callSessionId, campaignId, Conversions.longObject(remainingTime)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_23, this, this, args);
		try {
			cancelExtendCall_aroundBody47$advice(this, callSessionId, campaignId, remainingTime, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void placeCallOnHold(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_24, this, this, callSessionId);
		try {
			placeCallOnHold_aroundBody49$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void takeCallOffHold(String callSessionId) throws CallNotFoundException, Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_25, this, this, callSessionId);
		try {
			takeCallOffHold_aroundBody51$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void parkCall(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_26, this, this, callSessionId);
		try {
			parkCall_aroundBody53$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	// no-op
	@Deprecated
	private void log(Object... args){}

	private void checkDNCAddress(Address address) throws DNCNumberException {
		// Only external addresses are checked, and only when the address asks for a DNC check.
		// Other types always pass.
		if (address.getType() == Address.Type.EXTERNAL) {
			Address.External external = address.getExternal();
			if(external.isCheckDNC() && ccs.getConfigManager().isNumberInDnc(external.getNumber())){
				log.warn("Check address on DNC: number " + external.getNumber() + " is in dnc list");
				throw new DNCNumberException();
			}
		}
	}

	private boolean shouldTransferToIVR(int callType, Long campaignId, Long disposition) {
		// Only call types 1, 5 and 7 can qualify. The result is true when the disposition for this
		// campaign has either a voice message IVR or a prompt configured. An unknown disposition
		// gives false.
		if (1 == callType || 5 == callType || 7 == callType) {
			DispositionInfoImpl di = ccs.getConfigManager().getDispositionManager().getDispositionInfoImpl(campaignId, disposition);
			if (di != null) {
				PDDispositionFullValue fv = di.getPDDispositionFullValue();
				return (fv.getIvrForLeaveVoiceMessage() != null || fv.getPromptForLeaveVoiceMessage() != null);
			}
		}
		return false;
	}

	@Override
	public void transferParkedCall(TaskId taskId, Address address, int timeout, Long disposition, long dispTimeout) throws Exception
	{
		// The int timeout and long dispTimeout are boxed; the Long disposition is passed as is and
		// may be null.
		Object[] args = new Object[] {taskId, address, Conversions.intObject(timeout), disposition, Conversions.longObject(dispTimeout)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_27, this, this, args);
		try {
			transferParkedCall_aroundBody55$advice(this, taskId, address, timeout, disposition, dispTimeout, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void transfer(TaskId taskId, Address address, int timeout, boolean warm, Long disposition, long dispTimeout) throws Exception {
		Object[] args = new Object[] {taskId, address, Conversions.intObject(timeout), Conversions.booleanObject(warm), disposition, Conversions.longObject(dispTimeout)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_28, this, this, args);
		try {
			transfer_aroundBody57$advice(this, taskId, address, timeout, warm, disposition, dispTimeout, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

    private void transferEx(TaskId taskId, Address address, int timeout, boolean internal,
                                Long disposition, long dispositionTimeout) throws Exception {
		log("transfer", taskId, address, timeout, internal, disposition);
		
        // Order matters here. The session access check runs first, then the DNC check, then the
        // permission check, and all three run before any call manager request. A DNC number is
        // therefore rejected even when the agent lacks transfer permission.
        checkAccessSession();
        checkDNCAddress(address);
		checkTransferPerm(address.getType());
		// An internal (warm) transfer always runs with timeout 0. A nonzero value is only logged
		// and then discarded.
		if (internal) {
			if (timeout != 0) {
				log.warn("call queue timeout will be ignored for internal warm transfer");
			}
			timeout = 0;
		}
        String callSessionId = taskId.getCallSessionId();
        // A type with no case here does nothing, and the method returns normally.
        switch (address.getType()) {
            case EXTERNAL: {
                // The limitations check applies only to transfers to an external number.
                checkLimitations();
				Address.External external = address.getExternal();
                ccs.getCallManager().transferTo3rdParty(
					sessionID, callSessionId, userId, external.getNumber(), internal, disposition, timeout, dispositionTimeout, external.getUcSipTrunk());
                break;
            }
                case AGENT: {
				Address.Agent agent = address.getAgent();
				ccs.getCallManager().transferToAgent(
					this, callSessionId, userId, agent.getAgentId(), timeout, agent.isRecordVoicemail(), internal, agent.dontWaitIfBusy());
				break;
            }
                case SKILLS: {
				Address.Skills skills = address.getSkills();
                ccs.getCallManager().transferToSkills(
					this, callSessionId, userId, skills.getSkills(), timeout, skills.isRecordVoicemail(), internal, skills.dontWaitIfBusy());
                break;
            }
            case CALL: {
				// A null disposition is replaced by -23 because transferToCall takes a primitive
				// long. Only the EXTERNAL and CALL branches forward the disposition and its
				// timeout; AGENT, SKILLS and CAMPAIGN ignore them.
				long disp = (disposition == null) ? -23 : disposition;
				Address.Call callTo = address.getCall();
				ccs.getCallManager().transferToCall(callSessionId, callTo.getCallSessionId(), userId, disp, dispositionTimeout);
                break;
            }
            case CAMPAIGN: {
				Address.Campaign campaign = address.getCampaign();
				ccs.getCallManager().transferToCampaign(userId, callSessionId, campaign.getCampaignID(), internal);
                break;
            }
        }
	}

	// Here we are checking whether the agent is allowed to make transfer according to his permissions:
	private void checkTransferPerm(Address.Type type)
			throws ObjectNotFoundException, AgentPermissionException
	{
		// A user missing from the cache fails with ObjectNotFoundException before any flag is
		// read.
		UserValue user = ccs.getObjectsManager().getCache().getUsers().findById(userId);
		if (null == user) {
			throw new ObjectNotFoundException("Unable to find user by id " + userId);
		}

		boolean[] agentPerms = user.getFlags();
		String errorMessage = null;

		// Each address type checks its own flag index. CALL and any other type not listed fall
		// through to default, which only logs, so they are never refused here.
		switch (type) {
			case EXTERNAL:
				if (!FlagsUtil.isSet(agentPerms, 105)) {
					errorMessage = "You do not have permission for transfer to external number.";
				}
				break;
			case AGENT:
				if (!FlagsUtil.isSet(agentPerms, 92)) {
					errorMessage = "You do not have permission for transfer to agent.";
				}
				break;
			case SKILLS:
				if (!FlagsUtil.isSet(agentPerms, 93)) {
					errorMessage = "You do not have permission for transfer to skill.";
				}
				break;
			case CAMPAIGN:
				if (!FlagsUtil.isSet(agentPerms, 97)) {
					errorMessage = "You do not have permission for transfer to campaign.";
				}
				break;
			default:
				log.warn("Unexpected type of call");
		}

		// Only a missing flag raises an error, and the message sent to the agent is the
		// type-specific one set above.
		if (errorMessage != null) {
			log.info("Agent #" + userId + " does not have permission to make a call.");
			throw new AgentPermissionException(errorMessage);
		}
	}

	@Override
	public void transferComplete(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_29, this, this, callSessionId);
		try {
			transferComplete_aroundBody59$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void transferCancel(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_30, this, this, callSessionId);
		try {
			transferCancel_aroundBody61$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void retrieveCall(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_31, this, this, callSessionId);
		try {
			retrieveCall_aroundBody63$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public CallInfo conferenceIn(String callSessionId, Address address, boolean warm, boolean sendCallerInfo)
			throws Exception {
		Object[] args = new Object[] {callSessionId, address, Conversions.booleanObject(warm), Conversions.booleanObject(sendCallerInfo)};
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_32, this, this, args);
		try {
			return (CallInfo) conferenceIn_aroundBody65$advice(this, callSessionId, address, warm, sendCallerInfo, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	private void checkConferenceInPerm(Address.Type type) throws Exception {
		// Same lookup rule as for transfers: a missing user fails before any flag is read.
		UserValue user = ccs.getObjectsManager().getCache().getUsers().findById(userId);
		if (null == user) {
			throw new ObjectNotFoundException("Unable to find user by id " + userId);
		}

		boolean[] agentPerms = user.getFlags();
		String errorMessage = null;

		// The conference flag indices differ from the transfer ones, so the two permissions are
		// granted independently.
		switch (type) {
			case EXTERNAL:
				if (!FlagsUtil.isSet(agentPerms, 106)) {
					errorMessage = "You do not have permission to add external number to conference.";
				}
				break;
			case AGENT:
				if (!FlagsUtil.isSet(agentPerms, 94)) {
					errorMessage = "You do not have permission to add agent to conference.";
				}
				break;
			case SKILLS:
				if (!FlagsUtil.isSet(agentPerms, 95)) {
					errorMessage = "You do not have permission to add skill to conference.";
				}
				break;
			case CAMPAIGN:
				if (!FlagsUtil.isSet(agentPerms, 99)) {
					errorMessage = "You do not have permission to add cmpaign to conference.";
				}
				break;
			default:
				log.warn("Unexpected type of call");
		}

		// A refusal here is thrown as a plain Exception carrying the message, not as
		// AgentPermissionException as in the transfer check.
		if (errorMessage != null) {
			log.info("Agent #" + userId + " does not have permission to make a call.");
			throw new Exception(errorMessage);
		}
	}

	@Override
	public void completeConference(String callSessionId) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_33, this, this, callSessionId);
		try {
			completeConference_aroundBody67$advice(this, callSessionId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	@Override
	public void addCallToConference(String callSessionId, String callSessionIdToAdd) throws Exception {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_34, this, this, callSessionId, callSessionIdToAdd);
		try {
			addCallToConference_aroundBody69$advice(this, callSessionId, callSessionIdToAdd, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}
}
