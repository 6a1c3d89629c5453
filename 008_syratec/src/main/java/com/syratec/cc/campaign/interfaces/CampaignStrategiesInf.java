/*
 * Serializable holder for a campaign's list of dialing strategies.
 */
package com.syratec.cc.campaign.interfaces;

import java.io.Serializable;
import java.util.List;

public interface CampaignStrategiesInf extends Serializable {
   List<CampaignStrategyInf> getCampaignStrategies();
}
