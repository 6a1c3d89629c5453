package com.syratec.inf.interfaces;

/**
 *   Constant values, mostly flags for bitwise logical operations,
 *   for use with Host.getFlags() field.
 */
public interface HostFlags
{
    /**
     * Flag which indicates audit log events are not generated
     * for this host.
     */
    public static final int DISABLE_AUDIT_EVENTS = 0x00000001;
}
