/*
 * Get-or-create lookup of NlmRecord by id over a CacheManager. find only reads the cache; get
 * creates a record with three numbers and stores it when none is cached.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.nlm.cm.CacheManager;
import com.syratec.cc.campaign.nlm.db.RecordsFactory;

public class RecordsFactoryImpl implements RecordsFactory {
    private final CacheManager<Long, NlmRecord> cm;

    RecordsFactoryImpl(CacheManager<Long, NlmRecord> cm) {
        this.cm = cm;
    }

    @Override
    public NlmRecord get(long id) {
        NlmRecord record = find(id);
        if(record == null) {
            record = new NlmRecord(id, 3);
            record.putToCache(cm);
        }
        return record;
    }

    @Override
    public NlmRecord find(long id) {
        return cm.get(id);
    }
}
