package com.syratec.cc.ui.common.pwdpolicy;

/** Why the password is changed: the system forces it, or the user wants to. */
public enum PwdChangeCause {
    /**
     * Only FORCED may not be skipped. A change the user starts can be.
     */
    FORCED(true),
    CUSTOMER(false);

    private final boolean mandatory;

    PwdChangeCause(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /** Whether the change may not be skipped. */
    public boolean isManadatory() {
        return mandatory;
    }
}
