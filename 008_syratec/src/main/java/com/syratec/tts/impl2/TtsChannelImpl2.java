/*
 * Synthesizer side of a channel: Speak, Stop, Pause and Resume each refuse to run once the shared
 * closed flag is set, then pass the global channel ID to the matching provider method. Provider
 * failures come back as a TtsException prefixed with the log ID.
 */
package com.syratec.tts.impl2;

import com.syratec.inf.SecureValue;
import com.syratec.tts.interfaces.TtsChannel;
import com.syratec.tts.interfaces.TtsChannelListener;
import com.syratec.tts.interfaces.TtsException;

public class TtsChannelImpl2 extends ChannelCommon implements TtsChannel {
	
	TtsChannelListener		l			= null;
	
	
	TtsChannelImpl2(TtsProviderImpl2 provider, long domainId, long gID) {
		super(provider, domainId, gID);
	}
	
	@Override
	public void setListener(TtsChannelListener l) {
		// Defaults to notifying the listener even when the client itself closes the channel.
		setListener(l, true);
    }
	
	@Override
	public void setListener(TtsChannelListener l, boolean notifyOnClientClose) {
		this.l = l;
		this.notifyOnClientClose = notifyOnClientClose;
    }
	
	public void Speak(SecureValue speech) throws TtsException {
		if(isClosed()){
			throw new TtsException(logId() + " Speak failed, reason: channel is closed");
		}
		// Blank text is rejected before the provider is called, so no request goes out for empty
		// speech.
		if(SecureValue.isBlank(speech)){
			throw new TtsException(logId() + " Speak failed, reason: text to speak is blank");
		}
        
        try {
            provider.Speak(id(), speech);
            
        } catch (Exception e) {
            throw new TtsException(logId() + " Speak failed, reason: " + e.getMessage());
        }
    }

    public void Stop() throws TtsException {
        if(isClosed()){
            throw new TtsException(logId() + " Stop failed, reason: channel is closed");
        }
        
        try {
            provider.Stop(id());
            
        } catch (Exception e) {
            throw new TtsException(logId() + " Stop failed, reason: " + e.getMessage());
        }
    }

    public void Pause() throws TtsException {
        if(isClosed()){
            throw new TtsException(logId() + " Pause failed, reason: channel is closed");
        }
        
        try {
            provider.Pause(id());
            
        } catch (Exception e) {
            throw new TtsException(logId() + " Pause failed, reason: " + e.getMessage());
        }
    }

    public void Resume() throws TtsException {
        if(isClosed()){
            throw new TtsException(logId() + " Resume failed, reason: channel is closed");
        }
        
        try {
            provider.Resume(id());
            
        } catch (Exception e) {
            throw new TtsException(logId() + " Resume failed, reason: " + e.getMessage());
        }
    }

	/**
	 * Forwards the close reason only when a listener is set; with none, the reason is dropped.
	 */
	public void notifyClosed(int reason) {
		if(l != null){
			l.OnClosed(reason);
		}
	}
	
	/**
	 * Prints as the log ID, so logging the channel shows its domain and global IDs.
	 */
	@Override
	public String toString() {
		return logId();
	}
    
}
