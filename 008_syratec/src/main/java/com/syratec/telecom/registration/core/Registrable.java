/*
 * Exposes an object's registration id as a Long.
 */
package com.syratec.telecom.registration.core;

public interface Registrable {
	public Long getRegId();
}
