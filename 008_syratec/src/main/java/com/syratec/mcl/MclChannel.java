/*
 * Declares the operations of a media-control channel: bridging to other channels, joining and
 * leaving conferences, adding network listeners with a priority, subscribing to per-event channel
 * listeners, and identity queries such as call id, region and user.
 */
package com.syratec.mcl;

import com.syratec.telecom.NetworkInterfaceChannel;
import com.syratec.telecom.NetworkListener;

public interface MclChannel extends NetworkInterfaceChannel {

  /**
   * The kinds of channel reported by getType.
   */
  enum MclChannelType {
    PSTN,
    IVR,
    CAMPAIGN,
    MOH,
    PLAYER,
    AGENT_IVR,
    BRIDGE_PLAYER,
    IVR_NO_MEDIA
  }

  public MclChannelType getType();

  public int bridge(MclChannel mclDestChan);

  public int breakBridge(MclChannel mclDestChan);

  public int setBridge(MclChannel mclDestChan);

  public String getCallId();

  public boolean isPstn();

  public void jumpToConference(MclConference mclConference);

  public void removeFromConference(String mediaSubType);

  public void addListener(NetworkListener networkListener, MclPstnChannel.NotificationPriority priority);

  public void setConference(MclConference mclConference);

  public String getRegion();

  public void subscribe(MclChannelListener.MclChannelEvent channelEvent, MclChannelListener mclListener);

  public void unsubscribe(MclChannelListener.MclChannelEvent channelEvent, MclChannelListener mclListener);

  public Long getUserId();

  /**
   * Returns null unless an implementation overrides it with a SIP call id.
   */
  @Override
  default String getSipCallId(){
    return null;
  }

  boolean isActive();

}
