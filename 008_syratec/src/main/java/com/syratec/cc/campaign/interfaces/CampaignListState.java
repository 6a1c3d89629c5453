package com.syratec.cc.campaign.interfaces;

/**
 * Per-list state of a campaign, including its mutable cycle time.
 */
public interface CampaignListState {

   /**
    * The cycle time when the list can have no calls left anymore.
    * Which means no records at all or all records not reachable until the end of the time.
    */
   long EMPTY_CYCLE_TIME = 0;
   
   long getListId();

   int getListPriority();

   int getRatio();

   /**
    * EMPTY_CYCLE_TIME (0) means the list has no callable records left.
    */
   long getCycleTime();

   void setCycleTime(long time);

   long getOrderId();
}
