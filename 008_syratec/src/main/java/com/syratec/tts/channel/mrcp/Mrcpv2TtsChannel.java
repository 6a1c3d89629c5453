/*
 * Drives one MRCPv2 text-to-speech channel through its lifecycle and keeps its MRCP requests in
 * order. open() and close() hand the real work to ChannelOpenTask and ChannelCloseTask on the
 * shared executor. Those tasks report back through the package-private notify methods, which
 * update the activated, opened and canceled flags and pass events on to listeners. Operations wait
 * in a queue ordered by sequence number and are drained by scheduleMrcpOperation, which uses
 * OperationScheduleState so that a new task is submitted only after the previous one reports
 * completion.
 */
package com.syratec.tts.channel.mrcp;

import com.syratec.telecom.SipChannel;
import com.syratec.time.SystemTime;
import com.syratec.tts.channel.BaseTtsChannel;
import com.syratec.tts.channel.interfaces.TtsChannelOpenResult;
import com.syratec.tts.impl2.TtsCreateOperation;
import com.syratec.tts.impl2.TtsMrcpOperation;
import com.syratec.tts.impl2.TtsOperation;
import com.syratec.tts.impl2.TtsServerEvent;
import com.syratec.tts.interfaces.TtsResourceType;

import java.io.Serializable;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.mrcp4j.MrcpMethodName;
import org.mrcp4j.MrcpRequestState;
import org.mrcp4j.client.MrcpChannel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mrcpv2TtsChannel extends BaseTtsChannel {
    private static final Logger log = LoggerFactory.getLogger(Mrcpv2TtsChannel.class);

    /**
     * activated follows open() and close() requests, opened is set only once the open task reports
     * success, and canceled records a close() that arrived while the channel was still opening;
     * the compare-and-set calls on activated turn repeated open() or close() calls into no-ops.
     */
    private final AtomicBoolean activated = new AtomicBoolean(false);
    private final AtomicBoolean opened = new AtomicBoolean(false);
    private final AtomicBoolean canceled = new AtomicBoolean(false);

    private final Mrcpv2Factory factory;
    private final boolean useAllExp;

    private final ScheduledExecutorService executorService;
    private final TtsCreateOperation createOper;
    private TtsMrcpOperation speakOperInProgress = null;

    /**
     * Handle of the one-hour automatic close scheduled when the channel opens, exposed to the
     * tasks through getCloseTask and setCloseTask.
     */
    private volatile ScheduledFuture<?> closeTask = null;
    private OperationScheduleState state = new OperationScheduleState();
    /**
     * Ordered by TaskComparator, so poll() returns the operation with the lowest seqNumber rather
     * than the one added first; 10 is only the initial capacity and the queue grows as needed.
     */
    public final PriorityBlockingQueue<TtsMrcpOperation> mrcpTaskQueue = new PriorityBlockingQueue<>(10, new TaskComparator());

    public volatile SipChannel sip = null;
    public volatile MrcpChannel mrcp = null;

    /**
     * Request IDs start at 1 and rise by one per allocateNextMrcpId call, giving 1, 2, 3 for the
     * first three requests.
     */
    private AtomicLong mrcpReqID = new AtomicLong(1);

    public Mrcpv2TtsChannel(long id, TtsCreateOperation createOper, Mrcpv2Factory factory,
                            ScheduledExecutorService executorService, boolean useAllExp) {
        super(id, executorService);
        this.createOper = createOper;
        this.factory = factory;
        this.executorService = executorService;
        this.useAllExp = useAllExp;
    }

    @Override
    public void open() {
        // Only the first open() wins the compare-and-set; the open task then runs asynchronously,
        // so the channel accepts operations only after notifyChannelOpened sets opened.
        if (!activated.compareAndSet(false, true)) {
            log.debug(logPrefix() + "Trying to activate already activated channel. Ignore request");
            return;
        }
        log.debug(logPrefix() + "Opening channel");
        executorService.submit(new ChannelOpenTask(this, createOper));
    }

    @Override
    public void close() {
        if (!activated.compareAndSet(true, false)) {
            log.debug(logPrefix() + "Trying to deactivate already deactivated channel. Ignore request");
            return;
        }

        log.debug(logPrefix() + "Closing channel");
        // While the open task has not reported yet, no close task is submitted here; setting
        // canceled makes notifyChannelOpened report CANCELLED and submit the close task itself
        // once the open finishes.
        if (!opened.get()) {
            log.debug(logPrefix() + "Channel is opening. Mark channel for close");
            canceled.set(true);
        } else {
            log.debug(logPrefix() + "Channel opened. Schedule close task");
            executorService.submit(new ChannelCloseTask(this));
        }
    }

    @Override
    public void executeMrcpOperation(TtsMrcpOperation operation) {
        // Operations that arrive before the open completes or after close() are completed at once
        // with result -1 instead of being queued.
        if (!canAcceptRequest()) {
            log.warn(logPrefix() + "operation {} failed, since channel is closed", operation);
            rejectMrcpOperation(operation, -1);
            return;
        }

        // The operation is added before scheduling, so if another thread is already draining the
        // queue, that thread's pass picks this operation up.
        mrcpTaskQueue.add(operation);
        scheduleMrcpOperation();
    }

    public TtsResourceType getResourceType() {
        return createOper.resource;
    }

    public boolean isActivated() {
        return activated.get();
    }

    public boolean isOpened() {
        return opened.get();
    }

    /**
     * getAndIncrement hands out the current value and then advances the counter, so no two
     * requests get the same ID.
     */
    long allocateNextMrcpId() {
        return mrcpReqID.getAndIncrement();
    }

    boolean canAcceptRequest() {
        return activated.get() && opened.get();
    }

    void notifyChannelOpened(TtsCreateOperation operationResult) {
        log.debug(logPrefix() + "Channel opened with result {}", operationResult);
        // The close timer is scheduled and opened is set before listeners hear SUCCESS, so a
        // listener reacting to the event can already queue operations.
        if (!canceled.get()) {
            log.debug(logPrefix() + "Notify listeners about channel opened state");
            // Caps the channel's life: one hour after a successful open, close() runs just as if a
            // caller had requested it.
            closeTask = executorService.schedule(() -> close(), 1, TimeUnit.HOURS);
            opened.set(true);
            fireEvent(l -> l.channelOpenCompleted(this.getId(), getCreateOper(), TtsChannelOpenResult.SUCCESS));
        } else {
            log.debug(logPrefix() + "Immediately close channel since channel was cancelled");
            fireEvent(l -> l.channelOpenCompleted(this.getId(), getCreateOper(), TtsChannelOpenResult.CANCELLED));
            // close() already cleared activated, so the close task is submitted directly to release
            // the channels that the open task allocated.
            executorService.submit(new ChannelCloseTask(this));
        }
    }

    void notifyChannelOpenFailed(TtsChannelOpenResult failureReason) {
        log.debug(logPrefix() + "channel open was failed due to {}", failureReason);
        // Clearing activated lets a later open() pass its compare-and-set again.
        activated.set(false);
        fireEvent(l -> l.channelOpenCompleted(this.getId(), getCreateOper(), failureReason));
    }

    void notifyChannelClosed() {
        log.debug(logPrefix() + "Channel closed");
        // Both flags are cleared before pending operations are rejected, so executeMrcpOperation
        // rejects new arrivals instead of adding them to the queue being emptied.
        opened.set(false);
        activated.set(false);

        log.debug(logPrefix() + "Reject all pending operations (size of queue: {})", mrcpTaskQueue.size());
        // Each queued operation is completed with result -1; iterating a PriorityBlockingQueue
        // does not remove elements, hence the clear() afterwards.
        for (TtsMrcpOperation operation : mrcpTaskQueue) {
            rejectMrcpOperation(operation, -1);
        }

        mrcpTaskQueue.clear();
        fireEvent(l -> l.channelClosed(this.getId(), getCreateOper()));
    }

    void notifyOperationStart(TtsOperation operation) {
        log.debug(logPrefix() + "Operation {} started", operation);
        fireEvent(l -> l.channelOperationStarted(this.getId(), operation));
    }

    void notifyMrcpOperationComplete(TtsMrcpOperation operationResult) {
        log.debug(logPrefix() + "Operation {} completed", operationResult);
        fireEvent(l -> l.channelOperationComplete(this.getId(), operationResult));
        // completeAction returns the state from ACTIVE to IDLE so that the following
        // scheduleMrcpOperation call can start the next queued operation.
        state.completeAction();
        scheduleMrcpOperation();
    }

    void notifyChannelEvent(long requestId, MrcpRequestState requestState, TtsServerEvent event) {
        log.debug(logPrefix() + "Channel event {} received", event);
        // Events are dropped while the channel is opening or after close, so listeners see server
        // events only on a fully open channel.
        if (!opened.get() || !activated.get()) {
            log.debug(logPrefix() + "Do not send event {} since channel not ready (activated:{}, opened: {})",
                    event, activated.get(), opened.get());
            return;
        }

        fireEvent(l -> l.channelEventReceived(this.getId(), event));
        // event code 1 is the server close event
        if (event.event == TtsServerEvent.EVENT_SERVER_CLOSED_CHANNEL) {
            log.debug(logPrefix() + "Execute close since event is SERVER_CLOSE");
            close();
        }
    }

    private void scheduleMrcpOperation() {
        // Only the thread that moves the state from IDLE to SCHEDULING drains the queue; a call
        // made while a task is active returns here, and the queue is visited again when
        // notifyMrcpOperationComplete runs.
        if (!state.schedule()) {
            log.trace(logPrefix() + "Mrcp operation already in progress. Do not schedule");
            return;
        }

        log.debug(logPrefix() + "Scheduling MRCP queue");
        boolean shouldSchedule = true;
        // The loop runs until one task is submitted, or until the queue is empty and idleSchedule
        // confirms that no other thread asked to schedule in the meantime.
        while (shouldSchedule) {
            TtsMrcpOperation nextOperation = mrcpTaskQueue.poll();
            if (nextOperation != null) {
                long currentTimestamp = now();
                // -1 means no expiry; an operation with expirationTime 1000 checked when now() is
                // 1500 gets result -1, and the loop moves on without submitting anything.
                if (nextOperation.expirationTime != -1L &&
                        nextOperation.expirationTime < currentTimestamp) {

                    log.warn(logPrefix() + "MRCP operaiton expired: {}. Reject operation", nextOperation);
                    rejectMrcpOperation(nextOperation, -1);
                    continue;
                }

                MrcpTask handler = allocateMrcpHandler(nextOperation);
                if (handler != null) {
                    log.debug(logPrefix() + "Scheduling task {} for operation {}", handler, nextOperation);
                    // The state becomes ACTIVE before the handler is submitted, so a fast
                    // completion cannot reach completeAction while the state still reads
                    // SCHEDULING and be ignored.
                    state.activate();
                    executorService.submit(handler);
                    shouldSchedule = false;
                } else {
                    log.warn(logPrefix() + "Reject unknown operation {}", nextOperation);
                    rejectMrcpOperation(nextOperation, -1);
                }
            } else {
                // idleSchedule returns false when another thread called schedule() during this
                // pass, so the loop polls again to catch that thread's operation.
                if (state.idleSchedule()) {
                    shouldSchedule = false;
                }
            }
        }
    }

    /**
     * Maps the operation code to its task; STOP, PAUSE, RESUME and START_INPUT_TIMERS share
     * GenericMrcpOperationTask with different method names, and an unmatched code yields null,
     * which the caller rejects.
     */
    private MrcpTask allocateMrcpHandler(TtsMrcpOperation operation) {
        MrcpTask handler = null;
        switch (operation.mrcpOper) {
            case TtsMrcpOperation.OPER_MRCP_SPEAK:
                handler = new ChannelSpeakTask(this, operation);
                break;
            case TtsMrcpOperation.OPER_MRCP_STOP:
                handler = new GenericMrcpOperationTask(this, operation, MrcpMethodName.STOP);
                break;
            case TtsMrcpOperation.OPER_MRCP_PAUSE:
                handler = new GenericMrcpOperationTask(this, operation, MrcpMethodName.PAUSE);
                break;
            case TtsMrcpOperation.OPER_MRCP_RESUME:
                handler = new GenericMrcpOperationTask(this, operation, MrcpMethodName.RESUME);
                break;
            case TtsMrcpOperation.OPER_MRCP_DEFINE_GRAMMER:
                handler = new DefineGrammarTask(this, operation);
                break;
            case TtsMrcpOperation.OPER_MRCP_RECOGNIZE:
                handler = new ChannelRecognizeTask(this, operation);
                break;
            case TtsMrcpOperation.OPER_MRCP_START_INPUT_TIMERS:
                handler = new GenericMrcpOperationTask(this, operation, MrcpMethodName.START_INPUT_TIMERS);
                break;
            default:
                log.warn("Operation {} is undefined. Reject operation", operation.mrcpOper);

        }

        return handler;
    }

    /**
     * Current time from SystemTime, against which each operation's expirationTime is compared.
     */
    long now() {
        return SystemTime.asMillis();
    }

    /**
     * Rejection reuses the normal completion event and differs only in the result value; every
     * caller here passes -1.
     */
    private void rejectMrcpOperation(TtsMrcpOperation operation, int operationResult) {
        operation.result = operationResult;
        fireEvent(l -> l.channelOperationComplete(this.getId(), operation));
    }

    /**
     * Orders operations by ascending seqNumber, so an operation with seqNumber 3 is polled before
     * one with 7 whatever the order they were added in.
     */
    private static class TaskComparator implements Comparator<TtsMrcpOperation>, Serializable {
        private static final long serialVersionUID = 7999911594268221534L;

        @Override
        public int compare(TtsMrcpOperation operation1, TtsMrcpOperation operation2) {
            return operation1.seqNumber - operation2.seqNumber;
        }
    }

    AtomicBoolean getActivated() {
        return activated;
    }

    AtomicBoolean getOpened() {
        return opened;
    }

    AtomicBoolean getCanceled() {
        return canceled;
    }

    Mrcpv2Factory getFactory() {
        return factory;
    }

    boolean isUseAllExp() {
        return useAllExp;
    }

    public TtsCreateOperation getCreateOper() {
        return createOper;
    }

    TtsMrcpOperation getSpeakOperInProgress() {
        return speakOperInProgress;
    }

    void setSpeakOperInProgress(TtsMrcpOperation speakOperInProgress) {
        this.speakOperInProgress = speakOperInProgress;
    }

    ScheduledFuture<?> getCloseTask() {
        return closeTask;
    }

    void setCloseTask(ScheduledFuture<?> closeTask) {
        this.closeTask = closeTask;
    }

    SipChannel getSip() {
        return sip;
    }

    void setSip(SipChannel sip) {
        this.sip = sip;
    }

    MrcpChannel getMrcp() {
        return mrcp;
    }

    void setMrcp(MrcpChannel mrcp) {
        this.mrcp = mrcp;
    }
}
