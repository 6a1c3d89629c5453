/*
 * Extends the inherited InfFlags constants with one flag specific to domain hosts.
 */
package com.syratec.inf.interfaces;

public interface DomainHostFlags extends InfFlags {

    public static final int SUPPORTS_CALL_CENTER_PROVIDER = 0x10;
}
