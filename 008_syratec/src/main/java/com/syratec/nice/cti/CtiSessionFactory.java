package com.syratec.nice.cti;

import com.syratec.nice.imm.ImmPackage;

import java.util.EnumSet;

/**
 * Opens CTI sessions to a NICE CTI host for the given IMM packages.
 */
public interface CtiSessionFactory {

    /**
     * supportedImmPackages are offered to the host; the listener hears which of them it subscribes
     * to.
     */
    CtiSession create(String niceCtiHost, boolean niceLinkViaSipProxy, CtiSessionListener listener,
            EnumSet<ImmPackage> supportedImmPackages, Object sessionId) throws CtiSessionException;
}
