package com.syratec.gast;

import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.gast.impl.AgentPresenceCreated;
import com.syratec.gast.impl.AgentPresenceEvent;
import com.syratec.gast.impl.AgentPresenceListener;
import com.syratec.gast.impl.AgentPresenceRemoved;
import com.syratec.gast.impl.AgentPresenceUpdated;
import com.syratec.telecom.EventDispatcher;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the presence of each agent (see AgentPresence) and applies the graceful agent state
 * transition rules to the presence an agent asks for:
 * <ul>
 * <li>while the agent is busy with a call or a preview, the new presence waits until that task
 * ends;</li>
 * <li>with graceful mode on, leaving call readiness waits the graceful delay, during which the
 * agent takes no new calls;</li>
 * <li>any other change applies at once.</li>
 * </ul>
 * Every change is told to the listener as an event, in order, on the scheduler (never under this
 * manager's lock).
 */
public class AgentPresenceManager {

    /**
     * Task types are kept as strings, the same keys used in the presence maps and the busyness
     * sets.
     */
    private static final String CALL = AcdTaskType.CALL.toString();
    private static final String PREVIEW = AcdTaskType.PREVIEW.toString();
    private static final String AGENT_SOURCE = StateUpdateSource.AGENT.name();

    /** The state of one agent. */
    private static final class Agent {
        AgentPresence presence;
        /**
         * The timer for a timed graceful wait; at most one per agent.
         */
        ScheduledFuture<?> pendingTask;
    }

    private final ScheduledExecutorService scheduler;
    private final EventDispatcher dispatcher;
    /**
     * Guarded by this; each access happens in a synchronized method.
     */
    private final Map<String, Agent> agents = new HashMap<String, Agent>();
    /**
     * Both are volatile, so their setters need no lock.
     */
    private volatile AgentPresenceListener listener;
    private volatile long gracefulDelayMs;

    public AgentPresenceManager(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
        // The dispatcher runs on the same scheduler and keeps events in the order they were fired.
        this.dispatcher = new EventDispatcher(scheduler);
    }

    public void setListener(AgentPresenceListener listener) {
        this.listener = listener;
    }

    /** How long leaving call readiness waits in graceful mode. */
    public void setGracefulDelayMs(int gracefulDelayMs) {
        // A value of 0 or less turns off the graceful wait (see setAgentPresence).
        this.gracefulDelayMs = gracefulDelayMs;
    }

    public synchronized AgentPresence getAgentPresence(String agentId) {
        Agent a = agents.get(agentId);
        return a == null ? null : a.presence;
    }

    /**
     * @throws IllegalArgumentException when the agent has a presence already
     */
    public synchronized void createAgent(String agentId) {
        if (agents.containsKey(agentId)) {
            throw new IllegalArgumentException("Agent " + agentId + " already has a presence");
        }
        // Creates the agent and fires AgentPresenceCreated.
        agent(agentId);
    }

    public synchronized void removeAgent(String agentId) {
        Agent a = agents.remove(agentId);
        if (a != null) {
            cancelPending(a);
            // The timer is cancelled first; the event carries the agent's last presence.
            fire(new AgentPresenceRemoved(agentId, null, a.presence));
        }
    }

    public synchronized void setAgentGracefulModeOn(String agentId, boolean on) {
        // An unknown agent is created here, so AgentPresenceCreated is fired before the update.
        Agent a = agent(agentId);
        AgentPresence p = a.presence;
        // An unchanged mode fires no event.
        if (p.isGracefulModeOn() != on) {
            update(agentId, a, new AgentPresence(p.getCurrentPresence(), p.getCurrentReason(), p.getCurrentTs(),
                    p.getFuturePresence(), p.getFutureReason(), p.getFutureTs(), on, p.getBusyness()), null);
        }
    }

    /**
     * Whether the agent is busy with a task of the type (the name of an AcdTaskType). When the
     * agent is no longer busy with a call or a preview, a presence waiting for the task's end
     * applies.
     */
    public synchronized void setAgentBysnes(String agentId, String taskType, boolean busy) {
        Agent a = agent(agentId);
        AgentPresence p = a.presence;
        Set<String> busyness = new HashSet<String>(p.getBusyness());
        // Adding a type the agent already has, or removing one it lacks, changes nothing and fires
        // no event.
        boolean changed = busy ? busyness.add(taskType) : busyness.remove(taskType);
        if (!changed) {
            return;
        }
        AgentPresence next;
        // Only a wait for the task's end (no time) applies here, and only once neither CALL nor
        // PREVIEW is busy. Other types, such as VOICEMAIL, never hold it back.
        if (p.getFuturePresence() != null && p.getFutureTs() == null && !isBusy(busyness)) {
            next = new AgentPresence(p.getFuturePresence(), p.getFutureReason(), now(), null, null, null,
                    p.isGracefulModeOn(), busyness);
        } else {
            // A timed graceful wait is kept; update sets its timer again for the time that is
            // left.
            next = new AgentPresence(p.getCurrentPresence(), p.getCurrentReason(), p.getCurrentTs(),
                    p.getFuturePresence(), p.getFutureReason(), p.getFutureTs(), p.isGracefulModeOn(), busyness);
        }
        update(agentId, a, next, null);
    }

    /**
     * The presence an agent asks for (task type name to readiness) with its reason code; it may
     * wait (see the class comment).
     *
     * @return the agent's presence after the request
     */
    public synchronized AgentPresence setAgentPresence(String agentId, Map<String, Boolean> presence, String reason) {
        Agent a = agent(agentId);
        AgentPresence p = a.presence;
        long now = now();
        AgentPresence next;
        // presence must not be null. Equal maps with an equal reason count as no change.
        if (presence.equals(p.getCurrentPresence()) && equal(reason, p.getCurrentReason())) {
            // Back to the presence the agent has: whatever was waiting is dropped.
            next = new AgentPresence(p.getCurrentPresence(), p.getCurrentReason(), p.getCurrentTs(), null, null,
                    null, p.isGracefulModeOn(), p.getBusyness());
        } else if (isBusy(p.getBusyness())) {
            // The wait has no time; setAgentBysnes applies it when the task ends.
            next = new AgentPresence(p.getCurrentPresence(), p.getCurrentReason(), p.getCurrentTs(), presence, reason,
                    null, p.isGracefulModeOn(), p.getBusyness());
        } else if (p.isGracefulModeOn() && gracefulDelayMs > 0 && isReady(p.getCurrentPresence(), CALL)
                && !isReady(presence, CALL)) {
            next = new AgentPresence(p.getCurrentPresence(), p.getCurrentReason(), p.getCurrentTs(), presence, reason,
                    now + gracefulDelayMs, p.isGracefulModeOn(), p.getBusyness());
        } else {
            next = new AgentPresence(presence, reason, now, null, null, null, p.isGracefulModeOn(), p.getBusyness());
        }
        // Requests from the agent carry the AGENT source; changes to busyness and graceful mode
        // carry null.
        update(agentId, a, next, AGENT_SOURCE);
        return next;
    }

    /**
     * The presence an agent asks for, applied at once whatever is waiting.
     *
     * @return the agent's presence after the request
     */
    public synchronized AgentPresence setAgentPresenceImmediately(String agentId, Map<String, Boolean> presence,
            String reason) {
        Agent a = agent(agentId);
        AgentPresence p = a.presence;
        // Anything waiting is dropped; update also cancels its timer.
        AgentPresence next = new AgentPresence(presence, reason, now(), null, null, null, p.isGracefulModeOn(),
                p.getBusyness());
        update(agentId, a, next, AGENT_SOURCE);
        return next;
    }

    private Agent agent(String agentId) {
        Agent a = agents.get(agentId);
        if (a == null) {
            a = new Agent();
            // A new agent is ready for nothing, has graceful mode off, and is busy with nothing.
            a.presence = new AgentPresence(Collections.<String, Boolean>emptyMap(), null, now(), null, null, null,
                    false, Collections.<String>emptySet());
            agents.put(agentId, a);
            fire(new AgentPresenceCreated(agentId, null, a.presence));
        }
        return a;
    }

    private void update(final String agentId, final Agent a, AgentPresence next, String source) {
        AgentPresence expired = a.presence;
        a.presence = next;
        // The timer is always cancelled and set again only when needed, so an agent never has two.
        cancelPending(a);
        if (next.getFuturePresence() != null && next.getFutureTs() != null) {
            final AgentPresence waiting = next;
            // A time already past runs at once instead of with a negative delay.
            long delay = Math.max(0, next.getFutureTs() - now());
            a.pendingTask = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    applyPending(agentId, waiting);
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
        fire(new AgentPresenceUpdated(agentId, source, expired, next));
    }

    private synchronized void applyPending(String agentId, AgentPresence waiting) {
        Agent a = agents.get(agentId);
        // Every update puts in a new presence object, so a stale timer finds a different one and
        // does nothing. This also covers a run that cancel(false) could not stop while it waited
        // for the lock.
        if (a == null || a.presence != waiting) {
            return; // changed since: this wait is over
        }
        a.pendingTask = null;
        AgentPresence next;
        if (isBusy(waiting.getBusyness())) {
            // A task came in during the delay: the presence now waits for its end.
            next = new AgentPresence(waiting.getCurrentPresence(), waiting.getCurrentReason(), waiting.getCurrentTs(),
                    waiting.getFuturePresence(), waiting.getFutureReason(), null, waiting.isGracefulModeOn(),
                    waiting.getBusyness());
        } else {
            next = new AgentPresence(waiting.getFuturePresence(), waiting.getFutureReason(), now(), null, null, null,
                    waiting.isGracefulModeOn(), waiting.getBusyness());
        }
        update(agentId, a, next, AGENT_SOURCE);
    }

    private static void cancelPending(Agent a) {
        if (a.pendingTask != null) {
            a.pendingTask.cancel(false);
            a.pendingTask = null;
        }
    }

    private void fire(final AgentPresenceEvent<?> event) {
        // The listener is read once; events fired while no listener is set are dropped, not
        // queued.
        final AgentPresenceListener l = listener;
        if (l == null) {
            return;
        }
        // fire is called under the lock, so the order of the queue matches the order of the
        // changes; the listener itself runs later, outside the lock.
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                handle(l, event);
            }

            @Override
            public String toString() {
                return event.toString();
            }
        });
    }

    /**
     * The raw call passes the event on without knowing its type parameter.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void handle(AgentPresenceListener l, AgentPresenceEvent event) {
        l.handle(event);
    }

    private static boolean isBusy(Set<String> busyness) {
        return busyness.contains(CALL) || busyness.contains(PREVIEW);
    }

    private static boolean isReady(Map<String, Boolean> presence, String taskType) {
        return AgentPresenceUtils.isPresentFor(presence, taskType);
    }

    private static boolean equal(Object a, Object b) {
        // Null-safe equality, since reason codes may be null.
        return a == null ? b == null : a.equals(b);
    }

    private static long now() {
        // Wall-clock milliseconds, used both for the timestamps and to work out timer delays.
        return System.currentTimeMillis();
    }
}
