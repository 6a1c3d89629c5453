/*
 * Media operations on a channel, covering playback, tones, recording and digit collection. The
 * async methods take a caller-supplied operation ID and return nothing, while the tone methods
 * return an int result.
 */
package com.syratec.telecom.registration.interfaces.channels;

import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.Tone;

import java.util.Collection;
import java.util.List;

/**
 * IVR channel controller (TDM or RTP)
 * 
 */
public interface VoiceChannelsController extends CommonChannelsController {

  public void playAsync(Long channelId, Long playbackOperationId, PlayParams playParams);

  public int playTone(Long channelId, int frequency1, int frequency2, int onDuration, int offDuration, int repeatCount);

  public int playTone(Long channelId, Tone tone, boolean forEver);

  public int startPlayingTone(Long channelId, List<Tone> tones, boolean addToPlayed, long timeoutMs);

  public int stopPlayingTone(Long channelId);

  /**
   * Also receives the registration IDs of channels conferenced with this one.
   */
  public void recordAsync(Long channelId, Long recordOperationId, RecordParams recordParams, Collection<Long> conferencedChannelRegIds);

  public void getDigitsAsync(Long channelId, Long getDigitsOperationId, GetDigitParams getDigitParams);

}
