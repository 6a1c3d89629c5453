/*
 * Presents a VoicemailTask as a voicemail list item. The base class is built from the task's
 * voicemail, while the id, remote number, comments and CRM record come from the task and its info.
 * It always reports itself as special and new, and can be operated on only while the task's
 * voicemail state says processing. Remove, processed and transfer are passed to the task, which
 * reports results to the given listener.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.ui.agent.model.RecordingsManager;
import com.syratec.cc.ui.agent.model.VoicemailTask;
import com.syratec.cc.ui.agent.model.VoicemailTaskInfo;
import com.syratec.cc.ui.agent.model.command.RequestListener;

public class TaskVoicemailItem extends BaseVoicemailItem {

    private final VoicemailTask task;

    public TaskVoicemailItem(VoicemailTask task, RecordingsManager recordingsManager) {
        super(task.getTaskInfo().getVoicemail(), recordingsManager);
        this.task = task;
    }


    @Override
    public Long getId() {
        return task.getTaskInfo().getVoicemail().getId();
    }


    @Override
    public boolean isSpecial() {
        return true;
    }


    @Override
    public boolean isOperable() {
        return task.voicemailState().processing();
    }


    @Override
    public String getDescription() {
        return task.getComments();
    }


    @Override
    public String getNumber() {
        return task.getTaskInfo().getRemoteNumber();
    }


    @Override
    public boolean isNew() {
        return true;
    }


    @Override
    public Long getCRMId() {
        return task.getCRMRecordID();
    }


    @Override
    public void remove(RequestListener<?> listener) {
        // Remove and processed both call disposition on the task and differ only in the code
        // passed.
        task.disposition(-29L, listener);
    }

    public void processed(RequestListener<?> listener) {
        task.disposition(-27L, listener);
    }


    @Override
    public void transfer(Address destination, RequestListener<Object> listener) {
        task.transfer(destination, listener);
    }


}
