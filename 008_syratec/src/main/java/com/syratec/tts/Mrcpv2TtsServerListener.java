/*
 * Receives four per-channel notifications, each keyed by a boxed channel id.
 */
package com.syratec.tts;

public interface Mrcpv2TtsServerListener {
    public void onChannelOpened(Long channelId);
    public void onChannelClosed(Long channelId);
    public void onSpeakCompleted(Long channelId);
    public void onFileCompleted(Long channelId);
}
