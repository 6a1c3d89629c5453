/*
 * Exposes a prompt entity through PromptLocal by forwarding plain properties to the entity from
 * getEntity(), and by resolving language and per-domain variants from the entity's collections.
 * Every language read and write first reduces the matching LanguageFilePrompt entries to one
 * through filterDuplicatesAndInvalidPrompts. Per-domain overrides are the entity's
 * DomainSystemPrompt entries, each with its own language entries, and the remove methods delete
 * matches through removeEntity. Related user groups come from a named query and are wrapped as
 * separate local objects.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PromptLocal;
import com.syratec.cc.interfaces.PromptUtil;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.UserGroupPromptLocal;
import com.syratec.cc.interfaces.UserGroupPromptPK;
import com.syratec.datamodel.entities.customer.DomainSystemPrompt;
import com.syratec.datamodel.entities.customer.LanguageFilePrompt;
import com.syratec.datamodel.entities.customer.Prompt;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PromptLocalImpl extends EntityLocalObject<Prompt, PromptLocal, Long> implements PromptLocal
{
	public Long getId()
	{
		return getEntity().getId();
	}

	public Long getDomainId()
	{
		return getEntity().getDomainId();
	}

	public String getName()
	{
		return getEntity().getName();
	}

	public void setName(String name)
	{
		getEntity().setName(name);
	}

	public long getFlags()
	{
		return getEntity().getFlags();
	}

	public void setFlags(long flags)
	{
		getEntity().setFlags(flags);
	}

	public String getDescription()
	{
		return getEntity().getDescription();
	}

	public void setDescription(String description)
	{
		getEntity().setDescription(description);
	}

	public String getFilename()
	{
		return getEntity().getFilename();
	}

	public void setFilename(String filename)
	{
		getEntity().setFilename(filename);
	}

	public String getTtsXml()
	{
		return getEntity().getTtsXml();
	}

	public void setTtsXml(String ttsXml)
	{
		getEntity().setTtsXml(ttsXml);
	}

	public Long getDuration()
	{
		return getEntity().getDuration();
	}

	public void setDuration(Long length)
	{
		getEntity().setDuration(length);
	}

	public Long getFileSize()
	{
		return getEntity().getFileSize();
	}

	public void setFileSize(Long size)
	{
		getEntity().setFileSize(size);
	}

  /**
   * Queries the ids of user groups linked to this prompt and wraps each one as a
   * UserGroupPromptLocalImpl in the same partition, keyed by the pair (user group id, this
   * prompt's key). Each result is cast to Long, so the query must return ids rather than entities.
   * The result is an unmodifiable view, so callers cannot add or remove links through it.
   */
  public Collection<UserGroupPromptLocal> getUserGroupPrompts()
  {
    List<?> results = getNamedQuery("Prompt.selectRelatedUserGroupIdsById").setParameter("id", getPrimaryKey()).list();

    List<UserGroupPromptLocal> locals = new ArrayList<UserGroupPromptLocal>(results.size());

    for(Iterator<?> it = results.iterator(); it.hasNext(); )
    {
      Long id = (Long)it.next();
      locals.add(createLocalObject(UserGroupPromptLocalImpl.class, getPartitionId(), new UserGroupPromptPK(id, getPrimaryKey())));
    }

    return Collections.unmodifiableCollection(locals);

  }

	public PromptValue getPromptValue()
	{
		return getEntity().getPromptValue();
	}

	/**
	 * The current session and the domain id are handed to the entity, which applies the value
	 * itself.
	 */
	public void setPromptValue(PromptValue value, Long domainId)
	{
		getEntity().setPromptValue(getCurrentSession(), value, domainId);
	}

  /**
   * A null language falls back to the base filename. Otherwise the valid entry for that language
   * is used, and the method returns null, not the base filename, when there is none.
   */
  @Override
  public String getFilename(String language)
  {
    if (language == null)
    {
      return getFilename();
    }

    LanguageFilePrompt lPrompt =  getByLanguage(language);
    if (lPrompt != null) {
      return lPrompt.getFilename();
    } else {
      return null;
    }
  }

  /**
   * Writes only to an existing valid entry for the language. If there is none, the call does
   * nothing and no entry is created. The other per-language setters below follow the same rule.
   */
  @Override
  public void setFilename(String filename, String language)
  {
    LanguageFilePrompt lPrompt =  getByLanguage(language);
    if (lPrompt != null) {
      lPrompt.setFilename(filename);
    }
  }

  /**
   * Unlike getFilename(String), a null language has no fallback: it matches no entry under equals,
   * so null is returned.
   */
  @Override
  public String getTtsXml(String language)
  {
    LanguageFilePrompt lPrompt =  getByLanguage(language);
    if (lPrompt != null) {
      return lPrompt.getTtsXml();
    } else {
      return null;
    }
  }

  @Override
  public void setTtsXml(String ttsXml, String language)
  {
    LanguageFilePrompt lPrompt =  getByLanguage(language);
    if (lPrompt != null) {
      lPrompt.setTtsXml(ttsXml);
    }
  }

  @Override
  public Long getDuration(String language)
  {
    LanguageFilePrompt lPrompt =  getByLanguage(language);
    if (lPrompt != null) {
      return lPrompt.getDuration();
    } else {
      return null;
    }
  }

  @Override
  public void setDuration(Long length, String language)
  {
    LanguageFilePrompt lPrompt =  getByLanguage(language);
    if (lPrompt != null) {
      lPrompt.setDuration(length);
    }
  }

  @Override
  public Long getFileSize(String language)
  {
    LanguageFilePrompt lPrompt =  getByLanguage(language);
    if (lPrompt != null) {
      return lPrompt.getFileSize();
    } else {
      return null;
    }
  }

  @Override
  public void setFileSize(Long size, String language)
  {
    LanguageFilePrompt lPrompt =  getByLanguage(language);
    if (lPrompt != null) {
      lPrompt.setFileSize(size);
    }
  }

  /**
   * Goes through every override for the domain and deletes each of its entries for the language.
   * Duplicates are all removed, including ones the read path would skip as invalid. A null
   * domainId matches no override.
   */
  @Override
  public void removeOverriddenLanguagePrompt(Long domainId, String language)
  {
    for (DomainSystemPrompt dsPrompt : getEntity().getDomainSystemPrompts()) {
      if (dsPrompt.getDomainId().equals(domainId)){
        for (LanguageFilePrompt lfPrompt : dsPrompt.getLanguageFilePrompts()) {
          if (lfPrompt.getLanguage().equals(language)) {
            removeEntity(lfPrompt);
          }
        }
      }
    }
  }

  /**
   * Deletes only the first override whose domain matches, then stops. A domain with no override is
   * left unchanged.
   */
  @Override
  public void removeOverriddenPrompt(Long domainId)
  {
    for (DomainSystemPrompt dsPrompt : getEntity().getDomainSystemPrompts()) {
      if (dsPrompt.getDomainId().equals(domainId)) {
        removeEntity(dsPrompt);
        return;
      }
    }
  }

  /**
   * Deletes every base-level entry for the language, not only the one the getters would pick.
   */
  @Override
  public void removeLanguagePrompt(String language)
  {

    for (LanguageFilePrompt lfPrompt : getEntity().getLanguageFilePrompts()) {
      if (lfPrompt.getLanguage().equals(language)) {
        removeEntity(lfPrompt);
      }
    }
  }

  /**
   * Only the first override for the domain is consulted. If it has no valid entry for the
   * language, the result is null even when a later override for the same domain has one.
   */
  @Override
  public String getOverriddenFilename(Long domainId, String language)
  {
    for (DomainSystemPrompt prompt : getEntity().getDomainSystemPrompts()) {
      if (prompt.getDomainId().equals(domainId)) {
        if (language == null) {
          return prompt.getFilename();
        }
        LanguageFilePrompt lPrompt = getOverriddenByLanguage(prompt, language);
        if (lPrompt != null) {
          return lPrompt.getFilename();
        } else {
          return null;
        }
      }
    }
    return null;
  }

  private LanguageFilePrompt getOverriddenByLanguage(DomainSystemPrompt prompt, String language)
  {
    return filterDuplicatesAndInvalidPrompts(prompt.getLanguageFilePrompts(), language);
  }

  private LanguageFilePrompt getByLanguage(String language)
  {
    return filterDuplicatesAndInvalidPrompts(getEntity().getLanguageFilePrompts(), language);
  }

  // Picks the most recently modified valid prompt for the given language, or null if none.
  private LanguageFilePrompt filterDuplicatesAndInvalidPrompts(List<LanguageFilePrompt> prompts, String language)
  {
    // Keeps entries whose language equals the argument and that pass
    // PromptUtil.INVALID_PROMPT_FILTER, then ranks them with
    // PromptUtil.PROMPT_BY_MODIFIED_DATE_COMPARATOR. For example, two passing "en" entries
    // collapse to the one the comparator ranks highest.
    return prompts.stream()
        .filter(p -> p.getLanguage().equals(language))
        .filter(PromptUtil.INVALID_PROMPT_FILTER)
        .max(PromptUtil.PROMPT_BY_MODIFIED_DATE_COMPARATOR)
        .orElse(null);
  }
}
