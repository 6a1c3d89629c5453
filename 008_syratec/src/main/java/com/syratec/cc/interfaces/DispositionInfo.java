package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * A disposition as the campaign engine applies it: its type and DNC parameters decoded from the
 * flags, timer and redial settings. See {@link DispositionInfoImpl}.
 */
public interface DispositionInfo extends Serializable {

    boolean isSystem();

    /**
     * The system result of the disposition.
     */
    long getId();

    String getName();

    String getDescription();

    /**
     * The flags without the bits of the type and the DNC parameters.
     */
    long getFlags();

    /**
     * Decoded from the flag bits that getFlags leaves out; read these rather than trying to find
     * them in the flags.
     */
    DispositionAttributes.DispositionType getDispositionType();

    /**
     * Also decoded from bits that getFlags does not return.
     */
    DispositionAttributes.DNCParameters getDNCParameters();

    /**
     * Whether a DND disposition applies to all numbers of the record.
     */
    boolean doesApplyDNDToRecord();

    /**
     * Whether the timer of a redial or DND disposition is on.
     */
    boolean canUseTimeout();

    long getTimeout();

    int getRedialAttemptCount();

    /**
     * A readable description of the settings, for logs and support.
     */
    String getDispositionDetails();

    /**
     * A copy of the disposition value whose id is the system result.
     */
    PDDispositionFullValue getPDDispositionFullValue();
}
