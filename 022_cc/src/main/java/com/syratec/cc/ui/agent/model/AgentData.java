/*
 * Keeps the agent's session data in synchronized collections fed from two sources.
 * getMessageCommand turns agent topic messages (the park list, queue entry and queue exit) into
 * commands, and watch follows the task manager's call events. Package methods such as callEnded,
 * messageReceived and messageSent add the rest. Every change to results, messages, parked calls or
 * queued calls is followed by a notifier() call made outside the collection's lock. Getters hand
 * out copies taken under that lock.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.jms.AgentTopic;
import com.syratec.cc.ui.chat.IncomingMessage;
import com.syratec.cc.ui.chat.OutcomingMessage;
import com.syratec.cc.ui.common.CallSession;
import com.syratec.cc.ui.model.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * The agent's data of the session: the results of the calls, the messages received and sent, the
 * parked calls, the calls waiting in the agent's queue and the number of transfers. Supervisors
 * may ask for the call results and the messages.
 */
public class AgentData extends BaseManager<AgentDataListener, Object> {

    /**
     * A synchronized list guards single adds, but iteration must hold the list's own lock, which
     * the getters do while copying.
     */
    private final List<CallSession> callResults = Collections.synchronizedList(new ArrayList<CallSession>());
    private final List<IncomingMessage> incomingMessages = Collections.synchronizedList(new ArrayList<IncomingMessage>());
    private final List<OutcomingMessage> outcomingMessages = Collections.synchronizedList(new ArrayList<OutcomingMessage>());
    private final Map<String, ParkedCall> parkedCalls = Collections.synchronizedMap(new LinkedHashMap<String, ParkedCall>());
    private final Map<String, QueuedCall> queuedCalls = Collections.synchronizedMap(new HashMap<String, QueuedCall>());
    /** When the calls of the agent connected and their after-call work started, by call session. */
    private final Map<String, long[]> callTimes = Collections.synchronizedMap(new HashMap<String, long[]>());
    private volatile int transferCallCount;

    AgentData(AgentConnection connection) {
        super(connection, AgentData.class.getName(), AgentDataListener.class, null);
    }

    /** Follows the calls of the task manager, for the times of the call results and the transfers. */
    void watch(TaskManager taskManager) {
        taskManager.addTaskSubscriber(new SimpleTaskSubscriber(new CallTaskListenerAdapter() {
            @Override
            public void callConnected(CallTask task) {
                String id = callSessionId(task);
                // Only the first connect of a session is recorded, so a second callConnected for
                // the same session leaves the first time in place. Tasks with no session id are
                // skipped.
                if (id != null && !callTimes.containsKey(id)) {
                    callTimes.put(id, new long[]{System.currentTimeMillis(), 0L});
                }
            }

            @Override
            public void afterCallWorkStarted(CallTask task, long timestamp) {
                long[] times = callTimes.get(callSessionId(task));
                // times[1] stays zero until after-call work starts, and only its first start is
                // stored. It uses the local clock, not the timestamp argument.
                if (times != null && times[1] == 0L) {
                    times[1] = System.currentTimeMillis();
                }
            }

            @Override
            public void callTransferred(CallTask task) {
                transferCallCount++;
                // The event carries null data, so the new count is only available from
                // getTransferCallCount.
                notifier().transferCallCountChanged(new DataChangeEvent(AgentData.this, DataChangeType.UPDATE, null));
            }
        }));
    }

    private static String callSessionId(CallTask task) {
        // Tasks without task info give null. callConnected skips that null, and in
        // afterCallWorkStarted a get with a null key finds nothing, since no null key is ever put.
        return task.getTaskInfo() == null ? null : task.getTaskInfo().getCallSessionId();
    }

    // ---------------------------------------------------------------- call results

    public Collection<CallSession> getCallResults() {
        synchronized (callResults) {
            return new ArrayList<CallSession>(callResults);
        }
    }

    /** Keeps the result of the call that ended (with the disposition the agent set). */
    void callEnded(CallTask task) {
        CallTaskInfo info = task.getTaskInfo();
        if (info == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Removing the entry uses each session's times once and keeps the map from growing with
        // ended calls. For example, connected at 10000 ms, after-call work from 70000 and ended at
        // 100000 gives start 10000, then spans of 60000 and 30000. With no entry kept, both spans
        // are zero; with no after-call work time, the second span is zero.
        long[] times = callTimes.remove(info.getCallSessionId());
        long connected = times == null ? now : times[0];
        long acw = times == null || times[1] == 0L ? now : times[1];
        CallSession session = new CallSession(info.getCustomerNumber(), info.getAni(), info.getDnis(), info.getCallType(),
                new Date(connected), acw - connected, now - acw, task.getDispositionId(),
                Model.convertCampaignId(info.getCampaignId()), task.getComments(), info.getCallSkillId(),
                info.getCallSessionId(), info.getCallInfo().getCDRSessionId(), info.getRemoteNumber());
        callResults.add(session);
        notifier().callResultsChanged(this);
    }

    public int getTransferCallCount() {
        return transferCallCount;
    }

    // ---------------------------------------------------------------- messages

    public Collection<IncomingMessage> getIncomingMessages() {
        synchronized (incomingMessages) {
            return new ArrayList<IncomingMessage>(incomingMessages);
        }
    }

    public Collection<OutcomingMessage> getOutcomingMessages() {
        synchronized (outcomingMessages) {
            return new ArrayList<OutcomingMessage>(outcomingMessages);
        }
    }

    /** A message came: it is kept and shown to the agent. */
    void messageReceived(IncomingMessage message) {
        incomingMessages.add(message);
        // The event lists just the new message, while a sent message notifies with the data object
        // alone.
        notifier().incomingMessagesChanged(new DataChangeEvent(this, DataChangeType.UPDATE, Collections.singletonList(message)));
    }

    void messageSent(OutcomingMessage message) {
        outcomingMessages.add(message);
        notifier().outcomingMessagesChanged(this);
    }

    // ---------------------------------------------------------------- parked calls

    public Collection<ParkedCall> getParkedCalls() {
        synchronized (parkedCalls) {
            return new ArrayList<ParkedCall>(parkedCalls.values());
        }
    }

    public ParkedCall getParkedCall(String callSessionId) {
        return parkedCalls.get(callSessionId);
    }

    /** The parked call is gone (retrieved, added to a conference, transferred or disconnected). */
    public void removeParkedCall(String callSessionId) {
        // Notifies only when the session was parked here; removing an unknown id is silent.
        if (parkedCalls.remove(callSessionId) != null) {
            notifier().parkedCallsChanged(this);
        }
    }

    /** The server's list of the agent's parked calls replaces the one kept here. */
    void setParkedCalls(Collection<CallInfo> calls) {
        synchronized (parkedCalls) {
            // A session still in the server's list keeps its existing ParkedCall, and with it its
            // parked-since date. A new session takes the server's parkedSince time, or the current
            // time if that is missing. Sessions absent from the list are dropped, and the linked
            // map keeps the server list's order.
            Map<String, ParkedCall> old = new HashMap<String, ParkedCall>(parkedCalls);
            parkedCalls.clear();
            for (CallInfo info : calls) {
                ParkedCall call = old.get(info.getCallSessionId());
                parkedCalls.put(info.getCallSessionId(),
                        call != null ? call : new ParkedCall(new ParkedCallData(info), info.getParkedSince() == null ? new Date() : new Date(info.getParkedSince())));
            }
        }
        // Notifies even when the list came back unchanged.
        notifier().parkedCallsChanged(this);
    }

    // ---------------------------------------------------------------- queued calls

    /** The calls in the agent's queue, the first to be served first. */
    public Collection<QueuedCall> getQueuedCalls() {
        synchronized (queuedCalls) {
            // The TreeSet orders the calls by QueuedCall's natural order. Calls whose comparison
            // returns zero collapse into one entry in the returned list.
            return new ArrayList<QueuedCall>(new TreeSet<QueuedCall>(queuedCalls.values()));
        }
    }

    void callQueued(CallInfo info) {
        QueuedCall call = new QueuedCall(info, new ParkedCallData(info), new Date(), 0);
        // A second entry event for the same session replaces the earlier call and resets its
        // queued time to now.
        queuedCalls.put(info.getCallSessionId(), call);
        notifier().queuedCallAdded(this, call);
    }

    void callLeftQueue(CallInfo info) {
        if (queuedCalls.remove(info.getCallSessionId()) != null) {
            notifier().queuedCallsRemoved(this);
        }
    }

    // ---------------------------------------------------------------- messages of the agent topic

    @Override
    protected Runnable getMessageCommand(int messageCode, Message message, final Object body) throws JMSException {
        // Returns a command only for the three codes handled here and null for any other. The body
        // is cast to what each code carries: a collection for the park list, and a single CallInfo
        // for the queue events.
        switch (messageCode) {
            case AgentTopic.CALL_PARK_LIST:
                return new Runnable() {
                    @SuppressWarnings("unchecked")
                    public void run() {
                        setParkedCalls((Collection<CallInfo>) body);
                    }
                };
            case AgentTopic.CALL_ENTERED_QUEUE:
                return new Runnable() {
                    public void run() {
                        callQueued((CallInfo) body);
                    }
                };
            case AgentTopic.CALL_LEFT_QUEUE:
                return new Runnable() {
                    public void run() {
                        callLeftQueue((CallInfo) body);
                    }
                };
            default:
                return null;
        }
    }

    @Override
    void connectionLost() {
        // The calls in the queue are told again after the reconnect.
        synchronized (queuedCalls) {
            // Returns without notifying when there is nothing to clear, so listeners hear only of
            // a real change; the notice is sent after the lock is released.
            if (queuedCalls.isEmpty()) {
                return;
            }
            queuedCalls.clear();
        }
        notifier().queuedCallsRemoved(this);
    }
}
