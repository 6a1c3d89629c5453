/*
 * Records the lifecycle of ACD tasks by turning each listener callback into a command that is
 * queued and run one at a time on the supplied executor, so state changes are applied in call
 * order while callers return at once. Each task key maps to an LTask that owns a CDR event
 * processor chosen by task type, and the callbacks forward their events to that processor. For
 * each agent, a stack of accepted task keys lets a newly assigned task suspend the agent's current
 * task, and lets a departing or completed task resume the most recent one still alive. Getter
 * methods queue a command carrying an FsmReply and block the caller until it is filled or a
 * timeout passes.
 */
package com.syratec.cc.acd;

import com.syratec.cc.acd.impl.AgentTask;
import com.syratec.cc.acd.impl.CDREventProcessor;
import com.syratec.cc.acd.impl.CDREventProcessorImpl;
import com.syratec.cc.acd.impl.CDREventProcessorVM;
import com.syratec.cc.acd.impl.fsm.FsmReply;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.time.SystemTime;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskListenerImpl implements TaskListener {
    private static final Logger log = LoggerFactory.getLogger(TaskListenerImpl.class);

    // After this timeout elapsed, we are stopping to wait for reply
    private static final long WAIT_FOR_REPLY_TIMEOUT_DEFAULT_MSEC = 10000;
    /**
     * Read once per instance from the named system property when the object is built. A missing or
     * unparsable value falls back to 10000 ms. It bounds how long each synchronous getter blocks
     * its caller.
     */
    private final long waitForReplyTimeoutMsec =
            Long.getLong("com.syratec.cc.acd.impl.TaskListener.wait.for.reply.timeout", WAIT_FOR_REPLY_TIMEOUT_DEFAULT_MSEC);

    /**
     * Per-task state held in the tasks map: the ACD task, its CDR processor, the parent task id
     * from the transfer parameters, the agent it went to, and whether it is still a preview
     * waiting for its call.
     */
    private static class LTask {
        private final AgentTask agentTask;
        private final CDREventProcessorImpl processor;
        /**
         * Holds an AgentTask id, not a map key. Suspend and resume compare it with other tasks'
         * getTaskId() to detect parent-child pairs.
         */
        private String parentId = null;
        /**
         * Set by enteredAgent, or by accepted from the selected agent when still null. While null,
         * suspend and resume leave every agent stack alone.
         */
        private Long agentId = null;
        /**
         * Cleared only when a CALL child of this preview is initiated. While still set,
         * resumePreviousTaskIfAny also ends the preview.
         */
        private boolean inPreview;
        public LTask(AgentTask task, CallLog callLog) {
            this.agentTask = task;
            // The processor is fixed by task type. CALL and PREVIEW share the regular processor,
            // and VOICEMAIL gets the voicemail variant, which also takes the call log. Only
            // PREVIEW starts with inPreview true. Any other type throws; inside onInitiated's
            // command the exception is only logged, and the task is never registered.
            switch (agentTask.getAcdType()) {
                case CALL:
                    processor = new CDREventProcessorImpl(task);
                    inPreview = false;
                    break;
                case PREVIEW:
                    processor = new CDREventProcessorImpl(task);
                    inPreview = true;
                    break;
                case VOICEMAIL:
                    processor = new CDREventProcessorVM(callLog, task);
                    inPreview = false;
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown AcdTaskType");
            }
        }

        public AgentTask getAgentTask() {
            return agentTask;
        }

        public AcdTaskType getAcdType() {
            return agentTask.getAcdType();
        }

        public CDREventProcessorImpl getProcessor() {
            return processor;
        }

        public String getTaskId() {
            return agentTask.getId();
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getParentId() {
            return parentId;
        }

        public void setAgentId(Long agentId) {
            this.agentId = agentId;
        }

        public Long getAgentId() {
            return agentId;
        }
        public boolean isInPreview() {
            return inPreview;
        }

        public void setInPreview(boolean inPreview) {
            this.inPreview = inPreview;
        }
    }

    // Command to perform, can get optional future result reply if FsmReply is present
    private static class CommandWithReply<T> {
        /**
         * Null for fire-and-forget commands. When set, a caller is blocked on it, and
         * invokeHandler fills it with null if the command throws before doing so.
         */
        private final FsmReply<T> futureReply;
        private final Runnable command;
        private final String desc;

        /**
         * Form for commands nobody waits on; it delegates with a null reply.
         */
        public CommandWithReply(@NotNull Runnable command, String description) {
            this(description, null, command);
        }

        public CommandWithReply(String description, FsmReply<T> reply, @NotNull Runnable command) {
            this.futureReply = reply;
            this.command = command;
            this.desc = description;
        }

        public FsmReply<T> getFutureReply() {
            return futureReply;
        }

        public Runnable getCommand() {
            return command;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Drains the queue on an executor thread. It counts down the shared counter rather than
     * polling until empty, so it stops exactly when every counted command has been taken. A
     * command offered after the counter reached zero brings it back to one, and that step
     * schedules a fresh invoker.
     */
    private void invokeHandler() {
        // The lock keeps two invokers from running together. Suppose the counter drops to zero and
        // a producer schedules a new invoker before this one returns: the new invoker waits here.
        // Commands therefore still run strictly one at a time, in FIFO order.
        lock.lock();
        try {
            int currQueueSize = queueSize.get();
            while (currQueueSize > 0) {
                CommandWithReply command = commandQueue.poll();
                try {
                    // A null poll is skipped, but the finally block still counts it down.
                    if (command != null) {
                        log.debug("Executing " + command.getDesc());
                        command.getCommand().run();
                    }
                } catch (Throwable e) {
                    // A failing command is logged and the loop goes on with the next one, so one
                    // bad event does not stall later commands.
                    log.error("Exception in TaskListenerImpl command {} ", command.getDesc(), e);
                    // Releases a blocked getter. If the command threw before filling its reply,
                    // the caller gets null now instead of waiting for the timeout. A reply already
                    // set, such as false in hasCDRSession, is kept.
                    if (command.getFutureReply() != null &&
                            !command.getFutureReply().isDone()) {
                        log.debug("Set null FutureReply result for {}", command.getDesc());
                        command.getFutureReply().set(null);
                    }
                } finally {
                    // Decrements after every poll, whether the command succeeded or failed, so the
                    // counter keeps matching the commands still owed a run.
                    currQueueSize = queueSize.decrementAndGet();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private final Lock lock = new ReentrantLock();
    /**
     * Concurrent so producers on any thread can offer while the single invoker polls.
     */
    private final Queue<CommandWithReply> commandQueue = new ConcurrentLinkedQueue<>();
    /**
     * Counts commands offered but not yet run. Its step from 0 to 1 is what schedules the invoker.
     */
    private final AtomicInteger queueSize = new AtomicInteger(0);
    /**
     * One shared Runnable is enough, because the counter and lock guarantee only one drain loop is
     * active.
     */
    private final Runnable asyncInvoker = new Runnable() {
        @Override
        public void run() {
            invokeHandler();
        }
    };

    private final Executor executor;
    private final CallCenterService callCenterService;
    /**
     * Keyed by task key. It is concurrent because accepted() reads it on the caller's thread while
     * queued commands change it.
     */
    private final Map<String, LTask> tasks = new ConcurrentHashMap<>();
    /**
     * For each agent id, the task keys in acceptance order, with the most recent on top. A plain
     * HashMap suffices because only queued commands, run under the lock, touch it. Keys of removed
     * tasks stay until resumePreviousTaskIfAny finds them missing and pops them.
     */
    private final Map<Long, Stack<String>> agentTasksAccepted = new HashMap<>();

    public TaskListenerImpl(Executor executor,
                            CallCenterService callCenterService) {
        this.executor = executor;
        this.callCenterService = callCenterService;
    }

    private void queueCommand(String description, Runnable command) {
        queueCommand(new CommandWithReply(command, description));
    }

    /**
     * Offering before incrementing means the invoker never counts a command it cannot yet poll.
     * Only the caller that moves the counter from 0 to 1 schedules the invoker. For example, three
     * quick calls give counts 1, 2 and 3, and a single executor submission runs all three.
     */
    private void queueCommand(CommandWithReply command) {
        commandQueue.offer(command);
        if (queueSize.incrementAndGet() == 1) {
            executor.execute(asyncInvoker);
        }
    }

    @Override
    public void onInitiated(final String taskKey, final AgentTask task, final TransferParams taskParams) {
        queueCommand(MessageFormat.format("onInitiated task {0}  taskKey={1}", task, taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        // A second initiation of the same key throws inside the command, so it is
                        // only logged and the first LTask stays in place.
                        if (tasks.containsKey(taskKey)) {
                            throw new IllegalStateException("task(key=" + taskKey + ") has already been initiated");
                        }
                        LTask lTask = new LTask(task, callCenterService.getCallLog());
                        // The parent link comes from the transfer parameters. It is matched below
                        // against getTaskId(), not against map keys.
                        final String parentTaskId = taskParams.getConnectedTaskId();
                        lTask.setParentId(parentTaskId);
                        tasks.put(taskKey, lTask);
                        if (null != parentTaskId) {
                            // Scans every registered task, the new one included. When the new task
                            // is a CALL and its parent is a PREVIEW, that preview ends now and its
                            // flag is cleared, so a later resume does not end it a second time.
                            for (final Map.Entry<String, LTask> taskEntry : tasks.entrySet()) {
                                final LTask parentLTask = taskEntry.getValue();
                                if (parentLTask.getTaskId().equals(parentTaskId) &&
                                        AcdTaskType.CALL == lTask.getAcdType() &&
                                        AcdTaskType.PREVIEW == parentLTask.getAcdType()) {
                                    CDREventProcessorImpl parentProcessor = parentLTask.getProcessor();
                                    parentProcessor.previewFinished(SystemTime.asMillis());
                                    parentLTask.setInPreview(false);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void enteredAcd(final String taskKey) {
        queueCommand(MessageFormat.format("enteredACD taskKey={0}",
                taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        // Like every event forwarder here, the existence check runs inside the
                        // command rather than at call time. An onInitiated queued just before this
                        // call has therefore already been applied when the check runs.
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalStateException("task(key=" + taskKey + ") has not been initiated");
                        }
                        LTask lTask = tasks.get(taskKey);
                        lTask.getProcessor().enteredAcd();
                    }
                });
    }

    @Override
    public void enteredAcdQueue(final String taskKey) {
        queueCommand(MessageFormat.format("enteredACDQueue taskKey={0}",
                taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalStateException("task(key=" + taskKey + ") has not been initiated");
                        }
                        LTask lTask = tasks.get(taskKey);
                        lTask.getProcessor().enteredAcdQueue();
                    }
                });
    }

    @Override
    public void leftAcdQueue(final String taskKey, final CDREventProcessor.LeaveCause cause) {
        queueCommand(MessageFormat.format("leftAcdQueue taskKey={0} LeaveCause = {1}",
                taskKey, cause),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalStateException("task(key=" + taskKey + ") has not been initiated");
                        }
                        LTask lTask = tasks.get(taskKey);
                        // The cause is passed through unchanged; agent stacks are not touched on
                        // leaving the queue.
                        CDREventProcessorImpl processor = lTask.getProcessor();
                        processor.leftAcdQueue(cause);
                    }
                });
    }

    @Override
    public void leftACD(final String taskKey, final long timestamp) {
        queueCommand(MessageFormat.format("leftACD taskKey={0}",
                taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalStateException("task(key=" + taskKey + ") has not been initiated");
                        }
                        LTask lTask = tasks.get(taskKey);
                        CDREventProcessorImpl processor = lTask.getProcessor();
                        // The timestamp comes from the caller rather than from SystemTime, so the
                        // recorded time is when the event happened, not when the command ran.
                        processor.leftACD(timestamp);
                    }
                });
    }

    @Override
    public void enteredAgent(final String taskKey, final Long agentId, final Long skillId, final AgentStationInfo agentStationInfo) {
        queueCommand(MessageFormat.format("enteredAgent taskKey={0} agentId={1}",
                taskKey, agentId),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalStateException("task(key=" + taskKey + ") has not been initiated");
                        }
                        LTask lTask = tasks.get(taskKey);
                        // The agent id is stored before suspension, because
                        // suspendCurrentTaskIfAny reads it to find the agent's stack.
                        lTask.setAgentId(agentId);
                        CDREventProcessorImpl processor = lTask.getProcessor();
                        processor.enteredAgent(agentId, skillId, agentStationInfo);
                        // This task is not pushed here; it joins the stack only in accepted. The
                        // top is therefore still the agent's current task, and that task is the
                        // one that may be suspended.
                        suspendCurrentTaskIfAny(lTask, processor, taskKey);
                    }
                });
    }

    @Override
    public void leftAgent(final String taskKey, final CDREventProcessor.LeaveCause cause, final AgentStationInfo agentStationInfo) {
        queueCommand(MessageFormat.format("leftAgent taskKey={0} cause={1}",
                taskKey, cause),
                new Runnable() {
                    @Override
                    public void run() {
                        // Unlike most forwarders, an unknown key throws IllegalArgumentException
                        // here; either way the command only logs it.
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        LTask lTask = tasks.get(taskKey);
                        CDREventProcessorImpl processor = lTask.getProcessor();
                        processor.leftAgent(cause, agentStationInfo);
                        // Runs after the processor records the departure, so the previous task
                        // resumes only once this one has left the agent.
                        resumePreviousTaskIfAny(taskKey);
                    }
                });
    }

    @Override
    public void ringingStarted(final String taskKey) {
        queueCommand(MessageFormat.format("ringingStarted taskKey={0}",
                taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalStateException("task(key=" + taskKey + ") has not been initiated");
                        }
                        LTask lTask = tasks.get(taskKey);
                        CDREventProcessorImpl processor = lTask.getProcessor();
                        processor.ringingStarted();
                    }
                });
    }

    @Override
    public void sentToAgent(final String taskKey, final AgentStationInfo agentStationInfo) {
        queueCommand(MessageFormat.format("sentToAgent taskKey={0}",
                taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalStateException("task(key=" + taskKey + ") has not been initiated");
                        }
                        LTask lTask = tasks.get(taskKey);
                        CDREventProcessorImpl processor = lTask.getProcessor();
                        processor.sentToAgent(agentStationInfo);
                    }
                });
    }

    @Override
    public void accepted(final String taskKey, final AgentStationInfo agentStationInfo) {
        // Unlike the other callbacks, the lookup and the selected agent id are taken on the
        // caller's thread before queuing. An unknown key therefore throws straight to the caller,
        // and the agent selected at call time is used even if the selection changes later.
        final LTask lTask = tasks.get(taskKey);
        if (lTask == null) {
            throw new IllegalStateException("accepted: task(key=" + taskKey + ") has not been found");
        }
        final Long selectedAgentId = null != lTask.getAgentTask().getSelectedAgent() ?
                lTask.getAgentTask().getSelectedAgent().getId() : null;
        queueCommand(MessageFormat.format("accepted taskKey={0} selectedAgentId={1}",
                taskKey, selectedAgentId),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalStateException("task(key=" + taskKey + ") has not been initiated");
                        }
                        // Uses the LTask captured at call time. The containsKey check only
                        // confirms that the key is still registered when the command runs.
                        CDREventProcessorImpl processor = lTask.getProcessor();

                        processor.accepted(agentStationInfo);

                        // An agent set by enteredAgent wins. The selected agent is used only when
                        // none was recorded, for instance when enteredAgent never arrived for this
                        // task.
                        if (null == lTask.getAgentId()) {
                            lTask.setAgentId(selectedAgentId);
                        }
                        Long agentId = lTask.getAgentId();
                        if (null == agentId) {
                            log.debug("accepted: agentId is null");
                        } else {
                            // Pushing makes this task the agent's current one: a later
                            // enteredAgent suspends it, and resumePreviousTaskIfAny pops it when
                            // it ends.
                            Stack<String> tasksAccepted = getOrInitAcceptedAgentTasks(agentId);
                            tasksAccepted.push(taskKey);
                        }
                    }
                });
    }

    @Override
    public void onCompleted(final String taskKey) {
        queueCommand(MessageFormat.format("onCompleted taskKey={0}",
                taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalStateException("task(key=" + taskKey + ") has not been initiated");
                        }
                        // Only agent stacks and resumption are affected. The processor of the
                        // completed task receives no event here.
                        resumePreviousTaskIfAny(taskKey);
                    }
                });
    }

    @Override
    public void onRemoved(final String taskKey) {
        queueCommand(MessageFormat.format("onRemoved taskKey={0}",
                taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        // Drops the task without any check, so an unknown key is a no-op. Agent
                        // stacks and the processor are left alone, and stale stack entries are
                        // popped later when their lookup returns null.
                        tasks.remove(taskKey);
                    }
                });
    }

    @Override
    public void setCreateTime(final String taskKey, final long createTime) {
        queueCommand(MessageFormat.format("setCreateTime taskKey={0} createTime={1}",
                taskKey, createTime),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        // Fire-and-forget: the caller never learns whether the key existed,
                        // because the failure is only logged.
                        tasks.get(taskKey).getProcessor().setCreateTime(createTime);
                    }
                });
    }

    @Override
    public void setCDRSession(final String taskKey, final Object s) {
        queueCommand(MessageFormat.format("setCDRSession taskKey={0}", taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        tasks.get(taskKey).getProcessor().setCDRSession(s);
                    }
                }
        );
    }

    @Override
    public CDRSession getCDRSession(final String taskKey) {
        // The caller blocks until the queued command fills the reply or waitForReplyTimeoutMsec
        // passes, and gets null on timeout. The reply command waits behind every command queued
        // earlier, so it sees their effects. Calling this from inside a queued command would wait
        // the full timeout, since the reply command can run only after the current one returns.
        final FsmReply<CDRSession> futureReply = new FsmReply<>();
        queueCommand(new CommandWithReply(MessageFormat.format("getCDRSession taskKey={0}", taskKey),
                futureReply,
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            // Sets the reply before throwing so the caller gets null at once. The
                            // throw only gets the miss logged.
                            futureReply.set(null);
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        futureReply.set(tasks.get(taskKey).getProcessor().getCDRSession());
                    }
                }));
        try {
            return futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            log.error("Timeout in getCDRSession for task {}", taskKey, e);
            return null;
        }
    }

    @Override
    public boolean hasCDRSession(final String taskKey) {
        // Same blocking pattern as getCDRSession. A missing task or a timeout both yield false.
        final FsmReply<Boolean> futureReply = new FsmReply<>();
        queueCommand(new CommandWithReply(MessageFormat.format("hasCDRSession taskKey={0}", taskKey),
                futureReply,
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            futureReply.set(false);
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        futureReply.set(tasks.get(taskKey).getProcessor().hasCDRSession());
                    }
                }
        ));
        try {
            return futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            log.error("Timeout in hasCDRSession for task {}", taskKey, e);
            return false;
        }
    }

    @Override
    public void setCDRParticipant(final String taskKey, final ChannelParticipant p) {
        queueCommand(MessageFormat.format("setCDRParticipant taskKey={0}", taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        tasks.get(taskKey).getProcessor().setCDRParticipant(p);
                    }
                }
        );
    }

    @Override
    public ChannelParticipant getCDRParticipant(final String taskKey) {
        // Same blocking pattern as getCDRSession: a missing task or a timeout returns null.
        final FsmReply<ChannelParticipant> futureReply = new FsmReply<>();
        queueCommand(new CommandWithReply(MessageFormat.format("getCDRParticipant taskKey={0}", taskKey),
                futureReply,
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            futureReply.set(null);
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        futureReply.set(tasks.get(taskKey).getProcessor().getCDRParticipant());
                    }
                }
        ));
        try {
            return futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            log.error("Timeout in getCDRParticipant for task {}", taskKey, e);
            return null;
        }
    }

    @Override
    public void setAgentParticipant(final String taskKey, final AgentParticipant p) {
        queueCommand(MessageFormat.format("setAgentParticipant taskKey={0}", taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        tasks.get(taskKey).getProcessor().setAgentParticipant(p);
                    }
                }
        );
    }

    @Override
    public AgentParticipant getAgentParticipant(final String taskKey) {
        // Same blocking pattern as getCDRSession: a missing task or a timeout returns null.
        final FsmReply<AgentParticipant> futureReply = new FsmReply<>();
        queueCommand(new CommandWithReply(MessageFormat.format("getAgentParticipant taskKey={0}", taskKey),
                futureReply,
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            futureReply.set(null);
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        futureReply.set(tasks.get(taskKey).getProcessor().getAgentParticipant());
                    }
                }
        ));
        try {
            return futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            log.error("Timeout in getAgentParticipant for task {}", taskKey, e);
            return null;
        }
    }

    @Override
    public void setACDParticipant(final String taskKey, final ACDParticipant p) {
        queueCommand(MessageFormat.format("setACDParticipant taskKey={0}", taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        tasks.get(taskKey).getProcessor().setACDParticipant(p);
                    }
                }
        );
    }

    @Override
    public ACDParticipant getACDParticipant(final String taskKey) {
        // Same blocking pattern as getCDRSession: a missing task or a timeout returns null.
        final FsmReply<ACDParticipant> futureReply = new FsmReply<>();
        queueCommand(new CommandWithReply(MessageFormat.format("getACDParticipant taskKey={0}", taskKey),
                futureReply,
                new Runnable() {
                    @Override
                    public void run() {
                        if (!tasks.containsKey(taskKey)) {
                            futureReply.set(null);
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        futureReply.set(tasks.get(taskKey).getProcessor().getACDParticipant());
                    }
                }
        ));
        try {
            return futureReply.get(waitForReplyTimeoutMsec, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            log.error("Timeout in getACDParticipant for task {}", taskKey, e);
            return null;
        }
    }

    @Override
    public void setIvrParticipant(final String taskKey, final IVRParticipant p) {
        queueCommand(MessageFormat.format("setIvrParticipant taskKey={0}", taskKey),
                new Runnable() {
                    @Override
                    public void run() {
                        // The start and completion are logged separately, so a failure between
                        // them shows up as a start with no matching completion.
                        log.debug("setIvrParticipant started taskKey={}", taskKey);
                        if (!tasks.containsKey(taskKey)) {
                            throw new IllegalArgumentException("no task(key=" + taskKey + ") in ACD");
                        }
                        tasks.get(taskKey).getProcessor().setIvrParticipant(p);
                        log.debug("setIvrParticipant completed taskKey={}", taskKey);
                    }
                }
        );
    }

    /**
     * Creates the stack lazily. Every agent id that is looked up, even only to suspend or resume,
     * keeps an entry in the map, possibly empty.
     */
    private Stack<String> getOrInitAcceptedAgentTasks(Long agentId) {
        if (!agentTasksAccepted.containsKey(agentId)) {
            agentTasksAccepted.put(agentId, new Stack<String>());
        }
        return agentTasksAccepted.get(agentId);
    }

    // Suspends the agent's most recently accepted task unless the incoming task is its child
    private void suspendCurrentTaskIfAny(LTask incomingLTask, CDREventProcessorImpl processor,
                                         String incomingTaskKey) {
        // Called from enteredAgent's command after the agent id was stored. A task without an
        // agent suspends nothing.
        Long agentId = incomingLTask.getAgentId();
        if (null == agentId) {
            log.debug("TaskListenerImpl.suspendIfHaveCurrentTask(): task{} have no agent", incomingTaskKey);
        } else {
            Stack<String> tasksAcceptedByThisAgent = getOrInitAcceptedAgentTasks(agentId);
            if (!tasksAcceptedByThisAgent.isEmpty()) {
                // Only the top entry, the agent's most recently accepted task, is considered for
                // suspension.
                String currentTask = tasksAcceptedByThisAgent.peek();
                LTask currentLTask = tasks.get(currentTask);
                CDREventProcessorImpl currentLTaskProcessor = currentLTask.getProcessor();
                // Example: agent 7 has stack [k1], and k1's task id is T1. An incoming task whose
                // parent id is T1 leaves k1 running. Any other incoming task suspends k1 now,
                // passing the incoming processor's agent participant.
                if (null == incomingLTask.getParentId() ||
                        !incomingLTask.getParentId().equals(currentLTask.getTaskId())) {
                    currentLTaskProcessor.suspend(SystemTime.asMillis(), processor.getAgentParticipant());
                }
            }
        }
    }

    // Resumes the agent's previously accepted, still alive task unless the unassigned task is its child
    private void resumePreviousTaskIfAny(String unassignedTaskKey) {
        // Expects the key to be registered; both callers check this before calling.
        LTask unassignedLTask = tasks.get(unassignedTaskKey);
        Long agentId = unassignedLTask.getAgentId();
        if (null == agentId) {
            log.debug("TaskListenerImpl.resumeIfHavePreviousTask(): task{} have no agent", unassignedTaskKey);
        } else {
            Stack<String> tasksAccepted = getOrInitAcceptedAgentTasks(agentId);
            // Pops only when this task is on top, that is, when it was the agent's last accepted
            // task. Otherwise the stack is left as it is before the search below.
            boolean ifUnassignedTaskWasAccepted =
                    !tasksAccepted.isEmpty() && tasksAccepted.peek().equals(unassignedTaskKey);
            if (ifUnassignedTaskWasAccepted) {
                tasksAccepted.pop();
            }
            // Walks down from the top, discarding keys whose tasks were removed or have died, and
            // handles the first live one. Example: stack [k1, k2, k3] with k3 ending and k2
            // removed pops k3 and k2, resumes k1, and leaves [k1].
            while (!tasksAccepted.isEmpty()) {
                String prevTaskKey = tasksAccepted.peek();
                LTask prevLTask = tasks.get(prevTaskKey);
                if (null == prevLTask || prevLTask.getAgentTask().isDied()) {
                    tasksAccepted.pop();
                } else {
                    CDREventProcessorImpl prevProcessor = prevLTask.getProcessor();
                    boolean ifUnassignedTaskIsNotChildOfPreviouslyAcceptedTask =
                            null == unassignedLTask.getParentId() ||
                                    !unassignedLTask.getParentId().equals(prevLTask.getTaskId());
                    // A child that leaves does not resume its own parent, matching
                    // suspendCurrentTaskIfAny, which never suspended that parent for it.
                    if (ifUnassignedTaskIsNotChildOfPreviouslyAcceptedTask) {
                        prevProcessor.resumed(SystemTime.asMillis());
                    }
                    break;
                }
            }
            // A preview still flagged, because no CALL child ever cleared it, is ended here. This
            // runs only when the task has an agent.
            if (unassignedLTask.isInPreview()) {
                CDREventProcessorImpl  processor = unassignedLTask.getProcessor();
                processor.previewFinished(SystemTime.asMillis());
            }
        }
    }
}
