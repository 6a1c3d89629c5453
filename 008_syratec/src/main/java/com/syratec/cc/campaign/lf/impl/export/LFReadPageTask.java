/*
 * Reads one page of list-filtering export rows for a list and then deletes the rows it has read.
 * The constructor maps every CRM select alias to its field name and wraps that map in a preview
 * receiver inside an export receiver. It then builds a select executor whose parameters are the
 * list id, the page size plus one, and the order-id alias. It also builds a separate delete
 * executor. The base task runs only the select executor; buildResultOnCompleted then trims the
 * page, reports whether more rows exist, and runs the delete. Both executors render their SQL
 * through getQueryBuilder.
 */
package com.syratec.cc.campaign.lf.impl.export;

import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.campaign.lf.LFRecord;
import com.syratec.cc.campaign.lf.LFRecordsExportResponse;
import com.syratec.cc.campaign.lf.impl.CFUtil;
import com.syratec.cc.campaign.lf.impl.ExtCrmFieldInfoProvider;
import com.syratec.cc.campaign.lf.impl.LFBaseDbTask;
import com.syratec.cc.campaign.lf.impl.preview.LFPreviewResultReceiver;
import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbExecutor;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.PassiveQueryParamsBuilder;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.cc.campaign.nlm.db.RestrictionsSettings;
import com.syratec.cc.campaign.nlm.db.TemplatesQueryBuilder;
import com.syratec.cc.campaign.nlm.db.executors.DbUpdateExecutor;
import com.syratec.cc.campaign.nlm.db.executors.MultiTypesDbSelectExecutor;
import com.syratec.cc.campaign.nlm.db.executors.QueryParams;
import com.syratec.helper.CheckedRunnable;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.util.interfaces.Logger;
import com.google.common.collect.ImmutableList;
import lombok.Builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LFReadPageTask extends LFBaseDbTask<LFRecordsExportResponse> {
    /**
     * Passed both to the export receiver and as a query parameter, so the column the query aliases
     * is the one the receiver reads order ids from.
     */
    private static final String ORDER_ID_ALIAS = "orderIdAlias";

    private final PassiveQueryParamsBuilder queryParamsBuilder;
    private final LFExportResultReceiver resultReceiver;
    private final List<DbExecutor> dbExecutors;
    /**
     * Kept out of dbExecutors, so it runs only when buildResultOnCompleted calls it, after the
     * page has been read.
     */
    private final DbUpdateExecutor deletePage;

    private final long listId;
    private final int pageSize;

    @Builder
    public LFReadPageTask(DbConnectionProvider connectionProvider,
                          DbExecutorsWiper dbExecutorsWiper,
                          long campaignId,
                          CurrentTimeProvider currTimeProvider,
                          CampaignDialSettings cmpSettings,
                          ExtCrmFieldInfoProvider crmFieldInfoProvider,
                          DomainInfoProvider domainInfoProvider,
                          Logger logger,
                          String requestId,
                          long listId, int pageSize) {

        super(logger, requestId);

        this.listId = listId;
        this.pageSize = pageSize;
        queryParamsBuilder = new PassiveQueryParamsBuilder(campaignId,
                currTimeProvider,
                domainInfoProvider);


        // The same field list feeds the restrictions and the alias map, so every alias looked up
        // below exists in those restrictions.
        List<CRMFieldInfo> allDataCrmFieldIds = crmFieldInfoProvider.getDataCrmFieldInfos();
        RestrictionsImpl restrictions = RestrictionsSettings
                .from(cmpSettings, crmFieldInfoProvider, domainInfoProvider, allDataCrmFieldIds)
                .buildRestrictions();

        // Keys are select aliases and values are CRM field names; a repeated alias keeps the last
        // name put.
        Map<String, String> crmFieldsMeta = new HashMap<>();
        for (CRMFieldInfo fieldInfo : allDataCrmFieldIds) {
            String selectAlias = restrictions.getCrmDataFieldSelectAlias(fieldInfo.getId(),
                    RestrictionsImpl.QueryAliasFactory.mainLevel());
            String fieldName = fieldInfo.getName();
            crmFieldsMeta.put(selectAlias, fieldName);
        }
        // add phone number fields, both number and data aliases
        for (CRMFieldInfo fieldInfo : crmFieldInfoProvider.getNumberCRMFieldInfos()) {
            String numberAlias = restrictions.getCrmNumberFieldSelectAlias(fieldInfo.getId(),
                    RestrictionsImpl.QueryAliasFactory.mainLevel());
            String phoneDataAlias = restrictions.getCrmDataFieldSelectAlias(fieldInfo.getId(),
                    RestrictionsImpl.QueryAliasFactory.mainLevel());
            String fieldName = fieldInfo.getName();
            crmFieldsMeta.put(numberAlias, fieldName);
            crmFieldsMeta.put(phoneDataAlias, fieldName);
        }

        // The main-level "crm_fk" alias becomes the id column of each record; the other two
        // aliases are read as LONG but are not copied into records.
        LFPreviewResultReceiver crmFieldsReceiver
                = new LFPreviewResultReceiver(crmFieldsMeta,
                RestrictionsImpl.QueryAliasFactory.alias("crm_fk",
                        RestrictionsImpl.QueryAliasFactory.mainLevel()),
                restrictions.getMasterFieldSelectAlias(-101L, RestrictionsImpl.QueryAliasFactory.mainLevel()),
                restrictions.getMasterFieldSelectAlias(-102L, RestrictionsImpl.QueryAliasFactory.mainLevel()));

        resultReceiver = new LFExportResultReceiver(crmFieldsReceiver, ORDER_ID_ALIAS);

        MultiTypesDbSelectExecutor readPageExecutor = new MultiTypesDbSelectExecutor(
                QueryType.QT_QUERY_LIST_FILTERING_EXPORT_PAGE,
                true,
                restrictions,
                logger,
                dbExecutorsWiper,
                resultReceiver,
                connectionProvider,
                this::getQueryBuilder,
                new Object[]{listId, (long) (pageSize + 1), ORDER_ID_ALIAS});

        deletePage = new DbUpdateExecutor(connectionProvider, restrictions, logger,
                this::getQueryBuilder, dbExecutorsWiper);

        // Immutable and holding only the read executor; the base task gets it through
        // getDbExecutors.
        dbExecutors = ImmutableList.of(readPageExecutor);
    }

    @Override
    protected LFRecordsExportResponse buildResultOnCompleted() {
        ArrayList<LFRecord> readRecords = resultReceiver.getRecordsReceiver().getLFRecords();
        // With pageSize 50, a result of 51 records means a next page exists, and 50 or fewer means
        // this is the last page.
        boolean nextPageAvailable = readRecords.size() > pageSize;
        long lastId;
        if (nextPageAvailable) {
            // Drops the extra probe record so the response holds at most pageSize records.
            readRecords.remove(readRecords.size() - 1);
            // With a next page, the highest order id seen minus one is used; for a max order id of
            // 51 the delete gets 51 - 1 = 50, otherwise it gets the max itself.
            lastId = resultReceiver.getMaxOrderId() - 1;
        } else {
            lastId = resultReceiver.getMaxOrderId();
        }
        LFRecordsExportResponse response = new LFRecordsExportResponse(requestId, readRecords, nextPageAvailable);

        //delete read lines from list filtering table
        deletePage.addQueryParams(new QueryParams(QueryType.QT_DELETE_LIST_FILTERING_EXPORT_PAGE,
                new Object[] {listId, lastId}));
        // The delete runs synchronously, before the response is returned.
        CFUtil.wrapToUnchecked((CheckedRunnable) deletePage::execute).run();

        return response;
    }

    @Override
    protected List<DbExecutor> getDbExecutors() {
        return dbExecutors;
    }

    /**
     * Merges the executor's own parameters with campaign and time data from queryParamsBuilder,
     * then renders the template chosen by the query type.
     */
    private String getQueryBuilder(QueryParams queryParams, RestrictionsImpl restrictions) {
        Map<String, Object> fullQueryParams = queryParamsBuilder.buildWholeQueryParams(queryParams.getQueryType(),
                restrictions,
                queryParams.getParams());

        String query = TemplatesQueryBuilder.buildQuery(queryParams.getQueryType(), fullQueryParams);

        logger.trace(query);

        return query;
    }

    @Override
    protected void close() {
        // Only logs; the executors hold no resources that this task releases itself.
        logger.debug("Close LFReadPageTask " + requestId);
    }

    @Override
    public String toString() {
        return "LFReadPageTask(super=" + super.toString() + ")";
    }
}
