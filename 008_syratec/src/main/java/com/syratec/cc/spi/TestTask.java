/*
 * A CallImpl with no real telephony leg. The constructor reports the PSTN participant connected
 * and starts the call in FAR_END_CONNECTED, and dial reports success asynchronously. A transfer
 * queues the task to the ACD and moves the state to SENT_TO_AGENT. The ACD's later
 * onTransferCompleted records the accepting agent and hands the result to the listener stored by
 * transferTask. The synchronous transfer variants block on a SyncResultListener for up to
 * MAXIMUM_QUEUE_TIMEOUT. hangUp notifies the agent side and the ACD, then frees resources.
 */
package com.syratec.cc.spi;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.acd.legacy.CallTaskListener;
import com.syratec.cc.interfaces.CallListener;
import com.syratec.cc.interfaces.DisconnectedCallException;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.ThirdPartyTransferParams;
import com.syratec.cc.interfaces.ThirdPartyTransferResult;
import com.syratec.concurrent.SyncResultListener;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.telecom.CallData;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.util.NASFile;

import java.util.function.Consumer;

import org.apache.commons.lang.Validate;
import org.jboss.logging.Logger;

public class TestTask extends CallImpl {

	private static final Logger log = Logger.getLogger(TestTask.class);

	/**
	 * 3660 * 1000 = 3,660,000 ms, well within int range; both synchronous listeners use it as
	 * their wait bound.
	 */
	private static final int MAXIMUM_QUEUE_TIMEOUT = 3660 * 1000; // one hour and one minute in millis

	private final PSTNParticipant pstnParticipant;
	/**
	 * Both fields stay null until an AGENT_ACCEPTED result. They are volatile because
	 * getCCSessionId and the monitor listener read them without taking the lock.
	 */
	private volatile CCSessionId ccSessionID = null;
	private volatile Long agentID = null;

	public TestTask(CallCenterService ccs, CDRSession cdrSession, PSTNParticipant pstnParticipant, String taskID) {
		super(ccs, cdrSession, taskID);
		this.pstnParticipant = pstnParticipant;
		this.pstnParticipant.pstnConnected(0l,  false);
		// The far end counts as connected from the start, since there is no dial step to wait for.
		setState(State.FAR_END_CONNECTED);
		if (log.isDebugEnabled()) {
			log.debug(getLogID() + " - new TestTask has been created");
		}
	}

	@Override
	protected boolean cancelSendingCallToAgent(final TransferResult result) {

		if (log.isDebugEnabled()) {
			log.debug(getLogID() + " - cancelSendingCallToAgent");
		}

		// Only a task that reached the ACD queue is canceled there.
		if (getState() == State.SENT_TO_AGENT) {
			ccs.getACDManager().cancelTask(getCallSessionID(), null, null);
		}

		if (transferListener != null) {
			// The runnable keeps its own copy because the field is cleared right after scheduling,
			// before the runnable runs. The method always returns false.
			ccs.executeTask(new Runnable() {
				final TaskTransferListener cpy = transferListener;
				@Override
				public void run() {
					cpy.onTaskTransferResult(result);
				}
			});
			transferListener = null;
		}
		return false;
	}

	@Override
	protected void hangUp(boolean farEndInitiated) {
		// Makes hangUp idempotent: a second call after disconnection does nothing.
		if (isDisconnected()) {
			return;
		}
		try {
			if (pstnParticipant != null) {
				// The agent side exists only after an AGENT_ACCEPTED result. A far-end hangup
				// cancels the ACD task synchronously and tells the agent. A local hangup reports
				// the call as wrapped to the ACD instead.
				if (getAgentParticipant() != null) {
					getAgentParticipant().disconnectedParticipant(0l, pstnParticipant, SegmentEvent.DISCONNECTED);
					if (farEndInitiated) {
						ccs.getACDManager().cancelTaskSync(getCallSessionID());
						ccs.getAgentMessenger().callDisconnected(agentID, getCallSessionID(), true);
					} else {
						ccs.getACDManager().onCallWrapped(agentID, getCallSessionID());
					}
				}
				pstnParticipant.disconnected(0l, farEndInitiated);
			}

			super.hangUp(farEndInitiated);
		} finally {
			// Resources are freed even if a notification or super.hangUp throws.
			freeAllCallResources();
		}
	}

	@Override
	public synchronized void disc3rdParty() {
		// A third-party disconnect is handled as a far-end hangup.
		hangUp(true);
	}

	@Override
	public int dial(final DialOperationListener listener, DialParams params) {
		// Returns 0 at once. The listener later gets an OK result with CallData(0), then the end
		// of transmission, on a CallCenterService task.
		ccs.executeTask(new Runnable() {
			@Override
			public void run() {
				listener.onDialResult(new CallData(0), ResultCause.OK());
				listener.onTransmissionEnded();
			}
		});
		return 0;
	}

	@Override
	public String getNumber() {
		// Returns a placeholder instead of the DNIS while pstnParticipant is null.
		return pstnParticipant != null ? pstnParticipant.getDNIS() : "Constructing";
	}

	private class SyncTaskTransferListener implements TaskTransferListener {
		private final SyncResultListener<TransferResult> sync = new SyncResultListener<>();

		@Override
		public void onTaskTransferResult(TransferResult tr) {
			sync.notifyResult(tr);
		}

		/**
		 * Blocks the caller for up to MAXIMUM_QUEUE_TIMEOUT. An interrupt is logged and, like a
		 * null result, turned into a TIMEOUT_EXPIRED result for this call.
		 */
		TransferResult getTransferResult() {
			TransferResult result = null;
			try {
				result = sync.getResult(MAXIMUM_QUEUE_TIMEOUT);
			} catch (InterruptedException ex) {
				log.info(this + " - Exception on wait transfer result from ACD", ex);
			}
			if (result == null) {
				log.info(this + " - timeout on wait transfer result from ACD");
				return TransferResult.createTransferResult(getCallSessionID(), TransferResult.ResultCode.TIMEOUT_EXPIRED);
			} else {
				return result;
			}
		}
	}

	// Accessed from the synchronized methods transferTask and onTransferCompleted
	private TaskTransferListener transferListener = null;

	public interface TaskTransferListener {
		public void onTaskTransferResult(TransferResult tr);
	}

	/**
	 * The listener is stored before the disconnect check, so it stays set even when this throws. A
	 * missing CDR session defaults to this call's session, while the CDR participant is always
	 * overwritten. A false return from queueTask and any Throwable are handled alike: end() runs,
	 * then DisconnectedCallException is thrown. SENT_TO_AGENT is set only after a successful
	 * queue.
	 */
	public synchronized void transferTask(TransferParams params, TaskTransferListener listener)
			throws IncorrectCallStateException, DisconnectedCallException {
		if (log.isDebugEnabled()) {
			log.debug(getLogID() + " - transfer task with params" + params);
		}
		transferListener = listener;

		if (isDisconnected()) {
			throw new DisconnectedCallException("Call " + getCallSessionID() + " already disconnected");
		}

		if (params.getCDRSession() == null) {
			params.setCDRSession(getCDRSession());
		}

		params.setCDRParticipant(pstnParticipant);

		AcdTaskListener taskListener = new CallTaskListener(ccs.getCallManager(),
			ccs.getCampaignController(), ccs.getMonitorManager(), ccs.getStatsManager(), ccs.getAgentMessenger());

		DisconnectedCallException ex = null;
		try {
			if (!ccs.getACDManager().queueTask(AcdTaskType.CALL, taskListener, getCallSessionID(), this, params)) {
				ex = new DisconnectedCallException("Could queue call to ACD");
			}
		} catch (Throwable e) {
			ex = new DisconnectedCallException("Could queue call to ACD", e);
		}
		// may be thrown from transferTask()
		if (null != ex) {
			log.warn(getLogID() + " - Error to queue task to agent");
			end();
			throw ex;
		}

		setState(State.SENT_TO_AGENT);
	}

	@Override
	public void transferCall(Consumer<TransferResult> listener, TransferParams params) throws Exception {
		Validate.notNull(listener, "listener");
		// Validate.notNull throws IllegalArgumentException for a null listener. The method
		// reference adapts the Consumer to TaskTransferListener.
		transferTask(params, listener::accept);
	}

	@Override
	public TransferResult transferCall(TransferParams params) throws IncorrectCallStateException, DisconnectedCallException {
		SyncTaskTransferListener listener = new SyncTaskTransferListener();
		// If transferTask throws, the exception propagates and nothing waits.
		transferTask(params, listener);
		return listener.getTransferResult();
	}

	@Override
	public ThirdPartyTransferResult transferTo3rdParty(final ThirdPartyTransferParams params) {
		final SyncThirdPartyTransferListener listener = new SyncThirdPartyTransferListener();
		transferTo3rdParty(listener, params);
		// Blocks for up to MAXIMUM_QUEUE_TIMEOUT; an interrupt yields the shared DIAL_ERROR result
		// instead.
		return listener.getResult();
	}

	private static class SyncThirdPartyTransferListener implements Consumer<ThirdPartyTransferResult> {
		private final SyncResultListener<ThirdPartyTransferResult> sync = new SyncResultListener<>();

		@Override
		public void accept(ThirdPartyTransferResult result) {
			sync.notifyResult(result);
		}

		public ThirdPartyTransferResult getResult() {
			ThirdPartyTransferResult result = null;
			try {
				result = sync.getResult(MAXIMUM_QUEUE_TIMEOUT);
			} catch (InterruptedException e) {
				log.info(this + " - Exception on wait 3rd party transfer result", e);
				result = THIRD_PARTY_TRANSFER_ERROR;
			}
			return result;
		}
	}

	/**
	 * Stateless, so one shared instance serves every interrupted wait.
	 */
	private static class ThirdPartyTransferError implements ThirdPartyTransferResult {
		@Override
		public ResultCode getResultCode() {
			return ResultCode.DIAL_ERROR;
		}

		@Override
		public String getResultData() {
			return null;
		}
	}

	private static final ThirdPartyTransferError THIRD_PARTY_TRANSFER_ERROR;

	static {
		THIRD_PARTY_TRANSFER_ERROR = new ThirdPartyTransferError();
	}

	// Synchronized with transferTask()
	@Override
	public synchronized void onTransferCompleted(TransferResult tr) {
		log.info(getLogID() + " - On transfer completed: " + tr + ", agentParticipant " + tr.getAgentParticipant());

		// Only AGENT_ACCEPTED changes call state and records the agent; every other code goes
		// straight to the listener.
		switch (tr.getResultCode()) {
			case AGENT_ACCEPTED: {
				setState(State.CONNECTED);
				setAgentParticipant(tr.getAgentParticipant());
				if (getCDRParticipant() != null) {
					getCDRParticipant().connectedParticipant(0l, pstnParticipant, SegmentEvent.ANSWERED);
				}
				ccSessionID = ccs.getUserSessionManager().getUserSessionIdForUser(tr.getAgentId(), "Agent");
				agentID = tr.getAgentId();
				break;
			}
		}

		// The listener is taken and cleared under the same lock as transferTask, so each stored
		// listener receives at most one result.
		TaskTransferListener listener = transferListener;
		transferListener = null;
		listener.onTaskTransferResult(tr);
	}

	@Override
	public CCSessionId getCCSessionId() {
		return ccSessionID;
	}

	@Override
	public boolean isSweepable() {
		return true;
	}

	@Override
	public void setCrmId(Long crmId) {
		getCDRSession().setCrmId(crmId);
	}

	@Override
	public boolean isDispositionSet() {
		return false;
	}

	private CallListener monitorCallListener;
	@Override
	public synchronized boolean monitorReq(final Long supervisorID, final MonitorType type, final boolean allowDisconnected) {
		// Registers at most one listener, and only for a non-OFF monitor type. When the call
		// finishes, it reports the then-current agentID to the monitor manager. OFF removes that
		// listener. The method always returns true.
		if (type != MonitorType.OFF && monitorCallListener == null) {
			monitorCallListener = call -> ccs.getMonitorManager().onFinishCall(agentID);
			addCallListener(monitorCallListener);
		} else if (type == MonitorType.OFF && monitorCallListener != null) {
			callListeners.remove(monitorCallListener);
			monitorCallListener = null;
		}
		return true;
	}

	@Override
	public NASFile getNasFileForRecording(final String sessionName, final Long agentId) {
		// Calls of this class have no recording file.
		return null;
	}
}
