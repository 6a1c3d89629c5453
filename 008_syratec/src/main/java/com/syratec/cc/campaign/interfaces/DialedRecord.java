/*
 * A CRM record picked for dialing: it exposes the dialed number and CRM key, its lists and source
 * queue, and operations that set dispositions, update or free the record, revert it, skip its
 * active number, and accept it for dialing. The disposition, update and free calls return a
 * DispositionResult.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.campaign.nlm.RecordStateController;
import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.cc.campaign.nlm.interfaces.NumberSkipReason;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.cc.interfaces.DispositionSetting;

import java.util.Collection;
import java.util.Map;

public interface DialedRecord {

   /**
    * Which queue the record was taken from.
    */
   public enum Source {
      ASAP_QUEUE,
      REDIAL_QUEUE,
      NORMAL_QUEUE
   }

   /**
    * Number slots per record; DialingRulesCfg.getNumberField accepts only indexes 0 to 2, which
    * stay under this limit.
    */
   int MAX_NUMBERS_PER_RECORD = 3;

   Long getDialedCrmFk();

   String getDialedNumber();

   CRMRecordDialingRestriction getRecordRestrictionForPreview(long currentListId, int curMaxAttempts,
         long curTimeoutValue);

   DispositionResult updateRecordState(DispositionSetting disposition, String notes,
         RecordStateController.ShouldChange payload);

   DispositionResult updateRecordState(DispositionSetting dispositionSetting, int activeNumberIndex,
         RecordStateController.ShouldChange shouldChange);

   DispositionResult setDisposition(DispositionSetting disposition);

   DispositionResult setDisposition(DispositionSetting disposition, long dispositionSettingId, String notes);

   DispositionResult free();

   void revert();

   void skipActiveNumber(long campaignId, NumberSkipReason reason);

   Source getSource();

   Collection<Long> getLists();

   long getActiveListId();

   void acceptForDialing();

   String getMappedAni();

   DialedRecordInfo getDialedRecordInfo();
   
   Map<String, String> getAmpCrmFieldValues();

}
