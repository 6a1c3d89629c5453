/*
 * Shows a voicemail task's fields through TaskFieldsController with every CAV field read-only and
 * no field action info. Its subscriber sets the task when a voicemail is delivered, clears it when
 * the voicemail ends, and refreshes availability when the voicemail's state changes.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.DataFieldsPanel;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.TaskSubscriber;
import com.syratec.cc.ui.agent.model.VoicemailTask;
import com.syratec.cc.ui.agent.model.VoicemailTaskListenerAdapter;

public class VoicemailFieldsController extends TaskFieldsController<VoicemailTask> {

    public VoicemailFieldsController(final AgentCallback callback) {
        super(callback);
    }

    @Override
    protected boolean isEditable() {
        final VoicemailTask voicemailTask = getTask();
        // Editable only when a task is set, it is not an internal task, and its voicemail state
        // reports processing.
        return voicemailTask != null && !voicemailTask.getTaskInfo().isInternal() &&
                (voicemailTask.voicemailState().processing());
    }

    @Override
    protected DataFieldsPanel.Field createCAVField(final FieldViewFullValue fieldView, final AgentCAVValue cavValue) {
        // CAV fields stay read-only even while the controller itself reports editable.
        return new CAVField(fieldView, cavValue) {
            @Override
            public boolean isEditable() {
                return false;
            }
        };
    }

    @Override
    protected FieldActionController createActionController() {
        return new BaseFieldActionController() {
            @Override
            protected ActionInfo createActionInfo(final FieldActionCallback callback) {
                // Returns null for every field, so no action info is created for any voicemail
                // field.
                return null;
            }
        };
    }

    @Override
    protected TaskSubscriber createTaskSubscriber() {
        return new SimpleTaskSubscriber(new VoicemailTaskListenerImpl());
    }

    private class VoicemailTaskListenerImpl extends VoicemailTaskListenerAdapter {

        public void voicemailDelivered(VoicemailTask voicemailTask) {
            setTask(voicemailTask);
        }

        @Override
        public void voicemailEnded(VoicemailTask task) {
            unsetTask();
        }

        @Override
        public void voicemailStateChanged(VoicemailTask task) {
            updateAvailability();
        }
    }
}
