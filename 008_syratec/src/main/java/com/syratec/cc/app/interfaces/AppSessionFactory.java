/*
 * Creates AppSession objects from a service, a CDR session, ANI and DNIS. Overloads add a callback
 * ID, or campaign and disposition-campaign IDs together with the callback ID. createAgantDID is a
 * separate entry point.
 */
package com.syratec.cc.app.interfaces;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.CDRSession;

public interface AppSessionFactory {
   AppSession createAgantDID(CallCenterService service, CDRSession cdrSession, String ani, String dnis);
   AppSession create(CallCenterService service, CDRSession cdrSession, String ani, String dnis);
   /**
    * Boxed Long IDs, so callers can pass null.
    */
   AppSession create(CallCenterService service, CDRSession cdrSession, String ani, String dnis,
         Long callbackID);   
   AppSession create(CallCenterService service, CDRSession cdrSession, String ani, String dnis,
         Long campaignId, Long dispCampaignId, Long callbackID);
}
