/*
 * Queues TTS operations and runs them asynchronously on the service's thread pool. There are two
 * per-resource queues, one for speech synthesis and one for speech recognition, and each holds a
 * paid sub-queue and a free sub-queue. Every pass walks the paid operations before the free ones,
 * so paid work is tried first. Scheduling is coalesced: scheduleQueue submits runQueue only when
 * no run is pending, and a running pass repeats while new requests keep arriving. MRCP operations
 * are limited to one in-flight request per channel id. Channel-manager events delivered through
 * ServerListener clear that limit or fail pending work, then trigger rescheduling.
 */
package com.syratec.tts;

import com.syratec.tts.impl2.TtsCreateOperation;
import com.syratec.tts.impl2.TtsFileOperation;
import com.syratec.tts.impl2.TtsMrcpOperation;
import com.syratec.tts.impl2.TtsOperation;
import com.syratec.tts.interfaces.TtsResourceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class contains the logic which defines order of scheduling commands for execution and lifecycle of channel/operations
 * Commands are executed asynchronously
 */
public class TtsQueue {
    private static final Logger log = LoggerFactory.getLogger(TtsQueue.class);

    /**
     * Indexes into operationQueues; any list passed to a constructor must hold at least QUEUE_SIZE
     * queues, because lookupQueue calls get(1).
     */
    static final int SPEECH_SYNTHESIS_INDEX = 0;
    static final int SPEECH_RECOGNITION_INDEX = 1;
    static final int QUEUE_SIZE = 2;

    private final Map<Integer, Consumer<TtsMrcpOperation>> mrcpOperationHandlers;
    private final List<OperationQueue> operationQueues;
    /**
     * Clock used both for expiry checks and for the trace timings in runQueue.
     */
    private final Supplier<Long> now = System::currentTimeMillis;
    private final TtsService ttsService;
    private final TtsChannelManager ttsManager;


    /**
     * Registering the listener here is what links channel-manager events to completeMrcpOperation
     * and closeChannel on this instance.
     */
    TtsQueue(TtsService ttsService, TtsChannelManager ttsManager, List<OperationQueue> operationQueues) {
        this.ttsService = ttsService;
        this.ttsManager = ttsManager;
        this.ttsManager.addListener(new ServerListener());

        this.mrcpOperationHandlers = prepareMrcpHandlers(this.ttsManager);
        this.operationQueues = operationQueues;
    }

    public TtsQueue(TtsService ttsService, TtsChannelManager ttsManager) {
        this.ttsService = ttsService;
        this.ttsManager = ttsManager;
        this.ttsManager.addListener(new ServerListener());

        this.mrcpOperationHandlers = prepareMrcpHandlers(this.ttsManager);

        List<OperationQueue> tempOperationalQueuesList = new ArrayList<>(QUEUE_SIZE);
        for (int i = 0; i < QUEUE_SIZE; i++) {
            tempOperationalQueuesList.add(new OperationQueue());
        }
        this.operationQueues = Collections.unmodifiableList(tempOperationalQueuesList);
    }

    /**
     * An operation code missing from this map gets a no-op handler from lookupMrcpHandler.
     */
    private static Map<Integer, Consumer<TtsMrcpOperation>> prepareMrcpHandlers(TtsChannelManager ttsManager) {
        Map<Integer, Consumer<TtsMrcpOperation>> tempHandlersMap = new HashMap<>();

        // Keys are MRCP operation codes
        tempHandlersMap.put(TtsMrcpOperation.OPER_MRCP_SPEAK, ttsManager::speak);
        tempHandlersMap.put(TtsMrcpOperation.OPER_MRCP_DEFINE_GRAMMER, ttsManager::defineGrammar);
        tempHandlersMap.put(TtsMrcpOperation.OPER_MRCP_RECOGNIZE, ttsManager::recognize);
        tempHandlersMap.put(TtsMrcpOperation.OPER_MRCP_STOP, ttsManager::stop);
        tempHandlersMap.put(TtsMrcpOperation.OPER_MRCP_START_INPUT_TIMERS, ttsManager::startInputTimers);

        return Collections.unmodifiableMap(tempHandlersMap);
    }

    /**
     * The operation is routed by resource, and adding it also requests a scheduling pass, so no
     * separate call is needed to start it.
     */
    public void executeOperation(TtsOperation operation, boolean paid) {
        log.trace("Put TTS operation '{}' to the queue", operation);
        lookupQueue(operation).add(operation, paid);
    }

    /**
     * The two calls reach index 0 and index 1, so every queue gets a pass.
     */
    public void scheduleQueues() {
        log.trace("Schedule all queues");
        scheduleQueue(TtsLicenseType.SPEACH_SYNTHESIS);
        scheduleQueue(TtsLicenseType.SPEACH_RECOGNITION);
    }

    private void scheduleQueue(TtsLicenseType licenseType) {
        lookupQueue(licenseType).scheduleQueue();
    }

    /**
     * Each queue fails and removes its own operations whose sessionId matches.
     */
    public void closeLocalSessionId(long sessionId) {
        operationQueues.stream().forEach(queue -> queue.closeLocalSessionId(sessionId));
    }

    /**
     * Any resource other than SPEECHRECOG falls back to the synthesis queue.
     */
    private OperationQueue lookupQueue(TtsOperation operation) {
        if (operation.resource == TtsResourceType.SPEECHRECOG) {
            return operationQueues.get(SPEECH_RECOGNITION_INDEX);
        }
        return operationQueues.get(SPEECH_SYNTHESIS_INDEX);
    }

    private OperationQueue lookupQueue(TtsLicenseType licenseType) {
        if (licenseType == TtsLicenseType.SPEACH_RECOGNITION) {
            return operationQueues.get(SPEECH_RECOGNITION_INDEX);
        }
        return operationQueues.get(SPEECH_SYNTHESIS_INDEX);
    }

    private Consumer<TtsMrcpOperation> lookupMrcpHandler(TtsMrcpOperation operation) {
        // With the no-op fallback, processOperation still marks the channel active and removes the
        // operation, as if it had been dispatched.
        return Optional.ofNullable(mrcpOperationHandlers.get(operation.mrcpOper)).orElse(o -> {});
    }

    /**
     * The channel id is broadcast because either queue may hold that channel's active request;
     * only the queue that holds it reschedules.
     */
    private void completeMrcpOperation(long channelId) {
        operationQueues.forEach(queue -> queue.completeMrcpOperation(channelId));
    }

    private void closeChannel(long channelId) {
        operationQueues.forEach(queue -> queue.close(channelId));
    }

    /**
     * Unlike the other two constructors, this one registers no ServerListener with the manager.
     */
    public TtsQueue(Map<Integer, Consumer<TtsMrcpOperation>> mrcpOperationHandlers, List<OperationQueue> operationQueues,
                    TtsService ttsService, TtsChannelManager ttsManager) {

        this.mrcpOperationHandlers = mrcpOperationHandlers;
        this.operationQueues = operationQueues;
        this.ttsService = ttsService;
        this.ttsManager = ttsManager;
    }

    /**
     * Iterator over multiple collections, traversing them one by one
     * @param <T> Type of elements
     */
    static class MultipleIterator<T> implements Iterator<T> {
        /**
         * Yields the collections' iterators in order; currentIterator is the one currently being
         * drained.
         */
        private final Iterator<Collection<T>> collectionsIterator;
        private Iterator<T> currentIterator;

        /**
         * The constructor calls next() right away, so the collection must contain at least one
         * collection.
         */
        public MultipleIterator(Collection<Collection<T>> collections) {
            this.collectionsIterator = collections.iterator();
            this.currentIterator = collectionsIterator.next().iterator();
        }

        @Override
        public boolean hasNext() {
            shift();
            return currentIterator.hasNext();
        }

        /**
         * Calling shift first lets next() cross into a later collection even when hasNext() was
         * not called beforehand.
         */
        @Override
        public T next() {
            shift();
            return currentIterator.next();
        }

        /**
         * Acts on the iterator that produced the last element, so it removes from that element's
         * own collection.
         */
        @Override
        public void remove() {
            currentIterator.remove();
        }

        /**
         * Skips over exhausted and empty collections. Example: for [[], [], [a]], the loop skips
         * two empty iterators and stops on the one holding a. When every collection is exhausted,
         * it stays on the last one.
         */
        private void shift() {
            if (currentIterator.hasNext()) return;
            if (collectionsIterator.hasNext()) {
                while (!currentIterator.hasNext() && collectionsIterator.hasNext()) {
                    currentIterator = collectionsIterator.next().iterator();
                }
            }
        }
    }

    class OperationQueue {
        /**
         * Concurrent queues allow add() from any thread while runQueue iterates, because their
         * iterators are weakly consistent.
         */
        private final Queue<TtsOperation> paidQueue = new ConcurrentLinkedQueue<>();
        private final Queue<TtsOperation> freeQueue = new ConcurrentLinkedQueue<>();
        /**
         * Ids of channels whose MRCP request has been dispatched but not yet completed or closed.
         */
        private final Set<Long> activeMrcpRequests = ConcurrentHashMap.newKeySet();
        /**
         * Guards only the two scheduling flags below; the queues and the set are concurrent on
         * their own.
         */
        private final Lock queueAccessLock = new ReentrantLock();
        /**
         * hasScheduleRequest records a request made since the current pass started, and
         * queueIsScheduled is true from submission until runQueue decides to stop.
         */
        private boolean hasScheduleRequest = false;
        private boolean queueIsScheduled = false;

        public void add(TtsOperation operation, boolean paid) {
            if (paid) {
                paidQueue.add(operation);
            } else {
                freeQueue.add(operation);
            }
            ttsService.getTtsStatistic().onChannelQueued(operation);
            scheduleQueue();
        }

        private Iterator<TtsOperation> iterator() {
            return new MultipleIterator<>(Arrays.<Collection<TtsOperation>>asList(paidQueue, freeQueue));
        }

        /**
         * Rescheduling happens only if this queue actually held the channel's request, so the
         * broadcast from TtsQueue doesn't start redundant passes.
         */
        public void completeMrcpOperation(long channelId) {
            if (activeMrcpRequests.remove(channelId)) {
                log.trace("Remove active mrcp request for {}. Try to process more", channelId);
                scheduleQueue();
            }
        }

        /**
         * Fails every queued operation bound to the channel and records statistics by operation
         * type. Clearing the active request first lets a later pass run this channel's work.
         */
        public void close(long channelId) {
            log.debug("close for channelId=" + channelId);
            activeMrcpRequests.remove(channelId);
            Iterator<TtsOperation> it = iterator();
            while(it.hasNext()) {
                TtsOperation op = it.next();
                if( op.server_id == channelId) {
                    it.remove();
                    op.result = TtsOperation.OPER_RESULT_FAILED;
                    if(op instanceof TtsCreateOperation) {
                        ttsService.getTtsStatistic().onChannelCompleted(op);
                    } else if(op instanceof TtsMrcpOperation) {
                        ttsService.getTtsStatistic().onChannelSpeakFailed(op);
                    } else if(op instanceof TtsFileOperation) {
                        ttsService.getTtsStatistic().onChannelCompleted(op);
                    }
                }
            }
            scheduleQueue();
        }

        /**
         * Coalesces requests. Example: three add() calls made while a pass is running submit no
         * new task; they only set the flag, which causes exactly one more pass.
         */
        public void scheduleQueue() {
            queueAccessLock.lock();
            try {
                hasScheduleRequest = true;
                if (!queueIsScheduled) {
                    queueIsScheduled = true;
                    ttsService.getThreadPoolExecutor().submit(this::runQueue);
                }
            } finally {
                queueAccessLock.unlock();
            }
        }

        /**
         * The parameter is compared with each operation's sessionId. The matched operation's
         * server_id is also removed from the active set, so its channel is not left blocked.
         */
        public void closeLocalSessionId(long remoteId) {
            Iterator<TtsOperation> it = iterator();
            while(it.hasNext()) {
                TtsOperation op = it.next();
                if( op.sessionId == remoteId) {
                    it.remove();
                    activeMrcpRequests.remove(op.server_id);
                    op.result = TtsOperation.OPER_RESULT_FAILED;
                    if(op instanceof TtsCreateOperation || op instanceof TtsFileOperation) {
                        ttsService.getTtsStatistic().onChannelCompleted(op);
                    } else if(op instanceof TtsMrcpOperation) {
                        ttsService.getTtsStatistic().onChannelSpeakFailed(op);
                    }
                }
            }
            scheduleQueue();
        }

        /**
         * The flag is cleared before the pass, so any request arriving during the pass sets it
         * again and forces another loop.
         */
        void runQueue() {
            long timeStamp = now.get();
            log.trace("runQueue...");
            queueAccessLock.lock();
            try {
                hasScheduleRequest = false;
            } finally {
                queueAccessLock.unlock();
            }

            boolean haveMessages = true;

            while (haveMessages) {
                Iterator<TtsOperation> it = iterator();
                while (it.hasNext()) {
                    TtsOperation op = it.next();
                    long operationTimeStamp = now.get();
                    // An operation that returns false stays queued for a later pass; for example,
                    // a second MRCP operation on a busy channel waits.
                    if (processOperation(op, operationTimeStamp)) it.remove();
                    log.trace("Operation processed in {} ms",  now.get() - operationTimeStamp);
                }

                // The stop decision is made under the same lock as scheduleQueue. A concurrent
                // request therefore either sets the flag this check sees, or sees queueIsScheduled
                // false and submits a new task, so no request is lost.
                queueAccessLock.lock();
                try {
                    if (!hasScheduleRequest) {
                        queueIsScheduled = false;
                        haveMessages = false;
                    } else {
                        hasScheduleRequest = false;
                    }
                } finally {
                    queueAccessLock.unlock();
                }
            }

            log.trace("Queue was processed in {} ms", now.get() - timeStamp);
        }

        /**
         * Returns true when the operation is consumed and should leave the queue. An expired
         * operation is consumed whatever its type.
         */
        private boolean processOperation(TtsOperation operation, long now) {
            if (log.isTraceEnabled()) {
                log.trace("processOperation: " + operation);
            }
            // Handle expired
            if (processExpiredOperation(operation, now)) {
                return true;
            }

            if (operation instanceof TtsMrcpOperation) {
                TtsMrcpOperation mrcpOperation = (TtsMrcpOperation) operation;
                // This enforces one MRCP request per channel at a time. The id is cleared by
                // onSpeakCompleted, by a channel close, or by closeLocalSessionId.
                if (activeMrcpRequests.contains(operation.server_id)) {
                    log.debug("Can't process {} since already have mrcp request", operation);
                    return false;
                }
                // The channel is marked before the handler runs, so a completion event raised
                // during the call finds the id to remove.
                activeMrcpRequests.add(operation.server_id);
                lookupMrcpHandler(mrcpOperation).accept(mrcpOperation);
                return true;
            } else if (operation instanceof TtsCreateOperation) {
                // The result of open decides the outcome: false leaves the operation queued until
                // a later pass or until it expires.
                return ttsManager.open(operation);
            } else if (operation instanceof TtsFileOperation) {
                return ttsManager.open(operation);
            }

            return false;
        }

        /**
         * Uses a strict comparison. With expirationTime 1000, now 1000 is still live and now 1001
         * is expired. Create and file operations complete as TIMEDOUT, while MRCP operations fail.
         * Both paths fire the async callback.
         */
        private boolean processExpiredOperation(TtsOperation op, long now) {
            log.trace("processExpiredOperation");
            if (now > op.expirationTime) {
                log.debug("Task expired: " + op);
                if ((op instanceof TtsCreateOperation) || (op instanceof TtsFileOperation)) {
                    completed(op, TtsOperation.OPER_RESULT_TIMEDOUT);
                } else if (op instanceof TtsMrcpOperation) {
                    failed((TtsMrcpOperation)op);
                }
                return true;
            }
            return false;
        }

        private void completed(TtsOperation oper, int result) {
            oper.result = result;
            ttsService.getTtsStatistic().onChannelCompleted(oper);
            ttsService.DoCallbackAsync(oper);
        }

        private void failed(TtsMrcpOperation oper) {
            oper.result = TtsOperation.OPER_RESULT_FAILED;
            ttsService.getTtsStatistic().onChannelSpeakFailed(oper);
            ttsService.DoCallbackAsync(oper);
        }

    }

    /**
     * Bridges channel-manager events into queue maintenance; every handled event leads to
     * scheduling through the queue methods.
     */
    class ServerListener implements Mrcpv2TtsServerListener {
        @Override
        public void onChannelClosed(Long channelId) {
            log.trace("Schedule TTS queue for processing since one of the channels (id={}) is closed", channelId);
            closeChannel(channelId);
        }

        @Override
        public void onChannelOpened(Long channelId) {
            // Not used
        }

        @Override
        public void onSpeakCompleted(Long channelId) {
            log.trace("Schedule TTS queue for processing since one of MRCP operations (for channel id={}) is complete", channelId);
            completeMrcpOperation(channelId);
        }

        /**
         * A finished file task is handled like a closed channel, so every remaining operation with
         * that id is failed and removed.
         */
        @Override
        public void onFileCompleted(Long fileId) {
            log.trace("Schedule TTS queue for processing since one file task (for channel id={}) is complete", fileId);
            closeChannel(fileId);
        }
    }
}
