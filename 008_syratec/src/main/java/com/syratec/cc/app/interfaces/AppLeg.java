/*
 * A call task for one leg: set it up with an address, start a third-party call, take messages
 * through onMessage and onMessageEx, and attach it to an AppCCSession.
 */
package com.syratec.cc.app.interfaces;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.legs.AppLegMsg;
import com.syratec.cc.cm.CallTask;
import com.syratec.cc.interfaces.MakeCallReason;

public interface AppLeg extends CallTask {
   /**
    * Both start3rdPartyCall and initialize declare a plain Exception, so callers must handle any
    * checked failure.
    */
   void start3rdPartyCall(AppAddr addr,MakeCallReason assignment) throws Exception;
   void initialize(AppAddr addr) throws Exception;
   void onMessage(AppLegMsg msg);
   AppAddr getAddr();
   void setCCSession(AppCCSession session);
   AppTCall getAppTCall();
   void setUpdatePreliminaryDisposition(boolean update);
   void onMessageEx(AppLegMsg msg);
}
