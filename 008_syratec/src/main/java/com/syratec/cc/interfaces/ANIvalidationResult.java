package com.syratec.cc.interfaces;

/**
 * Whether a number can be used as ANI of the domain: it must be a DNIS of the domain and belong to
 * a running inbound campaign.
 */
public enum ANIvalidationResult {
    /**
     * The number passed both checks and can be used as ANI.
     */
    VALID,
    /** The number is not a master or backup DNIS of the domain. */
    NO_SUCH_NUMBER_IN_DOMAIN,
    /** No running inbound campaign has the number as DNIS. */
    DOESNT_BELONG_RUNNING_INBOUND_CAMPAIGN
}
