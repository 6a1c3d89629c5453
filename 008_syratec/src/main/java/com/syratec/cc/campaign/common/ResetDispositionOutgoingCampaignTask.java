/*
 * Resets the campaign's records that have the given dispositions within the after and before
 * bounds, then refreshes statistics and logs the reset. The static execute() builds the task and
 * calls the base class's execute(). On success or failure the task notifies the campaign event
 * listener and then the publisher, with true or false.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.google.common.collect.Iterables;

import java.util.Collection;

class ResetDispositionOutgoingCampaignTask extends AbstractResetCampaignTask<BaseOutboundCampaignMgr> {

  private final Collection<? extends Number> dispositions;
  private final long after;
  private final long before;
  private final MessagePublisher publisher;
  
  private ResetDispositionOutgoingCampaignTask(BaseOutboundCampaignMgr cmpMgr, Collection<? extends Number> dispositions, 
      long after, long before, MessagePublisher publisher) {
    super(cmpMgr);
    this.dispositions = dispositions;
    this.after = after;
    this.before = before;
    this.publisher = publisher;
  }

  @Override
  protected void doWork() throws Exception {
    // The after and before bounds are passed unchanged to the state controller; unlike the full
    // reset, this step takes no campaign lock.
    cmpMgr.numberListManager.getCampaignStateController().resetCampaignDispositions(this.dispositions, after, before);
    cmpMgr.refreshStatistic(true);
    cmpMgr.log.info("Campaign ",cmpMgr.getCampaignName(), " successfully reset dispositions for ",
        Iterables.toString(this.dispositions), " after=", after, " before=", before);
  }

  @Override
  protected void onCompleted() {
    // The publisher is told only if the event listener call succeeds. Any throwable from either is
    // logged and not rethrown, and onFailed handles errors the same way.
    try {
      cmpMgr.getCampaignEventListener().onResetDispositionCompleted(this.dispositions,after, before);
      publisher.taskCompleted(true);
    } catch (Throwable t) {
      cmpMgr.log.error("Can not log resetEvent", t);
    }
  }

  @Override
  protected void onFailed() {
    try {
      cmpMgr.getCampaignEventListener().onResetDispositionFailed(this.dispositions,after, before);
      publisher.taskCompleted(false);
    } catch (Throwable t) {
      cmpMgr.log.error("Can not log resetFailedEvent", t);
    }
  }
  
  static void execute(BaseOutboundCampaignMgr cmpMgr, Collection<? extends Number> dispositions, final long after, final long before, MessagePublisher publisher) throws IllegalCampaignStateException {
    new ResetDispositionOutgoingCampaignTask(cmpMgr, dispositions, after, before, publisher).execute();
  }

  public interface MessagePublisher {
    void taskCompleted(boolean status);
  }

}
