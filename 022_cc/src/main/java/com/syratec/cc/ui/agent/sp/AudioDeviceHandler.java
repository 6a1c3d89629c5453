package com.syratec.cc.ui.agent.sp;

/** Told that the audio devices of the system changed. */
public interface AudioDeviceHandler {

    /**
     * Carries no details. Handlers can read the device lists again from the softphone.
     */
    void onDevicesChanged();
}
