/*
 * Declares the local entity view of a prompt keyed by Long. It offers accessors for name, flags,
 * description, file name, TTS XML, duration and file size, the same per-language accessors taking
 * a language string, removal of language and overridden entries, and conversion to and from
 * PromptValue.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

import java.util.Collection;

public interface PromptLocal extends EntityLocal<Long> {

	public Long getId();

	public Long getDomainId();

	public String getName();

	public void setName(String name);

	public long getFlags();

	public void setFlags(long flags);

	public String getDescription();

	public void setDescription(String description);

	public String getFilename();

	public void setFilename(String filename);

	public String getTtsXml();

	public void setTtsXml(String ttsXml);

	public Long getDuration();

	public void setDuration(Long duration);

	public Long getFileSize();

	public void setFileSize(Long fileSize);

	public Collection<UserGroupPromptLocal> getUserGroupPrompts();

	public PromptValue getPromptValue();

	/**
	 * Takes the domain id alongside the value, unlike the plain setters.
	 */
	public void setPromptValue(PromptValue promptValue, Long domainId);
	
	public String getFilename(String language);
	
	public void setFilename(String filename, String language);

	public String getTtsXml(String language);

	public void setTtsXml(String ttsXml, String language);

	public Long getDuration(String language);

	public void setDuration(Long duration, String language);

	public Long getFileSize(String language);

	public void setFileSize(Long fileSize, String language);
	
	public void removeLanguagePrompt(String language);

	public void removeOverriddenPrompt(Long id);
	
	/**
	 * Removes an overridden entry for one language, where removeOverriddenPrompt takes only the
	 * id.
	 */
	public void removeOverriddenLanguagePrompt(Long id, String language);

	public String getOverriddenFilename(Long id, String language);
}
