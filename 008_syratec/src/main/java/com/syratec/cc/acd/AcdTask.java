/*
 * Contract for a routed unit of work: its id, call, call info, route configuration and queue-time
 * figures.
 */
package com.syratec.cc.acd;

import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;

import org.jetbrains.annotations.NotNull;

public interface AcdTask {
  @NotNull
  String getId();

  Call getCall();

  @NotNull
  CallInfo getCallInfo();

  @NotNull
  AcdRouteConfig getConfig();

  boolean shouldCountLongestQueueTime();

  long getQueueTime();
}
