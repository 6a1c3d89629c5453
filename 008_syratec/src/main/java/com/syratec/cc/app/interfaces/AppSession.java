/*
 * Base session contract. It creates legs by address, with or without a protocol. It exposes the
 * call's CDR session, ANI, DNIS, campaign and callback IDs. It also covers disposition handling:
 * the saved disposition, resetting it, a preliminary disposition and sweepDisposition.
 */
package com.syratec.cc.app.interfaces;

import com.syratec.cc.app.AppSessionPreliminaryDisposition;
import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.inf.cdr.interfaces.CDRSession;

public interface AppSession {
   AppLeg createLeg(AppAddr addr);
   /**
    * Same as createLeg(addr) but with a protocol string.
    */
   AppLeg createLeg(AppAddr addr, String protocol);
   CDRSession getCDRSession();
   String getID();
   void sweepDisposition();
   String getANI();
   String getDNIS();
   long getCampaignID();
   long getDispositionedCampaignID();
   Long getCallbackID();
   DispositionData getSavedDisposition();
   void resetSavedDisposition();
   void setPreliminaryDisposition(AppSessionPreliminaryDisposition disposition);
}
