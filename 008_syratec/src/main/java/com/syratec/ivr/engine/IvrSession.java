package com.syratec.ivr.engine;

import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.interfaces.CallerDisconnectedException;

/**
 * Encapsulates interface between IVR platform and IVR session statemachine.
 */
public interface IvrSession {
    /**
     * Returns the universal unique identifier of session. 
     */
    public String getId();

    // shortcut functions
    public CDRParticipant getCdrParticipant();

    /**
     * Call record session for the session, alongside its participant.
     */
    public CDRSession getCdrSession();

    /**
     * Sets CRM related id of session, i.e. CRM session or call id.
     *
     * @param crmId CRM id of session
     */
    public void setCrmId(Long crmId);

    /**
     * @return media type of the session
     */
    public MediaType getMediaType();

    /**
     * Called when it is time to check whether caller is disconnected for some reason. 
     * @throws CallerDisconnectedException
     */
    void checkAlive() throws CallerDisconnectedException;

    /**
     * Returns campaign to which user should be dispositioned.
     * @return id of campaign user should be dispositioned into
     */
    public Long getDispositionedCampaignId();
}
