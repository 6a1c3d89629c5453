package com.syratec.cc.interfaces;

/**
 * The DNIS is already assigned to a campaign or to another user; the id that is not the holder
 * is null.
 */
public class DNISAlreadyAssignedException extends Exception {

    public DNISAlreadyAssignedException(String dnisName, Long campaignId, Long userId) {
        // A null id adds nothing. For example, campaignId 5 with userId null gives "DNIS x is
        // already assigned to campaign id=5".
        super("DNIS " + dnisName + " is already assigned"
                + (campaignId != null ? " to campaign id=" + campaignId : "")
                + (userId != null ? " to user id=" + userId : ""));
    }
}
