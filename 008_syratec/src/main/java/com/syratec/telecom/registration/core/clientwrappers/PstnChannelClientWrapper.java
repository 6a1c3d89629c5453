/*
 * Client-side PSTN channel that forwards telephony calls (dial, play, record, digits, ANI/DNIS,
 * hang-up) to a remote PstnChannelsController under the channel's registration id, and fans remote
 * network events out to local listeners. Before each remote call a filterInvocation strategy is
 * checked; when it applies, or when the remote side cannot be reached, the answer comes from the
 * shared DeadChannel stub instead. A failed connection also calls suicide(). Call state is tracked
 * in hasActiveCall: accepted incoming calls and successful async dials set it, drop notifications
 * clear it and wake unassignment, which waits up to two seconds for the drop.
 */
package com.syratec.telecom.registration.core.clientwrappers;

import com.syratec.inf.SecureValue;
import com.syratec.telecom.AnalyzeType;
import com.syratec.telecom.CallData;
import com.syratec.telecom.Channel;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.PstnChannel;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.interfaces.AnalyzeListener;
import com.syratec.telecom.interfaces.ChannelsService;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.telecom.registration.PriorityNetworkSubscription;
import com.syratec.telecom.registration.core.ChannelsStorage;
import com.syratec.telecom.registration.core.ListenersController;
import com.syratec.telecom.registration.core.VirtualChannelAllocator;
import com.syratec.telecom.registration.interfaces.channels.PstnChannelsController;
import com.syratec.util.Pair;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jboss.logging.Logger;
import org.jboss.remoting.CannotConnectException;

public class PstnChannelClientWrapper extends VoiceChannelClientWrapper implements PstnChannel, NetworkListener, PriorityNetworkSubscription {
  private static final Logger LOG = Logger.getLogger(PstnChannelClientWrapper.class);

  private static final String RCSID = "$Id$";

  @Override
  protected Logger getLogger() {
    return LOG;
  }

  /**
   * Same object the superclass receives, kept with its PSTN-specific type so PSTN-only calls such
   * as dialAsync and getANI can be made directly.
   */
  private final PstnChannelsController remote;
  /**
   * Plain listeners for call events, guarded by synchronizing on this list; the same lock also
   * guards priorityNetworkListener.
   */
  private final List<NetworkListener> networkListeners = new ArrayList<>();
  /**
   * Channel group, used both to allocate and release virtual channels and as the billing group.
   */
  private final String group;
  /**
   * False for the two outbound constructors and true for the one that receives an existing id and
   * boardId.
   */
  private final boolean isInbound;

  public boolean isInbound() {
    return isInbound;
  }

  @Override
  protected Pair<Long, String> allocateVC() {
    return getAllocator().allocateChannel(group);
  }

  @Override
  protected boolean releaseVC() {
    // Without a registration id there is nothing to release, so false is returned and the
    // allocator is not called.
    if (getRegId() == null)
      return false;
    return getAllocator().releaseChannel(getRegId(), group);
  }

  public PstnChannelClientWrapper(String group, PstnChannelsController remote,
                                  ChannelsStorage registry, ChannelsService chanServ,
                                  VirtualChannelAllocator allocator, ListenersController listenersCtrl) {
    super(remote, registry, allocator, listenersCtrl);
    this.remote = remote;
    this.group = group;
    isInbound = false;
  }

  public PstnChannelClientWrapper(String group, PstnChannelsController remote,
                                  ChannelsStorage registry, VirtualChannelAllocator allocator,
                                  ListenersController listenersCtrl) {
    super(remote, registry, allocator, listenersCtrl);
    this.remote = remote;
    this.group = group;
    isInbound = false;
  }

  public PstnChannelClientWrapper(long id, int boardId, String group,
                                  VirtualChannelAllocator allocator, PstnChannelsController remote,
                                  ChannelsStorage registry, ChannelsService chanServ, ListenersController listenersCtrl) {
    // Inbound form: the remote id and board are already known, so they go straight to the
    // superclass.
    super(remote, id, boardId, registry, allocator, listenersCtrl);
    this.group = group;
    this.remote = remote;
    isInbound = true;
  }

  @Override
  public void getDigits(final DigitOperationListener listener, GetDigitParams params) {
    // When the active strategy applies, the listener still gets a result: a false/empty digit
    // value with cause -1, then onTransmissionEnded, in that order, posted through
    // executeAsyncTask rather than run inline.
    if (filterInvocation(ACTIVE_STRATEGY)) {
      log.error("can not getDigit on unassigned channel " + getWrapDesc());
      executeAsyncTask(new Runnable() {
        @Override
        public void run() {
          listener.onDigitResult(SecureValue.create(false, ""), new ResultCause(-1));
          listener.onTransmissionEnded();
        }
      });
      return;
    }

    super.getDigits(listener, params);
  }

  @Override
  public void play(final PlayOperationListener listener, PlayParams params) {
    // Same failure shape as getDigits: play result 0 with cause -1, then transmission end,
    // delivered through executeAsyncTask.
    if (filterInvocation(ACTIVE_STRATEGY)) {
      log.warn("can not play on unassigned channel " + getWrapDesc());
      executeAsyncTask(new Runnable() {
        @Override
        public void run() {
          listener.onPlayResult(0L, new ResultCause(-1));
          listener.onTransmissionEnded();
        }
      });
      return;
    }

    super.play(listener, params);
  }

  @Override
  public int playTone(final int freq1, final int freg2, final int dcb1, final int dcb2, final int duration) {
    if (log.isDebugEnabled())
      log.debug("playTone( freq1, freg2, dcb1, dcb2, duration) on " + getWrapDesc());

    // Under the active strategy the DeadChannel stub answers -1 and no remote call is made.
    if (filterInvocation(ACTIVE_STRATEGY)) {
      return dc.playTone(freq1, freg2, dcb1, dcb2, duration);
    }

    try {
      return remote.playTone(getRegId(), freq1, freg2, dcb1, dcb2, duration);
    } catch (CannotConnectException e) {
      log.warn("Can't connect to TS", e);
      suicide();
      return dc.playTone(freq1, freg2, dcb1, dcb2, duration);
    }
  }

  @Override
  public void record(final RecordOperationListener listener, RecordParams params) {
    if (log.isDebugEnabled())
      log.debug("record( filename, maxDigits, maxSilence, maxTime, termDigit, clearDigitBuffer) on " + getWrapDesc());

    // No log line here, unlike getDigits and play, but the same pattern: record result cause -1
    // followed by transmission end.
    if (filterInvocation(ACTIVE_STRATEGY)) {
      executeAsyncTask(new Runnable() {
        @Override
        public void run() {
          listener.onRecordResult(new RecordResultCause(-1));
          listener.onTransmissionEnded();
        }
      });
      return;
    }
    super.record(listener, params);
  }

  @Override
  public boolean isFarEndConnected() {
    if (log.isTraceEnabled())
      log.trace("isFarEndConnected id=" + getRegId());

    // Stub answer is false, which also covers the CannotConnectException path below.
    if (filterInvocation(ACTIVE_STRATEGY))
      return dc.isFarEndConnected();

    try {
      return remote.isFarEndConnected(getRegId());
    } catch (CannotConnectException ex) {
      log.warn("Can't connect to TS", ex);
      suicide();
      return dc.isFarEndConnected();
    }
  }

  @Override
  public String getBillingGroup() {
    if (log.isDebugEnabled()) log.debug("getBillingGroup() on " + getWrapDesc());
    // Uses the passive strategy rather than the active one, and when it applies the stub's empty
    // string is returned; otherwise the group is answered locally without a remote call.
    if (filterInvocation(PASSIVE_STRATEGY)) {
      return dc.getBillingGroup();
    }
    return group;
  }

  /**
   * Skips the strategy check entirely, so the group is returned even where getBillingGroup would
   * give "".
   */
  public String getBillingGroupOnRelease() {
    if (log.isDebugEnabled()) log.debug("getBillingGroupOnRelease() on " + getWrapDesc());
    return group;
  }

  /**
   * True while an accepted incoming call or a successful async dial is in progress; cleared by
   * setDroppedStatus and by waitForCallDropped.
   */
  private final AtomicBoolean hasActiveCall = new AtomicBoolean(false);
  private final Lock droppedCondLock = new ReentrantLock();
  /**
   * Signalled by fireDroppedCond when a drop arrives; awaited in waitForCallDropped, both under
   * droppedCondLock.
   */
  private final Condition droppedCond = droppedCondLock.newCondition();

  /**
   * Optional listener notified before all plain listeners on a drop; never told about incoming
   * calls.
   */
  private NetworkListener priorityNetworkListener;

  @Override
  protected void onAssigned() {
    super.onAssigned();
  }

  @Override
  protected void onUnassign() {
    super.onUnassign();
    // Runs after the superclass unassign work, so unassignment blocks the caller for up to two
    // seconds if a call is still marked active.
    waitForCallDropped();
  }

  private void waitForCallDropped() {
    droppedCondLock.lock();
    try {
      // Checking the flag while holding the lock that fireDroppedCond also takes lets await
      // release it atomically for the signalling thread.
      if (!hasActiveCall.get()) {
        return;
      }
      log.info("Wait for call dropped...");
      // Returns true when signalled and false after the 2-second timeout; both outcomes, and an
      // interrupt, fall through to the finally block.
      if (droppedCond.await(2, TimeUnit.SECONDS)) {
        log.info("got it.");
      } else {
        log.info("Can't wait for HangUp on channel " + getWrapDesc());
      }
    } catch (InterruptedException e) {
      log.info("Interrupted: ", e);
    } finally {
      // Cleared whatever the outcome, so a later unassign never waits for a drop that was already
      // waited on.
      hasActiveCall.set(false);
      droppedCondLock.unlock();
    }
  }

  @Override
  protected void onRelease() {
    super.onRelease();
  }

  @Override
  public int acceptIncomingCall(Long participantId) {
    if (log.isDebugEnabled())
      log.debug("acceptIncomingCall();   id=" + getWrapDesc());
    if (filterInvocation(ACTIVE_STRATEGY)) {
      return dc.acceptIncomingCall();
    }
    try {
      return remote.acceptIncomingCall(getRegId());
    } catch (CannotConnectException e) {
      log.warn("Can't connect to TS", e);
      suicide();
      return dc.acceptIncomingCall();
    }
  }

  @Override
  public String getANI() {
    if (log.isDebugEnabled())
      log.debug("getANI() on=" + getWrapDesc());

    if (filterInvocation(ACTIVE_STRATEGY)) {
      return dc.getANI();
    }
    try {
      return remote.getANI(getRegId());
    } catch (CannotConnectException e) {
      log.warn("Can't connect to TS", e);
      suicide();
      return dc.getANI();
    }
  }

  @Override
  public String getDNIS() {
    if (log.isDebugEnabled())
      log.debug("getDNIS() on=" + getWrapDesc());
    if (filterInvocation(ACTIVE_STRATEGY)) {
      return dc.getDNIS();
    }
    try {
      return remote.getDNIS(getRegId());
    } catch (CannotConnectException e) {
      log.warn("Can't connect to TS", e);
      suicide();
      return dc.getDNIS();
    }
  }

  @Override
  public int hangUp() {
    final Long id = getRegId();
    if (log.isDebugEnabled())
      log.debug("hangUp() on " + getWrapDesc());
    // A channel with no registration id or one that has died returns 0 at once, without a drop
    // notice or remote hang-up.
    if (id == null || hasDied()) return 0;

    // Local listeners are told of the drop through executeAsyncTask, with empty DNIS/ANI and the
    // current call id.
    executeAsyncTask(new Runnable() {
      @Override
      public void run() {
        CallData dropData = new CallData();
        dropData.setCallID(getCallId());
        onCallDropped(new NetworkEvent(PstnChannelClientWrapper.this, "", ""), dropData);
      }
    });

    // The remote hang-up is deferred as a finalizer and uses the id captured above, not whatever
    // getRegId() returns when it runs; a connection failure there is only logged.
    addFinalizer(new Runnable() {
      @Override
      public void run() {
        try {
          remote.hangUp(id);
        } catch (CannotConnectException e) {
          log.warn("Can't connect to TS", e);
        }
      }
    });

    // Returns the stub's -1 when the passivating strategy applies, otherwise 0; the drop notice
    // and finalizer above are queued in both cases.
    if (filterInvocation(PASSIVATING_STRATEGY)) {
      return dc.hangUp();
    }
    return 0;
  }

  @Override
  public boolean hasConnection() {
    if (log.isDebugEnabled())
      log.debug("hasConnection() on=" + getWrapDesc());
    if (filterInvocation(ACTIVE_STRATEGY)) {
      return dc.hasConnection();
    }

    try {
      // Wall-clock timing of the remote call, logged only at debug level.
      long t0 = System.currentTimeMillis();
      boolean result = remote.hasConnection(getRegId());
      long t1 = System.currentTimeMillis();
      if (log.isDebugEnabled())
        log.debug("hasConnection() returned " + result + " in " + (t1 - t0) + " ms.");
      return result;
    } catch (CannotConnectException e) {
      log.warn("Can't connect to TS", e);
      suicide();
      return dc.hasConnection();
    }
  }

  @Override
  public NetworkListener setPriorityDroppedListener(NetworkListener listener) {
    synchronized (networkListeners) {
      // A listener already registered as a plain listener is refused, and the method returns that
      // same listener instead of the previous priority one.
      if (networkListeners.contains(listener)) {
        log.warn("Priority listener " + listener + " is already set as simple one");
        return listener;
      }
      NetworkListener oldListener = priorityNetworkListener;
      priorityNetworkListener = listener;
      return oldListener;
    }
  }

  @Override
  public void removePriorityDroppedListener() {
    // Passing null clears the slot; the previous priority listener is returned by the delegate but
    // discarded here.
    setPriorityDroppedListener(null);
  }

  @Override
  public void addListener(NetworkListener listener) {
    if (log.isDebugEnabled())
      log.debug(getWrapDesc() + " : adding network listener: " + listener);

    if (filterInvocation(PASSIVE_STRATEGY))
      return;

    synchronized (networkListeners) {
      // Duplicates are rejected against both the plain list and the priority slot, so one object
      // is never notified twice per drop.
      if (networkListeners.contains(listener) || priorityNetworkListener == listener) {
        log.warn("listner " + listener + " is already set for channel " + getWrapDesc());
        return;
      }
      networkListeners.add(listener);
    }

    // Size is read outside the lock, so the logged total is only a snapshot.
    if (log.isDebugEnabled())
      log.debug("listener added. total: " + networkListeners.size());

  }

  @Override
  public void removeListener(NetworkListener listener) {
    if (log.isDebugEnabled())
      log.debug(getWrapDesc() + " : trying to remove network listener: " + listener);

    if (filterInvocation(PASSIVE_STRATEGY))
      return;

    synchronized (networkListeners) {

      // Removes a single plain listener; the priority listener is not affected and needs
      // removePriorityDroppedListener.
      if (!networkListeners.remove(listener)) {
        log.info("listener " + listener + " is not set for channel " + getWrapDesc());
        return;
      }
    }

  }

  public void removeAllListeners() {
    if (log.isDebugEnabled())
      log.debug(getWrapDesc() + " removing all network listeners");

    if (filterInvocation(PASSIVE_STRATEGY))
      return;

    synchronized (networkListeners) {
      networkListeners.clear();
      priorityNetworkListener = null;
    }
  }

  @Override
  public void removeAllListenersExcept(NetworkListener listener) {
    if (log.isDebugEnabled())
      log.debug(getWrapDesc() + " removing all network listeners but " + listener);

    if (filterInvocation(PASSIVE_STRATEGY))
      return;

    synchronized (networkListeners) {
      // Example: with plain [A, B] and priority P, keeping A leaves plain [A] and clears P;
      // keeping P leaves plain [] and priority P.
      boolean had = networkListeners.contains(listener);
      networkListeners.clear();
      if (had) networkListeners.add(listener);
      if (priorityNetworkListener != listener)
        priorityNetworkListener = null;
    }
  }

  @Override
  public String getSipCallId() {
    return null;
  }

  public void setDroppedStatus() {
    // Without an active call nothing is signalled, so a drop with no accepted call leaves any
    // waiter to time out.
    if (!hasActiveCall.get()) {
      return;
    }
    // Signals before clearing the flag.
    fireDroppedCond();
    hasActiveCall.set(false);
  }

  private void notifyCallDropped(NetworkListener listener, NetworkEvent event, CallData data) {
    try {
      log.info(
              "notifyCallDropped() " + event.getDNIS() + " listener for call from "
                      + event.getANI()
      );
      // Runtime exceptions are logged and swallowed so one failing listener does not stop the rest
      // from being notified.
      listener
              .onCallDropped(event, data);

    } catch (RuntimeException e) {
      log.warn("listener " + listener + " threw an exception", e);
    }
  }

  @Override
  public void onCallDropped(NetworkEvent event, CallData data) {
    if (log.isDebugEnabled())
      log.debug("dropped call notification: " + event);

    // State is updated and waiters woken before any listener runs.
    setDroppedStatus();

    // The event is rebuilt with this wrapper as source and is null-safe: a null event yields null
    // DNIS and ANI.
    final NetworkEvent localEvent = new NetworkEvent(this, event == null ? null
            : event.getDNIS(), event == null ? null : event.getANI());
    List<NetworkListener> listeners;
    NetworkListener priorityListener;

    // Listener list and priority slot are copied together under the lock, so notification runs
    // without holding it and tolerates listeners that add or remove themselves.
    synchronized (networkListeners) {
      listeners = new CopyOnWriteArrayList<>(networkListeners);
      priorityListener = priorityNetworkListener;
    }

    if (priorityListener != null) {
      notifyCallDropped(priorityListener, localEvent, data);
    }

    for (final NetworkListener listener : listeners) {
      notifyCallDropped(listener, localEvent, data);
    }
  }

  private void fireDroppedCond() {
    droppedCondLock.lock();
    try {
      droppedCond.signal();
    } finally {
      droppedCondLock.unlock();
    }
  }

  @Override
  public IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data) {
    if (log.isDebugEnabled())
      log.debug("incoming call notification: " + event);

    // Any incoming notification counts as proof the remote side is alive, before any listener is
    // asked.
    reportAlive();
    List<NetworkListener> listeners;

    synchronized (networkListeners) {
      listeners = new CopyOnWriteArrayList<>(networkListeners);
    }

    // Listeners are asked in registration order; the first answer that is not a rejection wins,
    // and a listener that throws is treated like a rejection.
    for (NetworkListener listener : listeners) {
      try {
        IncomingNotificationResult ack = listener.onIncomingCall(event, data);

        log.debug("listener " + listener + " returned " + ack);
        switch (ack.getCause()) {
          case INCOMING_CALL_REJECTED:
            break;
          case INCOMING_CALL_ACCEPTED:
            // Falls through to default on purpose: an accepted call marks the channel active and
            // returns the ack, while any other non-rejected cause returns it without marking.
            hasActiveCall.set(true);
          default:
            return ack;
        }
      } catch (RuntimeException e) {
        log.warn("listener " + listener + " threw an exception", e);
      }
    }
    // Reached when every listener rejected or threw, or there are none; the rejection carries the
    // incoming call id from data.
    return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, data.getCallID());
  }

  @Override
  public CallData dial(final String number, final String ani, final boolean analyze,
                       final int analyzeLevel, final String callId, final int timeoutMS) {
    if (log.isDebugEnabled()) log.debug("dial() on=" + getWrapDesc());

    // Preset to the stub result (iVal -5), so any path where the task does not store a value
    // returns the dead-channel answer.
    final AtomicReference<CallData> resultHolder = new AtomicReference<CallData>(dc.dial());

    Runnable task = new Runnable() {
      @SuppressWarnings("null")
      public void run() {
        try {
          log.debug("dial task. remote=" + remote);
          CallData result =
                  remote.dial(getRegId(), number, ani, analyze, analyzeLevel, callId, timeoutMS);

          log.debug("returned : " + result);

          // A result of -8 is turned into AssignmentException, which the catch below passes to
          // isMortal like any other failure.
          if (result.iVal == -8) {
            throw new AssignmentException();
          }
          // Other negative results cancel the assignment but are still stored and returned to the
          // caller.
          if (result.iVal < 0) {
            cancelAssignment();
          }

          reportAlive();

          resultHolder.set(result);
          setCallId(result.getCallID());
        } catch (Throwable e) {
          log.info("got exception", e);

          // Failures isMortal rejects are rethrown; the others lead to suicide() and the stub dial
          // result.
          if (!isMortal(e)) {
            throw (RuntimeException) e;
          }
          log.warn("Can't connect to TS", e);
          suicide();
          resultHolder.set(dc.dial());
        }
      }
    };
    // The task is handed to the activating strategy; when that filter applies the stub result is
    // returned and resultHolder is ignored.
    if (filterInvocation(ACTIVATING_STRATEGY.forTask(task))) {
      return dc.dial();
    }

    return resultHolder.get();

  }

  private class AsyncDialHandler extends AsyncRspChanHandler {
    private AsyncDialHandler(DialOperationListener lst) {
      super(lst);
    }

    @Override
    public void process(Object[] result) {
      // Slot 0 selects the layout: 1 means [type, CallData, ResultCause], 2 means [type,
      // AnalyzeType, Integer, String]; any other value is only logged.
      Integer resType = (Integer) result[0];
      switch (resType) {
        case 1:
          processDial(result);
          break;
        case 2:
          processAnalyze(result);
          break;
        default: {
          log.error("Bad result type: " + resType);
        }
      }
    }

    private void processAnalyze(Object[] params) {
      // The dial listener must also implement AnalyzeListener for analyze results, otherwise this
      // cast fails.
      AnalyzeListener lst = (AnalyzeListener) getListener();
      lst.onAnalyzeResult((AnalyzeType) params[1], (Integer) params[2],
              (String) params[3]);
    }

    private void processDial(Object[] result) {
      CallData callData = (CallData) result[1];
      ResultCause rc = (ResultCause) result[2];
      DialOperationListener listener = (DialOperationListener) getListener();

      // A negative iVal gives the channel up via unassign(); otherwise the call is marked active
      // so a later unassign waits for its drop. Both happen before the listener is told.
      if (callData.iVal < 0) {
        unassign();
      } else {
        hasActiveCall.set(true);
      }
      listener.onDialResult(callData, rc);
    }
  }

  private void notifyOnCallDroppedInternal(final DialOperationListener listener, final ResultCause rc) {
    executeAsyncTask(new Runnable() {
      @Override
      public void run() {
        // Reports a synthetic CallData(-8) with the given cause, then transmission end, through
        // executeAsyncTask.
        listener.onDialResult(new CallData(-8), rc);
        listener.onTransmissionEnded();
      }
    });
  }

  @Override
  public int dial(final DialOperationListener listener, final DialParams params) {
    if (log.isDebugEnabled())
      log.debug("async: dial() on=" + getWrapDesc() + "; params=" + params);

    // A dead channel, or an assignable one already assigned or being assigned, is refused with
    // cause -5 and return value -1.
    if (hasDiedLogged() || (isAssignable() && (isAssigned() || isBeingAssigned()))) {
      notifyOnCallDroppedInternal(listener, new ResultCause(-5));
      return -1;
    }

    // The null check comes after the refusal path above, so a null listener only throws here for a
    // channel that passed that check.
    if (listener == null)
      throw new NullPointerException();

    Long pairedId = null;

    Channel paired = params.getPairedChannel();
    // The paired Channel is replaced by its registration id and removed from params, so only the
    // id reaches dialAsync.
    if (paired != null) {
      pairedId = getChannelRegId(paired);
      params.setPairedChannel(null);
    }
    final Long pairedChanId = pairedId;

    final AtomicInteger result = new AtomicInteger(0);

    AsyncInvocation invocation = new AsyncInvocation() {
      @Override
      public void invoke(Long opId) {

        // Assignment has to be started before the remote dial; if it cannot be,
        // AssignmentException is thrown.
        if (!startAssignment()) {
          throw new AssignmentException();
        }
        result.set(remote.dialAsync(getRegId(), opId, params, pairedChanId));


        // A return of 0 from dialAsync completes the assignment and adopts the caller's call id;
        // any other value cancels it.
        if (result.get() == 0) {
          finishAssignment();
          setCallId(params.getCallId());
        } else {
          cancelAssignment();
        }
      }
    };

    try {
      proceedAsyncRemoteCall(new AsyncDialHandler(listener), invocation);
    } catch (AssignmentException e) {
      log.warn("Can't assign a wrapper: " + getWrapDesc());
      notifyOnCallDroppedInternal(listener, new ResultCause(-5));
      return -1; // TODO: appropriate return code?
    }

    // Holds 0 unless the invocation ran and dialAsync returned a value, and that value is returned
    // as is.
    return result.get();
  }

  @Override
  public void terminate() {
    // hangUp runs before the superclass terminate, so its drop notice and remote hang-up finalizer
    // are queued first.
    hangUp();
    super.terminate();
  }

  @Override
  public void notifyAboutDeath() {
    super.notifyAboutDeath();
    // After the superclass death handling, listeners get a synthetic drop carrying the current
    // call id, as hangUp also sends.
    CallData cd = new CallData();
    cd.setCallID(getCallId());
    onCallDropped(new NetworkEvent(this, "", ""), cd);
  }

  public InetSocketAddress getLocalAddress() {
    return null;
  }

  public InetSocketAddress getRemoteAddress() {
    return null;
  }

  /**
   * invoked on dead channel
   */
  private static final class DeadChannel {
    /**
     * Each method gives a fixed failure value: "" for strings, -1 for ints, false for booleans.
     */
    public String getDigits(int maxDigits, int maxSilence, int maxTime, char termDigit,
                            boolean clearDigitBuffer) {
      return "";
    }

    public int play(String filename, int maxDigits, char termDigit, boolean clearDigitBuffer) {
      return -1;
    }

    public int playTone(int freq1, int freg2, int dcb1, int dcb2, int duration) {
      return -1;
    }

    public int record(String filename, int maxDigits, int maxSilence, int maxTime, char termDigit, boolean clearDigitBuffer, boolean syncFlag) {
      return -1;
    }

    public String getDigitBuffer() {
      return "";
    }

    public String getBillingGroup() {
      return "";
    }

    public boolean isFarEndConnected() {
      return false;
    }

    public int hangUp() {
      return -1;
    }

    /**
     * A single static instance with iVal -5, so every dial() caller gets the same CallData object.
     */
    private static final CallData dialResult;

    static {
      dialResult = new CallData();
      dialResult.iVal = -5;
    }

    public CallData dial() {
      return dialResult;
    }

    public boolean hasConnection() {
      return false;
    }

    public String getDNIS() {
      return "";
    }

    public String getANI() {
      return "";
    }

    public int acceptIncomingCall() {
      return -1;
    }
  }

  /**
   * Shared by all wrappers, since the stub holds no per-channel state.
   */
  private static final DeadChannel dc = new DeadChannel();
}
