package com.syratec.cc.ui.control.campaign;

/** The application side of resetting the dialing position of a campaign's lists. */
public interface ResetListPosCallback extends CampaignCallback {

    /**
     * Called with no confirmation or lock; exceptions are shown by the task.
     */
    void resetDialingListsPosition() throws Exception;
}
