package com.syratec.cc.interfaces;

/**
 * The campaign has no dialing lists, or all its lists are empty.
 */
public class DialingListIsEmptyException extends CampaignException {

    /**
     * The message is fixed and does not say which of the two cases applies.
     */
    public DialingListIsEmptyException() {
        super("Dialing lists of the campaign are empty");
    }
}
