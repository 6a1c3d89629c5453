/*
 * Builds AppSession objects for calls. Each public overload fills in defaults and passes them to
 * one private create, which packs the call data into a new AppSessionInfo and wraps it in an
 * AppSessionImpl. All sessions share the one AppExecutorFactory made from the constructor's
 * executor, and every session uses the MAIN session type.
 */
package com.syratec.cc.app;

import com.syratec.cc.app.interfaces.AppExecutorFactory;
import com.syratec.cc.app.interfaces.AppSession;
import com.syratec.cc.app.interfaces.AppSessionFactory;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.CDRSession;

import java.util.concurrent.Executor;

public class AppSessionFactoryImpl implements AppSessionFactory {
    private final AppExecutorFactory execFactory;
    private static final SessionType defaultSessionType = SessionType.MAIN;

    public AppSessionFactoryImpl(Executor executor) {
        execFactory = new AppExecutorFactoryImpl(executor);
    }

    @Override
    public AppSession create(CallCenterService ccs, CDRSession cdrSession, String ani, String dnis) {
        return create(ccs, cdrSession, ani, dnis, null);
    }

    @Override
    public AppSession create(CallCenterService ccs, CDRSession cdrSession, String ani, String dnis, Long campaignID) {
        // The campaign ID also serves as the dispositioned campaign ID, and callbackID is null. A
        // null campaignID, as in the four-argument overload, is stored as 0 by AppSessionInfo.
        return create(ccs, cdrSession, ani, dnis, campaignID, campaignID, null, defaultSessionType, false);
    }

    @Override
    public AppSession create(CallCenterService ccs, CDRSession cdrSession, String ani, String dnis, Long campaignID, Long dispositionedCampaignId, Long callbackID) {
        return create(ccs, cdrSession, ani, dnis, campaignID, dispositionedCampaignId, callbackID, defaultSessionType, false);
    }

    @Override
    public AppSession createAgantDID(CallCenterService ccs, CDRSession cdrSession, String ani, String dnis) {
        // Agent DID sessions get campaign and dispositioned campaign IDs of 0 and no callback ID.
        return create(ccs, cdrSession, ani, dnis, 0L, 0L, null, defaultSessionType, true);
    }

    private AppSession create(CallCenterService ccs, CDRSession cdrSession, String ani, String dnis, Long campaignID, Long dispositionedCampaignId, Long callbackID, SessionType sessionType, boolean isAgentDID) {
        // AppSessionInfo reads cdrSession.getType() here, and ccs.getCallLog() is called below, so
        // neither cdrSession nor ccs may be null.
        AppSessionInfo sessionInfo = new AppSessionInfo(cdrSession, ani, dnis, campaignID, callbackID, sessionType,isAgentDID);
        // Set after construction because the constructor always copies campaignID into the
        // dispositioned ID.
        sessionInfo.setDispositionedCampaignID(dispositionedCampaignId);
        return new AppSessionImpl(ccs, execFactory, ccs.getCallLog(), sessionInfo);
    }
}
