/*
 * Decides which call or live-callback task the call-related fields show, and whether those fields
 * may be edited. Listeners bind the task with setTask when a call starts ringing, is being
 * answered, is auto-answered, has its info updated or connects as an internal call, and also when
 * a live callback starts. They release it with unsetTask on end, rejection, withdrawal or canceled
 * ringing. Editing is allowed only for a non-internal call task whose state is accepted. The field
 * actions come from CurrentCallFieldActionController.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.CallTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.TaskSubscriber;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTask;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTaskListenerAdapter;

public class CallFieldsController extends TaskFieldsController<AgentTask> {

    public CallFieldsController(AgentCallback callback) {
        super(callback);
    }

    @Override
    protected boolean isEditable() {
        // Only call tasks can be editable; a live callback task or no task returns false.
        if (getTask() instanceof CallTask) {
            CallTask callTask = (CallTask) getTask();
            CallTaskInfo info = callTask.getTaskInfo();
            return (callTask != null) && !info.isInternal() && callTask.callState().accepted();
        } else {
            return false;
        }
    }

    @Override
    protected TaskSubscriber createTaskSubscriber() {
        return new SimpleTaskSubscriber(new CallTaskListenerImpl(), new LiveCallbackTaskListenerImpl());
    }

    @Override
    protected FieldActionController createActionController() {
        return new CurrentCallFieldActionController(getCallback());
    }

    private class CallTaskListenerImpl extends CallTaskListenerAdapter {

        @Override
        public void callAnswering(CallTask callTask) {
            setTask(callTask);
        }

        @Override
        public void callRejectedOrWithdrawn(CallTask callTask) {
            unsetTask();
        }

        @Override
        public void callInitiated(CallTask callTask, boolean autoAnswer) {
            // An auto-answered call binds at once; otherwise only the editability is refreshed.
            if (autoAnswer) {
                setTask(callTask);
            } else {
                updateEditability();
            }
        }

        @Override
        public void callConnected(CallTask callTask) {
            CallTaskInfo info = callTask.getTaskInfo();
            // Only internal calls bind on connect; external ones rely on the ringing, answering or
            // info-update events.
            if (info.isInternal()) {
                setTask(callTask);
            }
        }

        @Override
        public void callInfoUpdated(CallTask callTask) {
            setTask(callTask);
        }

        @Override
        public void callEnded(CallTask callTask) {
            unsetTask();
        }

        @Override
        public void incomingCallRingingStarted(CallTask callTask) {
            setTask(callTask);
        }

        @Override
        public void incomingCallRingingCanceled(CallTask task) {
            unsetTask();
        }
    }

    private class LiveCallbackTaskListenerImpl extends LiveCallbackTaskListenerAdapter {

        @Override
        public void liveCallbackInitiating(LiveCallbackTask task, boolean autoAnswer) {
            setTask(task);
        }

        @Override
        public void liveCallbackEnded(LiveCallbackTask task) {
            unsetTask();
        }
    }
}
