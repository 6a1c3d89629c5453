/*
 * Keeps one prepared CRM criteria parser per dialing strategy. It builds them when the dial
 * settings switch to extended-strategy mode and clears them otherwise. Callers then pick the first
 * strategy whose filter matches a record at a check time, and read that strategy's timeout from
 * its schedule according to how long the record has been in the list.
 * onCampaignDialSettingsUpdated must run first, because the cached list stays null until then.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.CampaignDialMode;
import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CampaignStrategiesInf;
import com.syratec.cc.campaign.interfaces.CampaignStrategyInf;
import com.syratec.cc.campaign.interfaces.CampaignStrategyPeriodInf;
import com.syratec.util.Pair;
import com.syratec.cc.interfaces.CrmFilter;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ExtendedStrategiesCalculator {
    private final CampaignEnvironment campaignEnvironment;
    /**
     * Keeps the configured strategy order, so earlier strategies take precedence when several
     * filters match.
     */
    private List<Pair<CampaignStrategyInf, CrmCriteriaParser>> strategiesAndPreparedParsers;
    private CampaignStrategiesInf originalStrategies;

    public ExtendedStrategiesCalculator(CampaignEnvironment campaignEnvironment) {
        this.campaignEnvironment = campaignEnvironment;
    }


    /**
     * Search for matched strategy for specified record using check time.
     */
    public CampaignStrategyInf findMatchedStrategy(NlmRecord record, long checkTime) {

        // The first match wins, so reordering the strategies changes the result.
        for (Pair<CampaignStrategyInf, CrmCriteriaParser> pair : strategiesAndPreparedParsers) {
            if (pair.getB().matchesInCheckTime(record, checkTime)) {
                return pair.getA();
            }
        }
        // Reached when no filter matches, including when the cache is empty because the campaign
        // is not in extended-strategy mode.
        throw new CriticalNlmException("Can not found matched strategy in " + originalStrategies);
    }

    /**
     * Get effective timeout from 'schedule' of strategy based on the time passed
     * since the record's effective 'Time added to List'.
     */
    public long findEffectiveStrategyTimeout(NlmRecord record, CampaignStrategyInf strategy, long currentTime) {
        long lifeTime;
        // The added time is in seconds, while currentTime is compared in milliseconds, hence the
        // multiplication by 1000 below.
        Long timeAddedIntoListInSec = record.getEffectiveListOwnershipInfo().addedTimeInSec;
        if (timeAddedIntoListInSec == null) {
            campaignEnvironment.getLogger().warn(record, " has empty 'effective added time to list'");
            // Without an added time, currentTime itself is used as the lifetime, as if the record
            // had been added at time zero.
            lifeTime = currentTime;
        } else {
            lifeTime = currentTime - timeAddedIntoListInSec * 1000L;
        }
        Iterator<CampaignStrategyPeriodInf> iter = strategy.getSchedule().iterator();
        // The schedule is non-empty and its first period starts at 0, as asserted when the cache
        // was built, so its timeout is the fallback.
        CampaignStrategyPeriodInf firstPeriod = iter.next();
        long prevTimeout = firstPeriod.getTimeout();
        while (iter.hasNext()) {
            CampaignStrategyPeriodInf period = iter.next();
            // This assumes periods are ordered by start time. For example, with starts 0, 60000
            // and 300000 and a lifetime of 100000, the loop stops at the third period and returns
            // the second period's timeout.
            if (period.getStartTime() > lifeTime) {
                break;
            }
            prevTimeout = period.getTimeout();
        }

        return prevTimeout;
    }

    /**
     * Pre-parse CrmFilters of extended strategies
     */
    public void onCampaignDialSettingsUpdated(CampaignDialSettings newDialSettings) {
        // Parsers are built only in extended-strategy mode, and construction fails fast on bad
        // filters.
        if (newDialSettings.getDialMode() == CampaignDialMode.EXTENDED_STRATEGY) {
            originalStrategies = newDialSettings.getDialingStrategies();
            strategiesAndPreparedParsers = createCacheOfCrmCriteriaParsers(newDialSettings.getDialingStrategies().getCampaignStrategies());
        } else {
            // Clearing both fields makes a later findMatchedStrategy throw instead of using stale
            // strategies.
            strategiesAndPreparedParsers = Collections.emptyList();
            originalStrategies = null;
        }
    }


    private List<Pair<CampaignStrategyInf, CrmCriteriaParser>> createCacheOfCrmCriteriaParsers(List<CampaignStrategyInf> strategies) {
        Assert.assertTrue(strategies.size() > 0, "There are no strategies");

        List<Pair<CampaignStrategyInf, CrmCriteriaParser>> cache = new LinkedList<>();

        for (CampaignStrategyInf strategy : strategies) {
            Assert.assertTrue(strategy.getSchedule().size() > 0, "There are no configured periods for strategy " + strategy);
            // findEffectiveStrategyTimeout relies on this, since it treats the first period as
            // covering the lifetime from 0.
            Assert.assertTrue(strategy.getSchedule().get(0).getStartTime() == 0, "First start time is greater than 0, " + strategy);

            CrmFilter filter = strategy.getFilter();
            try {
                CrmCriteriaParser parser = new CrmCriteriaParser(filter, campaignEnvironment);
                cache.add(new Pair<>(strategy, parser));
            } catch (Exception e) {
                // Any parser construction failure becomes a critical error, and the previous cache
                // is kept because the assignment never happens.
                throw new CriticalNlmException("Can not create CrmCriteriaParser for " + filter, e);
            }
        }

        return cache;
    }


}
