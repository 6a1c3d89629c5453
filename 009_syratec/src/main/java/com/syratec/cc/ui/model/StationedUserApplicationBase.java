package com.syratec.cc.ui.model;

import com.syratec.cc.ui.UserApplicationBase;
import com.syratec.inf.interfaces.UserFormat;

import java.awt.Color;

/**
 * The base of a user application that works with a station (a phone, possibly the built-in
 * softphone): the login, session and messaging of UserApplicationBase, plus what the station's
 * softphone reports to the application.
 */
public abstract class StationedUserApplicationBase extends UserApplicationBase {

    protected StationedUserApplicationBase() {
        super();
    }

    /**
     * Shows whether the application is connected to the server.
     */
    public abstract void connectionStateChanged(boolean connected);

    /**
     * How the user wants numbers, dates and times shown.
     */
    public abstract UserFormat getUserFormat();

    /**
     * Whether the station is the built-in softphone (and it started).
     */
    public abstract boolean usingSoftphone();

    /**
     * The softphone has a call to answer (or no longer has one).
     */
    public abstract void enableAnswerButton(boolean flag);

    /**
     * Whether the softphone hangs up by itself when the call ends.
     */
    public abstract boolean isAutoHangupPhoneMode();

    /**
     * Reported by the station's softphone when the speaker volume changes.
     */
    public abstract void onSpeakerVolumeChange(int volume);

    /**
     * The microphone volume is reported together with whether it is muted.
     */
    public abstract void onMicrophoneVolumeChange(int volume, boolean muted);

    /**
     * Shows a status message of the station in the given color.
     */
    public abstract void setStatus(Color color, String text);
}
