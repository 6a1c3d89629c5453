/*
 * Creates, finds, updates and removes TTS prompts, most calls scoped by domain id; single-result
 * finders and update declare FinderException, while findByDomainId returns a collection.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface TtsPromptLocalHome extends EntityHome<Long> {

    TtsPromptLocal create(Long domainId, TtsPromptValue ttsPromptValue) throws CreateException;

    TtsPromptLocal findByPrimaryKey(Long id) throws FinderException;

    Collection<TtsPromptLocal> findByDomainId(Long domainId);

    /**
     * Unlike findByPrimaryKey, takes the domain id as well as the prompt id.
     */
    TtsPromptLocal findById(Long domainId, Long id) throws FinderException;

    TtsPromptLocal findByName(Long domainId, String name) throws FinderException;

    void update(Long id, TtsPromptValue ttsPromptValue) throws FinderException;

    void removeByDomainId(Long domainId);
}
