/*
 * Read-only view of one disposition event: CDR session, who set it, disposition id, timeout,
 * preview flag, campaign id and time.
 */
package com.syratec.cc.campaign;

import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;

public interface DispositionSetterData {

    CDRSession getCDRSession();

    CDRParticipant getDispositionSetBy();

    long getDispostionId();

    long getDispositionTimeout();

    boolean isPreviewCallDispositioned();

    long getDispositionedCampaignId();
    long getDisposedTime();
}
