/*
 * Answers lookups for one phone number of a cached NlmRecord: its dialing time zone, its
 * dialing-rules region, or both. Each public lookup wraps the number in a small CacheItemConsumer
 * and passes it to getBy, which fetches the record by CRM id from the manager's cache while
 * holding the manager's lock and runs the consumer on it inside that lock. A record that is not
 * cached gives null without running the consumer.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.nlm.interfaces.CachedDataProvider;
import com.syratec.util.Pair;
import com.google.common.base.Preconditions;

public class CachedDataProviderImpl implements CachedDataProvider
{
    private final NumberListManagerImpl nlm;

    CachedDataProviderImpl(NumberListManagerImpl nlm)
    {
        this.nlm = nlm;
    }

    /**
     * Scans the MAX_PHONE_NUMBERS_COUNT (3) number slots of the CRM record and returns the time
     * zone id of the first slot whose number equals phoneNumber, or null when no slot matches.
     */
    private static final class DialingNumberTimeZone implements CacheItemConsumer<String>
    {
        private final String phoneNumber;

        private DialingNumberTimeZone(String phoneNumber)
        {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public String process(NlmRecord record)
        {
            for(int i=0; i< Constant.MAX_PHONE_NUMBERS_COUNT; ++i) {
                if(phoneNumber.equals(record.getCrmRecord().getNumber(i))) {
                    return record.getDialingTimeZoneId(i);
                }
            }
            return null;
        }
    }

    /**
     * Same slot scan as DialingNumberTimeZone, but returns the dialing-rules region of the first
     * matching slot.
     */
    private static final class DialingRulesNumberRegion implements CacheItemConsumer<String>
    {
        private final String phoneNumber;

        private DialingRulesNumberRegion(String phoneNumber)
        {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public String process(NlmRecord record)
        {
            for(int i=0; i< Constant.MAX_PHONE_NUMBERS_COUNT; ++i) {
                if(phoneNumber.equals(record.getCrmRecord().getNumber(i))) {
                    return record.getDialingRulesRegion(i);
                }
            }
            return null;
        }
    }


    private static final class DialingNumberTimeZoneAndDialingRulesNumberRegion implements CacheItemConsumer<Pair<String,String>>
    {
        private final String phoneNumber;

        private DialingNumberTimeZoneAndDialingRulesNumberRegion(String phoneNumber)
        {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public Pair<String,String> process(NlmRecord record)
        {
            int i= record.getNumberIdxByPhoneNumber(phoneNumber);
            // getNumberIdxByPhoneNumber gives -1 when no slot matches; the result is then
            // Pair.nullPair() rather than null.
            if(i!=-1) {
                return new Pair<>(
                    record.getDialingTimeZoneId(i),
                    record.getDialingRulesRegion(i)
                );
            }
            return Pair.nullPair();
        }
    }

    @Override
    public String getDialingNumberTimeZone(long crmId, String phoneNumber)
    {
        Preconditions.checkNotNull(phoneNumber);
        return getBy(crmId, new DialingNumberTimeZone(phoneNumber));
    }

    @Override
    public String getDialingRulesNumberRegion(long crmId, String phoneNumber)
    {
        Preconditions.checkNotNull(phoneNumber);
        return getBy(crmId, new DialingRulesNumberRegion(phoneNumber));
    }

    @Override
    public Pair<String, String> getDialingNumberTimeZoneAndDialingRulesNumberRegion(long crmId, String phoneNumber)
    {
        Preconditions.checkNotNull(phoneNumber);
        return getBy(crmId, new DialingNumberTimeZoneAndDialingRulesNumberRegion(phoneNumber));
    }

    /**
     * A cached record without the number gives nullPair from the pair lookup, while an uncached
     * record gives plain null from this method.
     */
    @Override
    public <T> T getBy(long crmId, CacheItemConsumer<T> consumer)
    {
        Preconditions.checkNotNull(consumer);
        nlm.lock.lock();
        try {
            NlmRecord nlmRecord = nlm.cm.get(crmId);
            if(nlmRecord==null) {
                return null;
            }
            return consumer.process(nlmRecord);
        } finally {
            // The finally block releases the lock even if the consumer throws.
            nlm.lock.unlock();
        }
    }
}
