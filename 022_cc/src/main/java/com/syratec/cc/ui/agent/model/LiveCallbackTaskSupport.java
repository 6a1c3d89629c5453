package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.ui.agent.model.command.QueuedCommand;

/**
 * The task base of a callback (whose class lives in the livecallback package): it opens to that
 * package what a task needs of the task manager.
 */
public abstract class LiveCallbackTaskSupport<I extends TaskInfo, L, EL> extends BaseTask<I, L, EL> {

    /**
     * Every task of this base has the LIVECALLBACK category.
     */
    protected LiveCallbackTaskSupport(TaskManager manager, Class<L> listenerClass, Class<EL> errorListenerClass) {
        super(manager, TaskCategory.LIVECALLBACK, listenerClass, errorListenerClass);
    }

    protected abstract QueuedCommand createIncomingTaskCmd(CallInfo callInfo);

    protected abstract QueuedCommand createActiveTaskCmd(CallInfo callInfo, boolean disconnected, RecordingInfo recInfo);

    /**
     * Final, so the subclass supplies its commands only through the create methods.
     */
    @Override
    protected final QueuedCommand incomingTaskCmd(CallInfo callInfo) {
        return createIncomingTaskCmd(callInfo);
    }

    @Override
    protected final QueuedCommand activeTaskCmd(CallInfo callInfo, boolean disconnected, RecordingInfo recInfo) {
        return createActiveTaskCmd(callInfo, disconnected, recInfo);
    }

    /**
     * These protected wrappers pass the subclass to the manager members a task needs.
     */
    protected void addCommand(QueuedCommand command) {
        getManager().addCommand(command);
    }

    protected boolean usingSoftphone() {
        return getManager().getConnection().usingSoftphone();
    }

    /** Places the call of the callback (it becomes the agent's call task). */
    protected void makeCall(Address address, long campaignId, MakeCallReason reason) {
        getManager().makeCall(address, campaignId, reason);
    }
}
