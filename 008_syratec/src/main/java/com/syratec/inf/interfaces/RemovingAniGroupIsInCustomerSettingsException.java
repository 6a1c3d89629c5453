package com.syratec.inf.interfaces;

/**
 * The ANI group cannot be removed: the domain settings use it.
 */
public class RemovingAniGroupIsInCustomerSettingsException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Long aniGroupId;

    public RemovingAniGroupIsInCustomerSettingsException(Long aniGroupId) {
        // The id is kept for callers; with a null id the message shows "null".
        super("ANI group " + aniGroupId + " is used in the domain settings");
        this.aniGroupId = aniGroupId;
    }

    public Long getAniGroupId() {
        return aniGroupId;
    }
}
