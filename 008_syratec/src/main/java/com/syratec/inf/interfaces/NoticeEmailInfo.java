package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * An address notices are e-mailed to, and the campaign it was taken from (null for an address of
 * the domain itself).
 */
public class NoticeEmailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String campaignName;
    private final String emailString;

    /**
     * Both values are kept as given; neither is checked for null or format.
     */
    public NoticeEmailInfo(String campaignName, String emailString) {
        this.campaignName = campaignName;
        this.emailString = emailString;
    }

    public String getCampaignName() {
        return campaignName;
    }

    /**
     * The address (or the addresses, as written in the campaign's setting).
     */
    public String getEmailString() {
        return emailString;
    }

    @Override
    public String toString() {
        // Example: "x (Camp)"; with a null campaign only the address string is shown.
        return emailString + (campaignName == null ? "" : " (" + campaignName + ")");
    }
}
