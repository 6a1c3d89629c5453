package com.syratec.cc.interfaces;

/**
 * The campaign exists but no campaign manager could be built for it (unknown type or a failure
 * while loading its settings).
 */
public class CanNotCreateCampaignMgrInstanceException extends Exception {

    /**
     * The id may be null; the message then reads "id=null".
     */
    public CanNotCreateCampaignMgrInstanceException(Long campaignId) {
        super("Cannot create campaign manager instance for campaign id=" + campaignId);
    }
}
