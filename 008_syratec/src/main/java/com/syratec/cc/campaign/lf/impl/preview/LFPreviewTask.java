/*
 * Builds a preview of list-filtering results for one campaign list. The constructor derives
 * restrictions from the campaign dial settings and CRM field metadata, then wires two database
 * executors that share one retrying connection provider: one issues the record-state and
 * number-state table-creation queries, and the other issues the preview select. Both executors
 * render their SQL through getQueryBuilder, which merges per-query parameters with campaign-wide
 * ones. Rows from the select go to an LFPreviewResultReceiver, which is given a map from select
 * aliases to CRM field names. On completion, the receiver's records are wrapped with the request
 * id.
 */
package com.syratec.cc.campaign.lf.impl.preview;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.campaign.lf.LFRecordsPreviewResponse;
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
import com.syratec.cc.campaign.nlm.db.executors.MultiTypesDbSelectExecutor;
import com.syratec.cc.campaign.nlm.db.executors.QueryParams;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.util.interfaces.Logger;
import com.google.common.collect.ImmutableList;
import lombok.Builder;
import lombok.ToString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ToString(callSuper = true, onlyExplicitlyIncluded = true)
public class LFPreviewTask extends LFBaseDbTask<LFRecordsPreviewResponse> {

    // about 100 years, in minutes
    private static final Integer BIG_STEP_IN_FUTURE_IN_MINUTES = 60 * 24 * 365 * 100;
    /**
     * The wait limit handed to OnFailRetryingConnectionProvider is 300,000 ms, which is five
     * minutes.
     */
    private static final long MAX_CONNECTION_AWAIT_TIMEOUT_MILLIS = 300_000;
    /**
     * Passed to the preview select executor next to listId and the future step.
     */
    public static final long PREVIEW_LIMIT = 300;
    private final PassiveQueryParamsBuilder queryParamsBuilder;
    private final List<DbExecutor> dbExecutors;
    private final LFPreviewResultReceiver resultReceiver;

    /**
     * Lombok generates a builder whose setters match these parameters. After construction the
     * providers are reachable only through queryParamsBuilder and the executors.
     */
    @Builder
    public LFPreviewTask(
            DbConnectionProvider connectionProvider,
            DbExecutorsWiper dbExecutorsWiper,
            long campaignId,
            CurrentTimeProvider currTimeProvider,
            CampaignDialSettings cmpSettings,
            ExtCrmFieldInfoProvider crmFieldInfoProvider,
            DomainInfoProvider domainInfoProvider,
            Logger logger,
            String requestId,
            long listId) {
        super(logger, requestId);
        queryParamsBuilder = new PassiveQueryParamsBuilder(campaignId, currTimeProvider, domainInfoProvider);
        List<CRMFieldInfo> allDataCrmFieldIds = crmFieldInfoProvider.getDataCrmFieldInfos();

        // The four-argument form receives the full data-field list. The resulting restrictions are
        // built once and shared by both executors and by the alias lookups below.
        RestrictionsImpl restrictions = RestrictionsSettings.from(
                cmpSettings,
                crmFieldInfoProvider,
                domainInfoProvider,
                allDataCrmFieldIds).buildRestrictions();
        OnFailRetryingConnectionProvider onFailRetryingConnectionProvider = new OnFailRetryingConnectionProvider(
                connectionProvider, currTimeProvider, logger, MAX_CONNECTION_AWAIT_TIMEOUT_MILLIS);

        // Maps each top-level select alias to its CRM field name. Number fields add two entries,
        // their number alias and their data alias, and both point at the same name. The number
        // loop runs second, so if one of its aliases equals a data-field alias, HashMap.put keeps
        // the number field's name.
        Map<String, String> crmFieldsMeta = new HashMap<>();
        for (CRMFieldInfo fieldInfo : allDataCrmFieldIds) {
            String selectAlias = restrictions
                    .getCrmDataFieldSelectAlias(fieldInfo.getId(), RestrictionsImpl.QueryAliasFactory.topLevel());
            String fieldName = fieldInfo.getName();
            crmFieldsMeta.put(selectAlias, fieldName);
        }
        for (CRMFieldInfo fieldInfo : crmFieldInfoProvider.getNumberCRMFieldInfos()) {
            String numberAlias = restrictions
                    .getCrmNumberFieldSelectAlias(fieldInfo.getId(), RestrictionsImpl.QueryAliasFactory.topLevel());
            String phoneDataAlias = restrictions
                    .getCrmDataFieldSelectAlias(fieldInfo.getId(), RestrictionsImpl.QueryAliasFactory.topLevel());
            String fieldName = fieldInfo.getName();
            crmFieldsMeta.put(numberAlias, fieldName);
            crmFieldsMeta.put(phoneDataAlias, fieldName);
        }
        DbUpdateExecutor createTables = new DbUpdateExecutor(
                onFailRetryingConnectionProvider,
                restrictions,
                logger,
                this::getQueryBuilder,
                dbExecutorsWiper);
        createTables.addQueryParams(new QueryParams(QueryType.QT_CREATE_RECORD_STATE_TABLE));
        createTables.addQueryParams(new QueryParams(QueryType.QT_CREATE_NUMBER_STATE_TABLE));

        // Besides the alias map, the receiver gets the top-level alias for crm_fk and the
        // top-level select aliases of master fields -101 and -102.
        resultReceiver = new LFPreviewResultReceiver(crmFieldsMeta,
                RestrictionsImpl.QueryAliasFactory.alias("crm_fk", RestrictionsImpl.QueryAliasFactory.topLevel()),
                restrictions.getMasterFieldSelectAlias(-101L, RestrictionsImpl.QueryAliasFactory.topLevel()),
                restrictions.getMasterFieldSelectAlias(-102L, RestrictionsImpl.QueryAliasFactory.topLevel()));
        // Selects for listId with PREVIEW_LIMIT and BIG_STEP_IN_FUTURE_IN_MINUTES. The step is
        // 60*24*365*100 = 52,560,000 minutes, well within Integer range. Results flow into
        // resultReceiver.
        MultiTypesDbSelectExecutor previewExecutor = new MultiTypesDbSelectExecutor(
                QueryType.QT_QUERY_LIST_FILTERING_PREVIEW,
                true,
                restrictions,
                logger,
                dbExecutorsWiper,
                resultReceiver,
                onFailRetryingConnectionProvider,
                this::getQueryBuilder,
                listId, PREVIEW_LIMIT, BIG_STEP_IN_FUTURE_IN_MINUTES);
        // The list is immutable and fixed in order: the table-creation executor comes before the
        // preview select executor.
        dbExecutors = ImmutableList.of(
                createTables,
                previewExecutor);
    }

    /**
     * Pairs requestId with whatever records the receiver has collected by the time this is called.
     */
    @Override
    protected LFRecordsPreviewResponse buildResultOnCompleted() {
        return new LFRecordsPreviewResponse(requestId, resultReceiver.getLFRecords());
    }

    @Override
    protected List<DbExecutor> getDbExecutors() {
        return dbExecutors;
    }

    /**
     * Serves as the query renderer for both executors. It merges the executor's query type and
     * params with campaign-level values from queryParamsBuilder, fills the template for that query
     * type, and logs the full SQL at trace level before returning it.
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
     * Only logs; the executors and the receiver are left as they are.
     */
    @Override
    protected void close() {
        logger.debug("Close LFPreviewTask " + requestId);
    }

}
