/*
 * Adds NAS-specific flag constants, with consecutive values 16 through 22, to those inherited from
 * InfFlags; value 19, PASSTHRU, is deprecated.
 */
package com.syratec.inf.interfaces;

public interface NASFlags extends InfFlags {

    public static final String RCSID = "$Id$";

    public static final int NAS_FOR_RECORDINGS = 16;
    public static final int NAS_FOR_PROMPTS = 17;
    public static final int NAS_FOR_RESOURCES = 18;
    @Deprecated
    public static final int PASSTHRU = 19;
    public static final int FTP_PASSIVE = 20;
    public static final int NAS_FOR_ATTACHMENTS = 21;
    public static final int NAS_FOR_VERINT = 22;
}
