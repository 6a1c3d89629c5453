/*
 * Runs one incoming campaign interaction through a fixed sequence. startExecution hands
 * executeAsync to the FSM executor, which asks the subclass whether to accept and fires the accept
 * or reject callback. On acceptance it builds IVR parameters, creates an IVR state machine and
 * starts it asynchronously. Every step updates the shared atomic state and notifies the optional
 * listener. Success ends in onIvrFlowCompleted; any failure, whether thrown synchronously or
 * carried by the future, ends in onInteractionError with a disposition code.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CannotCreateIvrScriptAndParamsException;
import com.syratec.inf.acct.interfaces.InvalidNumberException;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecuteParams;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.LimitExceededException;
import com.syratec.ivr.common.ScriptException;
import com.syratec.util.interfaces.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

abstract class BaseIncomingInteractionExecutor<T extends CampaignInteractionTask<InboundCampaignMgr, R>, R> {

  /**
   * Optional and not final; setState checks it for null before each notification.
   */
  protected StateChangeListener stateChangeListener;
  protected final InboundCampaignMgr cm;
  protected final AtomicReference<State> state;
  protected final Logger logger;
  protected final CampaignSettings cmpSettings;

  protected interface StateChangeListener {
    void onStateChanged(State newState);
  }

  protected enum State {
    CREATED, STARTED, ACCEPTED, IVR_STARTED, REJECTED, COMPLETED, DROPPED, FAILED
  }

  BaseIncomingInteractionExecutor(InboundCampaignMgr cm) {
    this.cm = cm;
    this.cmpSettings = cm.getCampaignSettings();
    this.logger = cm.getLogger();
    this.state = new AtomicReference<>(State.CREATED);
  }

  protected abstract T getCampaignTask();

  protected abstract IvrExecuteParams buildIvrExecuteParams();

  protected abstract IvrFSM createIvrFSM(IvrExecuteParams ivrExecParams) throws ScriptException, CannotCreateIvrScriptAndParamsException;

  /**
   * Decides the branch in shouldHandle: true moves to ACCEPTED and continues into the IVR, while
   * false moves to REJECTED and stops there.
   */
  protected abstract boolean doesAccepted();

  //
  // Interaction listener
  //

  protected abstract void onInteractionAccepted();

  protected abstract void onInteractionRejected();
  protected abstract void onInteractionError(long c360InteractionError);
  protected abstract void onIvrFlowCompleted(IvrFSM ivrFsm);

  //
  // End of interaction listener
  //

  private boolean shouldHandle() {

    boolean wasAccepted = doesAccepted();

    if (wasAccepted) {
      setState(State.ACCEPTED);
      if (logger.isDebugEnabled()) {
        logger.debug("Task ", getCampaignTask().getId(), " accepted");
      }
      onInteractionAccepted();
    } else {
      setState(State.REJECTED);
      logger.info("Got the task after campaign has ended. Reject task ", getCampaignTask().getId());
      onInteractionRejected();
    }

    return wasAccepted;
  }

  private void executeAsync() {
    setState(State.STARTED);

    if (logger.isDebugEnabled()) {
      logger.debug("Start async processing for " + this);
    }

    if (shouldHandle()) {
      handleTaskAsync();
    }
  }

  protected final void cancel() {
    getCampaignTask().cancel();
  }

  private void handleTaskAsync() {
    // Sentinel meaning no disposition is known yet. It stays -1 when building the params or
    // creating the FSM throws, because no FSM exists to ask.
    long callResult = -1;
    try {
      IvrExecuteParams ivrExecParams = buildIvrExecuteParams();
      final IvrFSM fsm = createIvrFSM(ivrExecParams);
      try {
        if (logger.isDebugEnabled()) {
          logger.debug(getCampaignTask().getId(), " passing call through IVR (async)");
        }
        setState(State.IVR_STARTED);
        // The callback runs when the future completes, possibly on another thread. It unwraps the
        // throwable first so that onInteractionFailure classifies the underlying cause.
        fsm.enterInitStateAsync().whenComplete((result, throwable) -> {
          if (throwable != null) {
            Throwable unwrapped = CompletableFutureUtil.unwrap(throwable);
            onInteractionFailure(fsm.getDisposition(), unwrapped);
          } else {
            onInteractionSuccess(fsm);
          }
        });
      } catch (Exception e) {
        // Only reached once the FSM exists, so its disposition replaces the -1 sentinel before the
        // outer catch reports the failure.
        callResult = fsm.getDisposition();
        throw e;
      }
    } catch (Throwable e) {
      onInteractionFailure(callResult, e);
    }
  }

  private void onInteractionSuccess(IvrFSM fsm) {
    setState(State.COMPLETED);
    onIvrFlowCompleted(fsm);
  }

  private void onInteractionFailure(long callResult, Throwable e) {
    setState(State.FAILED);
    if (e instanceof CampaignException) {
      logger.debug(getCampaignTask().getId(), " has got campaign exception=", e.getMessage());
    } else if (e instanceof LimitExceededException) {
      logger.warn(getCampaignTask().getId(), " has got limit exceeded exception=", e.getMessage());
    } else {
      logger.error(getCampaignTask().getId(), " Error while running IVR ", e);
    }
    // no disposition from the IVR and the far end never connected
    if (callResult == -1L && !getCampaignTask().getInteraction().isFarEndConnected()) {
      callResult = -19L;
    }
    onInteractionError(callResult);

    // Logged in addition to the earlier log line, after the error callback has already run.
    if (e instanceof InvalidNumberException) {
      logger.info(getCampaignTask().getId(), " Error while finding rate ", e);
    }
  }

  /**
   * Returns true once the work is handed off, not when it finishes. If obtaining the executor or
   * submitting to it throws a RuntimeException, it returns false, marks the state DROPPED and runs
   * cancel on the scheduled pool instead.
   */
  public final boolean startExecution() {
    boolean completed = true;
    try {
      Executor taskExecutor = cm.getCallCenterService().getConfigManager().getIvrExecutorMgr().getFsmExecutor();
      taskExecutor.execute(this::executeAsync);
    } catch (RuntimeException rex) {
      completed = false;
      logger.fatal("Cannot handle new interaction ", rex);
      setState(State.DROPPED);
      cm.getCallCenterService().getCampaignController().getScheduledThreadPool().execute(new Runnable() {
        @Override
        public void run(){
          cancel();
        }});
    }
    return completed;
  }

  private void setState(State newState) {
    // The previous state is read only for the debug line; the listener receives just the new
    // state.
    State oldState = state.get();
    state.set(newState);
    logger.debug(getClass().getSimpleName() + " [" + oldState + "->" + newState + "]");
    if (stateChangeListener != null){
      stateChangeListener.onStateChanged(newState);
    }
  }

  @Override
  public String toString() {
    return "{ Handle incoming task: taskId=" + getCampaignTask().getId() + ", state=" + this.state.get() + ", interaction=" + getCampaignTask().getInteraction() + ", incoming task handler=" + this.cm + "}";
  }
}
