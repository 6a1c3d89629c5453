/*
 * Logical leg: it has an ID, an address, a CDR participant and a session ID. It links to one
 * AppLeg, one AppCCSession and one paired logical leg, each through a setter, and receives
 * AppLogLegMsg messages.
 */
package com.syratec.cc.app.interfaces;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.legs.AppLogLegMsg;
import com.syratec.inf.cdr.interfaces.CDRParticipant;

public interface AppLogLeg {
   public static final String RCSID= "$Id$";
   
   void onMessage(AppLogLegMsg msg);
   String getLegID();
   AppAddr getAddr();
   void setAppLeg(AppLeg leg);
   void endLife();
   CDRParticipant getCDRParticipant();
   AppCCSession getAppSession();
   void setAppSession(AppCCSession session);
   /**
    * The paired leg is set through setPairedLeg, which is how two logical legs are linked, for
    * example for AppCCSession.merge.
    */
   AppLogLeg getPairedLeg();
   void setPairedLeg(AppLogLeg leg);
   CCSessionId getCCSessionID();
}
