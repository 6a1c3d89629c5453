package com.syratec.cc.interfaces;

/**
 * The campaign cannot be removed while the domain uses it as the default campaign of manual
 * external calls.
 */
public class CampaignIsUsedAsDefaultForManualExternalCallsRemovingException extends Exception {

    /**
     * Carries no campaign id, so the message is the same in every case.
     */
    public CampaignIsUsedAsDefaultForManualExternalCallsRemovingException() {
        super("Campaign is used as default campaign for manual external calls");
    }
}
