/*
 * Wraps a visual IVR text session as an inbound campaign task keyed by its CDR session UUID.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.interaction.VisualIvrSession;

public class IncomingTextInteractionTask extends IncommingTask<VisualIvrSession> {

    public IncomingTextInteractionTask(InboundCampaignMgr cm, VisualIvrSession vIvrSession) {
        super(cm, new TextInteraction(vIvrSession),
                vIvrSession.getCdrSession().getUUID(),
                (session, dispositionId) -> {
                    // On abnormal completion the session is ended first, then a disposition
                    // stamped with the current time is recorded for this campaign and the
                    // session's CDR.
                    session.abnormallyComplete();
                    cm.getCampaignController()
                            .setDisposition(new DispositionSetterDataImpl(
                                    cm.getCampaignId(), vIvrSession.getCdrSession(),
                                    dispositionId,
                                    System.currentTimeMillis()));
                });
    }

}
