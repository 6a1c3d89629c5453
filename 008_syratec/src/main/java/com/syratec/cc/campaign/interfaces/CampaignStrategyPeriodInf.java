/*
 * Serializable schedule period of a strategy, given by a start time and a timeout.
 */
package com.syratec.cc.campaign.interfaces;

import java.io.Serializable;

public interface CampaignStrategyPeriodInf extends Serializable {
   long getStartTime();
   long getTimeout();
}
