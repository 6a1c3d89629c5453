package com.syratec.inf.interfaces;

/**
 * Root of the flag position interfaces of the infrastructure objects (NASFlags, DNISFlags,
 * AcctFlags, ...). Positions 0 to 15 are kept for flags common to all of them; the object kinds
 * number theirs from 16 (0x10) on.
 */
public interface InfFlags {
}
