/*
 * Callbacks the recordings view calls into. Through it the view gets the voicemail controller and
 * the actions it exposes, and asks to play or save a recording. It also checks whether a download
 * is running, reports selection changes, and builds and focuses the voicemail field editor.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.control.ProcessVMController;

import java.awt.event.FocusListener;

import javax.swing.Action;
import javax.swing.JComponent;

public interface RecordingsCallback {
    ProcessVMController getProcessVMController();

    Action getReturnCallAction();

    Action getTransferAction();

    Action getRemoveAction();

    Action getDispositionAction();

    Action getSelectCRMAction();

    Action getAcceptAction();

    Action getMoreVoicemailsAction();

    void playRecording(RecordingItem recording);

    void saveRecording(RecordingItem recording);

    boolean isDownloading();

    void selectionChanged();

    JComponent createVoicemailFieldsComponent(FocusListener focusListener);

    void activateFirstVoicemailField();
}
