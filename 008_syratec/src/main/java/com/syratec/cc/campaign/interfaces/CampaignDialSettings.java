/*
 * Read-only view of a campaign's dialing configuration: dial mode, attempt limits, lists and
 * ratios, CRM criteria, per-number enablement and dial windows, dialing rules, time zones, DNC
 * checking, ASAP handling, ANI and extra CRM field mappings, and strategies. Each getter carries
 * an Impact annotation that says whether that setting changes which records are picked or the
 * order they are taken in.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.inf.interfaces.CRMFieldInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Set;

public interface CampaignDialSettings {

   int RESET_INDEX = -1;
   
   @Impact(filteringOrSortOrder = true) CampaignDialMode getDialMode();

   @Impact(filteringOrSortOrder = true) boolean isTrainingMode();

   @Impact(filteringOrSortOrder = false) long getMinimumDurationTimeout();

   @Impact(filteringOrSortOrder = true) int getMaxDialAttempts();

   @Impact(filteringOrSortOrder = true) List<CampaignListState> getCampaignLists();

   @Impact(filteringOrSortOrder = true) boolean useListsRatios();

   @Impact(filteringOrSortOrder = true) CrmCriteria getCRMCriteria();

   @Impact(filteringOrSortOrder = true) boolean isNumberEnabled(int index);

   @Impact(filteringOrSortOrder = false) int getNextNumberIndex(int index);

   @Impact(filteringOrSortOrder = true) long getStartDialTime(int index);

   @Impact(filteringOrSortOrder = true) long getStopDialTime(int index);

   @Impact(filteringOrSortOrder = true) DialingRulesCfg getDialingRulesCfg();

   @Impact(filteringOrSortOrder = true) DialingTimezoneCfg getDialingTimezoneCfg();

   @Impact(filteringOrSortOrder = true) boolean checkDncList();

   @Impact(filteringOrSortOrder = true) AsapQueryOrder getAsapQueryOrder();
   
   @Impact(filteringOrSortOrder = false) long getMaxAsapTime();

   @Impact(filteringOrSortOrder = false) byte getAsapMaxDialAttemps();

   @Impact(filteringOrSortOrder = true) CRMFieldInfo getMappedToAniField();

   @Impact(filteringOrSortOrder = true) Set<CRMFieldInfo> getAmpCrmFields();

   @Impact(filteringOrSortOrder = false) long getSettingsVersion();
   
   @Impact(filteringOrSortOrder = false) boolean isCrmModificationTimeRequired();

   @Impact(filteringOrSortOrder = true) CampaignStrategiesInf getDialingStrategies();

   /**
    * Retained at runtime and allowed only on methods, so each getter's flag can be read by
    * reflection; true marks settings that affect record filtering or sort order, false marks those
    * that do not, such as timeouts, the settings version and ASAP limits.
    */
   @Retention(RetentionPolicy.RUNTIME)
   @Target(ElementType.METHOD)
   @interface Impact {
      boolean filteringOrSortOrder();
   }
}
