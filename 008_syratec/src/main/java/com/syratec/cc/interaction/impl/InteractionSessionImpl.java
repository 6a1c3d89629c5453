/*
 * Base for IVR sessions: the constructor opens a CDR session for the call type and DNIS campaign,
 * then builds the session id from that record's UUID. The class holds the DNIS, executor and call
 * center service, and its protected getters pass straight through to the call center service on
 * each call.
 */
package com.syratec.cc.interaction.impl;

import com.syratec.cc.acd.CCACDManager;
import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.crm.CCCrmManager;
import com.syratec.cc.interaction.InteractionDnis;
import com.syratec.cc.interaction.IvrSession;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.interfaces.StatsManager;

import java.util.concurrent.ExecutorService;

public abstract class InteractionSessionImpl implements IvrSession {
    private final InteractionDnis ivrDnis;
    private final CDRSession cdrSession;
    private final String sessionId;

    private final ExecutorService executor;
    private final CallCenterService ccs;

    public InteractionSessionImpl(CallType type, CallCenterService ccs, InteractionDnis ivrDnis, ExecutorService executor, String backendId) {
        this.ivrDnis = ivrDnis;
        this.ccs = ccs;
        // Building a session has a side effect: a CDR session is opened in the call log, tagged
        // with the campaign from the DNIS.
        this.cdrSession = ccs.getCallLog().createSession(SessionParams.builder(type)
                .setCampaignId(ivrDnis.getCampaignId())
                .build());
        // For example, CDR UUID u1 and backendId b1 give session id u1_b1; a null backendId
        // appends the text null.
        this.sessionId = cdrSession.getUUID() + "_" + backendId;
        this.executor = executor;
    }

    @Override
    public String getId() {
        return sessionId;
    }

    public Long getDomainId() {
        return ivrDnis.getDomainId();
    }

    public Long getCampaignId() {
        return ivrDnis.getCampaignId();
    }

    @Override
    public Long getDispositionedCampaignId() {
        // The dispositioned campaign is the DNIS campaign.
        return getCampaignId();
    }

    @Override
    public CDRSession getCdrSession() {
        return cdrSession;
    }

    protected ExecutorService getExecutor() {
        return this.executor;
    }

    /**
     * Domain ANI.
     */
    protected String getDomainAni() {
        return ccs.getAni();
    }

    protected CCACDManager getAcd() {
        return ccs.getACDManager();
    }

    protected CCCampaignController getCampaignCtrl() {
        return ccs.getCampaignController();
    }

    protected StatsManager getStatsManager() {
        return ccs.getStatsManager();
    }

    protected CCCrmManager getCrmManager() {
        return ccs.getCRMManager();
    }

    @Override
    public String toString() {
        return "InteractionSessionImpl(sessionId=" + sessionId + ')';
    }
}
