/*
 * Drives one routed contact (a call, preview or voicemail item) from entry into the ACD through
 * queueing, assignment, offer and acceptance to completion, as a message-driven state machine.
 * Public methods such as onQueued, assign, onReturned or cancel only wrap an event in a Message
 * and hand it to sendMessage; the current State's onMessage overload for that message class does
 * the work and may switch state with transition. State is kept in volatile fields of the task
 * (assigned agent, expiry time, callback number, dial attempts) that handlers read and change,
 * while a CDREventProcessor records queue and agent events and the AcdTaskListener, RouterImpl and
 * QueueTimeBot are told of outcomes. Normal order is Initial, Queued, Assigned, Offered, Accepted,
 * Completed, with returns and failed callbacks going back to Queued. The base State treats every
 * message as unexpected, so each state handles only the events it overrides.
 */
package com.syratec.cc.acd.impl;

import com.syratec.cc.acd.AcdException;
import com.syratec.cc.acd.AcdRouteConfig;
import com.syratec.cc.acd.AcdTask;
import com.syratec.cc.acd.AcdTaskDuplicateException;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.acd.impl.fsm.FsmContext;
import com.syratec.cc.acd.impl.fsm.FsmOptions;
import com.syratec.cc.acd.impl.fsm.FsmReply;
import com.syratec.cc.acd.impl.fsm.FsmSchema;
import com.syratec.cc.acd.impl.fsm.FsmState;
import com.syratec.cc.acd.impl.fsm.MessageWithReply;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.inf.SecureValue;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.time.SystemTime;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Value;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also a QueueTimeBotListener, so digit, in-queue callback (CCR) and callback-number events from
 * the bot arrive here and become messages; Comparable orders tasks by presence handling, priority
 * and age, see compareTo.
 */
public class AgentTask extends FsmContext<AgentTask.Message, AgentTask.State, AgentTask> implements AcdTask, QueueTimeBotListener, Comparable {
  /**
   * Marker for dialAttempts meaning "no limit"; the return handler never decrements a field
   * holding this value.
   */
  private static final int INFINITY_DIAL_ATTEMPTS = -1;
  /**
   * Schema of the machine: the message classes it dispatches, the State base class, Initial as the
   * start state, the other reachable states and the context class.
   */
  private static final FsmSchema<Message, State, AgentTask> FSM = FsmSchema.of(ImmutableSet.of(Message.Queued.class,
          Message.Assign.class,
          Message.Offered.class,
          Message.Dialing.class,
          Message.Accepted.class,
          Message.Returned.class,
          Message.Disposed.class,
          Message.Timeout.class,
          Message.CCREntered.class,
          Message.CCRAborted.class,
          Message.CallbackConfirmed.class,
          Message.CallbackInitiated.class,
          Message.CallbackFailed.class,
          Message.TermDigitPressed.class,
          Message.CallInfoUpdated.class,
          Message.Cancel.class,
          Message.Kill.class,
          Message.SwitchoverStarted.class
  ),
          State.class,
          State.Initial.class,
          ImmutableSet.of(State.Waiting.Queued.class,
                  State.Waiting.Assigned.class,
                  State.Waiting.Offered.class,
                  State.Waiting.Returned.class,
                  State.Accepted.class,
                  State.Completed.class
          ),
          AgentTask.class
  );
  /**
   * Why an offered task came back from an agent; each value maps to a CDR leave cause in
   * ACD_REASON_TO_CDR.
   */
  public static enum ReturnReason {
    SWITCHED_NOT_READY,
    DIALING_TIMEOUT,
    DIALING_ERROR,
    REJECTED
  }

  /**
   * Has an entry for each of the four ReturnReason values, so a lookup with a non-null reason
   * always yields a cause.
   */
  private static final ImmutableMap<ReturnReason, CDREventProcessor.LeaveCause> ACD_REASON_TO_CDR =
          new ImmutableMap.Builder<ReturnReason, CDREventProcessor.LeaveCause>()
                  .put(ReturnReason.SWITCHED_NOT_READY, CDREventProcessor.LeaveCause.SWITCHED_NOT_READY)
                  .put(ReturnReason.DIALING_TIMEOUT,    CDREventProcessor.LeaveCause.RING_TIMEOUT)
                  .put(ReturnReason.DIALING_ERROR,      CDREventProcessor.LeaveCause.ERROR_WHILE_DIALING)
                  .put(ReturnReason.REJECTED,           CDREventProcessor.LeaveCause.REJECTED)
                  .build();

  /**
   * Longest wait, in milliseconds, for the queue-time bot to report that it stopped; not final so
   * resetForTesting can set it to 0, which makes the wait return at once.
   */
  private static long QUEUE_BOT_STOP_TIMEOUT = 5000;

  private static final long WAIT_FOR_REPLY_TIMEOUT_DEFAULT_MSEC = 20 * 1000;

  /**
   * How long assign blocks for the state machine's answer; read per instance from a system
   * property, 20000 ms when the property is absent.
   */
  private final long waitForReplyTimeoutMsec = Long.getLong("com.syratec.cc.acd.impl.AgentTask.wait.for.reply.timeout",
          WAIT_FOR_REPLY_TIMEOUT_DEFAULT_MSEC);

  public static final int TYPE_CALL = 0;
  public static final int TYPE_PREVIEW = 1;
  public static final int TYPE_VOICE_MAIL = 2;

  private static final Logger log = LoggerFactory.getLogger(AgentTask.class);

  /**
   * Source of serial; shared by every task in the process and starting at 1, so a later task gets
   * a larger serial.
   */
  private static AtomicInteger serialCounter = new AtomicInteger(1);
  /**
   * Global counter for offer ids written into CallInfo on each assignment; incremented before use,
   * so the first offer id is 1.
   */
  private static AtomicInteger lastOfferId = new AtomicInteger(0);

  /**
   * Wall-clock creation time; queue time, expiry and the default vmArrivedAt are all measured from
   * it.
   */
  private final long createTime;
  private final int priority;
  private final long serial;
  @NotNull
  private final AcdTaskType type;
  @NotNull
  private final AcdTaskListener listener;
  @NotNull
  private final String id;
  @NotNull
  private final AcdRouteConfig routeConfig;
  @NotNull
  private volatile CallInfo callInfo;
  @NotNull
  private final RouterImpl router;
  @NotNull
  private final Executor executor;
  @NotNull
  private final CCCampaignController campaignCtrl;
  /**
   * Set once the queue timeout has fired so checkExpiration sends Timeout only once;
   * processCallbackConfirmed clears it again so the placeholder timeout can fire.
   */
  @NotNull
  private final AtomicBoolean expired = new AtomicBoolean(false);
  @NotNull
  private final QueueTimeBot queueTimeBot;
  @NotNull
  private final CDREventProcessor cdrEventProcessor;
  @Nullable
  private volatile Call call;
  @Nullable
  private final AgentTask parentTask;
  /**
   * Set when the bot reports a confirmed callback number; non-null makes isOrWillBeCallback true,
   * which makes Cancel be ignored, and entering Accepted clears it.
   */
  @Nullable
  private volatile String callbackNumber;
  /**
   * CDR session of this task's own call when it is the child of a confirmed queue callback; such a
   * child otherwise reports through the parent's CDR processor, and this session is preferred when
   * reading attached variables.
   */
  @Nullable
  private final CDRSession callbackCdrSession;


  /**
   * Zero until the Accepted handler stamps it, which is how getHandlingTime reports 0 for
   * unaccepted tasks.
   */
  private volatile long acceptedAt;
  private volatile int queueTimeout = 0;
  /**
   * Absolute time in ms after which checkExpiration fires; normally createTime + queueTimeout,
   * pushed far ahead while the callback number is being entered.
   */
  private volatile long expireTime = 0;
  /**
   * 1 for tasks aimed at a single agent, else INFINITY_DIAL_ATTEMPTS; decremented only on a return
   * while Offered.
   */
  private volatile int dialAttempts;
  /**
   * Agent chosen by the last Assign; cleared on each entry to Queued and read by the Assigned,
   * Offered and Accepted handlers.
   */
  private volatile AgentImpl assignedAgent = null;
  private volatile AgentStationInfo assignedAgentStation = null;
  private volatile Long selectedSkillId = null;

  /**
   * Ids of agents this task has been assigned to, added on each entry to Assigned; a concurrent
   * set so isInHistory and clearHistory can run alongside that handler.
   */
  private final Set<Object> offersHistory = Sets.newConcurrentHashSet();
  /**
   * Set on the parent by a child task's constructor when the parent's callback is confirmed.
   */
  private volatile boolean withQcbChild = false;

  /**
   * Only non-call tasks start out as interruptible; a parent task stops being interruptible
   * once its child task is accepted.
   */
  private volatile boolean interruptible = false;

  /**
   * Plain flag kept for callers; nothing in this class reads it besides its accessors.
   */
  private volatile boolean routable = true;

  /**
   * Written by a child task when its Accepted state handles Disposed, using the child's clock
   * reading at that moment.
   */
  public volatile long childDisposeTime = 0L ;

  // time when first message appears on voice mail recording device
  private long vmArrivedAt = -1;

  /**
   * Set by any Waiting state on SwitchoverStarted; combined with router.isPrimary() in
   * isSwitchoverOnPrimary and used by Queued to skip starting a CCR on timeout.
   */
  private boolean switchoverHasBeenStarted = false;

  /**
   * When set, the Accepted state's onEnter clears it again; set by the Queued switchover handler
   * and by preserveCallbackRecord.
   */
  private AtomicBoolean preserveCallbackRecord = new AtomicBoolean(false);

  public AgentTask(
          @NotNull String id,
          @NotNull AcdTaskType type,
          @NotNull AcdTaskListener listener,
          @NotNull TransferParams params,
          @NotNull RouterImpl router,
          @NotNull AcdRouteConfig routeConfig,
          @NotNull Executor executor,
          @Nullable Call call,
          @NotNull CCCampaignController campaignCtrl,
          @Nullable AgentTask parentTask,
          int queueTimeout,
          @NotNull QueueTimeBot queueTimeBot,
          @NotNull CDREventProcessorFactory cdrEventProcessorFactory) {
    // When the given executor is a ScheduledExecutorService the machine is built on
    // CCACDManager.DIRECT_EXECUTOR instead, while the field below still keeps the executor passed
    // in.
    super(
            FSM,
            executor instanceof ScheduledExecutorService ? CCACDManager.DIRECT_EXECUTOR : executor,
            EnumSet.of(
                    FsmOptions.EXEC_ENTER_AND_EXIT_ON_LOOPS
            )
    );
    this.id = id;
    // getAndIncrement returns the old value, so the first task built gets serial 1, the next 2,
    // and so on.
    this.serial = serialCounter.getAndIncrement();
    this.type = type;
    this.listener = listener;
    this.priority = params.getTaskPriority();
    this.callInfo = params.getCallInfo(); // this is the original (non-modified) call info
    this.router = router;
    this.routeConfig = routeConfig;
    this.executor = executor;
    this.call = call;
    this.campaignCtrl = campaignCtrl;
    this.parentTask = parentTask;
    // Must be set before the voicemail time and setQueueTimeout below, both of which read
    // createTime.
    this.createTime = SystemTime.asMillis();
    if (type == AcdTaskType.VOICEMAIL) {
      // A params value of -1 means no arrival time was supplied, so the task's own creation time
      // is used.
      this.vmArrivedAt = (params.getVmArrivedAt() != -1) ? params.getVmArrivedAt() : createTime;
    }
    this.dialAttempts = routeConfig.isTargetAgent() ? 1 : INFINITY_DIAL_ATTEMPTS; // only one attempt to contact personal agent

    // Queue-callback child: when the parent's callback is confirmed, this task reuses the parent's
    // CDR processor instead of creating one, so all of its events land in the parent's CDR
    // records.
    if (null != parentTask && parentTask.isCallbackConfirmed()) {
      this.cdrEventProcessor = parentTask.getCdrLogger();      // QCB: report events under parent CDR session
      parentTask.withQcbChild = true;

      // do some bookkeeping for CDR event processor of the (cb)parent task
      ACDParticipant acdParticipant = cdrEventProcessor.getACDParticipant();

      if (null != acdParticipant) {
        // Set ACDParticipant call.
        acdParticipant.setCallToProcess(params.getCDRParticipant());
      }
      cdrEventProcessor.setCDRParticipant(params.getCDRParticipant());

      this.callbackCdrSession = params.getCDRSession();
    }
    else {
      // Ordinary task: a fresh processor is created for this task and seeded with the session and
      // participants from the transfer parameters, after onInitiated has seen them.
      this.cdrEventProcessor = cdrEventProcessorFactory.create(this);
      cdrEventProcessor.onInitiated(params);
      cdrEventProcessor.setCDRSession(params.getCDRSession());
      cdrEventProcessor.setCDRParticipant(params.getCDRParticipant());
      cdrEventProcessor.setAgentParticipant(params.getParkedParticipant());
      cdrEventProcessor.setIvrParticipant(params.getIvrParticipant());

      this.callbackCdrSession = null;
    }
    // Runs for both branches, so a QCB child adds an ACD entry event to the shared parent
    // processor as well.
    cdrEventProcessor.onEnteredAcd();
    this.interruptible = AcdTaskType.CALL != type;
    this.queueTimeBot = queueTimeBot;
    // Sets both queueTimeout and expireTime; for example createTime 1000 and timeout 30000 give
    // expireTime 31000.
    this.setQueueTimeout(queueTimeout);
    // Called last because it reads the CDR processor and callInfo fixed above.
    applyParentTask();
  }

  public boolean isQueueCallback(){
    // Uses the child's own CDR session when there is one, otherwise the processor's session; true
    // only for a session of type QUEUE_CALLBACK.
    CDRSession cdrSession = null != callbackCdrSession ? callbackCdrSession : cdrEventProcessor.getCDRSession();
    return cdrSession != null && cdrSession.getType() == CallType.QUEUE_CALLBACK;
  }

  /**
   * Decides if this task has child of QCB type
   * @return qcb status of the child, if any
   */
  public  boolean hasQcbChild () {
    return withQcbChild;
  }

  public boolean isSwitchoverOnPrimary() {
    return switchoverHasBeenStarted && router.isPrimary();
  }

  public boolean isInterruptible() {
    return interruptible;
  }

  public void setInterruptible(boolean value) {
    interruptible = value;
  }

  public boolean isRoutable() {
    return routable;
  }

  public void setRoutable(boolean routable) {
    this.routable = routable;
  }

  /**
   * True only for CALL tasks whose route config says not to wait when the agent is busy.
   */
  public boolean cannotBeQueuedOnAgent() {
    return type == AcdTaskType.CALL && getConfig().dontWaitIfBusy();
  }

  public boolean isPreserveCallbackRecord() {
    return preserveCallbackRecord.get();
  }

  public void preserveCallbackRecord() {
    this.preserveCallbackRecord.set(true);
  }

  /**
   * Resets the global offer-id counter and shrinks the bot stop wait to 0 so tests do not block.
   */
  @VisibleForTesting
  public static void resetForTesting() {
    lastOfferId.set(0);
    QUEUE_BOT_STOP_TIMEOUT = 0L;
  }

  @Override
  @Nullable
  public Call getCall() {
    return call;
  }

  public boolean isStationRequired() {
    // Calls that are not tests and not confirmed callbacks need an agent station; preview and
    // voicemail tasks never do.
    return type == AcdTaskType.CALL && !CallInfo.isTest(callInfo) && !isCallbackConfirmed();
  }

  public boolean isTransferredAndNotRetrieved() {
    // A transfer counts as retrieved when the transferring user is the route's target agent, see
    // isRetrieve.
    return callInfo.isTransfer() && !isRetrieve();
  }

  @Override
  public boolean shouldCountLongestQueueTime() {
    // Tasks aimed at one agent and internal calls are left out of the longest-queue-time figure.
    return !routeConfig.isTargetAgent() && !CallInfo.isInternal(callInfo);
  }

  public boolean shouldShowInQueue() {
    return type == AcdTaskType.CALL && !callInfo.getThisAgentInitiated();
  }

  @Override
  @NotNull
  public AcdRouteConfig getConfig() {
    return routeConfig;
  }

  public boolean isStartCallbackConfirmationOnTimeout() {
    // Starting a callback confirmation on timeout needs both the route setting and a campaign id
    // on the call info.
    return getConfig().isStartCallbackConfirmationOnTimeout() && getCampaignId() != null;
  }

  /**
   * Stops the queue-time bot and, if stop returns a latch, blocks up to QUEUE_BOT_STOP_TIMEOUT ms
   * for it; an interrupt while waiting is only logged and the method returns.
   */
  public void stopQueueTimeBotSync() {
    log.debug("stopQueueTimeBotSync: taskId={} started", id);
    CountDownLatch latch = queueTimeBot.stop();
    if (latch != null) {
      try {
        latch.await(QUEUE_BOT_STOP_TIMEOUT, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
        log.warn("Unexpected exception", e);
      }
    }
    log.debug("stopQueueTimeBotSync: taskId={} finished", id);
  }

  //<editor-fold desc="QueueTimeBotListener">
  @Override
  public void onStopped(QueueTimeBotListener.StopReason reason, @NotNull String taskId, Character digit, boolean manually) {
    log.debug("onDigitsEntered: taskId={}, digit={}, manually={}", taskId, digit, manually);
    // Maps the bot's stop reason to a message; the voicemail digit is tested before the
    // termination digit, so a digit configured as both leads to a voicemail transfer.
    if (reason == QueueTimeBotListener.StopReason.CALLBACK_CONFIRMED) {
      this.sendMessage(new Message.CallbackConfirmed(manually));
    } else if (reason == QueueTimeBotListener.StopReason.TERM_DIGIT_PRESSED && routeConfig.getVoicemailDigit() != null && digit != null && routeConfig.getVoicemailDigit() == digit) {
      this.sendMessage(new Message.TermDigitPressed(true));
    } else if (reason == QueueTimeBotListener.StopReason.TERM_DIGIT_PRESSED && routeConfig.getTerminationDigit() != null && digit != null && routeConfig.getTerminationDigit() == digit) {
      this.sendMessage(new Message.TermDigitPressed(false));
    } else {
      log.error("processDigitResult, unexpected term digit: "
              + digit + ", ignored");
    }
  }

  @Override
  public void onBuildInCcrEntered(@NotNull String taskId) {
    // The message carries whether the task had already expired, which the Waiting handlers use
    // when the CCR is later aborted.
    sendMessage(new Message.CCREntered(expired.get()));
    // Runs on the caller's thread after the message is queued; createTime + Integer.MAX_VALUE is
    // about 24.8 days ahead, so checkExpiration will not fire while the number is being entered.
    expireTime = createTime + Integer.MAX_VALUE; // don't timeout while callback number is confirmed
  }

  @Override
  public void onBuildInCcrAborted(@NotNull String taskId) {
    sendMessage(new Message.CCRAborted(expired.get()));
    // Restores the original deadline; a task whose timeout passed during the CCR is then over it
    // again.
    expireTime = createTime + queueTimeout; // timeout is counted from the task creation time again
  }

  @Override
  public void onCallbackNumberConfirmed(@NotNull String taskId, @NotNull String callbackNumber, RecordingValue voicemail) {
    // Stored before the CallbackConfirmed message is handled, and read there by
    // processCallbackConfirmed and ACDParticipant.setQueueCallback.
    this.callbackNumber = callbackNumber;
    if (null != voicemail) {
      List<RecordingValue> prev = (List<RecordingValue>) cdrEventProcessor.getCDRSession().getCallAttachedData(CallAttachedData.RECORDING_LIST);
      List<RecordingValue> mlist = new ArrayList<>((null != prev ? prev.size() : 0) + 1);
      // Puts the new recording first unless it is already in the list; for example prev [A, B] and
      // voicemail C gives [C, A, B], while voicemail A leaves [A, B].
      if (null == prev || !prev.contains(voicemail)) {
        mlist.add(voicemail);
      }
      if (null != prev) {
        mlist.addAll(prev);
      }

      // The same unmodifiable list is written to the CDR session and attached to the call info.
      List<RecordingValue> ulist = Collections.unmodifiableList(mlist);
      cdrEventProcessor.getCDRSession().setCallAttachedData(CallAttachedData.RECORDING_LIST, ulist);
      callInfo.attachRecordings(ulist);
    }
  }
  //</editor-fold>

  public boolean isOrWillBeCallback() {
    return callbackNumber != null;
  }

  public boolean isCallbackConfirmed() {
    // Read from the call info, so it changes when processCallbackConfirmed refreshes callInfo from
    // the call.
    return callInfo.isQueueCallback();
  }

  public int getPriority() {
    return priority;
  }

  public long getSerial() {
    return serial;
  }

  @Override
  @NotNull
  public String getId() {
    return id;
  }

  @Nullable
  public AgentTask getParentTask() {
    return parentTask;
  }

  public long getCreateTime() {
    return createTime;
  }

  public long getVmArrivedAt() {
    return vmArrivedAt;
  }

  @Override
  @NotNull
  public CallInfo getCallInfo() {
    return callInfo;
  }

  @Nullable
  public Long getCampaignId() {
    return callInfo.getCampaignId();
  }

  public long getLeftTimeInQueue() {
    // Never negative; for example expireTime 31000 read at 40000 gives 0, and at 25000 gives 6000.
    long leftTime = expireTime - SystemTime.asMillis();
    return leftTime > 0 ? leftTime : 0;
  }

  public Long getSelectedSkillId() {
    return selectedSkillId;
  }

  public AgentImpl getSelectedAgent() {
    return assignedAgent;
  }

  @Deprecated
  public int getType() {
    // Returns the enum's ordinal position, which moves if AcdTaskType's constants are reordered.
    return type.ordinal();
  }

  @NotNull
  public AcdTaskType getAcdType() {
    return type;
  }

  public boolean isDied() {
    // Completed is the only final state, and the task is removed from the router on entering it.
    return getState() instanceof State.Completed;
  }

  public boolean isManualCall() {
    return CallInfo.isManual(callInfo);
  }

  public boolean isRetrieve() {
    Long transferringAgentId = callInfo.getUserTransferringId();
    // A retrieve is a transfer made by the same user that this route targets; false when there is
    // no transferring user.
    return transferringAgentId != null && transferringAgentId.equals(routeConfig.getTargetAgentId());
  }

  public void checkExpiration() {
    // The time test comes first so the flag is only claimed once the deadline has passed;
    // compareAndSet then lets only one caller send Timeout until the flag is cleared.
    if (SystemTime.asMillis() >= expireTime && expired.compareAndSet(false, true)) {
      sendMessage(new Message.Timeout());
    }
  }

  public void onQueued() {
    sendMessage(Message.Queued.INSTANCE);
  }

  /**
   * Synchronous: queues an Assign message and blocks the caller up to waitForReplyTimeoutMsec for
   * the state's answer; true only when the Queued state accepted the agent, and every other state
   * answers false.
   */
  public boolean assign(@NotNull AgentImpl agent, @Nullable Long skillId, @NotNull AgentStationInfo stationCdrInfo) {
    FsmReply<Boolean> futureReply = new FsmReply<>();
    sendMessage(new Message.Assign(agent, skillId, stationCdrInfo, futureReply));
    try {
      return futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
    } catch (TimeoutException e) {
      log.error("Task {}. Failed to get reply during assignment:", this, e);
      cdrEventProcessor.onLeftAcdQueue(CDREventProcessor.LeaveCause.UNKNOWN);
      processTimeout();
      return false;
    }
  }

  public void onOffered() {
    sendMessage(Message.Offered.INSTANCE);
  }

  public void onDialing() {
    sendMessage(Message.Dialing.INSTANCE);
  }

  public void onAccepted(@NotNull CCUserSessionImpl agentSession, boolean playTone, boolean placeOnHold) {
    sendMessage(new Message.Accepted(agentSession, playTone, placeOnHold));
  }

  /**
   * Handle agent disposing the task
   */
  @Deprecated
  public void onDisposedByAgent(@Nullable Long dispositionId, long dispositionTimeout, boolean reschedule) {
    onDisposedByAgent(SystemTime.asMillis(), dispositionId, dispositionTimeout, reschedule);
  }

  /**
   * Handle agent disposing the task
   */
  public void onDisposedByAgent(long currentTimeMillis, @Nullable Long dispositionId, long dispositionTimeout, boolean reschedule) {
    // The caller's timestamp travels with the message and reaches the listener's onDisposed
    // unchanged.
    sendMessage(new Message.Disposed(currentTimeMillis, dispositionId, dispositionTimeout, reschedule, true));
  }

  /**
   * Handle system disposing the task
   */
  public void onDisposedBySystem(@Nullable Long dispositionId, long dispositionTimeout, boolean reschedule) {
    sendMessage(new Message.Disposed(SystemTime.asMillis(), dispositionId, dispositionTimeout, reschedule, false));
  }

  public void onReturned(@NotNull ReturnReason reason) {
    sendMessage(new Message.Returned(reason));
  }

  /**
   * Asynchronous: the returned reply is set true once a Waiting or Accepted state cancels the
   * task, and false when it ignores the cancel for a callback or when the current state does not
   * handle Cancel.
   */
  public FsmReply<Boolean> cancel(Long dispositionId, Long dispositionTimeout) {
    FsmReply<Boolean> futureReply = new FsmReply<>();
    sendMessage(new Message.Cancel(dispositionId, dispositionTimeout, futureReply));
    return futureReply;
  }

  /**
   * Unlike cancel there is no reply and the callback check is skipped, so a Waiting or Accepted
   * task is ended even when a callback number is set.
   */
  public void kill(Long dispositionId, Long dispositionTimeout) {
    sendMessage(new Message.Kill(dispositionId, dispositionTimeout));
  }

  public void onCallbackInitiated() {
    sendMessage(Message.CallbackInitiated.INSTANCE);
  }

  public void onCallbackFailed() {
    sendMessage(Message.CallbackFailed.INSTANCE);
  }

  public void onCallInfoUpdated(@NotNull CallInfo callInfo) {
    String callSessionId = callInfo.getCallSessionId();
    // Only call info for this task's own session is applied; a null or different session id is
    // logged and dropped.
    if (callSessionId != null && getId().equals(callSessionId)) {
      sendMessage(new Message.CallInfoUpdated(callInfo));
    } else {
      log.error("CallInfo.getCallSessionId()={} doesn't match AgentTask.getId()={}", callSessionId, getId());
    }
  }

  public void forceExpire() {
    // A timeout of 0 sets expireTime to createTime, which has already passed, so checkExpiration
    // sends Timeout unless the task was already marked expired.
    setQueueTimeout(0);
    checkExpiration();
  }

  @Override
  public long getQueueTime() {
    return SystemTime.asMillis() - createTime;
  }

  public void onSwitchoverStarted() {
    sendMessage(Message.SwitchoverStarted.INSTANCE);
  }

  public boolean isInHistory(Object id) {
    return offersHistory.contains(id);
  }

  public void clearHistory() {
    offersHistory.clear();
  }

  public boolean isExpirationSupported() {
    // Integer.MAX_VALUE as queue timeout marks a task that never expires by time.
    return queueTimeout != Integer.MAX_VALUE;
  }

  @NotNull
  public CDREventProcessor getCdrLogger() {
    return cdrEventProcessor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Two tasks are equal when priority and serial match; serials come from a single counter, so
    // distinct tasks differ.
    if (o instanceof AgentTask) {
      AgentTask at = (AgentTask)o;
      return priority == at.priority && serial == at.serial;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // For example priority 3 and serial 10 give 31 * 3 + 10 = 103.
    return (int)( 31 * priority + serial);
  }

  /**
   * A larger result means this task is higher priority or older; a task with isIgnorePresence
   * compares greater than one without, whatever the priorities, and anything not an AgentTask
   * compares as 0.
   */
  @Override
  public int compareTo(Object o) {
    if (this == o) {
      return 0;
    }

    if (o instanceof AgentTask) {
      AgentTask at = (AgentTask)o;

      // targeted tasks should go before others regardless of their priorities
      if( this.getConfig().isIgnorePresence() && !at.getConfig().isIgnorePresence() ) {
        return 1;
      }

      if( !this.getConfig().isIgnorePresence() && at.getConfig().isIgnorePresence() ) {
        return -1;
      }

      // Among equal priorities a smaller serial compares greater: serial 5 against serial 7 gives
      // 1, so the earlier task ranks higher.
      final int rv;
      if (priority > at.priority) {
        rv = 1;
      }
      else if (priority < at.priority) {
        rv = -1;
      }
      else {
        if (serial > at.serial) {
          rv = -1;
        }
        else if (serial < at.serial) {
          rv = 1;
        }
        else {
          rv = 0;
        }
      }
      return rv;
    } else {
      return 0;
    }
  }

  @Override
  public String toString() {
    // output detail level: 1 - in one line, 2 - details, 3 - history/verbose
    return toString(1);
  }

  /**
   * Level 1 gives a one-line summary, level 2 adds details and config, and levels of 3 and above
   * also list the offers history.
   */
  public String toString(int otl) {
    if (otl == 1) {
      return "{T#" + serial + " " + id + " " + type + (isCallbackConfirmed() ? "BACK" : "") + "}";
    }

    StringBuilder sb = new StringBuilder(256);
    sb.append("{T#").append(serial).append(" ").append(type);
    sb.append(", task=").append(id);
    sb.append(", data=").append(callInfo);
    sb.append(", priority=").append(priority);
    sb.append(", queueSecs=").append(getQueueTime() / 1000);
    sb.append(", startTime=").append(new Date(createTime));
    sb.append(", vmArrivedAt=").append(new Date(vmArrivedAt));
    // Shown in whole seconds and can be negative once the deadline has passed.
    sb.append(", secsToExpire=").append((expireTime - SystemTime.asMillis())/ 1000);
    sb.append(", timeout=").append(queueTimeout);
    sb.append(", dialAtempts=").append(dialAttempts);
    sb.append(", selectedGroup=").append(selectedSkillId);
    sb.append(", connectedTask=").append(parentTask);
    sb.append(", cdrProcessor={").append(cdrEventProcessor).append("}");
    sb.append("}");
    if (otl >= 3) {
      sb.append(", history={");
      Iterator<?> it = offersHistory.iterator();
      while (it.hasNext()) {
        sb.append(it.next()).append(it.hasNext() ? "," : "");
      }
      sb.append("}");
    }

    sb.append(", config=").append(routeConfig);
    sb.append("}");
    return sb.toString();
  }

  public long getHandlingTime() {
    // Time since acceptance, or 0 if the task has not been accepted.
    return acceptedAt == 0 ? 0 :  SystemTime.asMillis() - acceptedAt;
  }

  @NotNull
  private TransferResult createTransferResultForVMTransfer() {
    VMTransfConfig vmConfig = routeConfig.getVmlConfig();
    if (vmConfig.getAgentId() != null) {
      return TransferResult.createTransferToAgentVMResult(id, vmConfig.getAgentId());
    } else {
      return TransferResult.createTransferToSkillVMResult(id, vmConfig.getSkillId());
    }
  }

  private String logPrefix() {
    return toString(1) + ": ";
  }


  /**
   * Pulls task parameters from the parent or queue callback source task.
   */
  private void applyParentTask() {
    if (parentTask != null) {

      // Queue-callback child: copies over the parent's attached variables whose ids the child's
      // session lacks; for example child {1:a} and parent {1:x, 2:y} pass only {2:y} to
      // setCallAttachedVariables.
      if (parentTask.isCallbackConfirmed()) {
        CDRSession cdrSession = cdrEventProcessor.getCDRSession();
        if (cdrSession != null) {
          // QCB: inherit parent variables that the child doesn't have yet
          Map<Long, SecureValue> vars = cdrSession.getCallAttachedVariables();

          CDRSession parentCdrSession = parentTask.getCdrLogger().getCDRSession();
          Map<Long, SecureValue> parentVars = parentCdrSession.getCallAttachedVariables();

          Map<Long, SecureValue> inheritedVars = Maps.newHashMapWithExpectedSize(parentVars.size());
          for (Map.Entry<Long, SecureValue> entry : parentVars.entrySet()) {
            Long varId = entry.getKey();
            if (!vars.containsKey(varId)) {
              inheritedVars.put(varId,  entry.getValue());
            }
          }

          cdrSession.setCallAttachedVariables(inheritedVars);
        }

        // The CRM lookup result is taken from the parent as is, replacing any the child had.
        callInfo.setCRMLookupResult(parentTask.getCallInfo().getCRMLookupResult());
        Collection<Long> parentConnectorIds = parentTask.getCallInfo().getTransferConnectorIds();
        // Parent connector ids are added to the child's list, or copied into a new list when the
        // child has none.
        if (null != parentConnectorIds && !parentConnectorIds.isEmpty()) {
          Collection<Long> childConnectorIds = callInfo.getTransferConnectorIds();
          if (null == childConnectorIds) {
            callInfo.setTransferConnectorIds(new ArrayList<Long>(parentConnectorIds));
          } else {
            callInfo.getTransferConnectorIds().addAll(parentConnectorIds);
          }
        }
      } else {
        // take the parked participant from the parent unless this task already has one
        if (cdrEventProcessor.getAgentParticipant() == null) {
          cdrEventProcessor.setAgentParticipant(parentTask.getCdrLogger().getAgentParticipant());
        }
      }

      // A preview parent takes the child's call object, so the parent's getCall then returns the
      // call placed for it.
      if (parentTask.getAcdType() == AcdTaskType.PREVIEW) {
        parentTask.call = call;
      }
    }
  }

  public int getQueueTimeout() {
    return queueTimeout;
  }

  /**
   * Keeps expireTime consistent with the timeout; always measured from createTime, not from now.
   */
  private void setQueueTimeout(int timeout) {
    queueTimeout = timeout;
    expireTime = createTime + timeout;
  }

  /**
   * Reports the cancel to this task's listener and then, for a child, to the parent's listener;
   * failures of either listener are logged so the move to Completed always happens.
   */
  private void processTaskCanceled(@Nullable Long dispositionId, @Nullable Long dispositionTimeout) {
    try {
      CDRSession cdrSession = getCdrLogger().getCDRSession();
      AgentParticipant agentParticipant = getCdrLogger().getAgentParticipant();

      listener.onCanceled(this, cdrSession, agentParticipant, dispositionId, dispositionTimeout);
    } catch (Exception e) {
      log.error(logPrefix() + " onCanceled failed: task=" + this, e);
    }

    if (parentTask != null) {
      try {
        AgentParticipant agentParticipant = parentTask.getCdrLogger().getAgentParticipant();
        // The parent's notice uses the session of its agent participant when there is one, else
        // the parent's CDR session.
        CDRSession cdrSession = null != agentParticipant ? agentParticipant.getSession() : parentTask.getCdrLogger().getCDRSession();
        parentTask.listener.onChildCanceled(parentTask, this, cdrSession, agentParticipant);
      } catch (Exception e) {
        log.error(logPrefix() + " onChildCanceled failed: task=" + this, e);
      }
    }

    transition(State.Completed.class);
  }

  /**
   * Stops the bot synchronously first so it cannot report digits for a task being discarded, then
   * discards with a voicemail transfer or TIMEOUT_EXPIRED and moves to Completed.
   */
  private void processTimeout() {
    stopQueueTimeBotSync();
    TransferResult transferResult;

    // Voicemail on timeout is not offered to a confirmed callback, which has no caller on the line
    // to record.
    if (routeConfig.isRecordVoicemailOnTimeout() && !isCallbackConfirmed()) {
      transferResult = createTransferResultForVMTransfer();
    } else {
      transferResult = TransferResult.createTransferResult(id, TransferResult.ResultCode.TIMEOUT_EXPIRED);
    }

    listener.onDiscarded(this, transferResult, cdrEventProcessor.getCDRSession(), cdrEventProcessor.getAgentParticipant());
    transition(State.Completed.class);
  }

  /**
   * Ends the task after a digit press: a voicemail transfer or TRANSFER_INTERRUPTED, reported
   * without an agent participant.
   */
  private void processTermDigit(boolean transferToVoicemail) {
    if (transferToVoicemail) {
      TransferResult reason = createTransferResultForVMTransfer();
      listener.onDiscarded(this, reason, getCdrLogger().getCDRSession(), null);
    } else {
      TransferResult reason = TransferResult.createTransferResult(id, TransferResult.ResultCode.TRANSFER_INTERRUPTED);
      listener.onDiscarded(this, reason, getCdrLogger().getCDRSession(), null);
    }
    transition(State.Completed.class);
  }

  /**
   * Turns a waiting call into a queued callback: refreshes call info, stores the number, registers
   * the callback with the router, switches to the placeholder timeout and requeues. Callers close
   * the CDR queue entry for the old state before this runs.
   */
  private void processCallbackConfirmed() {

    // also refresh
    if (null != this.call) {
      CallInfo callInfoOld = callInfo;
      // The call's current info replaces the stored one, which is what makes isCallbackConfirmed
      // reflect the call from here on.
      callInfo = this.call.getCallInfo();

      log.debug("processCallbackConfirmed: {" + callInfoOld + "} -> {" + callInfo +"}");
    }

    CcrConfig ccrConfig = routeConfig.getCcrConfig();
    if (ccrConfig != null) {
      Long phoneNumberCavId = ccrConfig.getActualPhoneCavId();
      // With a configured phone-number CAV the confirmed number is written into that attached
      // variable of the CDR session.
      if (phoneNumberCavId != null) {
        log.debug("Callback number is saved into {} CAV", phoneNumberCavId);
        cdrEventProcessor.getCDRSession().setCallAttachedVariables(
                ImmutableMap.of(
                        phoneNumberCavId,
                        SecureValue.create(false, callbackNumber)
                )
        );
      }
    }

    try {
      router.registerCallback(this, callbackNumber);
    } catch (AcdTaskDuplicateException e) {
      log.debug("Duplicate callback request for number {} in campaign {}", callbackNumber, getCampaignId());
      campaignCtrl.setDisposition(new DispositionSetterDataImpl(getCampaignId(), getCdrLogger().getCDRSession(), null, -42L, SystemTime.asMillis()));
      processTaskCanceled(-42L, null);
      return;
    } catch (Exception e) {
      log.warn("Unexpected exception", e);
    }

    callInfo.setCallbackNumber(callbackNumber);
    // From here the task waits under the placeholder timeout, again counted from createTime.
    setQueueTimeout(routeConfig.getPlaceholderTimeout());
    cdrEventProcessor.setCreateTime(SystemTime.asMillis());
    // The caller's CDR participant is cleared since the callback no longer has that call leg in
    // the queue.
    cdrEventProcessor.setCDRParticipant(null);

    // Tells the live call, if any, that the transfer ended with CALLBACK_REQUESTED; errors here
    // are swallowed so requeueing still happens.
    try {
      TransferResult transferResult = TransferResult.createTransferResult(id, TransferResult.ResultCode.CALLBACK_REQUESTED);
      Call call = getCall();
      if (call != null) {
        call.onTransferCompleted(transferResult);
      }
    } catch (Exception e) {
      // ignore
    }

    // Clears a timeout that fired before confirmation so checkExpiration can fire again for the
    // placeholder timeout.
    expired.compareAndSet(true, false);

    // During a switchover on the primary the task is not requeued; the CallbackConfirmed handler
    // cancels it right after this returns.
    if (!isSwitchoverOnPrimary()) {
      transition(State.Waiting.Queued.class);
      router.queueAgentTaskToSkills(this);
    }
  }

  //<editor-fold desc="Messages">
  public interface Message {

    /**
     * Sent by onQueued; moves Initial to Queued, and is unexpected in every other state.
     */
    @Value
    class Queued implements Message {
      public static final Queued INSTANCE = new Queued();
    }

    /**
     * Carries the chosen agent, skill and station plus the reply that assign blocks on.
     */
    @Value
    @EqualsAndHashCode(callSuper = true)
    class Assign extends MessageWithReply<Boolean> implements Message {
      @NotNull
      private final AgentImpl agent;
      @Nullable
      private final Long skillId;
      @NotNull
      private final AgentStationInfo stationCdrInfo;

      public Assign(AgentImpl agent, Long skillId, AgentStationInfo stationCdrInfo, FsmReply<Boolean> futureReply) {
        super(futureReply);
        this.agent = agent;
        this.skillId = skillId;
        this.stationCdrInfo = stationCdrInfo;
      }
    }

    @Value
    class Offered implements Message {
      public static final Offered INSTANCE = new Offered();
    }

    @Value
    class Dialing implements Message {
      public static final Dialing INSTANCE = new Dialing();
    }

    /**
     * Agent session and audio options passed on to the listener's onAccepted.
     */
    @Value
    class Accepted implements Message {
      @NotNull
      private final CCUserSessionImpl agentSession;
      private final boolean playTone;
      private final boolean placeOnHold;

      public Accepted(@NotNull CCUserSessionImpl agentSession, boolean playTone, boolean placeOnHold) {
        if (agentSession == null) {
          throw new NullPointerException("agentSession is marked @NonNull but is null");
        }
        this.agentSession = agentSession;
        this.playTone = playTone;
        this.placeOnHold = placeOnHold;
      }
    }

    /**
     * Records who disposed (agent or system) and when; only Accepted handles it.
     */
    @Value
    class Disposed implements Message {

      private final long currentTimeMillis;
      @Nullable
      private final Long dispositionId;
      private final long dispositionTimeout;
      private final boolean reschedule;
      private final boolean byAgent;

      public Disposed(long currentTimeMillis, @Nullable Long dispositionId, long dispositionTimeout, boolean reschedule, boolean byAgent) {
        this.currentTimeMillis = currentTimeMillis;
        this.dispositionId = dispositionId;
        this.dispositionTimeout = dispositionTimeout;
        this.reschedule = reschedule;
        this.byAgent = byAgent;
      }
    }

    @Value
    class Returned implements Message {
      @NotNull
      private final ReturnReason reason;

      public Returned(@NotNull ReturnReason reason) {
        if (reason == null) {
          throw new NullPointerException("reason is marked @NonNull but is null");
        }
        this.reason = reason;
      }
    }

    /**
     * The reply is set true or false by the handler that processes it; mutable through the
     * generated setters.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    final class Cancel extends MessageWithReply<Boolean> implements Message {
      @Nullable
      private Long dispositionId;
      @Nullable
      private Long dispositionTimeout;

      public Cancel(Long dispositionId, Long dispositionTimeout, FsmReply<Boolean> futureReply) {
        super(futureReply);
        this.dispositionId = dispositionId;
        this.dispositionTimeout = dispositionTimeout;
      }
    }

    /**
     * Singleton with a private constructor, so only INSTANCE is ever sent.
     */
    @Value
    class SwitchoverStarted implements Message {
      public static final SwitchoverStarted INSTANCE = new SwitchoverStarted();

      private SwitchoverStarted() {}
    }

    /**
     * Like Cancel but with no reply, and not refused for callbacks.
     */
    @Data
    final class Kill implements Message {
      @Nullable
      private Long dispositionId;
      @Nullable
      private Long dispositionTimeout;

      public Kill(@Nullable Long dispositionId, @Nullable Long dispositionTimeout) {
        this.dispositionId = dispositionId;
        this.dispositionTimeout = dispositionTimeout;
      }
    }

    /**
     * Sent by checkExpiration; ignored while Offered and unexpected once Accepted.
     */
    @Value
    class Timeout implements Message {
      public static final Timeout INSTANCE = new Timeout();
    }

    /**
     * The flag says whether the task had expired when the CCR began.
     */
    @Value
    class CCREntered implements Message {
      private final boolean onExpiredTask;

      public CCREntered(boolean onExpiredTask) {
        this.onExpiredTask = onExpiredTask;
      }
    }

    /**
     * With the flag set, the Waiting states end the task as a queue timeout.
     */
    @Value
    class CCRAborted implements Message {
      private final boolean onExpiredTask;

      public CCRAborted(boolean onExpiredTask) {
        this.onExpiredTask = onExpiredTask;
      }

    }

    /**
     * Sent by onStopped when the bot reports CALLBACK_CONFIRMED; carries whether the request was
     * manual.
     */
    @Value
    class CallbackConfirmed implements Message {
      private final boolean manuallyInitiated;

      public CallbackConfirmed(boolean manuallyInitiated) {
        this.manuallyInitiated = manuallyInitiated;
      }
    }

    @Value
    class CallbackInitiated implements Message {
      public static final CallbackInitiated INSTANCE = new CallbackInitiated();
    }

    @Value
    class CallbackFailed implements Message {
      public static final CallbackFailed INSTANCE = new CallbackFailed();
    }

    /**
     * true sends the caller to voicemail, false only interrupts the transfer.
     */
    @Value
    class TermDigitPressed implements Message {
      private final boolean transferToVoicemail;

      public TermDigitPressed(boolean transferToVoicemail) {
        this.transferToVoicemail = transferToVoicemail;
      }
    }

    /**
     * Sent by onCallInfoUpdated once the session id matches this task.
     */
    @Value
    class CallInfoUpdated implements Message {
      private final CallInfo callInfo;

      public CallInfoUpdated(CallInfo callInfo) {
        this.callInfo = callInfo;
      }
    }

  }
  //</editor-fold>

  //<editor-fold desc="States">
  public static abstract class State extends FsmState<Message, State, AgentTask> {

    public void onMessage(@NotNull Message.Queued msgQueued, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgQueued, this);
    }

    public void onMessage(@NotNull Message.Assign msgAssign, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgAssign, this);
      // The assigning caller is answered false so assign returns at once instead of waiting for
      // its timeout.
      msgAssign.getFutureReply().set(false);
    }

    public void onMessage(@NotNull Message.Offered msgOffered, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgOffered, this);
    }

    public void onMessage(@NotNull Message.Dialing msgDialing, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgDialing, this);
    }

    public void onMessage(@NotNull Message.Accepted msgAccepted, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgAccepted, this);
    }

    public void onMessage(@NotNull Message.Disposed msgDisposed, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgDisposed, this);
    }

    public void onMessage(@NotNull Message.Returned msgReturned, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgReturned, this);
    }

    public void onMessage(@NotNull Message.Cancel msgCancel, @NotNull AgentTask self) {
      // The cancel reply is completed with false before logging, so callers holding the future
      // learn that nothing was cancelled.
      msgCancel.getFutureReply().set(false);
      self.processUnexpectedMessage(msgCancel, this);
    }

    public void onMessage(@NotNull Message.Kill msgKill, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgKill, this);
    }

    public void onMessage(@NotNull Message.Timeout msgTimeout, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgTimeout, this);
    }

    public void onMessage(@NotNull Message.CCREntered msgCcrEntered, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgCcrEntered, this);
    }

    public void onMessage(@NotNull Message.CCRAborted msgCcrAborted, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgCcrAborted, this);
    }

    public void onMessage(@NotNull Message.CallbackConfirmed msgCallbackConfirmed, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgCallbackConfirmed, this);
    }

    public void onMessage(@NotNull Message.CallbackInitiated msgCallbackInitiated, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgCallbackInitiated, this);
    }

    public void onMessage(@NotNull Message.CallbackFailed msgCallbackFailed, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgCallbackFailed, this);
    }

    public void onMessage(@NotNull Message.TermDigitPressed msgTermDigitPressed, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgTermDigitPressed, this);
    }

    public void onMessage(@NotNull Message.CallInfoUpdated msgCallInfoUpdated, @NotNull AgentTask self) {
      self.processUnexpectedMessage(msgCallInfoUpdated, this);
    }

    public void onMessage(@NotNull Message.SwitchoverStarted switchoverStarted, @NotNull AgentTask self) {
      self.processUnexpectedMessage(switchoverStarted, this);
    }

    /**
     * Start state; leaves only on Queued, and every other message is treated as unexpected.
     */
    public static final class Initial extends State {
      @Override
      public void onMessage(@NotNull Message.Queued msgQueued, @NotNull AgentTask self) {
        self.transition(State.Waiting.Queued.class);
      }
    }

    /**
     * States while the task waits to be handled; each defines how its CDR queue and agent records
     * are closed in beforeCompletion, which the shared handlers below call before ending or
     * converting the task.
     */
    private static abstract class Waiting extends State {

      public abstract void beforeCompletion(@NotNull AgentTask self, @NotNull CDREventProcessor.LeaveCause cdrCause);

      public static final class Queued extends Waiting {

        @Override
        public void onEnter(@NotNull AgentTask self, @NotNull State prevState) {
          // Forgets the previous agent and skill so a requeued task carries no stale assignment.
          self.assignedAgent = null;
          self.selectedSkillId = null;
          // Tasks aimed at one agent are not recorded as entering the ACD queue; a confirmed
          // callback also sets flag 45 on its ACD participant.
          if (!self.routeConfig.isTargetAgent()) {
            self.cdrEventProcessor.onEnteredAcdQueue();

            if (self.isCallbackConfirmed()) {
              ACDParticipant acdParticipant = self.cdrEventProcessor.getACDParticipant();
              acdParticipant.setFlag(45, true);
            }
          }

          // The bot is started on every entry to Queued, including requeues after a return or a
          // failed callback.
          self.queueTimeBot.start(self);

          // A task already marked expired gets no new Timeout from checkExpiration, so the timeout
          // is handled here at once.
          if (self.expired.get()) {
            onTimeout(self);
          }
        }

        @Override
        public void onMessage(@NotNull Message.Assign msgAssign, @NotNull AgentTask self) {
          // Only Queued accepts an assignment; on success the reply is set true before moving to
          // Assigned.
          try {
            log.debug("Task={} state=QUEUED start assigning to agent {}", self, msgAssign.agent);
            self.assignedAgent = msgAssign.getAgent();
            self.assignedAgentStation = msgAssign.getStationCdrInfo();
            self.selectedSkillId = msgAssign.getSkillId();
            // A queue-callback child skips the enteredAgent record, since it writes into the
            // parent's processor.
            if (null == self.parentTask || !self.parentTask.isCallbackConfirmed()) {
              self.cdrEventProcessor.enteredAgent(self.assignedAgent.getId(), self.selectedSkillId, self.assignedAgentStation);
            }
            self.callInfo.setPersonal(self.getConfig().isTargetAgent());
            self.callInfo.setSkillId(self.selectedSkillId);
            // Each assignment gets a new global offer id, so a task offered twice carries two
            // different ids.
            self.callInfo.setOfferId(lastOfferId.incrementAndGet());

            log.debug("Task={} assigning to agent {}, getting CDR session", self, msgAssign.agent);

            // Attached variables and text are copied into call info from the child's own session
            // when present, else from the processor's session.
            CDRSession cdrSession = null != self.callbackCdrSession ? self.callbackCdrSession : self.cdrEventProcessor.getCDRSession();
            self.callInfo.setCallAttachedVariables(cdrSession.getCallAttachedVariables());
            self.callInfo.setCallAttachedText(cdrSession.getCallAttachedText());

            log.debug("Task={} Agent={} state=QUEUED start transition to ASSIGNED", self.id, msgAssign.agent);

            msgAssign.getFutureReply().set(true);
            self.transition(Assigned.class);
          } catch (Exception e) {
            // keep the previous state but send false - requests same task again
            log.debug("Task={} state=QUEUED exception during assign", self, e);
            // Any failure leaves the task in Queued and answers false unless the reply was already
            // set.
            if (!msgAssign.getFutureReply().isDone()) {
              msgAssign.getFutureReply().set(false);
            }
          }
        }

        @Override
        public void onMessage(@NotNull Message.Timeout msgTimeout, @NotNull AgentTask self) {
          onTimeout(self);
        }

        /**
         * Starts the in-queue callback prompt when the route allows it, the callback is not yet
         * confirmed and no switchover has begun; otherwise closes the queue record and times the
         * task out.
         */
        private void onTimeout(@NotNull AgentTask self) {
          boolean cbConfirmed = self.isCallbackConfirmed();
          boolean cbConfigured = self.isStartCallbackConfirmationOnTimeout();
          boolean switchoverHasBeenStarted = self.switchoverHasBeenStarted;

          log.debug("onTimeout(isCallbackConfirmed={}, isCallbackConfigured={}, switchover={})",
                  cbConfirmed, cbConfigured, switchoverHasBeenStarted);
          if (!cbConfirmed && cbConfigured && !switchoverHasBeenStarted) {
            self.queueTimeBot.startBuildInCcr();
          } else {
            beforeCompletion(self, CDREventProcessor.LeaveCause.QUEUE_TIMEOUT);
            self.processTimeout();
          }
        }

        @Override
        public void beforeCompletion(@NotNull AgentTask self, @NotNull CDREventProcessor.LeaveCause cdrCause) {
          self.cdrEventProcessor.onLeftAcdQueue(cdrCause); // ACD wait time end
        }

        /**
         * Marks the switchover; a confirmed callback waiting in the queue is also flagged to keep
         * its callback record and then cancelled.
         */
        @Override
        public void onMessage(@NotNull Message.SwitchoverStarted switchoverStarted, @NotNull AgentTask self) {
          self.switchoverHasBeenStarted = true;
          if (self.isCallbackConfirmed()) {
            self.preserveCallbackRecord.set(true);
            self.queueTimeBot.stop();
            beforeCompletion(self, CDREventProcessor.LeaveCause.CANCELLED);
            self.processTaskCanceled(null, null);
          }
        }

      }

      public static final class Assigned extends Waiting {

        @Override
        public void onEnter(@NotNull AgentTask self, @NotNull State prevState) {
          // Records that this agent has been tried for the task; the set is cleared only by
          // clearHistory.
          self.offersHistory.add(self.assignedAgent.getId());
        }

        @Override
        public void onMessage(@NotNull Message.Offered msgOffered, @NotNull AgentTask self) {
          self.transition(Offered.class);
        }

        /**
         * Closes the agent record, the queue record unless the task targets one agent, and tells
         * the agent the task ended.
         */
        @Override
        public void beforeCompletion(@NotNull AgentTask self, @NotNull CDREventProcessor.LeaveCause cdrCause) {
          self.cdrEventProcessor.leftAgent(cdrCause, self.assignedAgentStation);
          if (!self.routeConfig.isTargetAgent()) {
            self.cdrEventProcessor.onLeftAcdQueue(cdrCause);
          }
          self.assignedAgent.onTaskTerminated(self.id);
        }

        @Override
        public void onMessage(@NotNull Message.Timeout msgTimeout, @NotNull AgentTask self) {
          // Same choice as Queued on timeout, except that a started switchover does not prevent
          // the CCR here.
          if (!self.isCallbackConfirmed() && self.isStartCallbackConfirmationOnTimeout()) {
            self.queueTimeBot.startBuildInCcr();
          } else {
            beforeCompletion(self, CDREventProcessor.LeaveCause.QUEUE_TIMEOUT);
            self.processTimeout();
          }
        }
      }

      public static final class Offered extends Waiting {

        @Override
        public void onEnter(@NotNull AgentTask self, @NotNull State prevState) {
          // Recorded once on entry; Dialing messages only add ringing events without changing
          // state.
          self.cdrEventProcessor.sentToAgent(self.assignedAgentStation);
        }

        @Override
        public void onMessage(@NotNull Message.Dialing msgDialing, @NotNull AgentTask self) {
          self.cdrEventProcessor.ringingStarted();
        }

        /**
         * Acceptance notifies the parent first, then this task's listener; stopping the bot in
         * finally covers both the success and the failure path.
         */
        @Override
        public void onMessage(@NotNull Message.Accepted msgAccepted, @NotNull AgentTask self) {
          AgentParticipant agentParticipant = self.cdrEventProcessor.getAgentParticipant();

          if (self.parentTask != null) {
            try {
              self.parentTask.listener.onChildAccepted(self.parentTask, self, agentParticipant);
              // Once a child is accepted its parent can no longer be interrupted, as the javadoc
              // on interruptible states.
              self.parentTask.setInterruptible(false);
            } catch (Exception e) {
              log.error(self.logPrefix() + " onChildAccepted failed", e);
            }
          }

          try {
            log.debug("Accepting task {}, agent participant {} - ACD task listener invocation {}", self, agentParticipant, self.listener);
            self.listener.onAccepted(self, msgAccepted.getAgentSession(), agentParticipant, msgAccepted.isPlayTone(), msgAccepted.isPlaceOnHold());
          } catch (AcdException e) {
            log.warn(self.logPrefix() + " failed to accept task", e);

            beforeCompletion(self, CDREventProcessor.LeaveCause.CANCELLED);
            self.processTaskCanceled(null, null);
            return;
          } finally {
            log.debug("Accepting task {}, stopping queueTimeBot {}", self, self.queueTimeBot);
            self.queueTimeBot.stop();
          }

          log.debug("Accepting task {}, CB confirmed {}", self, self.isCallbackConfirmed());
          // A confirmed callback's acceptance is not written as a CDR accept event here.
          if (!self.isCallbackConfirmed()) {
            self.cdrEventProcessor.accepted(self.assignedAgentStation);
          }
          self.acceptedAt = SystemTime.asMillis();
          self.transition(Accepted.class);
        }

        @Override
        public void beforeCompletion(@NotNull AgentTask self, @NotNull CDREventProcessor.LeaveCause cdrCause) {
          self.cdrEventProcessor.leftAgent(cdrCause, self.assignedAgentStation);
          if (!self.routeConfig.isTargetAgent()) {
            self.cdrEventProcessor.onLeftAcdQueue(cdrCause);
          }
          self.assignedAgent.onTaskTerminated(self.id);
        }

        /**
         * Records why the agent did not take the task, then picks the outcome: discard when the
         * dial attempts run out, timeout or callback prompt when the deadline passed meanwhile,
         * else back to the queue.
         */
        @Override
        public void onMessage(@NotNull Message.Returned msgReturned, @NotNull AgentTask self) {
          CDREventProcessor.LeaveCause cdrCause = ACD_REASON_TO_CDR.get(msgReturned.getReason());
          self.cdrEventProcessor.leftAgent(cdrCause, self.assignedAgentStation);
          if (cdrCause == CDREventProcessor.LeaveCause.REJECTED) {
            try {
              self.listener.onRejected(self, self.cdrEventProcessor.getAgentParticipant());
            } catch (Exception e) {
              log.error(self.logPrefix() + " onRejected failed", e);
            }
          }

          // Short-circuit leaves the unlimited value untouched; a target-agent task starting at 1
          // drops to 0 on its first return and is discarded with NOT_ACCEPTED.
          if (self.dialAttempts != INFINITY_DIAL_ATTEMPTS && --self.dialAttempts <= 0) {
            self.cdrEventProcessor.onLeftAcdQueue(CDREventProcessor.LeaveCause.CANCELLED);
            self.listener.onDiscarded(self,
                    TransferResult.createTransferResult(self.id, TransferResult.ResultCode.NOT_ACCEPTED),
                    self.cdrEventProcessor.getCDRSession(),
                    self.cdrEventProcessor.getAgentParticipant());
            self.transition(State.Completed.class);
          } else if (self.expireTime < SystemTime.asMillis()) {  // returned too late, already expired
            self.expired.set(true);
            if (self.isStartCallbackConfirmationOnTimeout()) {
              // Parks the task in Returned, which refuses assignments, while the callback prompt
              // runs.
              self.transition(Returned.class);
              self.queueTimeBot.startBuildInCcr();
            } else {
              self.cdrEventProcessor.onLeftAcdQueue(CDREventProcessor.LeaveCause.QUEUE_TIMEOUT);
              self.processTimeout();
            }
          } else {
            // The state must be Queued before the router sees the task again, because only Queued
            // accepts the next Assign.
            self.transition(Queued.class);
            self.router.queueAgentTaskToSkills(self);   // and go directly back to router
          }
        }

        @Override
        public void onMessage(@NotNull Message.Timeout msgTimeout, @NotNull AgentTask self) {
          // timeout is ignored while the task is offered
        }
      }

      /**
       * Holding state for an expired, returned task while the callback prompt runs; closing only
       * the queue record since no agent is attached.
       */
      public static final class Returned extends Waiting {

        @Override
        public void beforeCompletion(@NotNull AgentTask self, @NotNull CDREventProcessor.LeaveCause cdrCause) {
          self.cdrEventProcessor.onLeftAcdQueue(cdrCause);
        }
      }

      /**
       * Shared by all Waiting states; the bot is stopped even when the cancel is then refused
       * because a callback number is set.
       */
      @Override
      public void onMessage(@NotNull Message.Cancel msgCancel, @NotNull AgentTask self) {
        self.queueTimeBot.stop();

        if (self.isOrWillBeCallback()) {
          log.debug(self.logPrefix() + "Cancel ignored for callback");
          msgCancel.getFutureReply().set(false);
        } else {
          beforeCompletion(self, CDREventProcessor.LeaveCause.CANCELLED);
          self.processTaskCanceled(msgCancel.getDispositionId(), msgCancel.getDispositionTimeout());
          msgCancel.getFutureReply().set(true);
        }

      }

      /**
       * Ends any waiting task regardless of callback state.
       */
      @Override
      public void onMessage(@NotNull Message.Kill msgKill, @NotNull AgentTask self) {
        self.queueTimeBot.stop();

        beforeCompletion(self, CDREventProcessor.LeaveCause.CANCELLED);
        self.processTaskCanceled(msgKill.getDispositionId(), msgKill.getDispositionTimeout());
      }

      @Override
      public void onMessage(@NotNull Message.TermDigitPressed msgTermDigitPressed, @NotNull AgentTask self) {
        // The CDR leave cause follows the digit: SENT_TO_VOICEMAIL for the voicemail digit,
        // CANCELLED for the termination digit.
        beforeCompletion(self, msgTermDigitPressed.isTransferToVoicemail() ?
                CDREventProcessor.LeaveCause.SENT_TO_VOICEMAIL
                : CDREventProcessor.LeaveCause.CANCELLED);
        self.processTermDigit(msgTermDigitPressed.isTransferToVoicemail());
      }

      @Override
      public void onMessage(@NotNull Message.CCREntered msgCcrEntered, @NotNull AgentTask self) {
        // DO NOTHING
      }

      /**
       * Abort on a task that had not expired leaves it waiting with its original deadline restored
       * by onBuildInCcrAborted.
       */
      @Override
      public void onMessage(@NotNull Message.CCRAborted msgCcrAborted, @NotNull AgentTask self) {
        if (msgCcrAborted.isOnExpiredTask()) {
          self.stopQueueTimeBotSync();
          beforeCompletion(self, CDREventProcessor.LeaveCause.QUEUE_TIMEOUT);
          self.processTimeout();
        }
      }

      /**
       * Closes the current waiting record with QUEUE_TIMEOUT when the prompt followed a timeout,
       * else CANCELLED, then reopens the task as a callback through processCallbackConfirmed.
       */
      @Override
      public void onMessage(@NotNull Message.CallbackConfirmed msgCallbackConfirmed, @NotNull AgentTask self) {
        ACDParticipant acdParticipant = self.cdrEventProcessor.getACDParticipant();
        if (null != acdParticipant) {
          acdParticipant.setQueueCallback(self.getSelectedSkillId(), self.callbackNumber);
        }

        if (self.expired.get()) {
          beforeCompletion(self, CDREventProcessor.LeaveCause.QUEUE_TIMEOUT);
        } else {
          beforeCompletion(self, CDREventProcessor.LeaveCause.CANCELLED);
        }

        self.processCallbackConfirmed();
        // During a switchover on the primary the just-converted callback is cancelled instead of
        // left in the queue; processCallbackConfirmed skipped the requeue in that case.
        if (self.isSwitchoverOnPrimary()) {
          self.queueTimeBot.stop();
          beforeCompletion(self, CDREventProcessor.LeaveCause.CANCELLED);
          self.processTaskCanceled(null, null);
        }
      }

      @Override
      public void onMessage(@NotNull Message.CallInfoUpdated msgCallInfoUpdated, @NotNull AgentTask self) {
        // Adopts the new call info and, when an agent is assigned, tells that agent the task
        // changed.
        self.callInfo = msgCallInfoUpdated.getCallInfo();
        AgentImpl agentImpl = self.assignedAgent;
        if (null != agentImpl) {
          agentImpl.onTaskUpdated(self.id);
        }
      }

      /**
       * Only Queued adds the callback cancel on switchover; the other waiting states only record
       * it.
       */
      @Override
      public void onMessage(@NotNull Message.SwitchoverStarted switchoverStarted, @NotNull AgentTask self) {
        self.switchoverHasBeenStarted = true;
      }

    }

    public static final class Accepted extends State {

      @Override
      public void onEnter(@NotNull AgentTask self, @NotNull State prevState) {
        // Restores the original deadline, undoing the placeholder timeout or the CCR extension,
        // and clears the callback number so Cancel is no longer refused.
        self.expireTime = self.createTime + self.queueTimeout;
        self.callbackNumber = null;
        self.preserveCallbackRecord.set(false);
      }

      @Override
      public void onMessage(@NotNull Message.Returned msgReturned, @NotNull AgentTask self) {
        CDREventProcessor.LeaveCause cdrCause = ACD_REASON_TO_CDR.get(msgReturned.getReason());
        // Only a return because the agent went not-ready is handled after acceptance: the task is
        // disposed with no disposition id, timeout 0 and reschedule true, then completed.
        if (cdrCause == CDREventProcessor.LeaveCause.SWITCHED_NOT_READY) { // agent leaves after having accepted the task
          AgentParticipant agentParticipant = self.getCdrLogger().getAgentParticipant();
          CDRSession cdrSession = (null != agentParticipant) ? agentParticipant.getSession() : self.getCdrLogger().getCDRSession();
          self.listener.onDisposed(self, cdrSession, agentParticipant, null, 0L, true);
          self.transition(Completed.class);
        } else {
          self.processUnexpectedMessage(msgReturned, this);
        }
      }

      /**
       * Tells the parent first and stamps its childDisposeTime, then reports the disposition to
       * this task's listener; listener errors are logged so the task still completes.
       */
      @Override
      public void onMessage(@NotNull Message.Disposed msgDisposed, @NotNull AgentTask self) {
        boolean byAgent = msgDisposed.isByAgent();
        AgentParticipant agentParticipant = self.cdrEventProcessor.getAgentParticipant();

        if( self.parentTask != null ) {
          try {
            self.parentTask.listener.onChildDisposed(self.parentTask, self, byAgent ? agentParticipant : null);
          } catch (Exception e) {
            log.error(self.logPrefix() + " onChildDisposed failed", e);
          }
          self.parentTask.childDisposeTime = SystemTime.asMillis();
        }

        try {
          CDRSession cdrSession = (null != agentParticipant) ? agentParticipant.getSession() : self.getCdrLogger().getCDRSession();
          Long dispositionId = msgDisposed.getDispositionId();
          // For a PREVIEW task with disposition -44 the listener gets no agent participant, no
          // disposition id and timeout 0.
          if (AcdTaskType.PREVIEW == self.getAcdType() && (dispositionId != null) && (-44L == dispositionId)) {
              self.listener.onDisposed(self, msgDisposed.getCurrentTimeMillis(), cdrSession, null, null, 0L, msgDisposed.isReschedule());
          } else {
              self.listener.onDisposed(self, msgDisposed.getCurrentTimeMillis(), cdrSession, byAgent ? agentParticipant : null, dispositionId, msgDisposed.getDispositionTimeout(), msgDisposed.isReschedule());
          }
        } catch (Exception e) {
          log.error(self.logPrefix() + " onDisposed failed", e);
        }

        self.transition(Completed.class);
      }

      @Override
      public void onMessage(@NotNull Message.CallbackInitiated msgCallbackInitiated, @NotNull AgentTask self) {
        // A started callback ends this task.
        self.transition(Completed.class);
      }

      @Override
      public void onMessage(@NotNull Message.CallbackFailed msgCallbackFailed, @NotNull AgentTask self) {
        // A failed callback puts the task back in the queue and hands it to the router, which
        // re-runs Queued.onEnter.
        self.transition(State.Waiting.Queued.class);
        self.router.queueAgentTaskToSkills(self);
      }

      @Override
      public void onMessage(@NotNull Message.Kill msgKill, @NotNull AgentTask self) {
        beforeCompletion(self, CDREventProcessor.LeaveCause.CANCELLED);
        self.processTaskCanceled(msgKill.getDispositionId(), msgKill.getDispositionTimeout());
      }

      @Override
      public void onMessage(@NotNull Message.Cancel msgCancel, @NotNull AgentTask self) {
        // Same rule as the Waiting cancel, but no bot stop since acceptance already stopped it.
        if (self.isOrWillBeCallback()) {
          log.debug(self.logPrefix() + "Cancel ignored for callback");
          msgCancel.getFutureReply().set(false);
        } else {
          beforeCompletion(self, CDREventProcessor.LeaveCause.CANCELLED);
          self.processTaskCanceled(msgCancel.getDispositionId(), msgCancel.getDispositionTimeout());
          msgCancel.getFutureReply().set(true);
        }
      }

      @Override
      public void onMessage(@NotNull Message.CallInfoUpdated msgCallInfoUpdated, @NotNull AgentTask self) {
        self.callInfo = msgCallInfoUpdated.getCallInfo();
        AgentImpl agentImpl = self.assignedAgent;
        // Unlike Waiting, an assigned agent is assumed here, since Accepted is only reached
        // through an assignment.
        agentImpl.onTaskUpdated(self.id);
      }

      /**
       * After acceptance only the agent is told the task ended; no CDR queue or agent leave is
       * written here.
       */
      private void beforeCompletion(@NotNull AgentTask self, @NotNull CDREventProcessor.LeaveCause cdrCause) {
        self.assignedAgent.onTaskTerminated(self.id);
      }

    }

    /**
     * Final state; it overrides no message handler, so late messages are logged and Assign or
     * Cancel callers are answered false.
     */
    public static final class Completed extends State {
      @Override
      public void onEnter(@NotNull AgentTask self, @NotNull State prevState) {
        // Closes the CDR record, stops the bot and removes the task from the router on entry.
        self.cdrEventProcessor.onCompleted();
        self.queueTimeBot.stop();
        self.router.removeTaskFromRouter(self);
      }
    }
  }
  //</editor-fold>
}
