package com.syratec.cc.conf.interfaces.events.campaigns;

import com.syratec.cc.interfaces.PDCampaignValue;

import java.util.Arrays;

import lombok.Getter;

/**
 * Event fired when campaign's script is changed; holds copies of the old and new script.
 */
public class CampaignScriptUpdatedEvent extends CampaignEvent {

    @Getter
	private final byte[] oldScript;
    @Getter
	private final byte[] newScript;


    public CampaignScriptUpdatedEvent(PDCampaignValue campaign, byte[] oldScript, byte[] newScript) {
        super(campaign);
        // Copied on the way in so later changes to the caller's arrays do not alter the event;
        // null stays null.
        this.oldScript = safeCopy(oldScript);
        this.newScript = safeCopy(newScript);
    }

    /**
     * Returns null for null input and an independent copy otherwise, so an empty array stays
     * empty.
     */
    private static byte[] safeCopy(byte[] array) {
		if (array != null) {
			return Arrays.copyOf(array, array.length);
		} else {
        	return null;
		}
    }
}
