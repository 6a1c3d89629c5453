package com.syratec.tts.interfaces;

/**
 * Receives notifications from the TTS channel.
 */
public interface TtsChannelListener {
    /**
     * Same codes as RecognizerChannelListener: 0 means the client closed, 1 means the server
     * closed.
     */
    public static final int CLOSE_BY_CLIENT = 0;
    public static final int CLOSE_BY_SERVER = 1;
    /**
     * Called when a SpeakFailed event instructed.
     */
    void OnSpeakFailed();
    /**
     * Called when a Speak Complete event instructed.
     */
    void OnSpeakComplete();
    /**
     * Called when a Speak Marker event instructed.
     */
    void OnSpeakMarker();
    /**
     * Called internally when connection to a TTS server closed
     */
    void OnClosed(int closedBy);
    
}
