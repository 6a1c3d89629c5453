package com.syratec.cc.ui.agent.sp;

import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * The embedded softphone: its settings (volumes, mute, gain control, echo cancellation, engine
 * settings) and its state. The SIP engine is a native part of the desktop; where the system has
 * none, the softphone does not start and tells why.
 */
public class Softphone {

    private static final Logger LOG = new Logger(Softphone.class);

    /** The application the softphone reports to (set by the application that uses it). */
    public Object softphoneUI;

    /**
     * Settings may be put from any thread. A null name or value throws NullPointerException.
     */
    private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    /**
     * These are volatile because the getters read them without the lock while start, stop and
     * other threads write them.
     */
    private volatile boolean started;
    private volatile boolean registered;
    private volatile boolean callConnected;
    private volatile boolean restartStationCalled;
    private volatile String startError;
    /**
     * Volumes start at 50. The setters check no range.
     */
    private volatile int speakersVolume = 50;
    private volatile int microphoneVolume = 50;
    private volatile boolean mute;
    private volatile boolean micAgc;
    private volatile boolean micAec;
    private volatile boolean autoAnswer;

    /**
     * Package-private so that the one instance comes from SoftphoneHolder.
     */
    Softphone() {
    }

    /** Starts the SIP engine; false (with the start error) when it cannot start. */
    public synchronized boolean start(boolean restart) {
        LOG.entering("start", restart);
        // Checked on every start, so a system without the engine gets a start error instead of a
        // started softphone.
        if (!isIntegratedPhone()) {
            startError = "no softphone engine is installed on this system";
            LOG.warn("softphone cannot start: " + startError);
            started = false;
            return false;
        }
        // Clears the error of an earlier failed start.
        startError = null;
        started = true;
        return true;
    }

    /**
     * stop() resets registration and call state first. Both methods lock this object, so no other
     * start or stop can run in between.
     */
    public synchronized boolean restart() {
        stop();
        return start(true);
    }

    public synchronized void stop() {
        LOG.entering("stop");
        started = false;
        registered = false;
        callConnected = false;
    }

    /** Why the softphone did not start last time (null when it started or no reason is known). */
    public String getStartError() {
        return startError;
    }

    /** Whether the desktop has the softphone's engine on this system. */
    public boolean isIntegratedPhone() {
        // Depends only on whether the system property is set, whatever its value.
        return System.getProperty("five9.softphone.engine") != null;
    }

    public boolean isStarted() {
        return started;
    }

    /** Whether the softphone is registered with the SIP proxy of the station. */
    public boolean isRegistered() {
        return registered;
    }

    public boolean isCallConnected() {
        return callConnected;
    }

    public void hangup() {
        LOG.entering("hangup");
        callConnected = false;
    }

    public void pickup() {
        LOG.entering("pickup");
        // A pickup before registration does nothing.
        if (registered) {
            callConnected = true;
        }
    }

    public void sendDTMF(int digit) {
        LOG.debug("DTMF " + digit + (callConnected ? "" : " ignored: no call"));
    }

    public void setAutoAnswer(boolean autoAnswer) {
        this.autoAnswer = autoAnswer;
    }

    public boolean isAutoAnswer() {
        return autoAnswer;
    }

    public void setRestartStationCalled(boolean restartStationCalled) {
        this.restartStationCalled = restartStationCalled;
    }

    public boolean isRestartStationCalled() {
        return restartStationCalled;
    }

    public int getSpeakersVolume() {
        return speakersVolume;
    }

    public void setSpeakersVolume(int volume) {
        speakersVolume = volume;
    }

    public int getMicrophoneVolume() {
        return microphoneVolume;
    }

    public void setMicrophoneVolume(int volume) {
        microphoneVolume = volume;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /** Automatic gain control and echo cancellation are done by the engine. */
    public boolean isMicAgcSupported() {
        return isIntegratedPhone();
    }

    /**
     * Follows the same rule as gain control.
     */
    public boolean isMicAecSupported() {
        return isIntegratedPhone();
    }

    /**
     * Only the stored flag. It does not depend on the engine supporting the feature.
     */
    public boolean isMicAgcOn() {
        return micAgc;
    }

    public void setMicAgc(boolean on) {
        micAgc = on;
    }

    public boolean isMicAecOn() {
        return micAec;
    }

    public void setMicAec(boolean on) {
        micAec = on;
    }

    /** Sets a setting of the engine (name=value). */
    public void setSetting(String name, String value) {
        LOG.info("softphone setting " + name + "=" + value);
        settings.put(name, value);
    }

    /** The names of the devices of the system that record sound. */
    public String[] getAudioInputDevices() {
        return devices(TargetDataLine.class);
    }

    /** The names of the devices of the system that play sound. */
    public String[] getAudioOutputDevices() {
        return devices(SourceDataLine.class);
    }

    /**
     * Returns the names of mixers supporting the line type: TargetDataLine for inputs,
     * SourceDataLine for outputs.
     */
    private static String[] devices(Class<? extends Line> lineClass) {
        List<String> result = new ArrayList<String>();
        try {
            for (Mixer.Info info : AudioSystem.getMixerInfo()) {
                Mixer mixer = AudioSystem.getMixer(info);
                // A Line.Info built from a class alone matches any line of that type.
                if (mixer.isLineSupported(new Line.Info(lineClass))) {
                    result.add(info.getName());
                }
            }
        } catch (RuntimeException e) {
            LOG.warn("cannot list the audio devices", e);
        }
        return result.toArray(new String[result.size()]);
    }
}
