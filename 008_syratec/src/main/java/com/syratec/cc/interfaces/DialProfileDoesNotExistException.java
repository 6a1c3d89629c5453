/*
 * CampaignException with a fixed message, raised without any arguments.
 */
package com.syratec.cc.interfaces;

public class DialProfileDoesNotExistException extends CampaignException {

    public DialProfileDoesNotExistException() {
        super("Dial profile of the campaign does not exist");
    }
}
