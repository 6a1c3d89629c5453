/*
 * Refuses an extension that a user already holds; the message names the extension and that user.
 */
package com.syratec.cc.interfaces;

public class CampaignExtensionAlreadyInUseByUserException extends CampaignException {

    public CampaignExtensionAlreadyInUseByUserException(String extension, String userName) {
        super("Extension " + extension + " is already used by user " + userName);
    }
}
