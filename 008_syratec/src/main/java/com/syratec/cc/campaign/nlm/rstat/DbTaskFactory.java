/*
 * Builds database reader tasks for one campaign's runtime statistics and hands each one the same
 * set of collaborators taken from the campaign environment. The constructor uses the environment
 * in several provider roles and creates one slave-connection provider and one query-params builder
 * that every executor shares. reloadSettings is expected to run before createDbExecutor, because
 * each executor captures the latest restrictions and calculator when it is created; until then
 * both fields are null. Partition database info is cached and refreshed lazily on read.
 */
package com.syratec.cc.campaign.nlm.rstat;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.campaign.interfaces.ExtendedTimeZoneProvider;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.RestrictionCalculator;
import com.syratec.cc.campaign.nlm.db.DbAccessor;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.DbReplicationWaitress;
import com.syratec.cc.campaign.nlm.db.DbReplicationWaitressImpl;
import com.syratec.cc.campaign.nlm.db.DbRuntimeStatResultReceiver;
import com.syratec.cc.campaign.nlm.db.PassiveQueryParamsBuilder;
import com.syratec.cc.campaign.nlm.db.QueryContext;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.cc.campaign.nlm.db.RestrictionsSettings;
import com.syratec.cc.campaign.nlm.db.SlaveConnectionProvider;
import com.syratec.cc.campaign.nlm.db.executors.DbRuntimeStatReader;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ReplicationPos;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.util.interfaces.Logger;

import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.function.Function;

import javax.ejb.FinderException;

import lombok.Builder;

public class DbTaskFactory {
    private final boolean queryCancelationEnabled;
    private final CampaignEnvironment campaignEnvironment;
    private final SlaveConnectionProvider cstmrSlaveConnectionProvider;
    private final CrmFieldInfoProvider crmFieldInfoProvider;
    private final DomainInfoProvider domainInfoProvider;
    private final CurrentTimeProvider currentTimeProvider;
    private final ExtendedTimeZoneProvider tzProvider;
    private final Logger logger;
    private final DbExecutorsWiper dbExecutorsWiper;
    /**
     * The records finder, lock and cached record set are passed unchanged to every executor, so
     * all executors from this factory share them.
     */
    private Function<Long, NlmRecord> recordsFinder;
    private final Lock lock;
    private final Set<NlmRecord> cachedRecords;
    private final PassiveQueryParamsBuilder queryParamsBuilder;

    // settings
    private RestrictionsImpl latestRestrictions;
    private RestrictionCalculator latestRestrictionCalculator;
    /**
     * Volatile, so a thread reading the cached info also sees values written by other threads;
     * dbInfoTs holds the millisecond time of the last refresh.
     */
    private volatile DBInfo dbInfo = null;
    private volatile long dbInfoTs = 0L;

    @Builder
    public DbTaskFactory(CampaignEnvironment campaignEnvironment, DbExecutorsWiper dbExecutorsWiper, Function<Long, NlmRecord> recordsFinder, Lock lock, Set<NlmRecord> cachedRecords) {
        this.dbExecutorsWiper = dbExecutorsWiper;
        this.recordsFinder = recordsFinder;
        this.lock = lock;
        this.cachedRecords = cachedRecords;
        this.campaignEnvironment = campaignEnvironment;
        this.crmFieldInfoProvider = campaignEnvironment;
        this.domainInfoProvider = campaignEnvironment;
        this.currentTimeProvider = campaignEnvironment;
        this.logger = campaignEnvironment.getLogger();
        this.tzProvider = campaignEnvironment;
        // Decided once per domain at construction; later changes to the domain setting are not
        // seen by this factory.
        this.queryCancelationEnabled = DbAccessor.queryCancelationEnabled(domainInfoProvider.getDomainId());
        // The customer and stats connection sources are passed as method references, so the
        // environment is asked for a connection only when the provider calls them.
        this.cstmrSlaveConnectionProvider = new SlaveConnectionProvider(campaignEnvironment::getCustomerDBExtConnection, campaignEnvironment::getStatsDBExtConnection, currentTimeProvider, logger);
        this.queryParamsBuilder = new PassiveQueryParamsBuilder(campaignEnvironment.getCampaignId(), currentTimeProvider, domainInfoProvider);
    }

    public void reloadSettings(CampaignDialSettings newCampaignDialSettings) {
        this.latestRestrictions =
                RestrictionsSettings.from(newCampaignDialSettings, crmFieldInfoProvider, domainInfoProvider)
                        .buildRestrictions();
        // A fresh calculator is built on each reload instead of updating the old one, so executors
        // created earlier keep the restrictions and calculator they captured.
        this.latestRestrictionCalculator = new RestrictionCalculator(campaignEnvironment);
        this.latestRestrictionCalculator.onCampaignDialSettingsUpdated(newCampaignDialSettings);
    }


    public DbRuntimeStatReader createDbExecutor(QueryType queryType, DbRuntimeStatResultReceiver resultReceiver, Object ... params) {
        // A query is cancelable only if both its type and the domain allow it, e.g. a cancelable
        // type in a domain with cancellation off yields false.
        boolean cancelable = queryType.canBeCanceled() && queryCancelationEnabled;
        // The context snapshots the current restrictions and calculator, so a later reload does
        // not change this executor.
        QueryContext queryContext = new QueryContext(latestRestrictions, cachedRecords, latestRestrictionCalculator);
        DbRuntimeStatReader executor = new DbRuntimeStatReader(queryType, cancelable,
                queryContext, resultReceiver,
                lock, tzProvider, crmFieldInfoProvider,
                logger, recordsFinder, dbExecutorsWiper,
                currentTimeProvider, cstmrSlaveConnectionProvider,
                queryParamsBuilder::buildWholeQueryParams,
                params);

        // The hash code lets log lines about the same executor be matched up.
        logger.debug("Created executor:" + Integer.valueOf(executor.hashCode()) + "," + queryType);
        return executor;
    }

    public DbReplicationWaitress createReplicationPositionWaiter(ReplicationPos pos, long replTime, long waitTime) {
         return new DbReplicationWaitressImpl(logger, pos, replTime, waitTime);
    }

    public DBInfo getDBInfo() throws FinderException {
            // refresh db info every 5 minutes
            long ts = System.currentTimeMillis();
            // Refreshes when nothing is cached or more than 300000 ms have passed, e.g. with
            // dbInfoTs 1000 a call at 301001 reloads, while a call at 301000 still returns the
            // cached value.
            if (null == dbInfo || (dbInfoTs + 300000) < ts) {
                dbInfo = LocalHomes.getPartitionHome(false)
                        .findById(campaignEnvironment.getPartitionId())
                        .getDBInfo();
                dbInfoTs = ts;
            }
        return dbInfo;
    }
}
