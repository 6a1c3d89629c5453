/*
 * Local EJB view of a TTS language, with a read-only id and entity version, a settable name, code
 * and description, the related voices as a raw collection, and a snapshot of the language as a
 * TtsLanguageValue.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface TtsLanguageLocal extends EJBLocalObject, NamedObject
{

	public Long getId();

	public String getEntityVersion();

	public String getName();

	public void setName( String name);

	public String getCode();

	public void setCode( String code);

	public String getDescription();

	public void setDescription( String description);

	// Relationship Getter Methods

	public Collection getTtsVoices();


	// Value Object Getter Method

	public TtsLanguageValue getTtsLanguageValue();

}
