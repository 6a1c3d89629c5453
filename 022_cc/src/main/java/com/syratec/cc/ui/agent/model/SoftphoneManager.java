package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.control.SoftphoneListener;
import com.syratec.cc.ui.agent.sp.Softphone;
import com.syratec.cc.ui.agent.sp.SoftphoneHolder;
import com.syratec.inf.station.StationInfo;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;

import java.util.prefs.Preferences;

/**
 * Runs the embedded softphone for the agent: starts and stops it, answers and hangs up, and tells
 * its status. For a station that is not the softphone, it only prepares and initializes the station.
 */
public class SoftphoneManager {

    private static final Logger LOG = new Logger(SoftphoneManager.class);

    private static final String AUTO_HANGUP = "softphone_auto_hangup";

    private final AgentConnection connection;
    private final Softphone softphone = SoftphoneHolder.getInstance();
    /**
     * Every listener notification in this class goes through this proxy.
     */
    private final ListenersProxy<SoftphoneListener> listeners =
            ListenersProxy.createSwingProxy(SoftphoneListener.class, LOG.getImpl());
    private Preferences userPrefs;
    /**
     * Replaced as a whole by requestSIPProxies; volatile so other threads read the latest one.
     */
    private volatile StationInfo stationInfo;

    SoftphoneManager(AgentConnection connection) {
        this.connection = connection;
    }

    public void addSoftphoneListener(SoftphoneListener listener) {
        listeners.addListener(listener);
    }

    public void removeSoftphoneListener(SoftphoneListener listener) {
        listeners.removeListener(listener);
    }

    public void setUserPrefs(Preferences userPrefs) {
        this.userPrefs = userPrefs;
    }

    public void initialize() {
        LOG.entering("initialize");
        // Saved volumes are applied only for the softphone station; with no saved value the
        // softphone's current volume stays.
        if (connection.usingSoftphone()) {
            softphone.setSpeakersVolume(prefInt("softphone_speakers_volume", softphone.getSpeakersVolume()));
            softphone.setMicrophoneVolume(prefInt("softphone_microphone_volume", softphone.getMicrophoneVolume()));
        }
        // Listeners are told the status for any station; for a non-softphone station the status
        // text is empty.
        notifyStatus();
    }

    private int prefInt(String key, int def) {
        // Without user preferences the default is returned, so initialize works before
        // setUserPrefs.
        return userPrefs == null ? def : userPrefs.getInt(key, def);
    }

    /** Starts the softphone, then goes on (also when it could not start, after telling why). */
    public void start(Runnable then) {
        LOG.entering("start");
        // Station info is fetched anew before each start.
        requestSIPProxies();
        if (!softphone.start(false)) {
            listeners.proxy().softphoneError(startErrorMessage());
        }
        notifyStatus();
        // Runs whether or not the start succeeded; a failure has already been reported as a
        // softphone error.
        then.run();
    }

    private String startErrorMessage() {
        String error = softphone.getStartError();
        // A null start error gives the plain message; otherwise the reason is put into the message
        // with MessageFormat.
        return error == null ? com.syratec.cc.ui.i18n.common.Messages.ERR_SOFTPHONE_NOT_INSTALLED
                : java.text.MessageFormat.format(com.syratec.cc.ui.i18n.common.Messages.ERR_SOFTPHONE_NOT_INSTALLED_WD, error);
    }

    /** Takes the station's settings (password, codecs) for the softphone again. */
    public void requestSIPProxies() {
        stationInfo = connection.getStationInfo();
        LOG.debug("station info: " + stationInfo);
    }

    public boolean restartSoftphone() {
        boolean started = softphone.restart();
        notifyStatus();
        return started;
    }

    public void stopSoftphone() {
        softphone.stop();
        notifyStatus();
    }

    public void exit() {
        // Volumes are read for saving before stop; nothing is saved when no preferences are set.
        if (userPrefs != null) {
            userPrefs.putInt("softphone_speakers_volume", softphone.getSpeakersVolume());
            userPrefs.putInt("softphone_microphone_volume", softphone.getMicrophoneVolume());
        }
        softphone.stop();
    }

    /** Why the softphone did not start (null when no reason is known). */
    public String getStartError() {
        return softphone.getStartError();
    }

    public boolean isRegistered() {
        return softphone.isRegistered();
    }

    public boolean isConnected() {
        return softphone.isCallConnected();
    }

    /** Whether the softphone hangs up by itself when a call ends. */
    public boolean isAutoHangupMode() {
        // False for a non-softphone station or without preferences; an unset key counts as false.
        return connection.usingSoftphone() && userPrefs != null && userPrefs.getBoolean(AUTO_HANGUP, false);
    }

    /** Hangs up when the softphone is in the auto-hangup mode and has a call; true when it did. */
    public boolean autoHangup() {
        if (isAutoHangupMode() && softphone.isCallConnected()) {
            softphone.hangup();
            notifyStatus();
            return true;
        }
        return false;
    }

    public void hangupPhone() {
        softphone.hangup();
        notifyStatus();
    }

    public void pickupPhone() {
        softphone.pickup();
        notifyStatus();
    }

    public void sendDTMF(int digit) {
        softphone.sendDTMF(digit);
    }

    public void setAutoAnswerEnabled(boolean enabled) {
        softphone.setAutoAnswer(enabled);
    }

    /** Tells the listeners the status of the softphone and whether a call may be answered with it. */
    public void notifyStatus() {
        String status;
        // The first matching check wins: call, then registered, then started, then stopped.
        if (!connection.usingSoftphone()) {
            status = "";
        } else if (softphone.isCallConnected()) {
            status = "Connected";
        } else if (softphone.isRegistered()) {
            status = "Registered";
        } else if (softphone.isStarted()) {
            status = "Not registered";
        } else {
            status = "Stopped";
        }
        listeners.proxy().softphoneStatusUpdated(status);
        // Answering is enabled only while registered and without a call, whichever station is
        // used.
        listeners.proxy().enableAnswerButton(softphone.isRegistered() && !softphone.isCallConnected());
        listeners.proxy().speakerVolumeChanged(softphone.getSpeakersVolume());
        listeners.proxy().microphoneVolumeChanged(softphone.getMicrophoneVolume(), softphone.isMute());
    }

    /**
     * Before the station restarts, the softphone's call is hung up; then the restart goes on.
     */
    public void prepareRestartStation(Runnable restart) {
        // Only a softphone call is hung up; the restart runs in every case.
        if (connection.usingSoftphone() && softphone.isCallConnected()) {
            softphone.hangup();
            notifyStatus();
        }
        restart.run();
    }

    /**
     * Once the agent works: a registered softphone connects the station by itself; any other
     * selected station is left to the agent (who is asked to connect it).
     */
    public void initializeStation(Runnable askAgent, Runnable restartStation) {
        // Without a selected station neither runnable runs.
        if (!connection.isStationSelected()) {
            return;
        }
        if (connection.usingSoftphone()) {
            // An unregistered softphone runs neither runnable.
            if (softphone.isRegistered()) {
                restartStation.run();
            }
        } else {
            askAgent.run();
        }
    }
}
