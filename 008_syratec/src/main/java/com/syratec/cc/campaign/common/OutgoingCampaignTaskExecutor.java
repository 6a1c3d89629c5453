package com.syratec.cc.campaign.common;

/**
 * Executor whose campaign task can be cancelled after it is created.
 */
interface OutgoingCampaignTaskExecutor extends CampaignTaskExecutor {
  /**
   * Try to cancel associated campaign task
   */
  public void cancel();
}
