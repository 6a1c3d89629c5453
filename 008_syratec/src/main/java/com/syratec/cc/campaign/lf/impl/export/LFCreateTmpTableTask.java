/*
 * Prepares a filtered export temp table for one campaign list on a single database connection and
 * returns that connection when done. The constructor wires three executors onto one shared
 * connection provider: one creates the record state, number state and export temp tables, one
 * fills the export table, and one drops it. getDbExecutors exposes only the create and fill
 * executors, in that order, so the drop runs only from close. Every executor renders its SQL
 * through getQueryBuilder, and the response carries the shared connection so the caller can read
 * the table before close.
 */
package com.syratec.cc.campaign.lf.impl.export;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.campaign.lf.impl.ExtCrmFieldInfoProvider;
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
import com.syratec.cc.campaign.nlm.db.executors.QueryParams;
import com.syratec.util.interfaces.Logger;
import com.google.common.collect.ImmutableList;
import lombok.Builder;
import lombok.ToString;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

@ToString(callSuper = true)
public class LFCreateTmpTableTask
        extends LFBaseDbTask<LFCreateTmpTableResponse> {
    /**
     * 365*100*24*60 = 52,560,000 minutes, about 100 years, well within int range.
     */
    private static final Integer BIG_STEP_IN_FUTURE_IN_MINUTES = 365*100*24*60; //NOSONAR
    /**
     * 5*60*1000 = 300,000 ms, passed to the retrying provider as its connection await limit.
     */
    private final static long MAX_CONNECTION_AWAIT_TIMEOUT_MILLIS = 5 * 60 * 1000; //NOSONAR
    private final PassiveQueryParamsBuilder queryParamsBuilder;
    private final List<DbExecutor> dbExecutors;
    private final DbUpdateExecutor dropTmpTable;
    /**
     * Shared by all three executors, so the tables are created, filled and dropped on the same
     * connection.
     */
    private final OneUnclosableConectionProvider oneConnectionProvider;
    private final LFCreateTmpTableRequestConfig resultPayload;



    @Builder
    public LFCreateTmpTableTask(DbConnectionProvider connectionProvider, DbExecutorsWiper dbExecutorsWiper,
                                long campaignId, CurrentTimeProvider currTimeProvider,
                                CampaignDialSettings cmpSettings, ExtCrmFieldInfoProvider crmFieldInfoProvider,
                                DomainInfoProvider domainInfoProvider,
                                Logger logger, String requestId, long listId, LFCreateTmpTableRequestConfig resultPayload) {
        super(logger, requestId);
        this.resultPayload = resultPayload;
        queryParamsBuilder = new PassiveQueryParamsBuilder(campaignId, currTimeProvider, domainInfoProvider);
        RestrictionsImpl restrictions = RestrictionsSettings
                .from(cmpSettings, crmFieldInfoProvider, domainInfoProvider).buildRestrictions();
        OnFailRetryingConnectionProvider onFailRetryingConnectionProvider = new OnFailRetryingConnectionProvider(
                connectionProvider, currTimeProvider, logger, MAX_CONNECTION_AWAIT_TIMEOUT_MILLIS
        );
        oneConnectionProvider = new OneUnclosableConectionProvider(onFailRetryingConnectionProvider);

        // Added in this order, so the two state tables are created before the export temp table
        // for listId.
        DbUpdateExecutor createTables = new DbUpdateExecutor(
                oneConnectionProvider, restrictions, logger, this::getQueryBuilder, dbExecutorsWiper);
        createTables.addQueryParams(new QueryParams(QueryType.QT_CREATE_RECORD_STATE_TABLE));
        createTables.addQueryParams(new QueryParams(QueryType.QT_CREATE_NUMBER_STATE_TABLE));
        createTables.addQueryParams(new QueryParams(
                QueryType.QT_CREATE_LIST_FILTERING_EXPORT_TMP_TABLE, listId));

        // Runs after createTables because it is second in dbExecutors; its fill query gets listId
        // and the far-future minute offset.
        GeoAwareBlendedExecutor fillTmpTable = new GeoAwareBlendedExecutor(
                oneConnectionProvider, restrictions, logger, this::getQueryBuilder, dbExecutorsWiper);
        fillTmpTable.addQueryParams(new QueryParams(
                QueryType.QT_FILL_LIST_FILTERING_EXPORT_TMP_TABLE,
                new Object[]{listId, BIG_STEP_IN_FUTURE_IN_MINUTES}, true));  //use about 100 years ahead (exact value doesn't matter here)

        dbExecutors = ImmutableList.of(createTables, fillTmpTable);

        // Kept out of dbExecutors so the table outlives completion and is dropped only in close.
        dropTmpTable = new DbUpdateExecutor(oneConnectionProvider, restrictions, logger, this::getQueryBuilder,
                dbExecutorsWiper);
        dropTmpTable.addQueryParams(new QueryParams(
                QueryType.QT_DROP_LIST_FILTERING_EXPORT_TMP_TABLE, listId));
    }


    /**
     * Expands the query's own params with the restrictions through the passive builder, which
     * holds the campaign id, time and domain providers, then renders the template for the query
     * type and logs the SQL at trace level.
     */
    private String getQueryBuilder(QueryParams queryParams, RestrictionsImpl restrictions) {
        Map<String, Object> fullQueryParams = queryParamsBuilder.buildWholeQueryParams(queryParams.getQueryType(),
                restrictions, queryParams.getParams());
        String query = TemplatesQueryBuilder.buildQuery(queryParams.getQueryType(), fullQueryParams);
        logger.trace(query);
        return query;
    }

    @Override
    protected LFCreateTmpTableResponse buildResultOnCompleted() {
        // Hands out the shared connection without closing it, so the filled temp table on it can
        // still be read until close runs.
        return new LFCreateTmpTableResponse(oneConnectionProvider.getExtConnection(), resultPayload);
    }

    @Override
    protected List<DbExecutor> getDbExecutors() {
        return dbExecutors;
    }

    @Override
    protected void close() {
        logger.debug("Close LFCreateTmpTableTask " + requestId);
        // The drop runs first and its SQLException is only logged; the finally block still closes
        // the connection, whose failure is also only logged, so close never throws SQLException.
        try {
            dropTmpTable.execute();
        } catch (SQLException ex) {
            logger.debug("Error on drop tmp table", ex);
        } finally {
            try {
                oneConnectionProvider.closeConnection();
            } catch (SQLException ex) {
                logger.debug("Error on close connection", ex);
            }
        }
    }

}
