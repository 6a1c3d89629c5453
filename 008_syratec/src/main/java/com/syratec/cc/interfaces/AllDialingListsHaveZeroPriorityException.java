/*
 * Campaign exception with a fixed message and no constructor arguments.
 */
package com.syratec.cc.interfaces;

public class AllDialingListsHaveZeroPriorityException extends CampaignException {

    public AllDialingListsHaveZeroPriorityException() {
        super("All dialing lists of the campaign have zero priority");
    }
}
