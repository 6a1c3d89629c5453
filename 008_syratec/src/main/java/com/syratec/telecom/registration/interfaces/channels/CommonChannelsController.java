package com.syratec.telecom.registration.interfaces.channels;

import com.syratec.telecom.interfaces.ChannelMode;

/**
 * Channel-level operations shared by every channel type; ids are channel registration ids.
 */
public interface CommonChannelsController {

  /**
   * Initiates deallocation of channel
   * 
   * @param channelId of channel to be shut down
   */
  public void shutdown(Long channelId);

  /**
   * Returns name of channel registered by specified registration ID
   * 
   * @param channelId
   * @return name of channel or null if channel is not registered
   */
  public String getChannelName(Long channelId);

  /**
   * Tries to bridge channel registered by specified registration ID with another channel exclusively
   * 
   * @param channelId of channel to be bridged
   * @return zero if bridged successfully or error code
   */
  public int bridge(Long channelId, Long bridgeToId);

  /**
   * oneWay selects a bridge that carries media in one direction; returns zero on success or an
   * error code.
   */
  public int bridge(Long channelId, Long bridgeToId, boolean oneWay);

  /**
   * Tries to break bridge (if any) for channel registered by specified registration ID
   * 
   * @param channelId of channel to be bridged
   * @return zero if success or error code
   */
  public int breakBridge(Long channelId, Long bridgeToId);

  public int breakBridge(Long channelId, Long bridgeToId, boolean oneWay);

  /**
   * Switches specified channel to non-active state causing all resources and allocation to be released
   * 
   * @param channelId
   * @return zero if success or error code
   */
  public int reset(Long channelId);

  public int stop(Long channelId);

  public boolean isColocatedWith(Long channelId, Long otherChannelId);

  /**
   * Pairs with releaseResources for the same channel id.
   */
  public void allocateResources(long channelId, ChannelMode mode);

  public void releaseResources(long channelId);
  
  /**
   * Pairs with removeChannelListener for the same channel id.
   */
  public void addChannelListener(long channelId);
  
  public void removeChannelListener(long channelId);

}
