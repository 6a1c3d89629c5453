/*
 * Computes list-filtering statistics for one campaign list. The constructor builds restrictions
 * from the campaign dial settings, then sets up a table-creation executor followed by a numbers
 * select executor whose two-value result lands in an LFStatResultReceiver. Both executors share a
 * retrying connection provider and render SQL through getQueryBuilder. On completion the statistic
 * is paired with the request id and the current time.
 */
package com.syratec.cc.campaign.lf.impl.stat;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.campaign.lf.LFStatisticResponse;
import com.syratec.cc.campaign.lf.impl.LFBaseDbTask;
import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbExecutor;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.OnFailRetryingConnectionProvider;
import com.syratec.cc.campaign.nlm.db.PassiveQueryParamsBuilder;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.cc.campaign.nlm.db.RestrictionsSettings;
import com.syratec.cc.campaign.nlm.db.TemplatesQueryBuilder;
import com.syratec.cc.campaign.nlm.db.executors.DbUpdateExecutor;
import com.syratec.cc.campaign.nlm.db.executors.NumbersDbSelectExecutor;
import com.syratec.cc.campaign.nlm.db.executors.QueryParams;
import com.syratec.util.interfaces.Logger;
import com.google.common.collect.ImmutableList;
import lombok.Builder;
import lombok.ToString;

import java.util.List;
import java.util.Map;

@ToString(callSuper = true, onlyExplicitlyIncluded = true)
public class LFStatTask extends LFBaseDbTask<LFStatisticResponse> {
    // about 100 years, in minutes
    private static final Integer BIG_STEP_IN_FUTURE_IN_MINUTES = 60 * 24 * 365 * 100;
    /**
     * Five minutes (300,000 ms), the wait limit given to the retrying connection provider.
     */
    private static final long MAX_CONNECTION_AWAIT_TIMEOUT_MILLIS = 300_000;
    private final PassiveQueryParamsBuilder queryParamsBuilder;
    /**
     * Kept so the response is stamped with the time it is built rather than the time the task was
     * created.
     */
    private final CurrentTimeProvider currTimeProvider;
    private final List<DbExecutor> dbExecutors;
    private final LFStatResultReceiver resultReceiver;

    @Builder
    public LFStatTask(
            DbConnectionProvider connectionProvider,
            DbExecutorsWiper dbExecutorsWiper,
            long campaignId,
            CurrentTimeProvider currTimeProvider,
            CampaignDialSettings cmpSettings,
            CrmFieldInfoProvider crmFieldInfoProvider,
            DomainInfoProvider domainInfoProvider,
            Logger logger,
            String requestId,
            long listId) {
        super(logger, requestId);
        this.currTimeProvider = currTimeProvider;
        queryParamsBuilder = new PassiveQueryParamsBuilder(campaignId, currTimeProvider, domainInfoProvider);

        // Unlike the preview task, no CRM field list is passed; this task builds no alias map.
        RestrictionsImpl restrictions = RestrictionsSettings.from(
                cmpSettings,
                crmFieldInfoProvider,
                domainInfoProvider).buildRestrictions();
        OnFailRetryingConnectionProvider onFailRetryingConnectionProvider = new OnFailRetryingConnectionProvider(
                connectionProvider, currTimeProvider, logger, MAX_CONNECTION_AWAIT_TIMEOUT_MILLIS);

        // Created before the executors because the select executor takes it as its result target.
        resultReceiver = new LFStatResultReceiver();
        DbUpdateExecutor createTables = new DbUpdateExecutor(
                onFailRetryingConnectionProvider,
                restrictions,
                logger,
                this::getQueryBuilder,
                dbExecutorsWiper);
        createTables.addQueryParams(new QueryParams(QueryType.QT_CREATE_RECORD_STATE_TABLE));
        createTables.addQueryParams(new QueryParams(QueryType.QT_CREATE_NUMBER_STATE_TABLE));
        // Uses the same 52,560,000-minute future step as the preview select, but takes no limit
        // argument. Its numbers go to resultReceiver.
        NumbersDbSelectExecutor readStatExecutor = new NumbersDbSelectExecutor(
                QueryType.QT_QUERY_LIST_FILTERING_STAT,
                true,
                restrictions,
                logger,
                dbExecutorsWiper,
                resultReceiver,
                onFailRetryingConnectionProvider,
                this::getQueryBuilder,
                listId, BIG_STEP_IN_FUTURE_IN_MINUTES);
        // Fixed order: the table-creation executor first, then the stat select executor.
        dbExecutors = ImmutableList.of(
                createTables,
                readStatExecutor);
    }

    /**
     * If the receiver never got a result, getStat returns null and the response carries that null.
     */
    @Override
    protected LFStatisticResponse buildResultOnCompleted() {
        return new LFStatisticResponse(requestId, resultReceiver.getStat(), currTimeProvider.currentTimeMillis());
    }

    @Override
    protected List<DbExecutor> getDbExecutors() {
        return dbExecutors;
    }

    /**
     * Renders exactly as the preview task does. Campaign-wide params from queryParamsBuilder are
     * merged with the executor's own, the template for the query type is filled, and the SQL is
     * logged at trace level.
     */
    private String getQueryBuilder(QueryParams queryParams, RestrictionsImpl restrictions) {
        Map<String, Object> fullQueryParams = queryParamsBuilder.buildWholeQueryParams(
                queryParams.getQueryType(),
                restrictions,
                queryParams.getParams());
        String query = TemplatesQueryBuilder.buildQuery(queryParams.getQueryType(), fullQueryParams);
        logger.trace(query);
        return query;
    }

    /**
     * Only logs; nothing else is released here.
     */
    @Override
    protected void close() {
        logger.debug("Close LFStatTask " + requestId);
    }

}
