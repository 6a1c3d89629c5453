/*
 * Declares how prompt entities are created, looked up and removed within a domain. Single-result
 * finders throw FinderException when nothing matches, while the value lookup returns a collection
 * and the domain-wide removal returns nothing.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface PromptLocalHome extends EntityHome<Long> {

	public PromptLocal create(Long domainId, PromptValue promptValue) throws CreateException;

	public PromptLocal findByPrimaryKey(Long id) throws FinderException;

	/**
	 * Returns detached PromptValue objects rather than entity views.
	 */
	public Collection<PromptValue> findValuesByDomainIdOrSystemPrompts(Long domainId);

	public PromptLocal findValueByDomainIdOrSystemPromptId(Long domainId, Long id) throws FinderException;

	public PromptLocal findById(Long domainId, Long id) throws FinderException;

	public PromptLocal findByName(Long domainId, String name) throws FinderException;

	public PromptLocal findSystemPromptByName(String name) throws FinderException;

	public void update(Long domainId, PromptValue promptValue) throws FinderException;

	public void removeByDomainId(Long domainId);
}
