package com.syratec.cc.ui.agent.control;

/** Told of the softphone: its status, errors, the answer button and the volumes. */
public interface SoftphoneListener {

    void softphoneStatusUpdated(String status);

    void softphoneError(String msg);

    void enableAnswerButton(boolean enable);

    void speakerVolumeChanged(int volume);

    /**
     * The muted flag comes with the volume, so one call reports both.
     */
    void microphoneVolumeChanged(int volume, boolean muted);
}
