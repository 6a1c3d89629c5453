package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.nlm.NlmRecord;

/**
 * Looks up NlmRecord objects by record id. Both methods return null when the record is not found.
 */
public interface RecordsFactory {
    /**
     * Returns the NLMRecord by id. If the record is absent in read cache, request it from
     * VD DB.
     * @param rid is the record id to be found
     * @return is the NLMRecord object. If such was not found, returns null
     */
    NlmRecord get(long rid);

    /**
     * Tries to find record in conditional stored record
     * @param rid is key
     * @return record if found or null otherwise
     */
    NlmRecord find(long rid);
}
