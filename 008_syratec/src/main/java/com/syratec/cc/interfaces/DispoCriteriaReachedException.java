package com.syratec.cc.interfaces;

/**
 * A disposition criterion of the dial profile has been reached; the message describes it.
 */
public class DispoCriteriaReachedException extends CampaignException {

    /**
     * The description is the whole message, with nothing added to it.
     */
    public DispoCriteriaReachedException(String description) {
        super(description);
    }
}
