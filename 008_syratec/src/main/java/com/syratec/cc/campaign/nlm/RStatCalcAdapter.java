/*
 * Adapts a number list manager to the RuntimeStatisticProvider interface by building a
 * RuntimeStatisticCalculator from the manager's parts and forwarding every call to it. The static
 * build method collects the manager's lock, logger, scheduler pool, database read lock and record
 * cache into a DbTaskFactory and a calculator. It also builds a listener that routes the
 * calculator's callbacks back to the manager. Two class-wide semaphores, sized from system
 * properties when the class loads, cap how many calculations run at once across all adapter
 * instances. Change notifications are dropped while the manager is not running.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.nlm.events.Event;
import com.syratec.cc.campaign.nlm.events.EventType;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatistic;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticProvider;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType;
import com.syratec.cc.campaign.nlm.rstat.DbTaskFactory;
import com.syratec.cc.campaign.nlm.rstat.RStatCalculatorListener;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class RStatCalcAdapter implements RuntimeStatisticProvider {

    /**
     * Read once at class load from a system property and clamped to at least 1, so automatic
     * calculation can never be fully blocked.
     */
    @VisibleForTesting
    static final int MAX_NUMBER_OF_AUTO_CONCURRENT_STATS;
    /**
     * Read once at class load and clamped to at least 0; zero gives the manual semaphore no
     * permits.
     */
    @VisibleForTesting
    static final int MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS;

    private static final String MAX_NUMBER_OF_AUTO_CONCURRENT_STATS_PROPERTY_NAME = "com.syratec.campaign.nlm.stats.concurrent.auto";
    private static final String MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS_PROPERTY_NAME = "com.syratec.campaign.nlm.stats.concurrent.manual";

    private static final int MAX_NUMBER_OF_AUTO_CONCURRENT_STATS_DEFAULT_VALUE = 6;
    private static final int MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS_DEFAULT_VALUE = 2;

    /**
     * Static, so every adapter in the JVM draws from the same permit pools.
     */
    private static final Semaphore AUTO_CONCURRENT_CALCULATORS;
    private static final Semaphore FORCE_CONCURRENT_CALCULATORS;

    private final NumberListManagerImpl nlm;

    private final RuntimeStatisticCalculator calc;

    static {
        int maxManual = 0;
        int maxAuto = 0;

        try {
            // Integer.getInteger returns the default when the property is absent or not a valid
            // int; the catch falls back to the same default if reading still throws.
            maxManual = Integer.getInteger(MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS_PROPERTY_NAME,
                    MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS_DEFAULT_VALUE);
        } catch (Exception t) {
            maxManual = MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS_DEFAULT_VALUE;
        }

        try {
            maxAuto = Integer.getInteger(MAX_NUMBER_OF_AUTO_CONCURRENT_STATS_PROPERTY_NAME,
                    MAX_NUMBER_OF_AUTO_CONCURRENT_STATS_DEFAULT_VALUE);
        } catch (Exception t) {
            maxAuto = MAX_NUMBER_OF_AUTO_CONCURRENT_STATS_DEFAULT_VALUE;
        }

        // Example: a property value of -3 becomes 0 permits for manual runs but 1 permit for
        // automatic runs.
        MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS = Math.max(0, maxManual);
        MAX_NUMBER_OF_AUTO_CONCURRENT_STATS = Math.max(1, maxAuto);

        // Fair mode hands permits to waiting automatic calculations in arrival order; the manual
        // semaphore is created non-fair.
        AUTO_CONCURRENT_CALCULATORS = new Semaphore(MAX_NUMBER_OF_AUTO_CONCURRENT_STATS, true);

        FORCE_CONCURRENT_CALCULATORS = new Semaphore(MAX_NUMBER_OF_MANUAL_CONCURRENT_STATS);
    }

    /**
     * The listener and task factory are built first because the calculator takes both. Records are
     * looked up through the manager's cache, and its flush candidates are passed as the cached
     * records.
     */
    public static RStatCalcAdapter build(NumberListManagerImpl nlm) {

        RStatListsner listener = new RStatListsner(nlm);
        DbTaskFactory dbTaskFactory = DbTaskFactory.builder()
                .campaignEnvironment(nlm.getCampaignEnvironment())
                .lock(nlm.getLock())
                .recordsFinder(nlm.getCm()::get)
                .dbExecutorsWiper(nlm.getNlmServiceEnvironment().getDbExecutorsWiper())
                .cachedRecords(nlm.getCm().getCandidatesForFlush())
                .build();
        return new RStatCalcAdapter(nlm, build(nlm, listener, dbTaskFactory));
    }



    /**
     * One scheduled pool serves as both task scheduler and executor. Dial settings come through a
     * method reference, so each call reads the environment's current settings.
     */
    private static RuntimeStatisticCalculator build(NumberListManagerImpl nlm,
                                                    RStatCalculatorListener listener,
                                                    DbTaskFactory dbTaskFactory) {
        return RuntimeStatisticCalculator.builder()
                .autoConcurrentCalculators(AUTO_CONCURRENT_CALCULATORS)
                .forceConcurrentCalculators(FORCE_CONCURRENT_CALCULATORS)
                .lock(nlm.getLock())
                .logger(nlm.getLogger())
                .currentTimeProvider(nlm.getCampaignEnvironment())
                .taskScheduler(nlm.getCampaignEnvironment().getScheduledThreadPool())
                .executor (nlm.getCampaignEnvironment().getScheduledThreadPool())
                .dbReadLock(nlm.getDbLock().longReadLock())
                .campaignDialSettingsSupplier(nlm.getCampaignEnvironment()::getCampaignDialSettings)
                .listener(listener)
                .dbTaskFactory(dbTaskFactory)
                .build();

    }

    public void reloadSettings(CampaignDialSettings newCampaignDialSettings, boolean clearCurrentStat) {
        calc.reloadSettings(newCampaignDialSettings, clearCurrentStat);
    }

    public void markStatisticAsUnreliable(boolean force) {
        calc.markStatisticAsUnreliable(force);
    }

    public void checkOutOfNumbers() {
        calc.checkOutOfNumbers();
    }

    public void scheduleRecalculation(boolean dropScheduling) {
        calc.scheduleRecalculation(dropScheduling);
    }

    public void onChanged(long crmFk, RuntimeStatisticType from, RuntimeStatisticType to, Long listId) {
        // A single list id is wrapped in a one-element list; a null id is passed on as null.
        if (needToCalcChange()) calc.onChanged(crmFk, from, to, listId != null? ImmutableList.of(listId) : null);
    }

    /**
     * Returns false and logs the manager's state when it is not running, so no recalculation is
     * triggered.
     */
    private boolean needToCalcChange() {
        if (!nlm.isRunning()) {
            nlm.getLogger().debug("Nlm is " + nlm.getState() + ". Ignore stats recalculation.");
            return false;
        }
        return true;
    }

    public void onChanged(long crmFk, RuntimeStatisticType from, RuntimeStatisticType to, Iterator<Long> listIt) {
        // The iterator is drained into an immutable copy before the hand-off, so the caller's
        // iterator is used up afterwards. Guava's copyOf throws on a null element.
        if (needToCalcChange()) calc.onChanged(crmFk, from, to, listIt != null? ImmutableList.copyOf(listIt): null);
    }

    public void suspend() {
        calc.suspend();
    }

    public void resume() {
        calc.resume();
    }

    public void deactivate() {
        calc.deactivate();
    }

    public void shutdown() {
        calc.shutdown();
    }

    @Override
    public void forceUpdate(boolean waitResult) {
        calc.forceUpdate(waitResult);
    }

    @Override
    public boolean isForceUpdateInProgress() {
        return calc.isForceUpdateInProgress();
    }

    @Override
    public RuntimeStatistic getListRuntimeStatistic(long listId) {
        return calc.getListRuntimeStatistic(listId);
    }

    @Override
    public boolean wasRuntimeStatisticUpdated(Collection<Long> listIds) {
        return calc.wasRuntimeStatisticUpdated(listIds);
    }

    @Override
    public boolean isListRuntimeStatisticExpired(long listId, long checkTime) {
        return calc.isListRuntimeStatisticExpired(listId, checkTime);
    }


    @AllArgsConstructor
    static class RStatListsner implements RStatCalculatorListener {

        /**
         * Holds no state, so one shared instance is sent on every completion.
         */
        private static final SyncCompletedEvent syncCompletedEvent = new SyncCompletedEvent();


        private final NumberListManagerImpl nlm;


        @Override
        public void onAvailableRuntimeStatChanged(long from, long to, boolean isStatReliable) {
            nlm.onAvailableRuntimeStatChanged(from, to, isStatReliable);
        }

        @Override
        public void onBeforeCalculation(long listId) {
            // Flushes the manager's record cache, passing false, before each list is calculated,
            // so pending cached records are written first.
            nlm.getCm().flush(false);
        }

        @Override
        public void onCompleted() {
            // Tells event subscribers that the statistics have been synced.
            nlm.getEventNotifier().send(syncCompletedEvent);
        }

        private static class SyncCompletedEvent implements Event {
            @Override
            public EventType getType() {
                return EventType.STATISTIC_SYNCED;
            }
        }

    }

}
