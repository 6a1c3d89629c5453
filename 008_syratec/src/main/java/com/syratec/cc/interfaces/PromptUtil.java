/*
 * Gathers shared helpers for prompts: a filter and an ordering for language file prompts, and a
 * factory for the prompt home of one partition.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.PromptLocalHomeImpl;
import com.syratec.datamodel.entities.IdEntity;
import com.syratec.datamodel.entities.customer.LanguageFilePrompt;
import com.syratec.datamodel.impl.EntityHomeObject;

import java.util.Comparator;
import java.util.function.Predicate;

public class PromptUtil {

    /**
     * Passes a prompt that has a filename or TTS XML; only a prompt with both null fails.
     */
    public static final Predicate<? super LanguageFilePrompt> INVALID_PROMPT_FILTER = p -> p.getFilename() != null || p.getTtsXml() != null;

    /**
     * Orders by modify date ascending with null dates last, then by id; for example dates 5 May,
     * null, 1 May sort as 1 May, 5 May, null.
     */
    public static final Comparator<LanguageFilePrompt> PROMPT_BY_MODIFIED_DATE_COMPARATOR =
            Comparator.comparing(LanguageFilePrompt::getModifyDate, Comparator.nullsLast(Comparator.naturalOrder()))
                    .thenComparing(IdEntity::getId);

	public static PromptLocalHome getLocalHome(Long partitionId) {
		return EntityHomeObject.createHomeObject(PromptLocalHomeImpl.class, PromptLocalHome.class, partitionId);
	}

}
