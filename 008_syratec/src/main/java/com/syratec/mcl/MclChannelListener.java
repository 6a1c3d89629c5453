/*
 * Callback for channel events (DTMF, creation, connection), each delivered with its JSON message.
 */
package com.syratec.mcl;

import com.syratec.mcl.api.MclJsonObject;

@FunctionalInterface
public interface MclChannelListener {

  public void onChannelEvent(MclChannelEvent channelEvent, MclJsonObject message);

  enum MclChannelEvent{
    DTMF,
    CHANNEL_CREATE,
    CHANNEL_CONNECT
  }

}
