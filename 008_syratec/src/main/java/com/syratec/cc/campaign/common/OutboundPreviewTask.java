/*
 * Tracks one outbound preview task for a dialed record through a small state machine: ACD
 * acceptance, agent acceptance, one live real call at a time, and termination. Callers drive it
 * through onAcdAccept, onAcceptPreview, onAcceptRealCall, setDisposition and endPreview, while
 * cancel, cancelUnassignedTask and abnormallyComplete cancel it and tear it down. Most mutators
 * lock the task instance, and the state field is volatile so unlocked checks see the latest state.
 * Disposition results are cached per CDR session UUID so later calls can reuse them and decide
 * whether to count a dial attempt. Termination frees the dialed record at most once, deregisters
 * the task from the campaign and its controller, and drives the machine to ENDED.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.RecordStateController.ShouldChange;
import com.syratec.cc.campaign.pa.interfaces.PACallData;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.DispositionSetting;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.LoggerDecorator;
import com.syratec.util.interfaces.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Represents preview OUT task inside of campaign.
 */
public class OutboundPreviewTask implements OutgoingCampaignTask {
	/**
	 * Holds the current State and advances it by looking up the (state, event) pair in
	 * TRANSITION_TABLE. An event with no entry throws IllegalStateException and leaves the state
	 * unchanged, and several callers catch that exception to treat an out-of-order event as a
	 * no-op.
	 */
	@RequiredArgsConstructor
	private static class StateMachine {
		private enum State {
			INIT,
			ACCEPTED_BY_ACD,
			ACCEPTED_BY_AGENT,
			REAL_CALL_ASSIGNED,
			PREVIEW_ENDED_STAY_ON_CALL,
			ENDED
		}

		private enum Event {
			ON_ACD_ACCEPT_TASK,
			ON_AGENT_ACCEPT_TASK,
			ON_NEW_CALL,
			ON_END_CALL,
			ON_END,
			ON_TIMER,
			ON_END_PREVIEW
		}

		/**
		 * Filled only by the static initializer and read afterwards. From ENDED only ON_END is
		 * accepted, so repeated termination is harmless while any other late event throws.
		 */
		private static Map<State, Map<Event, State>> TRANSITION_TABLE = new HashMap<State, Map<Event, State>>();

		static {
			addTransition(State.INIT, Event.ON_ACD_ACCEPT_TASK, State.ACCEPTED_BY_ACD);
			addTransition(State.INIT, Event.ON_END, State.ENDED);

			addTransition(State.ACCEPTED_BY_ACD, Event.ON_AGENT_ACCEPT_TASK, State.ACCEPTED_BY_AGENT);
			addTransition(State.ACCEPTED_BY_ACD, Event.ON_END, State.ENDED);

			addTransition(State.ACCEPTED_BY_AGENT, Event.ON_NEW_CALL,
			              State.REAL_CALL_ASSIGNED);
			addTransition(State.ACCEPTED_BY_AGENT, Event.ON_END, State.ENDED);

			// Returning to ACCEPTED_BY_AGENT lets the same task take another real call after the
			// current one is dispositioned.
			addTransition(State.REAL_CALL_ASSIGNED, Event.ON_END_CALL,
			              State.ACCEPTED_BY_AGENT);
			addTransition(State.REAL_CALL_ASSIGNED, Event.ON_END, State.ENDED);
			// Ending the preview while a call is live parks the task here, and the call end
			// (ON_END_CALL) or a termination (ON_END) then leads to ENDED.
			addTransition(State.REAL_CALL_ASSIGNED, Event.ON_END_PREVIEW, State.PREVIEW_ENDED_STAY_ON_CALL);
			addTransition(State.PREVIEW_ENDED_STAY_ON_CALL, Event.ON_END_CALL, State.ENDED);
			addTransition(State.PREVIEW_ENDED_STAY_ON_CALL, Event.ON_END, State.ENDED);

			addTransition(State.ENDED, Event.ON_END, State.ENDED);
		}

		private final Logger log;

		/**
		 * Volatile so that isOnState checks made without the task lock, as in cancel and
		 * abnormallyComplete, see the latest transition.
		 */
		@SuppressWarnings("null")
		private volatile State state = State.INIT;

		/**
		 * Creates the per-state map on first use; registering the same state and event twice keeps
		 * only the later target.
		 */
		private static void addTransition(State fromState, Event event, State newState) {
			Map<Event, State> transitions = OutboundPreviewTask.StateMachine.TRANSITION_TABLE.get(fromState);

			if (transitions == null) {
				transitions = new HashMap<Event, State>();
				OutboundPreviewTask.StateMachine.TRANSITION_TABLE.put(fromState, transitions);
			}

			transitions.put(event, newState);
		}

		/**
		 * For example, in ACCEPTED_BY_ACD the event ON_NEW_CALL has no entry, so this throws
		 * instead of returning.
		 */
		private State getNextState(Event event) {
			Map<Event, State> transitions = OutboundPreviewTask.StateMachine.TRANSITION_TABLE.get(this.state);

			if (transitions != null) {
				State newState = transitions.get(event);

				if (newState != null) {
					return newState;
				}
			}

			throw new IllegalStateException("No transition for event " + event + " from " + this.state + " preview state");
		}

		/**
		 * Has no lock of its own. If getNextState throws, the assignment never happens, so the
		 * state stays as it was and nothing is logged.
		 */
		private void onEvent(Event event) {
			State prevState = this.state;
			this.state = getNextState(event);

			this.log.debug("[", prevState, "->", this.state, " on (", event, ")]");
		}

		/**
		 * Locks the state machine object, not the task. ON_END has an entry in every state, so
		 * this never throws.
		 */
		private void end() {
			synchronized (this) {
				onEvent(OutboundPreviewTask.StateMachine.Event.ON_END);
			}
		}

		public boolean isOnState(State checkState) {
			return this.state.equals(checkState);
		}
	}

	/**
	 * Puts the task's toString, which holds its id, state and call, in front of every log call so
	 * each line shows the task's current state.
	 */
	private class TaskStatePrefixLogger extends LoggerDecorator {
		public TaskStatePrefixLogger(Logger logger) {
			super.setLogger(logger);
		}

		@Override
		public void debug(Object... args) {
			super.debug(addPrefix(args));
		}

		@Override
		public void error(Object... args) {
			super.error(addPrefix(args));
		}

		@Override
		public void fatal(Object... args) {
			super.fatal(addPrefix(args));
		}

		@Override
		public void info(Object... args) {
			super.info(addPrefix(args));
		}

		@Override
		public void trace(Object... args) {
			super.trace(addPrefix(args));
		}

		@Override
		public void warn(Object... args) {
			super.warn(addPrefix(args));
		}

		/**
		 * For example, debug("Cancel task") is forwarded as [task.toString(), "Cancel task"].
		 */
		private Object[] addPrefix(Object[] args) {
			Object[] newArgs = new Object[args.length + 1];
			newArgs[0] = OutboundPreviewTask.this.toString();
			System.arraycopy(args, 0, newArgs, 1, args.length);
			return newArgs;
		}
	}

	private final String taskId;
	private final LoggerDecorator log;
	private final OutboundCampaignMgr cm;
	/**
	 * Cleared by terminate when a rescheduled copy has taken over; the copy received the same
	 * value when it was built.
	 */
	private PACallData paCallData;
	@Getter
	private final DialedRecord dialedRecord;
	private Call call;

	public int getLastDispositionedNumberIdx() {
		return this.lastDispositionedNumberIdx;
	}

	private final StateMachine sm;
	/**
	 * Null until the agent accepts the preview or a real call is assigned. While it is null,
	 * abnormallyComplete takes the plain cancel path and cancelUnassignedTask is allowed to
	 * cancel.
	 */
	Long agentId = null;

	/**
	 * Stays -1 until the first disposition is applied through updateRecordState.
	 */
	private volatile int lastDispositionedNumberIdx = -1;

	/**
	 * Keyed by CDR session UUID. It is a plain HashMap, read and written inside blocks that lock
	 * the task.
	 */
	private final Map<String, DispositionResult> appliedDispositions;
	/**
	 * Counts every real call ever assigned and is never decremented, so one assigned call is
	 * enough to block rescheduling.
	 */
	private volatile int assignedRealCallsCount = 0;
	/**
	 * Zero for an original task and set to 1 on the copy created by rescheduleTask.
	 */
	private int rescheduledTaskPriority = 0;
	/**
	 * Keeps terminate from freeing the dialed record twice. If free throws, the flag stays false.
	 */
	private boolean isDialedRecordReleased;

	void terminate() {
		terminate(false);
	}

	private void terminate(boolean bForce) {
		terminate(bForce, false);
	}

	/**
	 * A non-forced call returns early once the machine is ENDED. Forced callers move the machine
	 * to ENDED themselves first and still need this cleanup. When isStillInProcessing is true, a
	 * rescheduled copy owns the dialed record, so only paCallData is dropped. The finally block
	 * deregisters the task and ends the machine even if freeing fails.
	 */
	private synchronized void terminate(boolean bForce, boolean isStillInProcessing) {
		// If already ended and not forced then return
		if (!bForce && this.sm.isOnState(OutboundPreviewTask.StateMachine.State.ENDED)) {
			return;
		}

		try {
			// Otherwise cleanup other not required resources
			if (isStillInProcessing) {
				this.paCallData = null;
			} else if (this.isDialedRecordReleased == false) {
				this.dialedRecord.free();
				this.isDialedRecordReleased = true;
			} else {
				this.log.debug("Dialed record already released");
			}
		} catch (Exception ex) {
			this.log.error("Task was terminated with error. ", ex);
		} finally {
			// Remove from the campaign map of all tasks
			this.cm.onEnd(this.taskId);

			this.cm.getCallCenterService().getCampaignController().removePreviewTask(this);

			// End state machine
			this.sm.end();
		}
	}

	/**
	 * Each instance gets a fresh GUID, so a rescheduled copy has its own id. It starts in INIT
	 * with no applied dispositions.
	 */
	private OutboundPreviewTask(
	    OutboundCampaignMgr cm,
	    PACallData paCallData,
	    DialedRecord dialedRecord) {
		this.taskId = GUIDGenerator.getSingleton().createGUID();

		this.log = new TaskStatePrefixLogger(cm.getLogger());

		this.sm = new OutboundPreviewTask.StateMachine(this.log);
		this.isDialedRecordReleased = false;
		this.appliedDispositions = new HashMap<>();

		this.cm = cm;
		this.paCallData = paCallData;
		this.dialedRecord = dialedRecord;
	}

	/**
	 * The copy shares the campaign, PA data and dialed record but none of the agent, call, state
	 * or dispositions.
	 */
	private OutboundPreviewTask(OutboundPreviewTask copy) {
		this(copy.cm, copy.paCallData, copy.dialedRecord);
	}

	OutboundPreviewTask(OutboundCampaignMgr cm, DialedRecord dialedRecord) {
		this(cm, null, dialedRecord);
	}

	//ACD related methods
	@Override
	public void abnormallyComplete(long dispositionId) {
		// Outside PREVIEW_ENDED_STAY_ON_CALL, a task with no agent is simply cancelled. With an
		// agent, any live real call is disconnected, the ACD task is cancelled with the given
		// disposition, and termination is scheduled 500 ms later.
		if (this.sm.isOnState(OutboundPreviewTask.StateMachine.State.PREVIEW_ENDED_STAY_ON_CALL) == false) {
			if (this.agentId == null) {
				cancel();
			} else {
				if (this.sm.isOnState(OutboundPreviewTask.StateMachine.State.ENDED)) {
					return;
				}

				try {
					Call call = this.call;

					if (this.sm.isOnState(OutboundPreviewTask.StateMachine.State.REAL_CALL_ASSIGNED) &&
					    (call != null)) {
						this.log.info("Disconnect call ", call);
						call.disc3rdParty();
					}

					this.cm.getCallCenterService().getACDManager()
					    .cancelTask(this.taskId, dispositionId, -1L);
				} finally {
					// The runnable checks the state again because the task may reach ENDED on
					// another path during the delay.
					this.cm.getCampaignController().getScheduledThreadPool().schedule(new Runnable() {
						@Override
						public void run() {
							if (!OutboundPreviewTask.this.sm.isOnState(OutboundPreviewTask.StateMachine.State.ENDED)) {
								terminate();
							}
						}
					}, 500, TimeUnit.MILLISECONDS);
				}
			}

			if (this.log.isDebugEnabled()) {
				this.log.debug("Task abnormally completed with disposition ", dispositionId);
			}
		} else {
			// Here the preview has already ended, so only the live call is reported as ended
			// abnormally before the task terminates.
			try {
				Call c = this.call;
				if (c != null) {
					this.cm.getCallManager().callEndedAbnormally(c, dispositionId);
				}
			} finally {
				terminate();
			}

		}
	}

	@Override
	public OutboundCampaignMgr getCampaign() {
		return this.cm;
	}

	@Override
	public String getId() {
		return this.taskId;
	}

	/**
	 * Cancels only while no agent is set and returns whether it did. The ACD cancel runs in
	 * finally, after the forced terminate and outside the task lock.
	 */
	public boolean cancelUnassignedTask() {
		boolean canceled = false;

		try {
			synchronized (this) {
				if (this.agentId == null) {
					if (this.log.isDebugEnabled()) {
						this.log.debug("Cancel task");
					}
					canceled = true;
					terminate(true);
				}
			}
		} finally {
			if (canceled) {
				this.cm.getCallCenterService().getACDManager().cancelTask(this.taskId, null, null);
			}
		}

		return canceled;
	}

	/**
	 * Cancels task, terminates task.
	 */
	@Override
	public void cancel() {
		// Once the preview has ended but the call stays up, the call itself is ended instead of
		// the ACD task. terminate runs in every case.
		try {
			if (this.sm.isOnState(OutboundPreviewTask.StateMachine.State.PREVIEW_ENDED_STAY_ON_CALL) == false) {
				if (this.log.isDebugEnabled()) {
					this.log.debug("Cancel task");
				}
				this.cm.getCallCenterService().getACDManager().cancelTask(this.taskId, null, null);
			} else if (this.call != null) {
				this.call.end();
			}
		} finally {
			terminate();
		}
	}

	@Override
	public boolean hasCall() {
		return this.call != null;
	}

	/**
	 * Returns an empty string when no real call is held.
	 */
	public synchronized String getPreviewCallId() {
		Call call = this.call;
		return (call != null) ? call.getCallSessionID() : (""); //$NON-NLS-1$
	}

	/**
	 * agentId is stored only if the transition succeeds, which requires ACCEPTED_BY_ACD. In any
	 * other state the event is rejected and the rejection is only logged.
	 */
	public void onAcceptPreview(Long agentId) {
		synchronized (this) {
			try {
				this.sm.onEvent(OutboundPreviewTask.StateMachine.Event.ON_AGENT_ACCEPT_TASK);
				this.agentId = agentId;
			} catch (IllegalStateException ise) {
				if (this.log.isDebugEnabled()) {
					this.log.debug("Can not onAcceptPreview");
				}
			}
		}

		if (this.log.isDebugEnabled()) {
			this.log.debug(this, "onAcceptPreview(", agentId, ") executed");
		}
	}

	/**
	 * Under the campaign lock, builds a copy and registers it with addRescheduledTask. Only if the
	 * campaign accepts it is the copy added to the controller, given priority 1 and run by an
	 * OutboundPreviewExecutor on this thread. endPreview uses the returned flag as
	 * isStillInProcessing.
	 */
	private boolean rescheduleTask(CDRSession cdrSession) throws Exception {
		this.cm.getLock().lock();
		try {
			OutboundPreviewTask task = new OutboundPreviewTask(this);
			boolean doesRescheduled = this.cm.addRescheduledTask(this.taskId, task);
			if (doesRescheduled) {
				this.cm.getCallCenterService().getCampaignController().addPreviewTask(task);
				task.rescheduledTaskPriority = 1;

				new OutboundPreviewExecutor(this.cm, task, cdrSession).run();
			}
			return doesRescheduled;
		} finally {
			this.cm.getLock().unlock();
		}
	}

	int getRescheduledTaskPriority() {
		return this.rescheduledTaskPriority;
	}

	/**
	 * Has three outcomes. If a call is still active, the machine moves to
	 * PREVIEW_ENDED_STAY_ON_CALL and waits for the call to end. If rescheduling is allowed and
	 * accepted, a copy takes over and this task terminates without freeing the record. Otherwise
	 * the task terminates and frees the record. For example, a held call with a session whose
	 * dispositionId is null counts as active, while a null cdrSession never does.
	 */
	public synchronized void endPreview(CDRSession cdrSession, boolean rescheduleTask) {
		if (this.sm.isOnState(OutboundPreviewTask.StateMachine.State.PREVIEW_ENDED_STAY_ON_CALL) == false) {
			boolean isStillInProcessing = false;
			boolean isOnActiveCall = false;

			try {
				if (cdrSession != null) {
					isOnActiveCall =
					    ((this.call != null) &&
					        ((cdrSession.getDispositionId() == null) ||
					            !this.appliedDispositions.containsKey(cdrSession.getUUID())));
				}

				if (isOnActiveCall) {
					isStillInProcessing = true;
				} else if (shouldBeRescheduled(rescheduleTask)) {
					this.log.debug("Try to reschedule task ", this);
					isStillInProcessing = rescheduleTask(cdrSession);
				} else {
					this.log.debug("End Preview task ", this);
				}
			} catch (IllegalStateException ise) {
				if (this.log.isDebugEnabled()) {
					this.log.debug("Preview already ended.", ise);
				}
			} catch (Throwable t) {
				this.log.error("Error in endPreview ", t);
			} finally {
				if (isOnActiveCall) {
					// ON_END_PREVIEW has an entry only from REAL_CALL_ASSIGNED; from any other
					// state getNextState throws IllegalStateException to the caller.
					this.sm.onEvent(OutboundPreviewTask.StateMachine.Event.ON_END_PREVIEW);
				} else {
					// ON_END puts the machine in ENDED before cleanup, which is why terminate must
					// be forced here to get past its early return.
					this.sm.onEvent(OutboundPreviewTask.StateMachine.Event.ON_END);

					terminate(true, isStillInProcessing);
				}
			}
		} else {
			this.log.debug("Ignore endPreview()");
		}
	}

	/**
	 * For example, with rescheduleTask true and one real call assigned earlier, the count is 1 and
	 * this returns false.
	 */
	private boolean shouldBeRescheduled(boolean rescheduleTask) {
		if (rescheduleTask == false) {
			return false;
		}
		else if (this.assignedRealCallsCount != 0) {
			this.log.debug("Skip rescheduleTask due to calls number is greater than zero, assignedRealCallsCount=" + this.assignedRealCallsCount);
			return false;
		}
		else if (this.isDialedRecordReleased) {
			this.log.debug("Skip rescheduleTask due to dialed record is already dispositioned");
			return false;
		}
		else {
			return true;
		}
	}


	/**
	 * Only one call may be held at a time, and ON_NEW_CALL requires ACCEPTED_BY_AGENT. Either
	 * violation raises CampaignException before any field changes. On success it records the agent
	 * and call, bumps the call count and reports a new call for the record's active list and
	 * source.
	 */
	public synchronized void onAcceptRealCall(Long userId, Call call) throws CampaignException {
		if (this.sm.isOnState(OutboundPreviewTask.StateMachine.State.PREVIEW_ENDED_STAY_ON_CALL) == false) {
			if (this.call != null) {
				this.log.error("onAcceptRealCall already on call ", this.call.getCallSessionID());
				throw new CampaignException("It is impossible to assign second call to the preview task!");
			}

			try {
				this.sm.onEvent(OutboundPreviewTask.StateMachine.Event.ON_NEW_CALL);
			} catch (IllegalStateException ise) {
				throw new CampaignException("It is impossible to assign second call to the preview task!", ise);
			}

			this.agentId = userId;

			this.call = call;

			assignedRealCallsCount++;

			this.cm.csData.onNewCall(this.dialedRecord.getActiveListId(), this.dialedRecord.getSource());

			if (this.log.isDebugEnabled()) {
				this.log.debug("onAcceptRealCall callSessionId: ", call.getCallSessionID());
			}
		} else {
			this.log.debug("Ignore onAcceptRealCall()");
		}
	}

	/**
	 * On real call disposed, releases the real call
	 */
	private void onRealCallDispositioned() {
		// Clears the call and fires ON_END_CALL, moving REAL_CALL_ASSIGNED back to
		// ACCEPTED_BY_AGENT or PREVIEW_ENDED_STAY_ON_CALL to ENDED. In the ENDED case the forced
		// terminate runs outside the lock. If the transition throws, the call field is left set.
		try {
			synchronized (this) {
				if (this.call == null) {
					if (this.sm.isOnState(OutboundPreviewTask.StateMachine.State.ACCEPTED_BY_AGENT)) {
						this.log.warn("Set disposition for non accepted call");
					} else {
						this.log.warn("Set disposition for closed task");
					}
					return;
				}

				this.sm.onEvent(OutboundPreviewTask.StateMachine.Event.ON_END_CALL);
				this.call = null;
			}
		} catch (IllegalStateException ise) {
			if (this.log.isDebugEnabled()) {
				this.log.debug("onRealCallDispositioned already dispositioned call");
			}
		}

		// This check runs outside the lock, so it also sees an ENDED state reached through another
		// path.
		if (this.sm.isOnState(OutboundPreviewTask.StateMachine.State.ENDED)) {
			terminate(true);
		}

		if (this.log.isDebugEnabled()) {
			this.log.debug("onRealCallDispositioned");
		}
	}

	@Override
	public String toString() {
		return
		    "{PreviewTask" +
		        " previewTaskId= " + this.taskId + //
		        ", state=" + this.sm.state + //
		        ", call=" + this.call + "}";
	}

	/**
	 * Campaign stats are updated first, outside the task lock. With realCallDispositioned false,
	 * the call is still live, so the number is not given MD and a dial attempt is counted only if
	 * the call's own session has no applied disposition yet. With it true, the result cached for
	 * this session is reused or applied now, then the call is released and, unless the session had
	 * no party contact, an agent-assigned call is counted.
	 */
	public DispositionResult setDisposition(
	    CDRSession cdrSession,
	    DispositionSetting ds,
	    boolean realCallDispositioned) {
		//do campaign stats related
		this.cm.changeStatsByDisposition(ds.getDispositionInfo(), cdrSession, this);

		synchronized (this) {
			DispositionResult result;

			if (realCallDispositioned == false) {
				//Preview call ended, but the call end event is not accepted yet.
				boolean touchRedialCounter;
				if (this.call != null) {
					// For example, the first disposition for a held call whose session UUID is not
					// yet in the map counts a dial attempt, and later ones for that session do
					// not.
					touchRedialCounter = !this.appliedDispositions.containsKey(this.call.getCDRSession().getUUID());
				} else {
					touchRedialCounter = false;
				}
				ShouldChange shouldChange =
				    ShouldChange.withAllEnabledValues().countDialAttempt(touchRedialCounter)
				        .applyMDToNumber(false);
				result = updateRecordState(cdrSession, ds, shouldChange);
			} else {
				DispositionResult dispositionResult = this.appliedDispositions.get(cdrSession.getUUID());
				if (dispositionResult == null) {
					// if not applied dispatch all checks
					result = updateRecordState(cdrSession, ds);
				} else {
					result = dispositionResult;
				}

				onRealCallDispositioned();

				CDRSession.SessionResultFlags sessionFlags = cdrSession.getSessionResultFlags();
				if (!sessionFlags.noPartyContact) {
					this.cm.csData.onCallAssignedToAgent(this.dialedRecord.getActiveListId());
				}
			}

			return result;
		}

	}

	/**
	 * When the session's CRM id matches the dialed record's CRM key, the record updates itself;
	 * otherwise the campaign state controller dispositions that CRM id. Either way, the result is
	 * cached under the session UUID and its number index is kept.
	 */
	private DispositionResult updateRecordState(
	    CDRSession session,
	    DispositionSetting dispositionSetting,
	    ShouldChange shouldChange) {
		long crmFk = session.getCrmId();
		String number = session.getNumber();
		DispositionResult result;

		if (this.dialedRecord.getDialedCrmFk().longValue() == crmFk) {
			result = this.dialedRecord.updateRecordState(dispositionSetting, number, shouldChange);
		} else {
			result =
			    this.cm.numberListManager.getCampaignStateController().setDisposition(dispositionSetting, crmFk,
			                                                                          number, shouldChange, false);
		}

		this.appliedDispositions.put(session.getUUID(), result);
		this.lastDispositionedNumberIdx = result.getDispositionedNumberIdx();
		return result;
	}

	/**
	 * Unlike the preview branch of setDisposition, this does not override countDialAttempt; it
	 * only turns off applying MD to the number.
	 */
	public synchronized DispositionResult updateRecordState(CDRSession session, DispositionSetting dispositionSetting) {
		ShouldChange shouldChange = ShouldChange.withAllEnabledValues().applyMDToNumber(false);
		return updateRecordState(session, dispositionSetting, shouldChange);
	}

	@Override
	public PACallData getPACallData() {
		return this.paCallData;
	}

	void setPACallData(PACallData paCallData) {
		this.paCallData = paCallData;
	}

	LoggerDecorator getLogger() {
		return this.log;
	}

	/**
	 * Takes no lock and lets IllegalStateException propagate if the task is not in INIT.
	 */
	void onAcdAccept() {
		this.sm.onEvent(OutboundPreviewTask.StateMachine.Event.ON_ACD_ACCEPT_TASK);
	}

	@Override
	public void onCreated() {
		// We do nothing for preview task. Just wait for assignment
	}

	/**
	 * The PA controller's return value is ignored here; the agent-assigned count is instead
	 * updated in setDisposition.
	 */
	@Override
	public void onAssignedToAgent(Long userId) {
		this.cm.paController.onTaskAssignedToAgent(getPACallData(), userId, this.cm.getCampaignId());
	}
}
