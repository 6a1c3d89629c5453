/*
 * Runs one logical call leg as a state machine that sits between a physical AppLeg and a peer
 * logical leg, its paired leg. Messages arrive through onMessage with the session lock held.
 * processMessage looks up the shared state object for currentState in the static states map and
 * lets the message call the matching handler. That handler returns the next state. Handlers send
 * AppLegMsg down to the own app leg and "ss" AppLogLegMsg across to the paired leg or to the
 * pending transfer leg. transferCtx holds in-flight transfer data and mergeSetting holds in-flight
 * merge data. The first move into DISCONNECTED calls endLife, which unregisters the leg from the
 * session and the call manager.
 */
package com.syratec.cc.app.legs;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.app.AppSessionImpl;
import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.data.AppConnect;
import com.syratec.cc.app.data.AppReconnect;
import com.syratec.cc.app.data.AppSetup;
import com.syratec.cc.app.data.DiscCause;
import com.syratec.cc.app.data.ForwardSettings;
import com.syratec.cc.app.data.LegMergeSetting;
import com.syratec.cc.app.data.LegRequest;
import com.syratec.cc.app.data.TransferSetting;
import com.syratec.cc.app.exceptions.IncorrectAppLogLegStateException;
import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.TransferResult;
import com.syratec.telecom.FileCyclicPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLogLegImpl implements AppLogLeg {

	private static final String RCSID = "$Id: //releases/winter14/mainframe/zion/source/java/com/syratec/cc/app/legs/AppLogLegImpl.java#1 $";

	/**
	 * One stateless handler object per state type, shared by every leg; each handler gets the leg
	 * as ctx, so all per-call data lives in the leg's own fields.
	 */
	private static final Map<AppLogLegState.Type,AppLogLegState> states = new ConcurrentHashMap<AppLogLegState.Type,AppLogLegState>();

	/**
	 * The logger name is the class name plus the service's domain id, so log output can be split
	 * per domain.
	 */
	private final Logger log;
	private final String legID;
	private final CallCenterService ccs;
	private final AppLogLegImpl thisLeg = this;
	
	/**
	 * Can be replaced after construction: by processLegForward when a forward target is found, and
	 * by reconnect handlers through setAppLeg; each replacement re-registers under the same legID.
	 */
	private AppLeg appLeg;
	/**
	 * Replaced through setAppSession when a merge moves this leg into another session.
	 */
	private AppSessionImpl appSession;
	/**
	 * Prefix for every log line; createLogID rebuilds it whenever the session or app leg changes,
	 * since both appear in it.
	 */
	private String logID;
	
	/**
	 * Starts at INIT and changes only in processMessage, after the handler has returned its
	 * result.
	 */
	private AppLogLegState.Type currentState;
	/**
	 * Target of every ss message this leg sends. It is null until set: processSetupInd pairs both
	 * sides, processSSTransferInd pairs the new transfer leg back to this one, and merges re-pair
	 * to the merge leg.
	 */
	private AppLogLeg pairedLeg;
	/**
	 * Non-null only while a transfer requested by the paired leg is pending; processSSTransferInd
	 * or processMergeTransfer set it, and it is cleared on transfer connect, reject or disconnect.
	 */
	private TransferContext transferCtx;
	@SuppressWarnings("unused")
	private FileCyclicPlayer holdMusic;
	
	/**
	 * Registers the app leg with the call manager under legID and adds this leg to the session's
	 * active log legs; the log id is built last, after appLeg and appSession are set.
	 */
	public AppLogLegImpl(CallCenterService _ccs, AppSessionImpl _appSession, AppLeg _appLeg, String _appLegID) {
		log = LoggerFactory.getLogger(getClass().getName() + "." + _ccs.getDomainId());
		appSession = _appSession;
		currentState = AppLogLegState.Type.INIT;
		ccs = _ccs;
		legID = _appLegID;
		appLeg = _appLeg;
		appSession = _appSession;
		ccs.getCallManager().addActiveCall(getLegID(), appLeg);
		appSession.addActiveLogLeg(this);
		createLogID();
		log.info("{} - Logical leg has been created in session", getLogID());
	}
	
	private String getLogID() {
		return logID;
	}
	
	private void createLogID() {
		// For legID "L1" and an AGENT address this gives "CDR:" + session.toString() +
		// "/LEG:L1(AGENT)"; with no app leg the bracket reads "Not set".
		logID = "CDR:" + appSession + "/LEG:" + legID + "(" + (appLeg != null ? appLeg.getAddr().getType() : "Not set") + ")";
	}
	
	@Override
	public void endLife() {
		appSession.endLifeLogLeg(this);
		appSession.execute(new Runnable() {
			public void run() {
				ccs.getCallManager().removeCallbySessionID(legID);
			}
		});
		log.info("{}: End life", getLogID());
	}
	
	/**
	 * Immutable record of a pending transfer: the requested address, the new logical leg created
	 * to reach it, and the disposition data handed to the session when the transfer connects or is
	 * rejected.
	 */
	private static class TransferContext {
		private final AppAddr transferAddr;
		private final AppLogLeg transferLeg;
		private final DispositionData transferDisp;
		
		TransferContext(AppAddr _transferAddr, AppLogLeg _transferLeg, DispositionData _transferDisp) {
			transferAddr = _transferAddr;
			transferLeg = _transferLeg;
			transferDisp = _transferDisp;
		}
		
		public AppAddr getAddr() {
			return transferAddr;
		}
		
		public AppLogLeg getLeg() {
			return transferLeg;
		}
		
		public DispositionData getDisp() {
			return transferDisp;
		}
	}
	
	@Override
	public void setPairedLeg(AppLogLeg leg) {
		pairedLeg = leg;
	}
	
	@Override
	public AppLogLeg getPairedLeg() {
		return pairedLeg;
	}
	
	/**
	 * Downward path: messages for the physical leg this logical leg wraps.
	 */
	private void sendMsgToLeg(AppLegMsg msg) {
		appLeg.onMessage(msg);
	}

	/**
	 * The originating side's connect goes to the peer as ssConnectInd; a peer in TRM_INITIALIZED
	 * turns it into a connectReq on its own app leg.
	 */
	private void processConnectInd(LegRequest legRequest) {
		getPairedLeg().onMessage(AppLogLegMsg.ssConnectInd(legRequest));
	}
	
	private void sendMsgToPairedLeg(AppLogLegMsg msg) {
		getPairedLeg().onMessage(msg);
	}
	
	/**
	 * Holds the settings from the first merge message (onSSMergeInd1st in CONNECT) until
	 * MERGE_PROCESSING gets the connect ack; it is read there and then cleared.
	 */
	private LegMergeSetting mergeSetting = null;
	
	static {
		// Every state type reachable from a handler must be registered here; states.get returns
		// null for a type that is missing.
		states.put(AppLogLegState.Type.INIT, new INIT_State());
		states.put(AppLogLegState.Type.CONNECT, new CONNECT_State());
		states.put(AppLogLegState.Type.DISCONNECTED, new DISCONNECTED_State());
		states.put(AppLogLegState.Type.HOLD, new HOLD_State());
		states.put(AppLogLegState.Type.HOLDING, new HOLDING_State());
		states.put(AppLogLegState.Type.ORG_INITIALIZED, new ORG_INITIALIZED_State());
		states.put(AppLogLegState.Type.TRM_INITIALIZED, new TRM_INITIALIZED_State());
		states.put(AppLogLegState.Type.ORG_PROCESSING, new ORG_PROCESSING_State());
		states.put(AppLogLegState.Type.TRM_PROCESSING, new TRM_PROCESSING_State());
		states.put(AppLogLegState.Type.TRM_EARLY_TRANSFERER, new TRM_EARLY_TRANSFERER_State());
		states.put(AppLogLegState.Type.ORG_EARLY_TRANSFERING, new ORG_EARLY_TRANSFERING_State());
		states.put(AppLogLegState.Type.HOLD_TRANSFERER, new HOLD_TRANSFERER_State());
		states.put(AppLogLegState.Type.HOLDING_TRANSFERING, new HOLDING_TRANSFERING_State());
		states.put(AppLogLegState.Type.TRANSFERER, new TRANSFERER_State());
		states.put(AppLogLegState.Type.TRANSFERING, new TRANSFERING_State());
		states.put(AppLogLegState.Type.MERGE_PROCESSING, new MERGE_PROCESSING_State());
		states.put(AppLogLegState.Type.SURVEY_TRANSFERER, new SURVEY_TRANSFERER_State());
		states.put(AppLogLegState.Type.IVR_TRANSFERER, new IVR_TRANSFERER_State());
	}

	private void saveMergeSetting(LegMergeSetting mergeSetting) {
		this.mergeSetting = mergeSetting;
	}
	private LegMergeSetting getMergeSetting() {
		return mergeSetting;
	}
	private void clearMergeSetting() {
		mergeSetting = null;
	}

	/**
	 * Used when the terminating side disconnects before answer. The session resolves a forward
	 * target from the peer's address and this leg's address. On success the new app leg is swapped
	 * in and gets setup, then connect, and the leg stays in TRM_PROCESSING. Setup goes first
	 * because the connect request follows the setup on the new leg. With no target, the disconnect
	 * cause goes to the peer and the caller moves to DISCONNECTED.
	 */
	private boolean processLegForward(DiscCause discCause) {
		AppSessionImpl.AppResolve resolve = appSession.resolveForward(getPairedLeg().getAddr(), appLeg.getAddr());
		if(resolve != null) {
			setAppLeg(resolve.getAppLeg());
			sendMsgToLeg(AppLegMsg.setupReq(this, getPairedLeg().getAddr(), resolve.getSetup()));
			sendMsgToLeg(AppLegMsg.connectReq(this, resolve.getLegReq()));
			return true;
		} else {
			getPairedLeg().onMessage(AppLogLegMsg.ssDiscInd(discCause));
			return false;
		}
	}

	/**
	 * setAppSession runs first, so the app leg's session, the CDR rebind and the reconnect all use
	 * the merging session. The CDR participant is moved only when its session UUID differs from
	 * the new session's. The reconnect carries the merge leg's address, the call and the
	 * conference context.
	 */
	private void processMergeReq(AppCCSession ccSession, AppLogLeg mergeLeg, AppTCall tCall, LegMergeSetting mergeSetting) {
		if(log.isDebugEnabled()) {
			log.debug("{} - Process merge request with settings: {}", logID, mergeSetting);
		}
		setAppSession(ccSession);
		AppReconnect reconn = new AppReconnect(mergeLeg.getAddr(), tCall, mergeSetting.getConfCtx());
		if(mergeSetting.isUpdateInfo())
			reconn.setUpdateInfo();
		setPairedLeg(mergeLeg);
		appLeg.setCCSession(appSession);
		if(appLeg.getCDRParticipant() != null && !(appSession.getCDRSession().getUUID().equals(appLeg.getCDRParticipant().getSession().getUUID()))) {
			appLeg.getCDRParticipant().overrideCdrSession(appSession.getCDRSession());
		}
		sendMsgToLeg(AppLegMsg.reconnectReq(thisLeg, reconn));
	}

	/**
	 * The peer has asked to transfer this side. The session resolves the target from this address,
	 * the peer's address and the requested address. A new log leg is created, paired back to this
	 * leg, fed ssSetupInd then ssConnectInd, and remembered in transferCtx. If nothing resolves,
	 * an ssDiscInd with UNKNOWN_ERROR is queued through the executor and null is returned. The
	 * callers ignore the return value and still enter their transferring state. In TRANSFERING the
	 * queued ssDiscInd then sends ssTransferIndRej to the peer and returns to CONNECT.
	 */
	private AppLogLeg processSSTransferInd(AppAddr transferAddr, LegRequest legRequest, TransferSetting transferSetting) {	
		AppSessionImpl.AppResolve resolve = appSession.resolveTransfer(appLeg.getAddr(), getPairedLeg().getAddr(), transferAddr, legRequest, transferSetting);
		AppLogLeg leg = null;
		if(resolve != null) {
			leg = appSession.createLogLeg(resolve.getAppLeg());
			((AppLogLegImpl) leg).setPairedLeg(thisLeg);
			leg.onMessage(AppLogLegMsg.ssSetupInd(getAddr(), resolve.getSetup()));
			leg.onMessage(AppLogLegMsg.ssConnectInd(resolve.getLegReq()));
			transferCtx = new TransferContext(transferAddr, leg, transferSetting.getDispositionData());
		} else {	
			sendSSDisconnectToSelf();
		}
		return leg;
	}
	
	/**
	 * Picks the CDR segment from the type of the requested transfer address. For example, CAMPAIGN
	 * gives TRANSFER_TO_IVR, and any type not listed counts as a third party.
	 */
	private static SegmentEvent segmentByTransferAddr(AppAddr addr) {
		switch(addr.getType()) {
			case AGENT:
			case ANY_AGENT:
				return SegmentEvent.TRANSFER_TO_AGENT;
			case SKILL:
				return SegmentEvent.TRANSFER_TO_SKILL;
			case CAMPAIGN:
				return SegmentEvent.TRANSFER_TO_IVR;
			default:
				return SegmentEvent.TRANSFER_TO_3D_PARTY;
		}
	}
	
	/**
	 * Compares CDR participants by reference: the same participant on both addresses means the
	 * transfer led back to the current peer.
	 */
	private boolean isRetrieve(AppAddr oldAddr, AppAddr newAddr) {
		return oldAddr.getCDRParticipant() == newAddr.getCDRParticipant();
	}
	
	/**
	 * Runs when the transfer leg answers. On a non-retrieve, the CDR first records the old peer
	 * leaving and the new address joining. The old peer then gets ssTransferIndAck and the session
	 * gets all three legs plus the disposition. Next the app leg is reconnected to the new
	 * address. Re-pairing comes last because every earlier step still addresses the old peer.
	 */
	private void processTransferConnect(AppConnect conn) {
		AppAddr transferAddr = conn.getAddr();
		SegmentEvent transferSegment = segmentByTransferAddr(transferCtx.getAddr());
		if(!isRetrieve(getPairedAddr(), transferAddr)) {
			getPairedAddr().disconnectedFrom(getAddr(), transferSegment);
			getAddr().connectedWith(transferAddr, transferSegment);
		}
		sendMsgToPairedLeg(AppLogLegMsg.ssTransferIndAck(conn));
		getAppSession().onLegsTransferConnect(getPairedLeg(), thisLeg, transferCtx.getLeg(), transferCtx.getDisp());
		getAppLeg().onMessage(AppLegMsg.reconnectReq(thisLeg,new AppReconnect(conn.getAddr(), getAppSession().getAppTCall(), transferCtx.getDisp())));
		setPairedLeg(transferCtx.getLeg());
		clearTransferLeg();
	}
	
	/**
	 * Queued through the session executor rather than handled re-entrantly inside the current
	 * handler; the same holds for sendSSDisconnectToSelf below.
	 */
	private void sendDisconnectToSelf(final DiscCause cause) {
		appSession.execute(new Runnable() {
			public void run() {
				onMessage(AppLogLegMsg.discInd(cause));
			}
		});
	}
	private void sendSSDisconnectToSelf() {
		appSession.execute(new Runnable() {
			public void run() {
				onMessage(AppLogLegMsg.ssDiscInd(new DiscCause(DialResult.UNKNOWN_ERROR)));
			}
		});
	}
	
	/**
	 * The lock comes back already held: onMessage only unlocks it.
	 */
	private Lock lockAndGet() {
		return appSession.lockAndGet();
	}
	
	@Override
	public CDRParticipant getCDRParticipant() {
		return appLeg.getCDRParticipant();
	}

	private AppAddr getPairedAddr() {
		return getPairedLeg().getAddr();
	}
	
	@Override
	public AppAddr getAddr() {
		return appLeg.getAddr();
	}
	
	@Override
	public AppSessionImpl getAppSession() {
		return appSession;
	}
	
	@Override
	public void setAppSession(AppCCSession newSession) {
		// The check compares references; the argument is cast to AppSessionImpl, so any other
		// AppCCSession implementation throws ClassCastException here.
		if(appSession != newSession) {
			log.info("{} - Setting new AppSession to log leg: {}", logID, newSession != null ? newSession : "null");
			appSession = (AppSessionImpl) newSession;
			createLogID();
		}
	}
	
	@Override
	public void setAppLeg(AppLeg newLeg) {
		// Re-registering with the call manager keeps lookups by legID pointing at the current app
		// leg.
		if(appLeg != newLeg) {
			log.info("{} - Setting new AppLeg to log leg - old app leg: {} ---> new app leg: {}", getLogID(), appLeg, newLeg);
			appLeg = newLeg;
			ccs.getCallManager().addActiveCall(getLegID(), appLeg);
			createLogID();
		}
	}
	
	@Override
	public String getLegID() {
		return legID;
	}

	/**
	 * Double dispatch: the message picks the handler method, and the state object supplies the
	 * behaviour. endLife runs only on the move into DISCONNECTED, so repeated disconnects handled
	 * while already DISCONNECTED do not end the leg twice. currentState is assigned after endLife,
	 * and not at all if the handler throws.
	 */
	private void processMessage(AppLogLegMsg msg) throws IncorrectAppLogLegStateException {
		log.debug("{} - process {} in state {}", getLogID(), msg.getType(), currentState);
		AppLogLegState stateProcessor = states.get(currentState);
		AppLogLegState.Type nextState = msg.processMsg(this, stateProcessor);
		log.debug("{} - {}-->{}", getLogID(), currentState, nextState);
		if (currentState != AppLogLegState.Type.DISCONNECTED && nextState == AppLogLegState.Type.DISCONNECTED) {
			endLife();
		}
		currentState = nextState;
	}

	@Override
	public void onMessage(AppLogLegMsg msg) {
		Lock lock = lockAndGet();
		try {
			processMessage(msg);
		} catch(IncorrectAppLogLegStateException ex) {
			log.warn(getLogID() + " - Exception on processing msg " + msg.getType() + ", state " + currentState, ex);
		} finally {
			lock.unlock();
		}
	}

	AppLogLegState.Type getCurrentStateType() {
		return currentState;
	}
	
	@Override
	public CCSessionId getCCSessionID() {
		return appLeg.getCCSessionId();
	}

	/**
	 * Originating side: the session resolves the destination app leg and a peer log leg is created
	 * for it. Both sides are paired before ssSetupInd is sent, so the peer's replies can reach
	 * this leg.
	 */
	private void processSetupInd(AppAddr dstAddr, AppSetup setup, ForwardSettings forwardSettings) {
		AppLeg dstLeg = appSession.resolveSetup(appLeg.getAddr(), dstAddr, setup, forwardSettings);
		AppLogLeg pairedLeg = appSession.createLogLeg(dstLeg);
		setPairedLeg(pairedLeg);
		pairedLeg.setPairedLeg(thisLeg);
		getPairedLeg().onMessage(AppLogLegMsg.ssSetupInd(appLeg.getAddr(), setup));
	}
	
	private void processSSSetupInd(AppAddr srcAddr, AppSetup setup) {
		appLeg.onMessage(AppLegMsg.setupReq(thisLeg, srcAddr, setup));
	}
	
	private AppLeg getAppLeg() {
		return appLeg;
	}

	/**
	 * No-op when no transfer is pending; otherwise reports the new leg's dial result to the
	 * session and drops the context.
	 */
	private void transferDiscToSession(DiscCause discCause) {
		if(transferCtx != null) {
			appSession.onLegsTransferingDisc(transferCtx.getLeg(), discCause.getDialResult());
			clearTransferLeg();
		}
	}

	private void transferRejToSession(DiscCause discCause) {
		if(transferCtx != null) {
			appSession.onLegsTransferReject(getPairedLeg(), thisLeg, transferCtx.getLeg(), transferCtx.getDisp());
			clearTransferLeg();
		}
	}
	
	private void sendMsgToTransferLeg(AppLogLegMsg msg) {
		if(transferCtx != null) {
			transferCtx.getLeg().onMessage(msg);
		}
	}
	
	private void clearTransferLeg() {
		transferCtx = null;
	}

	/**
	 * The CDR session is captured now, and the disposition is set on the executor with the survey
	 * campaign id, the given disposition value and the current time.
	 */
	private void onSurveyReject(final long disposition) {
		final CDRSession cdrSession = getAppSession().getCDRSession();
		getAppSession().execute(new Runnable() {
			public void run() {
				ccs.getCampaignController().setDisposition(new DispositionSetterDataImpl(Long.valueOf(cdrSession.getSurveyCampaignId()), cdrSession, disposition, System.currentTimeMillis()));
			}
		});
	}
	
	private void onIvrTransferReject() {
		// nothing to do here
	}
	
	/**
	 * Renders as legID;STATE, for example "L1;CONNECT".
	 */
	@Override
	public String toString() {
		return getLegID() + ";" + currentState;
	}

	/**
	 * Shared disconnect handling. A discInd from the own side is passed to the peer as ssDiscInd.
	 * An ssDiscInd from the peer becomes a discReq on the own app leg. A third-party request
	 * becomes a discReq whose cause is flagged third party. All three end in DISCONNECTED.
	 */
	abstract static class AppLogLegRejectedState extends AppLogLegState {
		protected AppLogLegRejectedState(Type _type) {
			super(_type);
		}
		@Override
		Type onDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssDiscInd(discCause));
			return Type.DISCONNECTED;
		}
		@Override
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.sendMsgToLeg(AppLegMsg.discReq(ctx, discCause));
			return Type.DISCONNECTED;
		}
		@Override
		Type onDisc3rdPartyReq(AppLogLegImpl ctx, DialResult discCause) {
			ctx.sendMsgToLeg(AppLegMsg.discReq(ctx, new DiscCause(discCause, true)));
			return Type.DISCONNECTED;
		}
	}

	/**
	 * The first message fixes the direction: setupInd makes this the originating leg, and
	 * ssSetupInd from a peer makes it the terminating leg.
	 */
	private static class INIT_State extends AppLogLegState {
		INIT_State() {
			super(Type.INIT);
		}
		Type onSetupInd(AppLogLegImpl ctx, AppAddr dstAddr, AppSetup setup, ForwardSettings forwardSettings) {
			ctx.processSetupInd(dstAddr, setup, forwardSettings);
			return Type.ORG_INITIALIZED;
		}
		Type onSSSetupInd(AppLogLegImpl ctx, AppAddr srcAddr, AppSetup setup) {
			ctx.processSSSetupInd(srcAddr, setup);
			return Type.TRM_INITIALIZED;
		}
	}

	/**
	 * Waits for this side's connect indication, which is passed to the peer.
	 */
	private static class ORG_INITIALIZED_State extends AppLogLegRejectedState {
		ORG_INITIALIZED_State() {
			super(Type.ORG_INITIALIZED);
		}
		Type onConnectInd(AppLogLegImpl ctx, LegRequest legRequest) {
			ctx.processConnectInd(legRequest);
			return Type.ORG_PROCESSING;
		}
	}

	/**
	 * Waits for the peer's ssConnectInd and turns it into a connect request on the own app leg.
	 */
	private static class TRM_INITIALIZED_State extends AppLogLegRejectedState {
		TRM_INITIALIZED_State() {
			super(Type.TRM_INITIALIZED);
		}
		Type onSSConnectInd(AppLogLegImpl ctx, LegRequest legRequest) {
			ctx.sendMsgToLeg(AppLegMsg.connectReq(ctx, legRequest));
			return Type.TRM_PROCESSING;
		}
	}

	/**
	 * The originating side is waiting for the peer's answer; it can also be transferred or merged
	 * before the answer arrives.
	 */
	private static class ORG_PROCESSING_State extends AppLogLegRejectedState {
		ORG_PROCESSING_State() {
			super(Type.ORG_PROCESSING);
		}
		Type onSSConnectReqAck(AppLogLegImpl ctx, AppConnect conn) {
			// The CDR segment is CONFERENCE if the session is a conference, else CONSULT_STARTED
			// if it is a consult, else UNKNOWN.
			SegmentEvent event = SegmentEvent.UNKNOWN;
			if(ctx.getAppSession().isConference()){
				event = SegmentEvent.CONFERENCE;
			}else if(ctx.getAppSession().isConsult()){
				event = SegmentEvent.CONSULT_STARTED;
			}
			ctx.getAddr().connectedWith(conn.getAddr(), event);
			ctx.sendMsgToLeg(AppLegMsg.connectIndAck(ctx, conn));
			ctx.getAppSession().onLegsConnected(ctx, ctx.getPairedLeg());
			
			return Type.CONNECT;
		}
		Type onSSTransferInd(AppLogLegImpl ctx, AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting) {
			ctx.processSSTransferInd(dstAddr, legRequest, transferSetting);
			return Type.ORG_EARLY_TRANSFERING;
		}
		Type onMergeInd2nd(AppLogLegImpl ctx, AppCCSession session, AppLogLeg mergeLeg, AppTCall tCall, LegMergeSetting mergeSetting) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssMergeInd2nd(session, mergeLeg, tCall, mergeSetting));
			return Type.DISCONNECTED;
		}
	}	

	private static class TRM_PROCESSING_State extends AppLogLegRejectedState {
		TRM_PROCESSING_State() {
			super(Type.TRM_PROCESSING);
		}

		/**
		 * The answer is acknowledged to the peer and the log id rebuilt, since the app leg's
		 * address appears in it.
		 */
		Type onConnectReqAck(AppLogLegImpl ctx, AppConnect conn) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssConnectReqAck(conn));
			// refresh log ID
			ctx.createLogID();
			return Type.CONNECT;
		}
		
		/**
		 * Returning TRM_PROCESSING keeps waiting for the forwarded leg's answer instead of ending
		 * this leg.
		 */
		Type onDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			if(!ctx.processLegForward(discCause)) {
				return Type.DISCONNECTED;
			}
			return Type.TRM_PROCESSING;
		}
		
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.sendMsgToLeg(AppLegMsg.discReq(ctx, discCause));
			return Type.DISCONNECTED;
		}
		
		Type onTransferInd(AppLogLegImpl ctx, AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting) {
			ctx.startBlindTransfer(dstAddr, legRequest, transferSetting);
			return Type.TRM_EARLY_TRANSFERER;
		}
		
		Type onSSMergeInd2nd(AppLogLegImpl ctx, AppCCSession ccSession, AppLogLeg mergeLeg, AppTCall tCall, LegMergeSetting mergeSetting) {
			ctx.processMergeReq(ccSession, mergeLeg, tCall, mergeSetting);
			return Type.TRM_PROCESSING;
		}

		/**
		 * Early media is relayed to the peer before the answer.
		 */
		Type onMediaConnectInd(AppLogLegImpl ctx) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssMediaConnectInd());
			return Type.TRM_PROCESSING;
		}

	}

	/**
	 * The timeout is 0 when no leg request is given. The CDR records the start, and the peer does
	 * the actual work in processSSTransferInd after receiving ssTransferInd.
	 */
	private void startBlindTransfer(AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting) {
		int timeout = legRequest != null ? legRequest.getTimeout() : 0;
		getAddr().startBlindTransfer(getPairedAddr(), dstAddr, timeout);
		sendMsgToPairedLeg(AppLogLegMsg.ssTransferInd(dstAddr, legRequest, transferSetting));
	}
	
	/**
	 * An IVR transfer is tried first; if it resolves, it is started and false is returned, so no
	 * survey is tried. For a survey, the app leg is flagged to update the preliminary disposition
	 * when the session does not. The survey transfer is then started with caller id enabled.
	 */
	private boolean resolveSurvey(DiscCause discCause) {
		if(resolveIvrTransfer())
			return false;
		AppSessionImpl.AppSurveyResolve resolve = appSession.resolveSurvey(this, getPairedLeg());
		if(resolve != null) {
			if(!appSession.updateSurveyPreliminaryDisposition()) {
				appLeg.setUpdatePreliminaryDisposition(true);
			}
			TransferSetting setting = new TransferSetting();
			setting.setUseCallerID(true);
			startBlindTransfer(resolve.getAddr(), resolve.getLegRequest(), setting);
			return true;			
		}
		return false;
	}
	
	/**
	 * The session also gets whether the app leg is connected; null means no IVR transfer applies.
	 */
	private boolean resolveIvrTransfer() {
		AppSessionImpl.IvrXferResolve resolve = appSession.resolveIvrXfer(this, getPairedLeg(), appLeg.isConnected());
		if(resolve == null)
			return false;
		startBlindTransfer(resolve.getAddr(), resolve.getLegRequest(), resolve.getXferSettings());
		return true;
	}


	/**
	 * The connected state handles hold, blind transfer, reconnect, and the two-step merge.
	 */
	private static class CONNECT_State extends AppLogLegRejectedState {
		CONNECT_State() {
			super(Type.CONNECT);
		}
		
		/**
		 * Precedence on the own side's disconnect: IVR transfer, then survey, then a plain
		 * disconnect to the peer. With a survey and conference participants still present, this
		 * state's own onReconnectInd is called with the current app leg and a new call. setAppLeg
		 * is a no-op there, but the session and peer are told of the reconnect, and the returned
		 * state is ignored.
		 */
		Type onDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			if(ctx.resolveIvrTransfer()) {
				ctx.getAppSession().setIvrTransferSettings(null, null);
				return Type.IVR_TRANSFERER;
			}
			if(ctx.resolveSurvey(discCause)) {
				if(ctx.getAppLeg().getConferenceParticipantsCount() > 0) {
					AppTCall appTCall = ctx.getAppSession().createAppTCall();
					onReconnectInd(ctx, ctx.getAppLeg(), appTCall);
				}
				return Type.SURVEY_TRANSFERER;
			}
			return super.onDiscInd(ctx, discCause);
		}
		
		Type onHoldInd(AppLogLegImpl ctx) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssHoldInd());
			return Type.HOLD;
		}
		
		Type onSSHoldInd(AppLogLegImpl ctx) {
			ctx.sendMsgToLeg(AppLegMsg.holdReq(ctx));
			return Type.HOLDING;
		}
		
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.getPairedAddr().disconnectedFrom(ctx.getAddr(), SegmentEvent.DISCONNECTED);
			return super.onSSDiscInd(ctx, discCause);
		}
		
		Type onDisc3rdPartyReq(AppLogLegImpl ctx, DialResult discCause) {
			ctx.getPairedAddr().disconnectedFrom(ctx.getAddr(), SegmentEvent.FORCE_STOP);
			return super.onDisc3rdPartyReq(ctx, discCause);
		}
		
		Type onTransferInd(AppLogLegImpl ctx, AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting) {			
			ctx.startBlindTransfer(dstAddr, legRequest, transferSetting);
			return Type.TRANSFERER;
		}
		
		Type onSSTransferInd(AppLogLegImpl ctx, AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting) {
			ctx.processSSTransferInd(dstAddr, legRequest, transferSetting);
			return Type.TRANSFERING;
		}
		
		Type onReconnectInd(AppLogLegImpl ctx, AppLeg newLeg, AppTCall tCall) {
			ctx.setAppLeg(newLeg);
			ctx.getAppSession().onLegsReconnect(tCall);
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssReconnectInd(tCall));
			return Type.CONNECT;
		}
		
		Type onSSReconnectInd(AppLogLegImpl ctx, AppTCall tCall) {
			AppLogLeg paired = ctx.getPairedLeg();
			AppReconnect conn = new AppReconnect(paired.getAddr(), tCall);
			ctx.sendMsgToLeg(AppLegMsg.reconnectReq(ctx, conn));
			return Type.CONNECT;
		}
		
		/**
		 * First merge step for this side: the peer takes over and this leg ends.
		 */
		Type onMergeInd1st(AppLogLegImpl ctx, AppLogLeg mergeLeg, LegMergeSetting mergeSetting) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssMergeInd1st(mergeLeg, mergeSetting));
			return Type.DISCONNECTED;
		}
		
		/**
		 * The CDR records the old peer leaving with the merge segment. The leg then pairs with the
		 * merge leg and keeps the settings for MERGE_PROCESSING.
		 */
		Type onSSMergeInd1st(AppLogLegImpl ctx, AppLogLeg mergeLeg, LegMergeSetting mergeSetting) {
			ctx.getPairedAddr().disconnectedFrom(ctx.getAddr(), mergeSetting.getSegment());
			ctx.setPairedLeg(mergeLeg);
			ctx.saveMergeSetting(mergeSetting);
			return Type.MERGE_PROCESSING;
		}
		
		Type onMergeInd2nd(AppLogLegImpl ctx, AppCCSession session, AppLogLeg mergeLeg, AppTCall tCall, LegMergeSetting mergeSetting) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssMergeInd2nd(session, mergeLeg, tCall, mergeSetting));
			return Type.DISCONNECTED;
		}
		
		/**
		 * After moving to the merging session, this leg acknowledges its new peer with its own
		 * address. A merge leg in MERGE_PROCESSING completes on that ack.
		 */
		Type onSSMergeInd2nd(AppLogLegImpl ctx, AppCCSession ccSession, AppLogLeg mergeLeg, AppTCall tCall, LegMergeSetting mergeSetting) {
			ctx.getPairedAddr().disconnectedFrom(ctx.getAddr(), mergeSetting.getSegment());
			ctx.processMergeReq(ccSession, mergeLeg, tCall, mergeSetting);

			AppLeg appLeg = ctx.getAppLeg();
			AppConnect conn = new AppConnect(appLeg.getAddr());
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssConnectReqAck(conn));
			return Type.CONNECT;
		}

	}
	
	private void processMergeTransfer(AppAddr transferAddr, AppLogLeg transferLeg, DispositionData transferDisp) {
		transferCtx = new TransferContext(transferAddr, transferLeg, transferDisp);
	}

	/**
	 * Waits for the new peer's ack after onSSMergeInd1st; it relies on the settings saved there
	 * being non-null.
	 */
	static class MERGE_PROCESSING_State extends AppLogLegRejectedState {
		MERGE_PROCESSING_State() {
			super(Type.MERGE_PROCESSING);
		}
		Type onSSConnectReqAck(AppLogLegImpl ctx, AppConnect conn) {
			LegMergeSetting mergeSetting = ctx.getMergeSetting();
			SegmentEvent event = mergeSetting.getSegment();
			// Leaving a conference records no new CDR connection; the app leg is still reconnected
			// using the session's current call.
			if(event != SegmentEvent.LEAVE_CONFERENCE) {
				ctx.getAddr().connectedWith(ctx.getPairedAddr(), event);
			}
			AppReconnect reconn = new AppReconnect(conn.getAddr(), ctx.getAppSession().getAppTCall());
			if(mergeSetting.isUpdateInfo()) {
				reconn.setUpdateInfo();
			}
			ctx.sendMsgToLeg(AppLegMsg.reconnectReq(ctx, reconn));
			ctx.clearMergeSetting();	
			
			return Type.CONNECT;
		}
		/**
		 * Takes over a transfer that was pending on the leg merged away and then waits for it as
		 * TRANSFERING.
		 */
		Type onSSMergeTransferInd(AppLogLegImpl ctx, AppAddr transferAddr, AppLogLeg transferLeg, DispositionData transferDisp) {
			ctx.processMergeTransfer(transferAddr, transferLeg, transferDisp);
			return Type.TRANSFERING;
		}
	}

	/**
	 * The CDR is closed first, then the own app leg is told the transfer succeeded.
	 */
	private void completeBlindTransfer(AppConnect conn) {
		getAddr().completeBlindTransfer(getPairedAddr(), conn.getAddr());
		sendMsgToLeg(AppLegMsg.transferIndAck(thisLeg, conn));
	}

	/**
	 * This leg asked the peer to blind-transfer it. An ack ends this leg and a reject returns it
	 * to CONNECT. A disconnect during the wait is recorded in the CDR as a rejected transfer.
	 */
	private static class TRANSFERER_State extends AppLogLegState {
		TRANSFERER_State() {
			super(Type.TRANSFERER);
		}
		Type onSSTransferIndAck(AppLogLegImpl ctx, AppConnect conn) {
			ctx.completeBlindTransfer(conn);
			return Type.DISCONNECTED;
		}
		Type onSSTransferIndRej(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.rejectBlindTransfer(discCause);
			return Type.CONNECT;
		}
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.notifyCDRRejectBlindTransfer(discCause);
			ctx.sendMsgToLeg(AppLegMsg.discReq(ctx, discCause));
			return Type.DISCONNECTED;
		}
		Type onDisc3rdPartyReq(AppLogLegImpl ctx, DialResult dialResult) {
			DiscCause discCause = new DiscCause(dialResult, true);
			ctx.notifyCDRRejectBlindTransfer(discCause);
			ctx.sendMsgToLeg(AppLegMsg.discReq(ctx, discCause));
			return Type.DISCONNECTED;
		}
		Type onSSMergeInd2nd(AppLogLegImpl ctx, AppCCSession session, AppLogLeg mergeLeg, AppTCall tCall, LegMergeSetting mergeSetting) {
			ctx.processMergeReq(session, mergeLeg, tCall, mergeSetting);
			return Type.TRANSFERER;
		}
	}	
	
	/**
	 * Waits for the survey transfer. On rejection, a normal disconnect is queued to self and the
	 * disposition -1 is set. The queued discInd then reaches onDiscInd here, which passes it to
	 * the peer and ends the leg.
	 */
	private static class SURVEY_TRANSFERER_State extends AppLogLegState {
		SURVEY_TRANSFERER_State() {
			this(Type.SURVEY_TRANSFERER);
		}
		protected SURVEY_TRANSFERER_State(Type _type) {
			super(_type);
		}
		Type onSSTransferIndAck(AppLogLegImpl ctx, AppConnect conn) {
			ctx.getAddr().completeBlindTransfer(ctx.getPairedAddr(), conn.getAddr());
			return Type.DISCONNECTED;
		}
		Type onSSTransferIndRej(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.notifyCDRRejectBlindTransfer(discCause);
			ctx.sendDisconnectToSelf(DiscCause.normal());
			ctx.onSurveyReject(-1L);
			return Type.SURVEY_TRANSFERER;
		}
		Type onDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssDiscInd(discCause));
			return Type.DISCONNECTED;
		}
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.notifyCDRRejectBlindTransfer(discCause);
			// A disconnect from the peer during the survey transfer sets the disposition -17
			// instead.
			ctx.onSurveyReject(-17L);
			return Type.DISCONNECTED;
		}
		Type onDisc3rdPartyReq(AppLogLegImpl ctx, DialResult dialResult) {
			ctx.notifyCDRRejectBlindTransfer(new DiscCause(dialResult, true));
			return Type.DISCONNECTED;
		}
	}	

	/**
	 * Same flow as the survey transfer, but a rejection or peer disconnect sets no disposition.
	 */
	private static class IVR_TRANSFERER_State extends SURVEY_TRANSFERER_State {
		IVR_TRANSFERER_State() {
			super(Type.IVR_TRANSFERER);
		}
		Type  onSSTransferIndRej(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.notifyCDRRejectBlindTransfer(discCause);
			ctx.sendDisconnectToSelf(DiscCause.normal());
			ctx.onIvrTransferReject();
			return Type.IVR_TRANSFERER;
		}
		Type  onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.notifyCDRRejectBlindTransfer(discCause);
			ctx.onIvrTransferReject();
			return Type.DISCONNECTED;
		}
	}	
	

	/**
	 * This side is being transferred by its peer and the new leg is pending in transferCtx. If the
	 * new leg drops, the peer gets ssTransferIndRej and the leg stays connected to the old peer.
	 * If the transferer cancels, the new leg is disconnected. If the own side hangs up, the new
	 * leg, the peer and the session are all told.
	 */
	private static class TRANSFERING_State extends AppLogLegState {
		TRANSFERING_State() {
			super(Type.TRANSFERING);
		}
		Type onSSConnectReqAck(AppLogLegImpl ctx, AppConnect conn) {
			ctx.processTransferConnect(conn);
			return Type.CONNECT;
		}
		Type onTransferIndRej(AppLogLegImpl ctx) {
			return Type.CONNECT;
		}
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssTransferIndRej(discCause));
			ctx.transferDiscToSession(discCause);
			return Type.CONNECT;
		}
		Type onSSTransferIndRej(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.sendMsgToTransferLeg(AppLogLegMsg.ssDiscInd(discCause));
			ctx.clearTransferLeg();
			return Type.CONNECT;
		}
		Type onDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.sendMsgToTransferLeg(AppLogLegMsg.ssDiscInd(discCause));
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssDiscInd(discCause));
			ctx.transferRejToSession(discCause);
			return Type.DISCONNECTED;
		}
		
		/**
		 * Early media from the pending leg is ignored; the state does not change.
		 */
		Type onSSMediaConnectInd(AppLogLegImpl ctx) {
			return getType();
		}		
		
		Type onMergeInd2nd(AppLogLegImpl ctx, AppCCSession session, AppLogLeg mergeLeg, AppTCall tCall, LegMergeSetting mergeSetting) {
			ctx.processTransferingMerge2nd(session, mergeLeg, tCall, mergeSetting);
			return Type.DISCONNECTED;
		}

		Type onDisc3rdPartyReq(AppLogLegImpl ctx, DialResult dialResult) throws IncorrectAppLogLegStateException {
			ctx.sendMsgToLeg(AppLegMsg.discReq(ctx, new DiscCause(dialResult, true)));
			return Type.DISCONNECTED;
		}
	}

	/**
	 * Both the peer and the pending leg get the second merge step. The merge leg inherits the
	 * pending transfer, which relies on transferCtx being set.
	 */
	private void processTransferingMerge2nd(AppCCSession session, AppLogLeg mergeLeg, AppTCall tCall, LegMergeSetting mergeSetting) {
		sendMsgToPairedLeg(AppLogLegMsg.ssMergeInd2nd(session, mergeLeg, tCall, mergeSetting));
		sendMsgToTransferLeg(AppLogLegMsg.ssMergeInd2nd(session, mergeLeg, tCall, mergeSetting));
		mergeLeg.onMessage(AppLogLegMsg.ssMergeTransferInd(transferCtx.getAddr(), transferCtx.getLeg(), transferCtx.getDisp()));
	}
	
	/**
	 * This side put its peer on hold; unhold goes to the peer as ssUnholdInd and returns to
	 * CONNECT.
	 */
	private static class HOLD_State extends AppLogLegRejectedState {
		HOLD_State() {
			super(Type.HOLD);
		}
		
		/**
		 * An IVR transfer and then a survey are tried before the disconnect is passed on.
		 */
		Type onDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			if(ctx.resolveIvrTransfer()) {
				ctx.getAppSession().setIvrTransferSettings(null, null);
				return Type.IVR_TRANSFERER;
			}
			return ctx.resolveSurvey(discCause) ? Type.SURVEY_TRANSFERER : super.onDiscInd(ctx, discCause);
		}
		Type onUnholdInd(AppLogLegImpl ctx) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssUnholdInd());
			return Type.CONNECT;
		}
		Type onTransferInd(AppLogLegImpl ctx, AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting) {
			ctx.startBlindTransfer(dstAddr, legRequest, transferSetting);
			return Type.HOLD_TRANSFERER;
		}
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.getPairedAddr().disconnectedFrom(ctx.getAddr(), SegmentEvent.DISCONNECTED);
			return super.onSSDiscInd(ctx, discCause);
		}
		Type onDisc3rdPartyReq(AppLogLegImpl ctx, DialResult discCause) {
			ctx.getPairedAddr().disconnectedFrom(ctx.getAddr(), SegmentEvent.FORCE_STOP);
			return super.onDisc3rdPartyReq(ctx, discCause);
		}
		
		Type onReconnectInd(AppLogLegImpl ctx, AppLeg newLeg, AppTCall tCall) {
			ctx.setAppLeg(newLeg);
			ctx.getAppSession().onLegsReconnect(tCall);
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssReconnectInd(tCall));
			return Type.CONNECT;
		}
	}

	/**
	 * Blind transfer started while holding. A rejection returns to HOLD, and disconnects record
	 * FORCE_STOP for the peer in addition to the rejected transfer.
	 */
	private static class HOLD_TRANSFERER_State extends AppLogLegState {
		HOLD_TRANSFERER_State() {
			super(Type.HOLD_TRANSFERER);
		}

		Type onSSTransferIndAck(AppLogLegImpl ctx, AppConnect conn) {
			ctx.completeBlindTransfer(conn);
			return Type.DISCONNECTED;
		}
		Type onSSTransferIndRej(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.rejectBlindTransfer(discCause);
			return Type.HOLD;
		}

		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.notifyCDRRejectBlindTransfer(discCause);
			ctx.getPairedAddr().disconnectedFrom(ctx.getAddr(), SegmentEvent.FORCE_STOP);
			ctx.sendMsgToLeg(AppLegMsg.discReq(ctx, discCause));
			
			return Type.DISCONNECTED;
		}
		
		Type onDisc3rdPartyReq(AppLogLegImpl ctx, DialResult dialResult) {
			DiscCause discCause = new DiscCause(dialResult, true);
			ctx.notifyCDRRejectBlindTransfer(discCause);
			ctx.sendMsgToLeg(AppLegMsg.discReq(ctx, discCause));
			ctx.getPairedAddr().disconnectedFrom(ctx.getAddr(), SegmentEvent.FORCE_STOP);		
			return Type.DISCONNECTED;
		}
	}

	/**
	 * The peer's hold is applied to this leg's app leg, and unhold or reconnect returns it to
	 * CONNECT.
	 */
	private static class HOLDING_State extends AppLogLegRejectedState {
		HOLDING_State() {
			super(Type.HOLDING);
		}

		Type onSSUnholdInd(AppLogLegImpl ctx) {
			ctx.sendMsgToLeg(AppLegMsg.unholdReq(ctx));
			return Type.CONNECT;
		}
		
		@Override
		Type onDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			return super.onDiscInd(ctx, discCause);
		}
		
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.getPairedAddr().disconnectedFrom(ctx.getAddr(), SegmentEvent.DISCONNECTED);
			return super.onSSDiscInd(ctx, discCause);
		}
		
		Type onSSReconnectInd(AppLogLegImpl ctx, AppTCall tCall) {
			AppLogLeg paired = ctx.getPairedLeg();
			AppReconnect conn = new AppReconnect(paired.getAddr(), tCall);
			ctx.sendMsgToLeg(AppLegMsg.reconnectReq(ctx, conn));
			return Type.CONNECT;
		}
 
		Type onSSTransferInd(AppLogLegImpl ctx, AppAddr dstAddr, LegRequest legRequest, TransferSetting transferSetting) {
			ctx.processSSTransferInd(dstAddr, legRequest, transferSetting);
			return Type.HOLDING_TRANSFERING;
		}
		
		@Override
		Type onDisc3rdPartyReq(AppLogLegImpl ctx, DialResult discCause) {
			return super.onDisc3rdPartyReq(ctx, discCause);
		}
		
	}	

	/**
	 * Same as TRANSFERING while on hold: the app leg is unheld before the transfer connects, and a
	 * drop of the new leg falls back to HOLDING.
	 */
	private static class HOLDING_TRANSFERING_State extends AppLogLegState {
		HOLDING_TRANSFERING_State() {
			super(Type.HOLDING_TRANSFERING);
		}
		
		Type onSSMediaConnectInd(AppLogLegImpl ctx) {
			return getType();
		}		

		Type onSSConnectReqAck(AppLogLegImpl ctx, AppConnect conn) {
			ctx.sendMsgToLeg(AppLegMsg.unholdReq(ctx));
			ctx.processTransferConnect(conn);
			return Type.CONNECT;
		}
		
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssTransferIndRej(discCause));
			ctx.transferDiscToSession(discCause);
			return Type.HOLDING;
		}

		Type onDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.sendMsgToTransferLeg(AppLogLegMsg.ssDiscInd(discCause));
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssDiscInd(discCause));
			ctx.transferRejToSession(discCause);
			return Type.DISCONNECTED;
		}
		
		Type onDisc3rdPartyReq(AppLogLegImpl ctx, DialResult dialResult) {
			ctx.sendMsgToLeg(AppLegMsg.discReq(ctx, new DiscCause(dialResult, true)));
			return Type.DISCONNECTED;
		}
	}

	/**
	 * Transfer requested before this originating leg was answered. Early media from the pending
	 * leg is relayed to the peer, and the own app leg is acked with the peer's address before
	 * moving to TRANSFERING. A drop of the new leg returns to ORG_PROCESSING.
	 */
	private static class ORG_EARLY_TRANSFERING_State extends AppLogLegState {
		ORG_EARLY_TRANSFERING_State() {
			super(Type.ORG_EARLY_TRANSFERING);
		}

		Type onSSMediaConnectInd(AppLogLegImpl ctx) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssMediaConnectInd());
			AppLogLeg pairedLeg = ctx.getPairedLeg();
			AppConnect conn = new AppConnect(pairedLeg.getAddr());
			ctx.sendMsgToLeg(AppLegMsg.connectIndAck(ctx, conn));
			return Type.TRANSFERING;
		}

		Type onSSConnectReqAck(AppLogLegImpl ctx, AppConnect conn) {
			ctx.processTransferConnect(conn);
			ctx.sendMsgToLeg(AppLegMsg.connectIndAck(ctx, conn));
			return Type.CONNECT;
		}
		
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssTransferIndRej(discCause));
			ctx.transferDiscToSession(discCause);
			return Type.ORG_PROCESSING;
		}

		Type onDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.sendMsgToTransferLeg(AppLogLegMsg.ssDiscInd(discCause));
			ctx.sendMsgToPairedLeg(AppLogLegMsg.ssDiscInd(discCause));
			ctx.transferRejToSession(discCause);
			return Type.DISCONNECTED;
		}		
	}	

	/**
	 * Maps the cause to a CDR result: null gives FAILED and NO_ANSWER gives DIAL_TIME_OUT. Any
	 * other cause flagged third party gives CANCELLED, and the rest give FAILED.
	 */
	void notifyCDRRejectBlindTransfer(DiscCause cause) {
		TransferResult result = cause == null ? TransferResult.FAILED : DialResult.NO_ANSWER == cause.getDialResult() ? TransferResult.DIAL_TIME_OUT : cause.is3rdParty() ? TransferResult.CANCELLED : TransferResult.FAILED;
		getAddr().rejectBlindTransfer(getPairedAddr(), result);
	}

	
	/**
	 * The CDR is updated first, then the own app leg is told of the rejection with the same cause.
	 */
	private void rejectBlindTransfer(DiscCause cause) {
		notifyCDRRejectBlindTransfer(cause);
		sendMsgToLeg(AppLegMsg.transferIndRej(thisLeg, cause));
	}
	
	/**
	 * Terminating leg asked for a transfer before answering. A rejection returns to
	 * TRM_PROCESSING. Early media from the transfer makes the app leg connect media and moves to
	 * TRANSFERER.
	 */
	static class TRM_EARLY_TRANSFERER_State extends AppLogLegState {
		TRM_EARLY_TRANSFERER_State() {
			super(Type.TRM_EARLY_TRANSFERER);
		}
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) {
			ctx.notifyCDRRejectBlindTransfer(discCause);
			ctx.sendMsgToLeg(AppLegMsg.discReq(ctx, discCause));
			return Type.DISCONNECTED;
		}
		Type onSSTransferIndAck(AppLogLegImpl ctx, AppConnect conn) {
			ctx.completeBlindTransfer(conn);
			return Type.DISCONNECTED;
		}
		Type onSSTransferIndRej(AppLogLegImpl ctx, DiscCause cause) {
			ctx.rejectBlindTransfer(cause);
			return Type.TRM_PROCESSING;		
		}
		Type onSSMediaConnectInd(AppLogLegImpl ctx) {
			ctx.sendMsgToLeg(AppLegMsg.mediaConnectReq());
			return Type.TRANSFERER;
		}
	}	
	
	/**
	 * Absorbs late disconnects without effect, but a third-party disconnect request is still
	 * passed to the app leg.
	 */
	static class DISCONNECTED_State extends AppLogLegState {
		DISCONNECTED_State() {
			super(Type.DISCONNECTED);
		}
		Type onDiscInd(AppLogLegImpl ctx, DiscCause discCause) throws IncorrectAppLogLegStateException {
			return Type.DISCONNECTED;
		}
		Type onSSDiscInd(AppLogLegImpl ctx, DiscCause discCause) throws IncorrectAppLogLegStateException {
			return Type.DISCONNECTED;
		}
		Type onDisc3rdPartyReq(AppLogLegImpl ctx, DialResult cause) throws IncorrectAppLogLegStateException {
			ctx.sendMsgToLeg(AppLegMsg.discReq(ctx, new DiscCause(cause, true)));
			return Type.DISCONNECTED;
		}
	}
}
