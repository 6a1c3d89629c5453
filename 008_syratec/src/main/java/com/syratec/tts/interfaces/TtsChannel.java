package com.syratec.tts.interfaces;

import com.syratec.inf.SecureValue;

/**
 * RTP channel to TTS service. Use one per call.
 */
public interface TtsChannel {

    public void setListener(TtsChannelListener listener);
    /**
     * Same as setListener(listener), except that overrideNonActive controls whether a listener
     * that is not active may be replaced.
     */
    public void setListener(TtsChannelListener listener, boolean overrideNonActive);
    public boolean isClosed();
    
    /**
     * Speaks a string, SSML string or URL.
     */
    public void Speak(SecureValue speech) throws TtsException;

    /**
     * Notifies the TTS channel to stop speaking.
     */
    public void Stop() throws TtsException;

    /**
     * Notifies the TTS channel to pause on current speaking point.
     * Note, the method affects a synthesized results progress, 
     * meaning that further can be any delay when synthesized sound stops. 
     */
    public void Pause() throws TtsException;

    /**
     * Notifies the TTS channel to resume speaking started previous time.
     */
    public void Resume() throws TtsException;
}
