/*
 * Call-center session contract. It adds the following on top of AppSession, locking and Executor:
 * merging logical legs, session type checks, dispositions, creating legs and sessions, conference
 * and park events, and transfer and CDR bookkeeping. Legs and logical legs use it to create their
 * counterparts and to report events. Because it is also an Executor, work can be submitted to the
 * session itself, while getExecutor returns an Executor as a separate object.
 */
package com.syratec.cc.app.interfaces;

import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.LockProvider;
import com.syratec.cc.app.SessionType;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.data.ConferenceContext;
import com.syratec.cc.app.data.MergeSetting;
import com.syratec.cc.app.data.TransferSetting;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.CRMLookupResult;

import java.util.Collection;
import java.util.concurrent.Executor;

public interface AppCCSession extends LockProvider, AppSession, Executor {
   /**
    * Merges two logical legs under the given MergeSetting; mergeConference does the same but also
    * passes a ConferenceContext.
    */
   void merge(AppLogLeg leg, AppLogLeg theOtherAppLeg,MergeSetting settings);
   void mergeConference(AppLogLeg leg, AppLogLeg theOtherAppLeg,
   		MergeSetting setting,ConferenceContext confCtx);
   SessionType getSessionType();
   boolean isMain();
   boolean isConference();
   boolean isConsult();
   /**
    * The second overload takes an extra boolean result in addition to the leg and disposition.
    */
   void setDispositionBy(AppLogLeg leg, long disposition);
   void setDispositionBy(AppLogLeg leg,long disposition,boolean result);
   AppTCall getAppTCall();
   void onDisc3rdParty(AppLogLeg leg);
   CallType getCDRCallType();
   CallType getCallType();
   /**
    * Creates a logical leg for a given AppLeg; createLeg goes the other way, creating an AppLeg
    * from an address and a paired logical leg.
    */
   AppLogLeg createLogLeg(AppLeg leg);
   AppLeg createLeg(AppAddr addr, AppLogLeg pairedLeg);
   /**
    * Creates another session from addresses, an ID, a call type and a session type.
    */
   AppCCSession cloneSession(AppAddr addr,AppAddr otherAddr,Long id,CallType type,SessionType sessionType);
   Executor getExecutor();
   AppTCall createAppTCall();

   CRMLookupResult getCRMLookupResult(AppAddr addr);
   /**
    * @return true if session has external party(not agent)
    */
   boolean withExternalParty();
   void onAddedToConference(CDRParticipant participant);
   void onParkFromConference();
   void onParkedCallDisconnected(AppLogLeg leg);
   
   boolean getCallRecWasStopped();
   void setCallRecWasStopped(boolean disposition);
   void setIvrTransferSettings(TransferSetting transferSettings, AppLogLeg leg);
   /**
    * Stores a TransferResult that getTransferResultOnDisconnect returns later.
    */
   void setTransferResultOnDisconnect(TransferResult result);
   TransferResult getTransferResultOnDisconnect();
   Collection<Long> getTransferConnectorIds();
   void setTransferConnectorIds(Collection<Long> transferConnectorId);
   boolean isDispositionSet();
   void setUUIData(String uuiData);
   String getUUIData();
   void saveCDRDisposition(DispositionData dispData);
   boolean updateSurveyPreliminaryDisposition();
}
