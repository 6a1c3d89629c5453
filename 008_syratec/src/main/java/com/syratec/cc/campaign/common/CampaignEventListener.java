/*
 * Callback contract for campaign lifecycle events, covering a stop with its reason, the various
 * resets and their success or failure outcomes, and running out of numbers to dial.
 */
package com.syratec.cc.campaign.common;

import java.util.Collection;

/**
 *  Interface for handling campaign events
 */
public interface CampaignEventListener {
  void onStopCampaign(CampaignMgr.CampaignStopReason reason);
  void onResetDialingPosition();
  void onOutOfNumbers();
  void onResetCallStats();
  void onResetCompleted();
  void onResetFailed();
  void onResetDispositionCompleted(Collection<? extends Number> list, long rowsRead, long rowsUpdated);
  void onResetDispositionFailed(Collection<? extends Number> list, long rowsRead, long rowsUpdated);
}
