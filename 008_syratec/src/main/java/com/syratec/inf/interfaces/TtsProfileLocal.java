/*
 * Read-only local EJB view of a TTS profile, giving its id, its name and five TTS server values,
 * each returned as a Long.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface TtsProfileLocal extends EJBLocalObject
{

	public Long getId();

	public String getName();

	// Relationship Getter Methods

	public Long getTtsServer1();

	public Long getTtsServer2();

	public Long getTtsServer3();

	public Long getTtsServer4();

	public Long getTtsServer5();

}
