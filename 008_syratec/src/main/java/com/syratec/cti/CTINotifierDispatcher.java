/*
 * Fans each CtiNotifier event out to every registered notifier without calling any of them on the
 * caller's thread. Each event method walks the notifier map and hands that notifier's own
 * SingleThreadExecutor a Runnable that repeats the same call. All those executors are built over
 * the one ExecutorService given to the constructor. register and unregister may change the map at
 * any time while event methods read it. shutdown is delivered like any other event, queued to each
 * notifier, and the shared ExecutorService itself is left running here.
 */
package com.syratec.cti;

import com.syratec.concurrent.SingleThreadExecutor;
import com.syratec.nice.cti.CtiBusinessData;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipant;
import com.syratec.nice.imm.AgentStatusType;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Implements CtiNotifier itself, so a caller holds one notifier and still reaches many. The event
 * methods only submit tasks and never call a registered notifier directly.
 */
final class CTINotifierDispatcher implements CtiNotifier {

    /**
     * Keyed by notifier, so the notifier's equals/hashCode decide identity. ConcurrentHashMap lets
     * event methods iterate while register/unregister run, and it rejects a null notifier with
     * NullPointerException.
     */
    private final Map<CtiNotifier, Executor> notifiers;

    /**
     * Shared backing pool for every per-notifier executor created in register; this class never
     * shuts it down.
     */
    private final ExecutorService executorService;

    /**
     * A null executor service fails here with NullPointerException rather than at the first
     * register.
     */
    public CTINotifierDispatcher(ExecutorService executorService) {
        this.executorService = Preconditions.checkNotNull(executorService);
        this.notifiers = new ConcurrentHashMap<>();
    }

    /**
     * Each call creates a fresh SingleThreadExecutor over the shared pool. Registering the same
     * notifier again replaces its executor with a new one, and the old one keeps whatever tasks it
     * was already given.
     */
    void register(CtiNotifier ctiNotifier) {
        notifiers.put(ctiNotifier, new SingleThreadExecutor(executorService));
    }

    /**
     * Only stops future events; tasks already handed to the notifier's executor are not cancelled.
     * Removing a notifier that is not present does nothing.
     */
    void unregister(CtiNotifier ctiNotifier) {
        notifiers.remove(ctiNotifier);
    }

    @Override
    public void callStateInitiated(final long callId, final String segmentId, final CtiParticipant originator,
            final CtiBusinessData businessData) {
        // Iteration over a ConcurrentHashMap view is weakly consistent. A notifier registered or
        // removed during this loop may or may not get this event, and no
        // ConcurrentModificationException is thrown. With no notifiers the method does nothing.
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            // The arguments are captured by the anonymous Runnable. The same object references go
            // to every notifier and no copy is made here, so businessData and the participants are
            // shared across threads.
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // Runs on the notifier's executor, so it can run after callStateInitiated has
                    // already returned to its caller.
                    ctiNotifier.callStateInitiated(callId, segmentId, originator, businessData);
                }
            });
        }
    }

    /**
     * Same fan-out as callStateInitiated; the conference flag is passed through unchanged.
     */
    @Override
    public void callStateProvisional(final long callId, final String segmentId, final CtiParticipant from,
            final CtiParticipant to,
            final CtiBusinessData businessData, final boolean conference) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.callStateProvisional(callId, segmentId, from, to, businessData, conference);
                }
            });
        }
    }

    @Override
    public void callStateStarted(final long callId, final String segmentId, final CtiParticipant from,
            final CtiParticipant to,
            final CtiBusinessData businessData) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.callStateStarted(callId, segmentId, from, to, businessData);
                }
            });
        }
    }

    @Override
    public void callStateHold(final long callId, final String segmentId, final CtiParticipant originator,
            final CtiBusinessData businessData) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.callStateHold(callId, segmentId, originator, businessData);
                }
            });
        }
    }

    @Override
    public void callStateRetrieved(final long callId, final String segmentId, final CtiParticipant originator,
            final CtiBusinessData businessData) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.callStateRetrieved(callId, segmentId, originator, businessData);
                }
            });
        }
    }

    @Override
    public void callStatePark(final long callId, final String segmentId, final CtiParticipant originator,
            final CtiParticipant parkedParty, final CtiBusinessData businessData) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.callStatePark(callId, segmentId, originator, parkedParty, businessData);
                }
            });
        }
    }

    @Override
    public void callStateParkedRetrieved(final long callId, final String segmentId,
            final CtiParticipant originator,
            final CtiParticipant parkedParty, final CtiBusinessData businessData) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.callStateParkedRetrieved(callId, segmentId, originator, parkedParty, businessData);
                }
            });
        }
    }

    @Override
    public void callStateEnded(final long callId, final String segmentId, final CtiParticipant party,
            final CtiBusinessData businessData) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.callStateEnded(callId, segmentId, party, businessData);
                }
            });
        }
    }

    @Override
    public void callStateUnanswered(final long callId, final String segmentId, final CtiParticipant party,
            final CtiBusinessData businessData) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.callStateUnanswered(callId, segmentId, party, businessData);
                }
            });
        }
    }

    /**
     * The varargs array other is captured as one array reference and passed to every notifier as
     * that same array, so a notifier that writes into it changes what later notifiers see.
     */
    @Override
    public void callStateStartRedirection(
            final long callId,
            final String mainSegmentId,
            final String consultSegmentId,
            final CtiParticipant originator,
            final CtiParticipant consultant,
            final RedirectionReason redirectionReason,
            final RedirectionType redirectionType,
            final CtiBusinessData businessData,
            final CtiParticipant... other) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.callStateStartRedirection(
                            callId,
                            mainSegmentId,
                            consultSegmentId,
                            originator,
                            consultant,
                            redirectionReason,
                            redirectionType,
                            businessData,
                            other);
                }
            });
        }
    }

    /**
     * Identical to callStateStartRedirection apart from the target method; mainSegmentId and
     * consultSegmentId are forwarded in the order they arrive.
     */
    @Override
    public void callStateRedirection(
            final long callId,
            final String mainSegmentId,
            final String consultSegmentId,
            final CtiParticipant originator,
            final CtiParticipant consultant,
            final RedirectionReason redirectionReason,
            final RedirectionType redirectionType,
            final CtiBusinessData businessData,
            final CtiParticipant... other) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.callStateRedirection(
                            callId,
                            mainSegmentId,
                            consultSegmentId,
                            originator,
                            consultant,
                            redirectionReason,
                            redirectionType,
                            businessData,
                            other);
                }
            });
        }
    }

    /**
     * crmId is a boxed Long and is forwarded as it is, null included.
     */
    @Override
    public void callStateInfo(final long callId, final String segmentId, final CtiParticipant participant,
            final CtiBusinessData businessData, final Long crmId) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.callStateInfo(callId, segmentId, participant, businessData, crmId);
                }
            });
        }
    }

    /**
     * Agent events go through the same per-notifier executor as call events, not a separate one.
     */
    @Override
    public void agentStatusChange(final long agentId,
            final String dn,
            final AgentStatusType agentStatusType,
            final CtiBusinessData businessData) {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.agentStatusChange(agentId, dn, agentStatusType, businessData);
                }
            });
        }
    }

    /**
     * Queues shutdown to each notifier as an ordinary task, submitted after the events already
     * handed to the same executor. The map is not cleared, so later events still reach these
     * notifiers.
     */
    @Override
    public void shutdown() {
        for (Entry<CtiNotifier, Executor> entry : notifiers.entrySet()) {
            final CtiNotifier ctiNotifier = entry.getKey();
            Executor executor = entry.getValue();
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    ctiNotifier.shutdown();
                }
            });
        }
    }
}
