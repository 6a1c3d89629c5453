/*
 * Puts the campaign name, the campaign id and the extension into the message only; none of them is
 * kept as a field for callers.
 */
package com.syratec.cc.interfaces;

public class ExtensionAlreadyInUseByCampaignException extends ExtensionAlreadyInUseException {

    public ExtensionAlreadyInUseByCampaignException(Long campaignId, String campaignName, String extension) {
        super("Extension " + extension + " is already used by campaign " + campaignName + " (id=" + campaignId + ")");
    }
}
