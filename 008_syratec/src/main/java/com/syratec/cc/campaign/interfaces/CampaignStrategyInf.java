/*
 * Serializable description of one dialing strategy: name, description, start-after time, schedule
 * periods and CRM filter.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.interfaces.CrmFilter;

import java.io.Serializable;
import java.util.List;

public interface CampaignStrategyInf extends Serializable {
   String getName();
   String getDescription();
   long getStartAfterTime();
   List<CampaignStrategyPeriodInf> getSchedule();
   CrmFilter getFilter();
}
