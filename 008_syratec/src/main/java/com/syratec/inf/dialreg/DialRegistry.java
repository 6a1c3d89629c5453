/*
 * Marker interface with no methods; DialRegistryService implements it.
 */
package com.syratec.inf.dialreg;

public interface DialRegistry {
}
