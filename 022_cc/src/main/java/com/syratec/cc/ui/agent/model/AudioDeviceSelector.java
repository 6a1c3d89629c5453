package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.agent.sp.AudioDeviceHandler;
import com.syratec.cc.ui.agent.sp.Softphone;
import com.syratec.cc.ui.agent.sp.SoftphoneHolder;
import com.syratec.util.FlagsUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.prefs.Preferences;

/**
 * The audio devices the agent chooses: where the ring sounds, the speaker and the microphone of
 * the softphone (by their index in the lists of the system's devices), and the softphone's gain
 * control and echo cancellation.
 */
public class AudioDeviceSelector {

    /**
     * These are the keys of the saved choices. Renaming one loses every agent's saved device.
     */
    private static final String RING = "ring_device";
    private static final String SPEAKER = "speaker_device";
    private static final String MICROPHONE = "microphone_device";

    private final AgentConnection connection;
    private final Softphone softphone = SoftphoneHolder.getInstance();
    private final Preferences prefs = Persistency.userNodeForClass(AudioDeviceSelector.class);
    /**
     * Volatile because it is set from the UI and read by the code that watches the devices.
     */
    private volatile AudioDeviceHandler devicesHandler;

    AudioDeviceSelector(AgentConnection connection) {
        this.connection = connection;
    }

    public boolean isSoftphone() {
        return connection.usingSoftphone();
    }

    public Collection<String> getWaveInDevices() {
        return Arrays.asList(softphone.getAudioInputDevices());
    }

    public Collection<String> getWaveOutDevices() {
        return Arrays.asList(softphone.getAudioOutputDevices());
    }

    public int getSelectedRingDeviceID() {
        // With nothing saved, the first device in the system's list (index 0) is used.
        return prefs.getInt(RING, 0);
    }

    public int getSelectedSpeakerDeviceID() {
        return prefs.getInt(SPEAKER, 0);
    }

    public int getSelectedMicrophoneDeviceID() {
        return prefs.getInt(MICROPHONE, 0);
    }

    public boolean isMicAgcSupported() {
        return softphone.isMicAgcSupported();
    }

    public boolean isMicAecSupported() {
        return softphone.isMicAecSupported();
    }

    /**
     * The domain may impose the gain control and the echo cancellation on its agents: bit 0 of the
     * softphone default flags tells so, bits 1 and 2 hold the values imposed.
     */
    public boolean isMicAgcDomainOverriden() {
        // Gain control and echo cancellation share one override bit, so the domain imposes both or
        // neither.
        return FlagsUtil.isSet(connection.getAgentPermissions().getSoftphoneDefaultFlags(), 0);
    }

    public boolean isMicAecDomainOverriden() {
        return FlagsUtil.isSet(connection.getAgentPermissions().getSoftphoneDefaultFlags(), 0);
    }

    public boolean isMicAgcOn() {
        // Worked example: flags 3 (bits 0 and 1 set) force gain control on and echo cancellation
        // off, whatever the softphone holds.
        return isMicAgcDomainOverriden() ? FlagsUtil.isSet(connection.getAgentPermissions().getSoftphoneDefaultFlags(), 1)
                : softphone.isMicAgcOn();
    }

    public boolean isMicAecOn() {
        return isMicAecDomainOverriden() ? FlagsUtil.isSet(connection.getAgentPermissions().getSoftphoneDefaultFlags(), 2)
                : softphone.isMicAecOn();
    }

    /** Keeps the agent's choice (a negative index keeps the device chosen before). */
    public void onSelected(int ringDeviceID, int speakerDeviceID, int microphoneDeviceID, boolean micAgcOn, boolean micAecOn) {
        // A negative index is not saved, so the choice made before stays.
        if (ringDeviceID >= 0) {
            prefs.putInt(RING, ringDeviceID);
        }
        if (speakerDeviceID >= 0) {
            prefs.putInt(SPEAKER, speakerDeviceID);
        }
        if (microphoneDeviceID >= 0) {
            prefs.putInt(MICROPHONE, microphoneDeviceID);
        }
        // Only a softphone is changed, and never a setting the domain imposes; the agent's value
        // for it is ignored.
        if (isSoftphone()) {
            if (!isMicAgcDomainOverriden()) {
                softphone.setMicAgc(micAgcOn);
            }
            if (!isMicAecDomainOverriden()) {
                softphone.setMicAec(micAecOn);
            }
        }
    }

    /** Who is told when the devices of the system change (null for nobody). */
    public void setDevicesHandler(AudioDeviceHandler handler) {
        devicesHandler = handler;
    }

    AudioDeviceHandler getDevicesHandler() {
        return devicesHandler;
    }
}
