/*
 * Keeps one call-center call session's state: its active logical legs, its per-address
 * call-forward state machines, the disposition it has saved, and the lock it shares with sessions
 * it is merged with. Transfer, forward, survey and IVR-transfer requests come in through the
 * resolve methods, which build the next leg plus its setup or request. Leg lifecycle callbacks
 * (connected, transfer connect, merge, end of life) update the saved disposition, and it is
 * submitted to the campaign controller on the executor once the last leg ends or the session is
 * merged away. A MAIN session is registered for the CDR sweep on creation and removed when a
 * disposition is submitted or the CDR is already dispositioned. Callers are expected to hold the
 * lock from lockAndGet around state changes; onDisc3rdParty takes it itself.
 */
package com.syratec.cc.app;

import com.syratec.cc.CallProcessingException;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.app.addr.AppACDAddr;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.addr.AppAddrUtils;
import com.syratec.cc.app.addr.AppAgentAddr;
import com.syratec.cc.app.addr.AppCampaignAddr;
import com.syratec.cc.app.addr.AppNetworkAddr;
import com.syratec.cc.app.addr.AppVMAddr;
import com.syratec.cc.app.data.AppSetup;
import com.syratec.cc.app.data.CampaignLegRequest;
import com.syratec.cc.app.data.ConferenceContext;
import com.syratec.cc.app.data.ForwardSettings;
import com.syratec.cc.app.data.LegRequest;
import com.syratec.cc.app.data.MergeSetting;
import com.syratec.cc.app.data.NetworkLegRequest;
import com.syratec.cc.app.data.RouteSetting;
import com.syratec.cc.app.data.TransferSetting;
import com.syratec.cc.app.data.VMLegRequest;
import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppExecutorFactory;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.cc.app.legs.AppLegImpl;
import com.syratec.cc.app.legs.AppLogLegImpl;
import com.syratec.cc.app.legs.AppLogLegMsg;
import com.syratec.cc.campaign.DispositionSetterData;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.campaign.common.InboundCampaignMgr;
import com.syratec.cc.crm.ContactLookupUtils;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CannotLockCallSessionException;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.spi.SurveyController;
import com.syratec.cc.utils.PrefixLoggerFactory;
import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.SessionCrmId;
import com.syratec.inf.interfaces.UserLightValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.telecom.DialParams;
import com.syratec.util.GUIDGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

public class AppSessionImpl implements AppCCSession {
	/**
	 * Logical legs that are still alive, keyed by leg ID; filled by addActiveLogLeg and emptied by
	 * endLifeLogLeg, onCallMerge and onDisc3rdParty.
	 */
	private final Map<String, AppLogLeg> legs;				// activeLegs
	/**
	 * Forward state machines keyed by the address of the leg they last produced, so a failing
	 * forward leg can carry on from where its machine stopped.
	 */
	private final Map<AppAddr, ForwardFSM> forwards;
	private final CallCenterService ccs;
	private final Logger log;
	private final AppSessionInfo sessionInfo;
	private final AppExecutorFactory execFactory;
	/**
	 * Transfers counted since the last gap of at least loopDetectionInterval; compared with
	 * maxTransferCount in resolveTransfer.
	 */
	private int transferCounter = 0;
	private long lastTransfer;

	/**
	 * Both loop limits come from system properties, defaulting to 100 transfers and 60000 ms.
	 */
	private int maxTransferCount = PropUtil.getSystemPropertyInt("com.syratec.cc.infinite-loop-detection.max-count",
			100);

	private long loopDetectionInterval = PropUtil.getSystemPropertyLong("com.syratec.cc.infinite-loop-detection.interval",
			Long.valueOf(1000 * 60));

	private AppTCall activeTCall;
	private CRMLookupResult crmLookupResult;
	private AppLogLeg lastAgentLeg;
	private AppLogLeg lastSurveyAgentLeg;
	private ForwardSettings forwardSettings;
	private AppLogLeg surveyLeg;
	/**
	 * Disposition waiting to be submitted; it takes precedence over confDisposition in
	 * setSavedDisposition.
	 */
	private DispositionData cdrDisposition = null;
	private final AppIvrXferParams ivrXferParams = new AppIvrXferParams();
	private TransferResult transferResultOnDisconnect = null;
	private Collection<Long> transferConnectorIds = null;
	private boolean callRecWasStopped;
	private boolean isDispositionSet = false;
	private String uuiData = null;
	
	/**
	 * Volatile because mergeLocks can replace it with another session's lock while other threads
	 * are waiting in lockAndGet.
	 */
	private volatile SessionReentrantPriorityLock sessionLock;

	private enum CallForwardState {
		IDLE,
		EXTERNAL,
		VM
	}

	/**
	 * Uses a fair ReentrantLock as the wrapped lock, so waiting threads get the session in arrival
	 * order.
	 */
	AppSessionImpl(CallCenterService ccs, AppExecutorFactory factory,
				   CallLog callLog, AppSessionInfo sessInfo) {
		this(ccs, factory, callLog, sessInfo,
				new SessionReentrantPriorityLock(2050, new ReentrantLock(true)));
	}

	AppSessionImpl(CallCenterService ccs, AppExecutorFactory factory,
				   CallLog callLog, AppSessionInfo sessInfo, SessionReentrantPriorityLock lock) {
		legs = new HashMap<String, AppLogLeg>();
		forwards = new HashMap<AppAddr, ForwardFSM>();
		this.ccs = ccs;
		this.execFactory = factory;
		this.sessionInfo = sessInfo;
		// Log lines are prefixed with the CDR UUID and session type, which lets interleaved
		// sessions be told apart.
		this.log = PrefixLoggerFactory.getLogger(getClass().getName() + "." + ccs.getDomainId(),
                sessionInfo.getCDRSession().getUUID() + "(" + sessionInfo.getSessionType() + ")");

		sessionLock = lock;
		log.debug(" - New app session has been created - {}", sessionInfo);

		// Only MAIN sessions are swept; consult and conference clones built by cloneSession are
		// not registered.
		if (sessionInfo.getSessionType() == SessionType.MAIN)
			ccs.getCallManager().addSweepCDRSession(sessionInfo.getCDRSession(), this);
	}

	/**
	 * Priority lock used by every session; sessions that merge end up sharing one instance.
	 */
	private static class SessionReentrantPriorityLock extends ReentrantPriorityLock {

		@Override
		protected boolean advancedCheck()
		{
			// Also admits the lock when its priority equals that of the first lock in the thread's
			// owned list, so two session locks of equal priority can be held together, as
			// mergeLocks needs.
			ReentrantPriorityLock lastLock = ownedLocks.get().getFirst();
			return super.advancedCheck() || getPriority() == lastLock.getPriority();
		}

		public SessionReentrantPriorityLock(int priority) {
            super(priority);
        }

        public SessionReentrantPriorityLock(int priority, Lock wrappedLock) {
            super(priority, wrappedLock);
        }

        public SessionReentrantPriorityLock(int priority, Lock wrappedLock, String name) {
            super(priority, wrappedLock, name);
        }
	}

	private CallCenterService getCCS() {
		return ccs;
	}

	@Override
	public String getID() {
		return getCDRSession().getUUID();
	}

	@Override
	public CDRSession getCDRSession() {
		return sessionInfo.getCDRSession();
	}

	@Override
	public SessionType getSessionType() {
		return sessionInfo.getSessionType();
	}

	@Override
	public CallType getCDRCallType() {
		return sessionInfo.getCDRSession().getType();
	}

	@Override
	public String getANI() {
		return sessionInfo.getANI();
	}

	@Override
	public String getDNIS() {
		return sessionInfo.getDNIS();
	}

	@Override
	public long getCampaignID() {
		return sessionInfo.getCampaignID();
	}

	@Override
	public long getDispositionedCampaignID() {
		return sessionInfo.getDispositionedCampaignID();
	}

	@Override
	public Long getCallbackID() {
		return sessionInfo.getCallbackID();
	}

	@Override
	public boolean withExternalParty() {
		return sessionInfo.withExternalParty();
	}

	@Override
	public CRMLookupResult getCRMLookupResult(AppAddr addr) {
		// On an InfException the previous result stored in crmLookupResult is returned unchanged,
		// which is null if no lookup has ever succeeded.
		try {
			crmLookupResult = ContactLookupUtils.getBySessionIdOrNumber(
					getCCS().getCRMManager(),
					new SessionCrmId(addr.getCrmId(), getCDRSession().getUUID()),
					addr.getDisplay());
		} catch (InfException ex) {
			log.debug(" - exception on get CRM records for address: " + addr, ex);
		}

		return crmLookupResult;

	}

	/**
	 * Waits up to 30 seconds and throws CannotLockCallSessionException on timeout or interrupt.
	 * Because mergeLocks may swap sessionLock while this thread waits, the loop checks after
	 * locking whether the field still points at the lock it holds; if not, it releases that lock
	 * and tries the new one, so the lock returned is always the current session lock.
	 */
	@Override
	public Lock lockAndGet() {
		ReentrantPriorityLock activeLock = null;
		try {
			do {
				if (activeLock != null)
					activeLock.unlock();

				activeLock = sessionLock;
				boolean isLocked = false;
				try {
					isLocked = activeLock.tryLock(30, TimeUnit.SECONDS);
					if (!isLocked) {
						log.error("Could not lock session " + this + " " + activeLock.getOwnerInfo());
						throw new CannotLockCallSessionException("Could not lock session " + this);
					}
				} catch (InterruptedException ex) {
					log.warn(" - Lock process has been interrupted", ex);
					throw new CannotLockCallSessionException("Lock process has been interrupted - "
							+ ex.getMessage());
				}
			} while (activeLock != sessionLock);
			return activeLock;
		} catch (RuntimeException ex) {
			log.error("Exception on try lock session " + this, ex);
			throw ex;
		}
	}

	@Override
	public void mergeLocks(LockProvider lp) {
		Lock sessLock = null;
		Lock mergedLock = null;
		try {
			// Both locks are taken in an order fixed by hash code, so two threads merging the same
			// pair from opposite sides take them in the same order.
			if (this.hashCode() < lp.hashCode()) {
				sessLock = this.lockAndGet();
				mergedLock = lp.lockAndGet();
			} else {
				mergedLock = lp.lockAndGet();
				sessLock = this.lockAndGet();
			}

			// after the merge both sessions share the merged session's lock
			sessionLock = ((AppSessionImpl) lp).sessionLock;
		} finally {
			// The locks held during the merge are the old ones, and they are released here even
			// though sessionLock now points at the other session's lock.
			if (sessLock != null)
				sessLock.unlock();
			if (mergedLock != null)
				mergedLock.unlock();
		}
	}

	@Override
	public boolean hasTheSameLock(LockProvider lp) {
		AppSessionImpl sessImpl = (AppSessionImpl) lp;
		return sessImpl.sessionLock == this.sessionLock;
	}

	private void saveActiveTCall(AppTCall tCall) {
		activeTCall = tCall;
	}

	/**
	 * Result of a transfer or forward resolution: the leg to dial, its setup, its request, and the
	 * call type the session takes, UNKNOWN unless a forward sets it.
	 */
	public static class AppResolve {

		private AppLeg appLeg = null;
		private AppSetup setup;
		private LegRequest legRequest;
		private CallType callType = CallType.UNKNOWN;

		public AppResolve(AppLeg appLeg, AppSetup setup, LegRequest legRequest) {
			this.appLeg = appLeg;
			this.setup = setup;
			this.legRequest = legRequest;
		}

		public AppLeg getAppLeg() {
			return appLeg;
		}

		public AppSetup getSetup() {
			return setup;
		}

		public LegRequest getLegReq() {
			return legRequest;
		}

		public void setCallType(CallType callType) {
			this.callType = callType;
		}

		public CallType getCallType() {
			return this.callType;
		}
	}

	/**
	 * Survey target built by resolveSurvey: the survey campaign address and a TRANSFER request
	 * that may name the agent.
	 */
	public static class AppSurveyResolve {

		private final AppAddr dstAddr;
		private final LegRequest legRequest;

		public AppSurveyResolve(AppAddr dstAddr, LegRequest legRequest) {
			this.dstAddr = dstAddr;
			this.legRequest = legRequest;
		}

		public AppAddr getAddr() {
			return dstAddr;
		}

		public LegRequest getLegRequest() {
			return legRequest;
		}
	}

	/**
	 * IVR transfer target built by resolveIvrXfer, carrying the transfer settings after they were
	 * cleared from the session.
	 */
	public static class IvrXferResolve {

		private final AppAddr dstAddr;
		private final LegRequest legRequest;
		private final TransferSetting xferSettings;

		IvrXferResolve(AppAddr dstAddr, LegRequest legRequest, TransferSetting xferSettings) {
			this.dstAddr = dstAddr;
			this.legRequest = legRequest;
			this.xferSettings = xferSettings;
		}

		public AppAddr getAddr() {
			return dstAddr;
		}

		public LegRequest getLegRequest() {
			return legRequest;
		}

		public TransferSetting getXferSettings() {
			return xferSettings;
		}
	}

	/**
	 * Records the call's TCall and forward settings for later forwards. Internal calls and
	 * agent-DID calls on the main session start with a caller-disconnected disposition, which
	 * later connect callbacks may replace.
	 */
	public AppLeg resolveSetup(AppAddr srcAddr,
			AppAddr dstAddr, AppSetup setup, ForwardSettings forwardSettings) {

		log.debug(" - Resolve setup:\nFROM: {}\nTO  : {}\nsetup: {}\n" +
				"ForwardSettings: {}", new Object[]{srcAddr, dstAddr, setup, forwardSettings});

		AppLeg leg = createAppLeg(dstAddr);

		saveActiveTCall(setup.getAppTCall());

		this.forwardSettings = forwardSettings;

		if (isMain() && (AppAddrUtils.isInternal(srcAddr, dstAddr) || sessionInfo.isAgentDID())) {
			saveCDRDisposition(DispositionData.callerDisconnected());
		}

		return leg;
	}

	public AppResolve resolveTransfer(AppAddr transferedAddr, AppAddr srcAddr,
			AppAddr dstAddr, LegRequest legRequest, RouteSetting routeSetting) {

		log.debug(" - Resolve transfer:\nWHO : {}\nWHOM: {}\nTO  : {}\n" +
				"leg request: {}\nRouteSetting: {}", new Object[]
						{srcAddr, dstAddr, transferedAddr, legRequest, routeSetting});
		
		// Transfer loop detection
		if(System.currentTimeMillis() - lastTransfer < loopDetectionInterval){
			if(transferCounter >= maxTransferCount){
				// The timestamp is refreshed before throwing, so further transfers inside the
				// interval keep failing until the interval passes quietly.
				lastTransfer = System.currentTimeMillis();
				ccs.getSurveyController().surveyCancel(this.getCDRSession());
				throw new CallProcessingException("Transfer loop detected");
			}
		} else{
			transferCounter = 0;
		}		
		
		lastTransfer = System.currentTimeMillis();
		transferCounter++;

		AppResolve resolve = null;
		// Route settings replace the forward settings, so forwards of the transferred leg follow
		// the new route's rules.
		forwardSettings = routeSetting;

		// With caller ID enabled the far end sees the party being transferred; otherwise it sees
		// the party doing the transfer.
		AppAddr callerAddr = routeSetting.isUseCallerID() ? transferedAddr : srcAddr;
		AppSetup setup = new AppSetup(callerAddr,
				activeTCall, routeSetting.isUseCallerID());

		AppLeg leg = createAppLeg(dstAddr);

		resolve = new AppResolve(leg, setup, legRequest);

		return resolve;
	}

	/**
	 * Per-address forward progression: IDLE tries an external number, EXTERNAL falls back to
	 * voicemail, and VM has no case, so a third attempt returns null.
	 */
	private class ForwardFSM {

		private AppAddr srcAddr;
		private AppAddr fwdAddr;
		private boolean vmEnabled;
		private CallForwardState state;

		ForwardFSM(AppAddr srcAddr, AppAddr fwdAddr, boolean vmEnabled) {
			this.state = CallForwardState.IDLE;

			this.srcAddr = srcAddr;
			this.fwdAddr = fwdAddr;
			this.vmEnabled = vmEnabled;
		}

		private void setState(CallForwardState newState) {
			this.state = newState;
		}

		public CallForwardState getState() {
			return state;
		}

		/**
		 * The state moves before each attempt, so a machine never retries the same step.
		 */
		protected AppResolve resolveForward() {
			AppResolve resolve = null;
			switch (state) {
				// =============================================
				case IDLE:
					setState(CallForwardState.EXTERNAL);
					// When there is no forward number, control falls into the EXTERNAL case in the
					// same call and voicemail is tried right away.
					resolve = resolveExtForward(srcAddr, fwdAddr);
					if (resolve != null)
						break;

					// no break here !!!
				case EXTERNAL:
					setState(CallForwardState.VM);
					if (vmEnabled) {
						resolve = resolveVMForward(srcAddr, fwdAddr);
					}
					break;
				// =============================================
			}
			return resolve;
		}
	}

	/**
	 * False when no forward settings were stored yet or both kinds of forward are off.
	 */
	private boolean isForwardEnabled() {
		return forwardSettings != null && (forwardSettings.isExtForwardEnabled() ||
				forwardSettings.isVMForwardEnabled());
	}

	/**
	 * Example: a call to an agent address with a forward number first yields a network leg, and
	 * the machine is re-keyed under that leg's address in EXTERNAL state. If that leg fails and
	 * this is called with the network address, the same machine moves to VM and yields a voicemail
	 * leg.
	 */
	public AppResolve resolveForward(AppAddr srcAddr, AppAddr fwdAddr) {
		log.debug(" - Resolve forward:\nsrcAddr: {}\nfwdAddr: {}\nForwardSetting: {}",
				new Object[]{srcAddr, fwdAddr, forwardSettings});

		if (!isForwardEnabled())
			return null;

		ForwardFSM fwdFSM = forwards.get(fwdAddr);
		// A fresh machine is kept in the map only if it produced a leg; otherwise it is dropped
		// and the next call starts again from IDLE.
		if (fwdFSM == null)
			fwdFSM = new ForwardFSM(srcAddr, fwdAddr, forwardSettings.isVMForwardEnabled());

		AppResolve resolve = fwdFSM.resolveForward();

		if (resolve != null) {
			forwards.remove(fwdAddr);
			forwards.put(resolve.getAppLeg().getAddr(), fwdFSM);
		}

		return resolve;
	}

	/**
	 * Only ACD addresses with an agent ID are forwarded externally, and only if the agent's
	 * forward number passes the number-format check; otherwise null.
	 */
	private AppResolve resolveExtForward(AppAddr srcAddr, AppAddr fwdAddr) {
		log.debug(" - Resolve external forward:\nsrcAddr: {}\nfwdAddr: {}",
				srcAddr, fwdAddr);
		AppResolve resolve = null;

		if (!AppAddrUtils.isACDAddr(fwdAddr))
			return resolve;

		AppACDAddr acdAddr = (AppACDAddr) AppAddr.getOrig(fwdAddr);
		if (acdAddr.getAgentID() != null) {

			UserLightValue fwdULV =
					getCCS().getCallManager().getForwardULV(acdAddr.getAgentID());
			String number = null;
			if (fwdULV != null)
				number =
						PhoneUtils.Dnis.filterAndCheck(fwdULV.getForwardCallTo(),
						ccs.getConfigManager().getNumberFormat()
						);

			if (number != null) {
				AppNetworkAddr netAddr = null;
				try {
					String ani = ccs.getCallManager().getAniToCreateNetworkAddr(srcAddr.getNumber());
					netAddr = ccs.getCallManager().createNetwokrAddrForOutgoingLeg(
							getCDRSession(),
							CallType.FORWARD,
							ani,
							number,
							this.activeTCall != null ? this.activeTCall.getPreferedPairedChannel(false) : null);
					AppLeg appLeg = createAppLeg(netAddr);
					AppSetup setup = new AppSetup(srcAddr, activeTCall);

					// Transfer info with the original DNIS is attached only for inbound calls.
					DialParams.TransferInfo transferInfo =
							(getCallType() != CallType.INBOUND) ? null :
							new DialParams.TransferInfo(this.getDNIS(), DialParams.TransferInfo.TransferReason.FORWARD);

					// The ring timeout is in seconds and the request takes milliseconds, so a
					// timeout of 20 becomes 20000.
					LegRequest legRequest = new NetworkLegRequest(
							fwdULV.getForwardRingTimeout() * 1000,
							transferInfo);
					resolve = new AppResolve(appLeg, setup, legRequest);
					// the call type of this session becomes FORWARD
					resolve.setCallType(CallType.FORWARD);
				} catch (Exception ex) {
					resolve = null;
					if (netAddr != null)
						netAddr.release(ccs.getCallManager());
				}
			}
		}

		return resolve;
	}

	/**
	 * Voicemail is chosen for an active agent, or for a skill when the caller is external or the
	 * configuration allows skill voicemail on internal calls.
	 */
	private AppResolve resolveVMForward(AppAddr srcAddr, AppAddr fwdAddr) {
		log.debug(" - Resolve voicemail forward:\nsrcAddr: {}\nfwdAddr: {}",
				srcAddr, fwdAddr);

		AppResolve resolve = null;

		if (!AppAddrUtils.isACDAddr(fwdAddr))
			return resolve;

		AppACDAddr fwdAcdAddr = (AppACDAddr) AppAddr.getOrig(fwdAddr);
		if (fwdAcdAddr.isAgent()) {
			UserValue agent = ccs.getObjectsManager().getCache().getUsers().
					findByName(((AppAgentAddr) fwdAcdAddr).getAgentName());
			if (!CCUtils.isUserActive(agent)) {
				log.debug("Unable to complete forward: agent {} is inactive", agent.getName());
				return null;
			}
		}

		if (fwdAcdAddr.isAgent() ||
				(
				fwdAcdAddr.isSkill() &&
				(!AppAddrUtils.isInternalAddr(srcAddr) ||
				ccs.getConfigManager().internalCallTrasferSkillVm())
				)) {
			AppAddr dstAddr = new AppVMAddr(fwdAcdAddr);
			AppLeg appLeg = createAppLeg(dstAddr);
			AppSetup setup = new AppSetup(srcAddr, activeTCall);
			resolve = new AppResolve(appLeg, setup, new VMLegRequest());

			// The call type records whether voicemail was reached from an internal or an external
			// caller.
			CallType callType = AppAddrUtils.isInternalAddr(srcAddr) ? CallType.INTERNAL_VM : CallType.INBOUND_VM;
			resolve.setCallType(callType);
		}

		return resolve;
	}

	/**
	 * Acts only on the main session and only when the leg passed in is the stored survey leg;
	 * otherwise null. A missing survey campaign ID or running campaign cancels the survey and
	 * returns null.
	 */
	public AppSurveyResolve resolveSurvey(AppLogLeg discLeg, AppLogLeg surveyLeg) {
		AppSurveyResolve resolve = null;

		if (isMain() && (this.surveyLeg == surveyLeg)) {
			log.debug(" - Resolve survey: storedSurveyLeg={}, surveyLeg={}, disconnected leg={}",
					this.surveyLeg.getLegID(),
					surveyLeg.getLegID(),
					discLeg.getLegID());
			SurveyController surveyCtrl = ccs.getSurveyController();
			Long surveyCampaignID = surveyCtrl.getSurveyCampaignID(this.getCDRSession());
			if (surveyCampaignID == null) {
				log.debug(" - Could not find survey campaign ID");
				surveyCtrl.surveyCancel(this.getCDRSession());
				return null;
			}
			CampaignMgr campaignMgr = ccs.getCampaignController().getRunningCampaign(surveyCampaignID);
			if (campaignMgr == null) {
				log.debug(" - Could not find running campaign manager for survey campaign ID {}", surveyCampaignID);
				surveyCtrl.surveyCancel(this.getCDRSession());
				return null;
			}
			AppCampaignAddr campaignAddr = new AppCampaignAddr(surveyCampaignID, (InboundCampaignMgr) campaignMgr,
					ccs.getCallManager().getAniToCreateLocalAddr(campaignMgr.getCampaignId(), null));
			AppAgentAddr agentAddr = null;
			// The agent for the survey transfer is the disconnected leg when it is an agent,
			// otherwise the last agent leg recorded, which may leave none.
			AppAddr discAddr = discLeg.getAddr();
			if (discAddr.getType() == AppType.AGENT) {
				agentAddr = (AppAgentAddr) AppAddr.getOrig(discAddr);
			} else { // disconnected external party
				if (this.lastAgentLeg != null) {
					agentAddr = (AppAgentAddr) AppAddr.getOrig(this.lastAgentLeg.getAddr());
				}
			}
			LegRequest legRequest = new CampaignLegRequest(CampaignLegRequest.TaskType.TRANSFER);
			if (agentAddr != null) {
				legRequest.setTransferAgentID(agentAddr.getAgentID());
				legRequest.setTransferAgentParticipant(agentAddr.getChannelParticipant());
			}

			resolve = new AppSurveyResolve(campaignAddr, legRequest);

			this.getCDRSession().startSurveyCampaign(System.currentTimeMillis(), surveyCampaignID,
					surveyLeg.getCDRParticipant());

			// The saved disposition is submitted before the dispositioned campaign ID is switched,
			// so it is filed against the call's original campaign rather than the survey campaign.
			setSavedDisposition(discLeg);

			// further dispositions belong to the survey campaign
			sessionInfo.setDispositionedCampaignID(surveyCampaignID);

			if (discLeg.getAddr().getType() == AppType.AGENT) {
				lastAgentLeg = discLeg;
				log.debug(" - Set last agent leg {} on resolve survey", this.lastAgentLeg);
			}
			// The survey leg is cleared and any pending IVR transfer cancelled, so neither fires
			// again for this call.
			this.surveyLeg = null;
			ivrXferParams.cancel();

			log.debug(" - Resolved survey for campaign={}, resolve={}", surveyCampaignID, resolve);
		}

		return resolve;
	}

	/**
	 * Acts only on the main session and only for the stored IVR transfer leg. An unconnected call
	 * cancels the transfer, and a cancelled transfer saves the disposition from the settings and
	 * returns null.
	 */
	public IvrXferResolve resolveIvrXfer(AppLogLeg discLeg, AppLogLeg ivrXferLeg, boolean isConnected) {
		IvrXferResolve resolve = null;

		if (isMain() && ivrXferParams.getLeg() == ivrXferLeg) {
			log.debug(" - Resolve IVR transfer: storedIvrLeg={}, ivrLeg={}, disconnected leg={}",
					ivrXferParams.getLeg().getLegID(),
					ivrXferLeg.getLegID(),
					discLeg.getLegID());
			if (!isConnected) {
				log.debug(" Cancelling IVR transfer: call is not in CONNECTED state");
				ivrXferParams.cancel();
			}

			if (ivrXferParams.isCancelled()) {
				saveCDRDisposition(ivrXferParams.getSettings().getDispositionData());
				// resolve is null
				return resolve;
			}

			AppCampaignAddr campaignAddr = new AppCampaignAddr(
					getCDRSession().getCampaignId(), getCCS().getPromptMessenger());
			CampaignLegRequest legRequest = new CampaignLegRequest(CampaignLegRequest.TaskType.TRANSFER2IVR);
			legRequest.setIvrTransferSettings(ivrXferParams.getSettings());

			// Set on the settings object before it is handed to the resolve, so the IVR leg
			// presents the caller's ID.
			ivrXferParams.getSettings().setUseCallerID(true);

			resolve = new IvrXferResolve(campaignAddr, legRequest, ivrXferParams.getSettings());

			// clear all - transfer has been made already
			setIvrTransferSettings(null, null);
			this.surveyLeg = null;

			// survey is cancelled after IVR transfer
			getCCS().getSurveyController().surveyCancel(getCDRSession());
		}
		return resolve;
	}

	@Override
	public void onDisc3rdParty(AppLogLeg reqLeg) {

		log.debug(" - On 3rdParty disconnect session by leg {}", reqLeg);

		// Takes the session lock itself, so callers must not rely on holding a different lock.
		Lock lock = lockAndGet();
		try {
			// Both saved dispositions are dropped, so the forced disconnect does not submit a
			// disposition through endLifeLogLeg.
			this.cdrDisposition = null;
			this.confDisposition = null;

			// A copy of the legs is iterated, so the loop is unaffected if handling a message
			// changes the map.
			List<AppLogLeg> activeLegs = new LinkedList<AppLogLeg>(this.legs.values());

			this.setTransferResultOnDisconnect(
					TransferResult.createTransferResult(null, TransferResult.ResultCode.FORCE_DISCONNECTED));

			if (!activeLegs.isEmpty()) {
				for (AppLogLeg leg : activeLegs)
					leg.onMessage(AppLogLegMsg.disc3rdPartyReq(DialResult.HANGUP));
			}

			// in survey mode the agent legs are disconnected as well
			if (getCDRSession().getSurveyCampaignId() != 0) {
				log.debug(" - Force stop in survey mode: lastAgentLeg={}, lastSurveyAgentLeg={}",
						lastAgentLeg,
						lastSurveyAgentLeg);

				ccs.getSurveyController().surveyCancel(getCDRSession());

				if (activeLegs.isEmpty() && lastSurveyAgentLeg != null)
					lastSurveyAgentLeg.onMessage(AppLogLegMsg.disc3rdPartyReq(DialResult.HANGUP));

				if (lastAgentLeg != null)
					lastAgentLeg.onMessage(AppLogLegMsg.disc3rdPartyReq(DialResult.HANGUP));

			} else if (activeLegs.isEmpty() && lastAgentLeg != null)
				lastAgentLeg.onMessage(AppLogLegMsg.disc3rdPartyReq(DialResult.HANGUP));

			// The map is emptied at the end, after every leg got its hang-up message.
			this.legs.clear();

		} finally {
			lock.unlock();
		}
	}

	/**
	 * A campaign ID of zero counts as no campaign.
	 */
	private static boolean isValidCampaignID(long campaignID) {
		return campaignID != 0;
	}

	/**
	 * Joins the call on mergeLeg2's session into this one: mergeLeg1 and mergeLeg2 are told their
	 * new partners, the other session is emptied, and pairedLeg2 joins this session's legs.
	 */
	@Override
	public void merge(AppLogLeg mergeLeg1, AppLogLeg mergeLeg2,
			MergeSetting mergeSetting) {

		log.debug("- Merge - mergeLeg1: {}, mergeLeg2: {}, mergeSetting: {}",
				new Object[]{mergeLeg1.getLegID(), mergeLeg2.getLegID(),
					mergeSetting});

		boolean updateInfo1 = false;
		boolean updateInfo2 = false;
		AppLogLeg pairedLeg1 = mergeLeg1.getPairedLeg();
		AppLogLeg pairedLeg2 = mergeLeg2.getPairedLeg();

		AppSessionImpl mergeSession =
				(AppSessionImpl) mergeLeg2.getAppSession();

		// Takes the other session's campaign when it has one and update is not NA, unless this
		// session already has the same campaign.
		if (mergeSetting.getUpdate() != MergeSetting.UpdateInfo.NA &&
				isValidCampaignID(mergeSession.getCampaignID())) {
			if (!isValidCampaignID(this.getCampaignID()) ||
					this.getCampaignID() != mergeSession.getCampaignID()) {

				log.debug(" - Update campaignID to {} on merge with campaign leg",
						mergeSession.getCampaignID());

				sessionInfo.setCampaignID(mergeSession.getCampaignID());
			}
		}

		// CHOICE updates the side whose paired leg is an ACD address, checking the second side
		// first; SECOND always updates the second side.
		if (mergeSetting.getUpdate() == MergeSetting.UpdateInfo.CHOICE) {
			if (AppAddrUtils.isACDAddr(pairedLeg2.getAddr()))
				updateInfo2 = true;
			else if (AppAddrUtils.isACDAddr(pairedLeg1.getAddr()))
				updateInfo1 = true;
		} else if (mergeSetting.getUpdate() == MergeSetting.UpdateInfo.SECOND)
			updateInfo2 = true;

		mergeLeg1.onMessage(
				AppLogLegMsg.mergeInd1st(pairedLeg2,
				mergeSetting.createLegMergeSetting(updateInfo1)));

		mergeLeg2.onMessage(
				AppLogLegMsg.mergeInd2nd(this, pairedLeg1,
				activeTCall,
				mergeSetting.createLegMergeSetting(updateInfo2)));

		DispositionData dispData = mergeSetting.getDispositionData();

		// With no explicit disposition, a consult session whose far end came from an external
		// forward yields a forwarded disposition.
		if (dispData == null && mergeSession.isConsult() &&
				CallForwardState.EXTERNAL.equals(
				mergeSession.getForwardState(pairedLeg2.getAddr()))) {

			dispData = DispositionData.forwarded();
		}

		onLegsMerge(pairedLeg1, pairedLeg2, mergeSession, dispData);
		mergeSession.onCallMerge();
		addActiveLogLeg(pairedLeg2);
	}

	/**
	 * When the settings carry a disposition it is only saved and the method returns without
	 * sending merge messages or moving legs.
	 */
	@Override
	public void mergeConference(AppLogLeg mergeLeg1, AppLogLeg mergeLeg2,
			MergeSetting mergeSetting, ConferenceContext ctx) {

		log.debug("- Merge conference - mergeLeg1: {}, mergeLeg2: {}, mergeSetting: {}",
				new Object[]{mergeLeg1.getLegID(), mergeLeg2.getLegID(), mergeSetting});

		DispositionData disp = mergeSetting.getDispositionData();
		if (disp != null) {
			saveCDRDisposition(disp);

			return;
		}

		AppLogLeg pairedLeg1 = mergeLeg1.getPairedLeg();
		AppLogLeg pairedLeg2 = mergeLeg2.getPairedLeg();

		AppSessionImpl mergeSession =
				(AppSessionImpl) mergeLeg2.getAppSession();

		mergeLeg1.onMessage(
				AppLogLegMsg.mergeInd1st(pairedLeg2,
				mergeSetting.createLegMergeSetting(false, null)));

		mergeLeg2.onMessage(
				AppLogLegMsg.mergeInd2nd(this, pairedLeg1,
				activeTCall,
				mergeSetting.createLegMergeSetting(true, ctx)));

		DispositionData dispData = mergeSetting.getDispositionData();

		onLegsMerge(pairedLeg1, pairedLeg2, mergeSession, dispData);
		mergeSession.onCallMerge();
		addActiveLogLeg(pairedLeg2);
	}

	/**
	 * Run on the session being merged away: a main session submits a disposition with no
	 * participant, ID 0 and timeout -1, then its legs and saved disposition are dropped.
	 */
	private void onCallMerge() {
		log.debug(" - On call merge");

		if(isMain()) {
			setDisposition(null, 0, -1, true);
		}
		legs.clear();

		this.cdrDisposition = null;
	}

	private CallForwardState getForwardState(AppAddr addr) {
		// Addresses with no machine count as IDLE.
		ForwardFSM fwd = forwards.get(addr);
		if (fwd != null)
			return fwd.getState();

		return CallForwardState.IDLE;
	}

	private void setSavedDisposition(AppLogLeg logLeg) {
		// The saved CDR disposition wins over the conference one; with neither, nothing is
		// submitted.
		DispositionData disp = cdrDisposition != null ?
				cdrDisposition : confDisposition;

		log.debug(" - Try to set saved disposition ( {} )", disp);

		if (disp != null) {
			CDRParticipant setBy = disp.getSetBy();

			// Keeps the original timestamp and timeout of the saved data.
			DispositionSetterData setter = new DispositionSetterDataImpl(
					getDispositionedCampaignID(),
					getCDRSession(),
					setBy,
					disp.getDisposition(),
					disp.getDispTimeout(), true,
					disp.getTimeStamp());

			setDisposition(setter, true);
		}
	}

	@Override
	public void setDispositionBy(AppLogLeg logLeg, long disposition) {
		setDispositionBy(logLeg, disposition, false);
	}

	@Override
	public void setDispositionBy(AppLogLeg logLeg, long disposition,
			boolean previewIsDispositioned) {
		log.debug("Set disposition {}, previewIsDispositioed={}", new Object[]{DispositionData.dispositionToString(disposition),
					previewIsDispositioned});

		// A null leg gives a disposition with no participant.
		setDisposition(logLeg == null ? null : logLeg.getCDRParticipant(), disposition, -1, previewIsDispositioned);
	}

	/**
	 * Stamps the disposition with the current time and the dispositioned campaign ID.
	 */
	private void setDisposition(CDRParticipant cdrParticipant, long disposition,
			long timeout, boolean previewIsDispositioned) {
		DispositionSetterData setter = new DispositionSetterDataImpl(
				getDispositionedCampaignID(),
				getCDRSession(),
				cdrParticipant,
				disposition,
				timeout,
				previewIsDispositioned,
				System.currentTimeMillis());

		setDisposition(setter, previewIsDispositioned);
	}

	private void setDisposition(final DispositionSetterData setter, boolean previewIsDispositioned) {
		log.debug("- Set disposition: setBy={}, disposition={}, timeout={}",
				setter.getDispositionSetBy(),
				DispositionData.dispositionToString(setter.getDispostionId()),
				setter.getDispositionTimeout());

		// The session leaves the sweep before the disposition is handed over.
		ccs.getCallManager().removeSweepCDRSession(getCDRSession());
		// While a survey campaign is running, the flag stays false even after a disposition was
		// submitted.
		isDispositionSet = getCDRSession().getSurveyCampaignId() == 0;

		// The campaign controller call runs on the executor, so this returns before the
		// disposition is stored.
		execute(new Runnable() {

			@Override
			public void run() {
				log.debug(" - Setting disposition by call session {}", setter);
				getCCS().getCampaignController().setDisposition(setter);
			}
		});

		// Both saved dispositions are dropped right after scheduling, so the same disposition is
		// not submitted twice.
		cdrDisposition = null;
		confDisposition = null;
	}

	/**
	 * A leg with an ID already in the map replaces the earlier entry.
	 */
	public void addActiveLogLeg(AppLogLeg logLeg) {
		legs.put(logLeg.getLegID(), logLeg);
	}

	public void endLifeLogLeg(AppLogLeg logLeg) {
		log.debug(" - on end life of leg {}", logLeg.getLegID());

		// Agent legs are remembered for survey and disconnect handling: outside a survey as the
		// last agent leg, during a survey as the survey agent leg unless it is the same leg.
		if (AppType.AGENT == logLeg.getAddr().getType()) {
			if (getCDRSession().getSurveyCampaignId() == 0)
				lastAgentLeg = logLeg;
			else if (logLeg != lastAgentLeg)
				lastSurveyAgentLeg = logLeg;

			log.debug(" - set last agent leg {}, set survey last agent leg {}",
					lastAgentLeg,
					lastSurveyAgentLeg);
		}

		legs.remove(logLeg.getLegID());

		// The saved disposition is submitted when the last active leg ends.
		if (legs.isEmpty()) {
			log.debug(" - end life of last legs");
			setSavedDisposition(logLeg);
		}

		// Losing the survey leg cancels the survey.
		if (surveyLeg != null && logLeg == surveyLeg) {
			log.debug(" - end life of survey leg");
			ccs.getSurveyController().surveyCancel(getCDRSession());
			this.surveyLeg = null;
		}
	}

	@Override
	public void resetSavedDisposition() {
		log.debug(" - reset CDR disposition: disposition data={}",
				cdrDisposition);
		cdrDisposition = null;
	}

	@Override
	public void saveCDRDisposition(DispositionData dispData) {
		log.debug(" - save CDR disposition: disposition data={}", dispData);
		cdrDisposition = dispData;
	}

	@Override
	public DispositionData getSavedDisposition() {
		return cdrDisposition;
	}

	@Override
	public AppTCall getAppTCall() {
		return activeTCall;
	}

	@Override
	public Executor getExecutor() {
		return execFactory.getExecutor();
	}

	@Override
	public void execute(Runnable task) {
		execFactory.getExecutor().execute(task);
	}

	@Override
	public AppTCall createAppTCall() {
		return ccs.getCallManager().newAppTCall();
	}

	public void onLegsMerge(AppLogLeg activeLeg1,
			AppLogLeg activeLeg2, AppSessionImpl mergeSession,
			DispositionData dispData) {
		
		log.debug(" - On legs merge: activeLeg1={}, " +
				"activeLeg2={}, disposition data={}",
				activeLeg1.getLegID(),
				activeLeg2.getLegID(),
				dispData);

		if (dispData != null)
			saveCDRDisposition(dispData);
	}

	public void onLegsReconnect(AppTCall tCall) {
		if (tCall != null && activeTCall != tCall) {
			log.debug(" - Active tCall has been changed: {} --> {}",
					activeTCall, tCall);
			activeTCall = tCall;
		}
	}

	/**
	 * Sets the disposition by the forward state of the destination: IDLE depends on the kind of
	 * call, EXTERNAL saves forwarded, and VM drops the saved one. Conference sessions are skipped.
	 */
	public void onLegsConnected(AppLogLeg srcLeg, AppLogLeg dstLeg) {
		if (isConference())
			return;

		CallForwardState fwdState = getForwardState(dstLeg.getAddr());

		log.debug(" - On legs connected: fwdState={}, sessType={}",
				fwdState, getSessionType());

		switch (fwdState) {
			// =============================================
			case IDLE:
				if (AppAddrUtils.isInternal(srcLeg.getAddr(), dstLeg.getAddr())) {
					// Internal calls save a disposition attributed to the source leg's
					// participant, with ID -33 and timeout -1.
					saveCDRDisposition(new DispositionData(
							srcLeg.getAddr().getCDRParticipant(), -33L, -1, 0));
				} else if (isMain() && getCDRSession().getCampaignId() != 0
						&& !AppAddrUtils.is3rdParty(srcLeg.getAddr(), dstLeg.getAddr())) {

					this.surveyLeg = AppAddrUtils.isExternalAddr(srcLeg.getAddr()) ?
							srcLeg : dstLeg;

					log.debug(" - On legs connected set survey leg {}", this.surveyLeg.getLegID());
				} else if (sessionInfo.isAgentDID()) {
					saveCDRDisposition(null);
				}
				break;
			// =============================================
			case EXTERNAL:
				saveCDRDisposition(DispositionData.forwarded());
				break;
			// =============================================
			case VM:
				cdrDisposition = null;
				break;
			// =============================================
		}
	}

	public void onLegsConnectReject(AppLogLeg srcLeg, AppLogLeg dstLeg) {
		// Only an already saved disposition is replaced; with none saved, nothing is stored.
		if (cdrDisposition != null)
			cdrDisposition = DispositionData.callerDisconnected();
	}

	/**
	 * A transfer to a campaign moves the session to that campaign, one to voicemail drops the
	 * saved disposition, and others pick one in saveTransferDisposition.
	 */
	public void onLegsTransferConnect(AppLogLeg mainLeg, AppLogLeg transferedLeg,
			AppLogLeg transferingLeg, DispositionData dispData) {

		AppAddr transferingAddr = transferingLeg.getAddr();

		log.debug(" - On legs transfer connect - disposition data={}, "+
				"transferingAddr={}", dispData, transferingAddr);

		if (transferingAddr.getType() == AppType.CAMPAIGN) {

			AppCampaignAddr addr =
					(AppCampaignAddr) AppAddr.getOrig(transferingAddr);

			log.debug(" - On legs transfer connect update campaign ID to {}",
					addr.getCampaignID());

			sessionInfo.setCampaignID(addr.getCampaignID());

		} else if (transferingAddr.getType() == AppType.VOICEMAIL)
			cdrDisposition = null;
		else
			saveTransferDisposition(mainLeg, transferedLeg, transferingLeg, dispData);
	}

	public void onLegsTransferReject(AppLogLeg mainLeg, AppLogLeg transferedLeg,
			AppLogLeg transferingLeg, DispositionData dispData) {
	}

	public void onLegsTransferingDisc(AppLogLeg transferingLeg, DialResult dialResult) {
	}

	/**
	 * An explicit disposition wins; otherwise an existing saved one is kept, and when there is
	 * none, forwarded is used if the transferring leg came from an external forward.
	 */
	private void saveTransferDisposition(AppLogLeg mainLeg, AppLogLeg transferedLeg,
			AppLogLeg transferingLeg, DispositionData dispData) {
		if (dispData != null)
			cdrDisposition = dispData;

		if (cdrDisposition == null)
			cdrDisposition = CallForwardState.EXTERNAL.equals(
					getForwardState(transferingLeg.getAddr()))
							? DispositionData.forwarded() : null;
	}

	@Override
	public CallType getCallType() {
		return sessionInfo.getCallType();
	}

	/**
	 * MAIN clones share the CDR session, while other types get a wrapper around it. Every clone
	 * shares this session's lock and executor factory and keeps its dispositioned campaign ID.
	 */
	@Override
	public AppCCSession cloneSession(AppAddr from, AppAddr to, Long campaignID, CallType callType, SessionType sessionType) {

		CDRSession cdrSession = (sessionType == SessionType.MAIN) ?
				getCDRSession() : new CDRSessionWrapper(getCDRSession());
		AppSessionInfo info = new AppSessionInfo(
				cdrSession,
				callType,
				from.getDisplay(),
				to.getDisplay(),
				campaignID,
				null,
				sessionType,
				false);

		info.setDispositionedCampaignID(this.getDispositionedCampaignID());

		AppSessionImpl session = new AppSessionImpl(getCCS(),
				execFactory,
				getCCS().getCallLog(),
				info,
				sessionLock);

		return session;
	}

	/**
	 * The wrapped CDR session is checked, so clones see a disposition set on the main call; once
	 * dispositioned, legs are created with campaign ID 0.
	 */
	public AppLeg createAppLeg(AppAddr addr) {
		CDRSession cdr = getCDRSession();
		if (cdr instanceof CDRSessionWrapper)
			cdr = ((CDRSessionWrapper) cdr).getWrappedCDRSession();

		return addr.createLeg(getCCS(), this, cdr.isDispositioned() ? 0 : getDispositionedCampaignID());
	}

	@Override
	public AppLeg createLeg(AppAddr addr) {
		// Each leg gets a freshly generated GUID as its ID.
		return createLeg(addr, GUIDGenerator.newGUID());
	}

	@Override
	public AppLeg createLeg(AppAddr addr, String legID) {
		// The logical leg is bound as the active one of the new leg before returning.
		AppLeg appLeg = createAppLeg(addr);
		AppLogLeg logLeg = createLogLeg(appLeg, legID);
		((AppLegImpl) appLeg).setActiveLogLeg(logLeg);
		return appLeg;
	}

	@Override
	public AppLogLeg createLogLeg(AppLeg appLeg) {
		return createLogLeg(appLeg, GUIDGenerator.newGUID());
	}

	private AppLogLeg createLogLeg(AppLeg appLeg, String legID) {
		return new AppLogLegImpl(ccs, this, appLeg, legID);
	}

	@Override
	public AppLeg createLeg(AppAddr addr, AppLogLeg logLeg) {
		AppLeg appLeg = createAppLeg(addr);
		((AppLegImpl) appLeg).setActiveLogLeg(logLeg);
		return appLeg;
	}

	@Override
	public void sweepDisposition() {
		CDRSession cdrSession = getCDRSession();
		if (cdrSession.isDispositioned())
			getCCS().getCallManager().removeSweepCDRSession(cdrSession);
	}

	@Override
	public boolean isMain() {
		return getSessionType() == SessionType.MAIN;
	}

	@Override
	public boolean isConference() {
		return getSessionType() == SessionType.CONFERENCE;
	}

	@Override
	public boolean isConsult() {
		return getSessionType() == SessionType.CONSULT;
	}

	/**
	 * Disposition attributed to the conference originator, used only when no CDR disposition is
	 * saved.
	 */
	private DispositionData confDisposition =  null;

	@Override
	public void onAddedToConference(CDRParticipant originator) {
		// Only main sessions record it, with disposition ID 0.
		if(isMain()) {
			confDisposition = new DispositionData(originator, 0);
		}
	}

	@Override
	public void onParkFromConference() {
		if(isMain()) {
			confDisposition = null;
		}
	}

	@Override
	public void onParkedCallDisconnected(AppLogLeg logLeg){
		if(isMain()) {
			// Only main sessions submit it, with ID -17 and the preview flag set.
			setDispositionBy(logLeg, -17L, true);
		}
	}

	@Override
	public boolean getCallRecWasStopped(){
		return callRecWasStopped;
	}

	@Override
	public void setCallRecWasStopped(boolean was){
		callRecWasStopped = was;
	}

	@Override
	public void setIvrTransferSettings(TransferSetting s, AppLogLeg xferLeg) {
		ivrXferParams.setSettings(s);
		ivrXferParams.setLeg(xferLeg);
		
		// The transfer settings' disposition becomes the saved one until the transfer resolves or
		// is replaced.
		saveCDRDisposition(s == null ? null : s.getDispositionData());
	}

	@Override
	public String toString(){
		return getID() + "(" + getSessionType() + ")" ;
	}

	@Override
	public void setTransferResultOnDisconnect(TransferResult transferResultOnDisconnect) {
		this.transferResultOnDisconnect = transferResultOnDisconnect;
	}

	@Override
	public TransferResult getTransferResultOnDisconnect() {
		return transferResultOnDisconnect;
	}

	@Override
	public Collection<Long> getTransferConnectorIds() {
		return transferConnectorIds;
	}

	@Override
	public void setTransferConnectorIds(Collection<Long> transferConnectorIds) {
		this.transferConnectorIds = transferConnectorIds;
	}

	@Override
	public boolean isDispositionSet() {
		return isDispositionSet;
	}

	@Override
	public void setUUIData(String data) {
		uuiData = data;
	}

	@Override
	public String getUUIData() {
		return uuiData;
	}

	@Override
	public void setPreliminaryDisposition(AppSessionPreliminaryDisposition appSessionPreliminaryDisposition) {
		sessionInfo.setPreliminaryDisposition(appSessionPreliminaryDisposition);
	}

    @Override
    public boolean updateSurveyPreliminaryDisposition() {
		AppSessionPreliminaryDisposition preliminaryDisposition = sessionInfo.getPreliminaryDisposition();
		if(preliminaryDisposition != null) {
            getCDRSession().setPreliminaryDispositionId(
                preliminaryDisposition.getTimestamp(),
                preliminaryDisposition.getDispositionId(),
                preliminaryDisposition.getSetBy());
			return true;
        }
		return false;
    }
}
