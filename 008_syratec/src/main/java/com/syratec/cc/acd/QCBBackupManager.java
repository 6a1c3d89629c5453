/*
 * Contract for callback tasks tied to campaigns: start and stop hooks, registering and completing
 * a task's callback, a routing restriction check, and a refresh.
 */
package com.syratec.cc.acd;

import com.syratec.cc.acd.impl.AgentTask;

public interface QCBBackupManager {
  void onCampaignStarted(long campaignId) throws Exception;

  void onCampaignStop(long campaignId, boolean immediate);

  void registerCallback(AgentTask task, String callbackId) throws AcdTaskDuplicateException;

  boolean isTaskRestrictedForRouting(AgentTask task);

  void completeCallback(AgentTask task);

  void refreshCallbacksAfterMgr();
}
