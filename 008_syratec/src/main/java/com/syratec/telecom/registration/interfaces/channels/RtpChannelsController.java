/*
 * RTP-level control over IVR channels. It answers or produces SDP offers, reads local and remote
 * socket addresses, relays digits, stops RTP, attaches a quality listener and sets codecs.
 */
package com.syratec.telecom.registration.interfaces.channels;

import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.sdp.Sdp;

import java.net.InetSocketAddress;

public interface RtpChannelsController extends IvrChannelsController {

  public int accept(Long channelId, Sdp offer);

  /**
   * Asynchronous form of accept, which takes an operationId and returns nothing.
   */
  public void acceptAsync(Long channelId, Long operationId, Sdp offer, String userData);

  public InetSocketAddress getRemoteAddress(Long channelId);

  public InetSocketAddress getLocalAddress(Long channelId);

  public Sdp offer(Long channelId, String userData, Sdp sdp);

  public int relayDigits(Long channelId, String digits, int duration);

  public void stopRtp(Long channelId);

  public void setQualityListener(Long channelId, Long callbackId);

  public void resetQualityListener(Long channelId);

  public void setCodecProfile(Long channelId, CodecProfile codecProfile);

}
