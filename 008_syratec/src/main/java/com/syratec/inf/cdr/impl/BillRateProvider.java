/*
 * Supplies CDR code with call billing rates, cost calculation and rounding, and ID sequences for
 * sessions, participants, segments, worksheets, comments and IVR records. It also provides session
 * UUIDs, account-state checks, disposition groups, tenant IDs, caches, statistics and audit
 * access.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.inf.acct.TenantIds;
import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.AuditTable;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.StatsManager;

public interface BillRateProvider {

   CallBillRate getBillRateForCall(CallType callType, String remoteNumber) throws AccountException;

   /**
    * Same lookup as the two-argument form, with an explicit country code for the remote number.
    */
   CallBillRate getBillRateForCall(CallType callType, String remoteNumber, String countryCode)
         throws AccountException;

   /**
    * Rate for an activity of this call type, without a remote number.
    */
   CallBillRate getBillRateForActivity(CallType callType) throws AccountException;

   CCObjectsCacheManager getObjectsCacheManager();

   CRMRecordValue getCrmManagerRecord(long id);

   long nextSessionId();

   long nextParticipantId();

   long nextSegmentId();

   long nextWorksheetId();

   long nextCommentsId();

   long nextIVRBranchId();

   long nextIVRModuleId();

   String createSessionUUID();

   /**
    * Turns a rate obtained from the lookups above and a call duration into the billing properties
    * for that call.
    */
   CallBillingPropsHolder calculateCallCost(CallBillRate callBillRate, long duration);

   StatsManager getStatsManager();

   AuditTable getAuditTable();

   boolean isSpeechRecognitionEnabled();

   boolean isEuropeanDomain();

   double roundBilledAmount(double amount);

   /**
    * Throws AccountException when the account state fails the check; the flag requests the extra
    * cross-strategy check.
    */
   void checkAccountState(boolean checkIfCrossStrategy) throws AccountException;

   int getRegulationRulesMaxQueueTimeMs();

   String[] getDispositionGroups(long tenantId, long epoch);

   TenantIds getTenantIds();
}
