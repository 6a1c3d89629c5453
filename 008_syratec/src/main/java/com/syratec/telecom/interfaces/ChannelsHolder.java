package com.syratec.telecom.interfaces;

import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelService;
import com.syratec.util.Pair;

import java.util.Collection;

/**
 * An interface for holding and accessing collection of Channel instances
 */
public interface ChannelsHolder<C extends Channel>
{
  /**
   * Takes a channel from the named group. The Boolean travels alongside the channel in the
   * returned pair.
   */
  Pair<C, Boolean> getChannel(ChannelService channelService, String group, boolean byCapacity);

  /**
   * Returns a boolean reporting the outcome of handing the channel back to its holder.
   */
  boolean releaseChannel(C chan);

  Collection<String> getGroupList();

  int getGroupCapacity(String group);
}
