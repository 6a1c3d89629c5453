/*
 * Single access point a campaign uses to reach its surroundings: dial settings, customer and
 * statistics database connections, a scheduled thread pool, logging, disposition and DNC managers,
 * CRM record lookups, next-dial-time computation, switchover state and proxy, and list-state,
 * time-zone and region helpers. Because it extends four provider interfaces, the same object also
 * supplies the current time, CRM field metadata, domain info and extended time zones, so it can be
 * passed wherever any of those is needed.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.campaign.impl.switchover.interfaces.P2MProxy;
import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverState;
import com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ExtConnection;
import com.syratec.cc.campaign.nlm.db.PdListRecordValueReader;
import com.syratec.cc.interfaces.DNCManager;
import com.syratec.cc.interfaces.DispositionManager;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.util.interfaces.Logger;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

public interface CampaignEnvironment
   extends CurrentTimeProvider, CrmFieldInfoProvider, DomainInfoProvider, ExtendedTimeZoneProvider {

   /**
    * In tz database naming the sign is inverted, so Etc/GMT+8 is a fixed offset of UTC minus eight
    * hours with no daylight saving.
    */
   String DEFAULT_DIALING_TIME_ZONE_ID = "Etc/GMT+8";

   TimeZone DEFAULT_DIALING_TIME_ZONE = TimeZone.getTimeZone(DEFAULT_DIALING_TIME_ZONE_ID);

   CampaignDialSettings getCampaignDialSettings();

   Connection getCustomerDBConnection();

   Connection getStatsDBConnection();

   ExtConnection getCustomerDBExtConnection();

   ExtConnection getStatsDBExtConnection();

   ScheduledThreadPool getScheduledThreadPool();

   Long getCampaignId();

   Logger getLogger();

   DispositionManager getDispositionManager();

   DNCManager getDNCManager();

   CRMRecordValue getCrmRecord(long crmRecordId) throws CRMRecordDoesNotExistException;

   Collection<CRMRecordValue> getCrmRecords(List<Long> crmRecordIds);

   NextDialTimeResult getNextDialTime(String crmString, String ext, long pickTime);

   ResourceController getResourceController();

   P2MProxy getP2MProxy();

   SwitchoverState getSwitchoverState();

   boolean isShutdownInProgress();

   PdListRecordValueReader getPdListRecordValueReader();

   CampaignListStateMgr getCampaignListStateMgr();

   TimeZoneInfoProvider getTimeZoneInfoProvider();

   DialingRulesRegionProvider getDialingRulesRegionProvider();

   
   /**
    * Immutable pair returned by getNextDialTime: the id of the rule that matched and the computed
    * next dial time.
    */
   public static class NextDialTimeResult {
      public final long ruleId;
      public final long nextDialTime;

      public NextDialTimeResult(long ruleId, long nextDialTime) {
         super();
         this.ruleId = ruleId;
         this.nextDialTime = nextDialTime;
      }
   }
}
