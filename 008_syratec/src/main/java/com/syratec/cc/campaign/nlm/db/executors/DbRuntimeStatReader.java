/*
 * Computes list runtime statistics by running one or more statistics queries on a replica
 * connection and passing each numeric column they return to a DbRuntimeStatResultReceiver. When
 * the query context holds a non-empty exclude list, buildSelectQueryParams puts a records-data
 * query ahead of the statistics queries and gives each of them the exclude list. In that case read
 * parses the records and derives, for each statistics query, the same counts from the context's
 * cached records whose CRM key is excluded; onEndReading then adds cache values to database values
 * position by position. Shared state is read and written under the supplied lock.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.ExtendedTimeZoneProvider;
import com.syratec.cc.campaign.nlm.Assert;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.RuntimeStatisticUtils;
import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.DbReplicationDelayedException;
import com.syratec.cc.campaign.nlm.db.DbReplicationWaitress;
import com.syratec.cc.campaign.nlm.db.DbRuntimeStatResultReceiver;
import com.syratec.cc.campaign.nlm.db.DbScalarReceiver;
import com.syratec.cc.campaign.nlm.db.QueryContext;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.cc.campaign.nlm.db.SlaveDbConnectionProvider;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType;
import com.syratec.util.interfaces.Logger;
import com.google.common.collect.Iterables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Runs list statistics queries and reports the results to a DbRuntimeStatResultReceiver.
 * When the query context has an exclude list, the values read from the database are summed with
 * the values calculated from the cached records.
 */
public class DbRuntimeStatReader extends DbSelectExecutor<SlaveDbConnectionProvider> {

    /**
     * Default for "excludeListOfCrmFk", so every statistics query carries the parameter even when
     * nothing is excluded.
     */
    private static final long[] EMPTY_LONG_ARRAY = {};

    /**
     * Assigned only in buildSelectQueryParams when the exclude list is non-empty; a non-null value
     * switches onEndReading to summing database and cache values.
     */
    private QueryParams nlmRecordsDataQueryParams;
    /**
     * Statistics queries in the order they were added; both the database and the cache values are
     * collected in this order, which is what lets them be paired.
     */
    private final List<QueryParams> listOfStatQueryParams;

    private final DbRuntimeStatResultReceiver resultReceiver;
    /**
     * One value per column of each statistics query's result row, appended in query order.
     */
    private final DbScalarReceiver<Long> dbResultReceiver;
    /**
     * Values computed from cached records, one array per statistics query in listOfStatQueryParams
     * order; its size must equal dbResultReceiver's.
     */
    private final DbScalarReceiver<Long> cacheResultReceiver;
    private final CampaignListState list;
    private final NlmRecordsDataParser nlmRecordsDataReader;
    /**
     * Supplies the restrictions, the exclude list, the cached records and the restriction
     * calculator used by the cache-side counts.
     */
    final protected QueryContext queryContext;
    private final Lock lock;
    private final CurrentTimeProvider currTimeProvider;
    private final BiFunction<QueryParams, RestrictionsImpl, Map<String, Object>> queryParamsBuilder;

    /**
     * Replaced through setupReplicationPositionWaiter; consulted on every getExtConnection call.
     */
    private DbReplicationWaitress dbReplicationWaitress = new EmptyDbReplicationWaitressImpl();
    /**
     * When true, a DELAYED wait with no connection throws DbReplicationDelayedException instead of
     * falling back to the master connection.
     */
    private boolean breakExecutionOnDelay = false;

/**
     * @param queryType Query type as created on base level
     * @param queryContext Execution context of the root query
     * @param resultReceiver  result receiver
     * @param lock global NLM lock
     * @param tzProvider time zone provider
     * @param crmFieldInfoProvider CRM fk fields provides
     * @param logger logger
     * @param recordsFinder NLM record finder
     * @param dbExecutorsWiper wiper passed to the base executor
     * @param params parameters of the query type
     */
    public DbRuntimeStatReader(QueryType queryType,
                               boolean canBeCanceled,
                               QueryContext queryContext,
                               DbRuntimeStatResultReceiver resultReceiver,
                               Lock lock,
                               ExtendedTimeZoneProvider tzProvider,
                               CrmFieldInfoProvider crmFieldInfoProvider,
                               Logger logger,
                               Function<Long, NlmRecord> recordsFinder,
                               DbExecutorsWiper dbExecutorsWiper,
                               CurrentTimeProvider currTimeProvider,
                               SlaveDbConnectionProvider slaveConnectionProvider,
                               BiFunction<QueryParams, RestrictionsImpl, Map<String, Object>> queryParamsBuilder,
                               Object... params) {

        // The base constructor must run first: effectiveRestrictions, passed to the parser below,
        // comes from it.
        super(slaveConnectionProvider,
                queryContext.getRestrictions(),
                canBeCanceled,
                logger,
                queryParamsBuilder,
                dbExecutorsWiper);
        this.queryContext = queryContext;
        dbResultReceiver = new DbScalarReceiver<>();
        cacheResultReceiver = new DbScalarReceiver<>();
        listOfStatQueryParams = new LinkedList<>();
        this.resultReceiver = resultReceiver;
        // Parser for the records-data result; it is handed the base executor's effective
        // restrictions and the record finder.
        nlmRecordsDataReader = new NlmRecordsDataParser(effectiveRestrictions,
                tzProvider,
                crmFieldInfoProvider,
                logger,
                recordsFinder);
        this.lock = lock;
        this.currTimeProvider = currTimeProvider;
        this.queryParamsBuilder = queryParamsBuilder;
        // Every reading phase reports into resultReceiver, so a null receiver is rejected at
        // construction.
        Assert.assertTrue(this.resultReceiver != null);

        // The list is taken from the query parameters by name; it is used only when the
        // records-data query is built.
        list = (CampaignListState) queryType.getParameterByName("list", params);

        // Registers the query given at construction; addQueryToBatch is final, so this call cannot
        // reach a subclass override.
        addQueryToBatch(queryType, params);
    }

    /**
     * Builds the query under the lock.
     */
    @Override
    protected String getQueryBuilder(QueryParams queryParams,
             RestrictionsImpl rootRestrictions) {

        // Held while the base builds the query text, the same lock that guards the in-place change
        // of "excludeListOfCrmFk" in buildSelectQueryParams.
        lock.lock();
        try {
            return super.getQueryBuilder(queryParams, rootRestrictions);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final void addQueryToBatch(QueryType queryType, Object... params) {
        // Caller parameters merged with the query type's tuning parameters into one array that the
        // QueryParams below keeps.
        Object[] commonParams = QueryType.mergeParams(params, queryType.createTuningParams());

        // setting default empty "excludeListOfCrmFk"; it is replaced in buildSelectQueryParams()
        // when the exclude list is not empty
        queryType.setParameterByName("excludeListOfCrmFk", EMPTY_LONG_ARRAY, commonParams);

        // The params array kept here is the one buildSelectQueryParams later overwrites with the
        // exclude list.
        QueryParams queryParams = new QueryParams(queryType, commonParams);
        listOfStatQueryParams.add(queryParams);
    }

    @Override
    protected void read(QueryType queryType, ResultSet rs) throws SQLException {

        // Reading runs under the shared lock because the parser and the cache-side calculation
        // read state other threads may change.
        lock.lock();
        try {

            if (queryType == QueryType.QT_GET_NLM_RECORDS_DATA) {
                // One timestamp for all rows, so every record in this result is parsed against the
                // same current time.
                long currentTime = currTimeProvider.currentTimeMillis();
                while (rs.next()) {
                    // Each row is parsed starting at column index 1.
                    nlmRecordsDataReader.parse(rs, 1, currentTime);
                }

                // The cache-side values are derived right after the records-data result, one array
                // per statistics query in list order; for example one NO_CRM_CRITERIA query adds
                // six values here.
                for (QueryParams queryParams : listOfStatQueryParams) {
                    long[] longScalars = getLongScalars(queryContext, queryParams);
                    for (long scalar : longScalars) {
                        cacheResultReceiver.onRead(scalar);
                    }
                }
            } else if (queryType == QueryType.QT_GET_GEO_DATASET_VERSION) {
                // Geo version and geo meta results are handed to the readers and callbacks the
                // base executor provides.
                long version = geoVersionReader.parse(rs);
                onReadGeoDatasetVersion(version);
            } else if (queryType == QueryType.QT_GET_GEO_META) {
                onRead(geoMetaReader.parse(rs));
            } else {
                // Dumps all received values in a row. Each value just adds up to the result

                rs.next();
                // Only the first row is read; each of its columns is appended as a long, so a row
                // (10, 3, 5) adds 10, 3 and 5 in that order.
                int count = rs.getMetaData().getColumnCount();
                for (int idx = 1; idx <= count; ++idx) {
                    dbResultReceiver.onRead(rs.getLong(idx));
                }
            }
        } finally {
            lock.unlock();
        }
    }


    @Override
    protected void onEndReading() throws SQLException {

        // Combines the collected values under the lock and reports them to the result receiver in
        // collection order.
        lock.lock();
        try {
            // Non-null only when the records-data query was added, that is when the exclude list
            // was non-empty.
            if (nlmRecordsDataQueryParams != null) {
                // queries QT_GET_NLM_RECORDS_DATA + listOfStatQueryParams have been executed
                if (log.isTraceEnabled()) {
                    log.trace(LOGGER_HEADER, "[", hashCode(), "] [Result from db ", Iterables.toString(dbResultReceiver.getValues()), "]");
                    log.trace(LOGGER_HEADER, "[", hashCode(), "] [Result from cache ", Iterables.toString(cacheResultReceiver.getValues()), "]");
                }

                int dbSize = dbResultReceiver.getValues().size();
                // Database and cache values are paired by position, so their counts must match:
                // each statistics query must return as many columns as its buildLongScalarsFor...
                // method builds values.
                Assert.assertTrue(dbSize == cacheResultReceiver.getValues().size());

                Iterator<Long> dbValues = dbResultReceiver.getValues().iterator();
                Iterator<Long> cacheValues = cacheResultReceiver.getValues().iterator();
                while (dbValues.hasNext()){
                    // Example: database total 100 and cache total 2 are reported as 102.
                    resultReceiver.onRead(dbValues.next() + cacheValues.next());
                }


            } else {
                // Without exclusions there are no cache values; database values are passed on
                // unchanged.
                Iterator<Long> dbValues = dbResultReceiver.getValues().iterator();
                while (dbValues.hasNext()){
                    resultReceiver.onRead(dbValues.next());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void onLeavingExecution() {
        // Ends the receiver's reading, matching the onStartReading call made in
        // buildSelectQueryParams.
        resultReceiver.onEndReading();
    }

    /**
     * If the exclude list is not empty, adds a QT_GET_NLM_RECORDS_DATA query to the batch and
     * sets "excludeListOfCrmFk" of the statistics queries to the exclude list.
     */
    @Override
    protected final List<QueryParams> buildSelectQueryParams() {
        // Decides the batch for this execution and tells the receiver reading starts; all under
        // the lock.
        lock.lock();
        try {
            List<QueryParams> resultList = new LinkedList<>();

            // Snapshot of the exclude list as an array; the same array goes to the records-data
            // query and to every statistics query.
            long[] excludeList = queryContext.getExcludeList().toArray();
            if (excludeList.length > 0) {

                List<CampaignListState> stateList = new LinkedList<>();
                stateList.add(list);

                // Records-data query for this reader's list, limited to the excluded CRM keys.
                nlmRecordsDataQueryParams = new QueryParams(QueryType.QT_GET_NLM_RECORDS_DATA,
                        new Object[]{stateList, excludeList},
                        true);

                // Placed ahead of the statistics queries in the returned batch.
                resultList.add(nlmRecordsDataQueryParams);


                // setting "excludeListOfCrmFk" to the exclude list
                for (QueryParams queryParams : listOfStatQueryParams) {
                    // Overwrites the parameter inside the stored params array, so the SQL and the
                    // later cache calculation through queryParamsBuilder both see this exclude
                    // list.
                    queryParams.queryType.setParameterByName("excludeListOfCrmFk", excludeList, queryParams.params);
                    resultList.add(queryParams);
                }
            } else {
                // otherwise values from the cache are not needed and QT_GET_NLM_RECORDS_DATA
                // query is not added
                resultList.addAll(listOfStatQueryParams);
            }

            // The receiver is given the exclude list before any result is read.
            resultReceiver.onStartReading(queryContext.getExcludeList());
            return resultList;

        } finally {
            lock.unlock();
        }
    }

    @Override
    protected DbConnectionProvider.ExtConnection getExtConnection() {
        // The waiter returns a status and possibly a connection; a null connection means none was
        // obtained from the replica path.
        Pair<DbReplicationWaitress.AwaitResult, DbConnectionProvider.ExtConnection> result = dbReplicationWaitress.waitForReplication(connectionProvider);

        DbConnectionProvider.ExtConnection con = result.getRight();

        if (Objects.isNull(con)) {
            // Only a DELAYED status with breakExecutionOnDelay set aborts execution.
            if (breakExecutionOnDelay && result.getLeft() == DbReplicationWaitress.AwaitResult.DELAYED) {
                throw new DbReplicationDelayedException();
            } else {

                // Any other case without a connection runs the queries on the master connection.
                return connectionProvider.getMasterExtConnection();
            }
        }

        return con;
    }

    /**
     * Installs the replication waiter and the abort-on-delay choice used by later getExtConnection
     * calls.
     */
    public void setupReplicationPositionWaiter(DbReplicationWaitress waitress, boolean breakExecutionOnDelay) {
        dbReplicationWaitress = waitress;
        this.breakExecutionOnDelay = breakExecutionOnDelay;
        log.debug("Set waitForReplicationPosition:", dbReplicationWaitress);
    }

    /**
     * Builds the full parameter map through the same queryParamsBuilder used for the SQL, so the
     * cache side sees the same list and exclude list; only the three list statistics types are
     * accepted, others fail the assertion.
     */
    private long[] getLongScalars(QueryContext queryContext, QueryParams params) {


        QueryType queryType = params.getQueryType();
        Map<String, Object> fullQueryParams = queryParamsBuilder.apply(params, queryContext.restrictions);
        //пока предусмотрел только три QueryType
        long[] longScalars = null;

        switch (queryType){
            case QT_LIST_STATISTICS_NO_CRM_CRITERIA:
            case QT_LIST_STATISTICS_WITH_CRM_CRITERIA1:
            case QT_LIST_STATISTICS_WITH_CRM_CRITERIA2:

                longScalars = buildLongScalarsForListStat(queryContext,
                                                          queryType,
                                                          fullQueryParams);
                break;
            default:
                Assert.fail("Unexpected query type " + queryType);
                break;
        }

        return longScalars;
    }

    /**
     * Counts the cached records once, then lays the counts out in the column shape of the given
     * statistics query type.
     */
    private static long[] buildLongScalarsForListStat(QueryContext queryContext,
                                                      QueryType queryType,
                                                      Map<String, Object> fullQueryParams) {

        CampaignListState list = (CampaignListState) fullQueryParams.get("list");
        long[] excludeListOfCrmFk = (long[]) fullQueryParams.get("excludeListOfCrmFk");

        // Counts indexed by RuntimeStatisticType id for this list, limited to excluded CRM keys.
        long[] runtimeStatsForList = calcRuntimeStats(queryContext, list.getListId(), excludeListOfCrmFk);

        long[] longScalars = null;
        switch (queryType){
            case QT_LIST_STATISTICS_NO_CRM_CRITERIA:
                longScalars = buildLongScalarsForStatNoCrmCriteria(runtimeStatsForList);
                break;
            case QT_LIST_STATISTICS_WITH_CRM_CRITERIA1:
                longScalars = buildLongScalarsForStatCrmCriteria1(runtimeStatsForList);
                break;
            case QT_LIST_STATISTICS_WITH_CRM_CRITERIA2:
                longScalars = buildLongScalarsForStatCrmCriteria2(runtimeStatsForList);
                break;
            default:
                Assert.fail("Unexpected query type " + queryType);
                break;
        }

        return longScalars;
    }


    /**
     * Scans every cached record and counts those whose CRM key is in the exclude list and that
     * belong to the list; each classified record adds one to RS_TOTAL and one to its own type,
     * records with no type add nothing. Example: two matching records, one FINAL and one NEW, give
     * total 2, final 1, new 1.
     */
    private static long[] calcRuntimeStats(QueryContext queryContext, Long listId, long[] excludeListOfCrmFk){

        long[] result = new long[RuntimeStatisticType.NUMBER_OF_RS_PARAMS];

        for (NlmRecord record : queryContext.cachedRecords) {

            long recordCrmId =record.getCrmFk();

            boolean recordInExcludeLists = false;
            // Linear search over the exclude list for each record, so cost grows with records
            // times excluded keys.
            for(long crmId : excludeListOfCrmFk) {

                if(recordCrmId == crmId) {
                    recordInExcludeLists = true;
                    break;
                }
            }
            if(recordInExcludeLists) {

                if (record.isInTheList(listId)) {

                    RuntimeStatisticType res = RuntimeStatisticUtils.getType(queryContext.restrictionCalculator,
                                                                             record);
                    if (res != null) {

                        result[RuntimeStatisticType.RS_TOTAL.getId()]++;
                        result[res.getId()]++;
                    }
                }
            }
        }


        return result;
    }

    /**
     * Six values: total, final, actual, after max attempts, after disabled numbers, new. Example:
     * total 10, final 2, dnc 1, max attempts 3, disabled 1, new 4 give [10, 2, 7, 4, 3, 4].
     */
    private static long[] buildLongScalarsForStatNoCrmCriteria(long[] runtimeStatsForList) {

        long[] result = new long[6];


        // For this query type no record may be classified as unreachable by criteria.
        Assert.assertTrue(runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_CRITERIA.getId()]== 0);

        result[0] = runtimeStatsForList[RuntimeStatisticType.RS_TOTAL.getId()]; //total
        result[1] = runtimeStatsForList[RuntimeStatisticType.RS_FINAL.getId()]; //final
        result[2] = result[0] - result[1] //actual
                - runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_DNC.getId()]; //dnc dnis only
        result[3] = result[2] - runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_MAX_ATTEMPTS.getId()]; //unreachable max attempts
        result[4] = result[3] - runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_DISABLED_NUMBERS.getId()]; //disabled
        result[5] = runtimeStatsForList[RuntimeStatisticType.RS_NEW.getId()]; //new

        return result;
    }

    /**
     * Four values: total, final, actual and after max attempts; with the numbers above they are
     * [10, 2, 7, 4].
     */
    private static long[] buildLongScalarsForStatCrmCriteria1(long[] runtimeStatsForList) {

        long[] result = new long[4];

        result[0] = runtimeStatsForList[RuntimeStatisticType.RS_TOTAL.getId()]; //total
        result[1] = runtimeStatsForList[RuntimeStatisticType.RS_FINAL.getId()]; //final
        result[2] = result[0] - result[1] //actual
                - runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_DNC.getId()]; //dnc and dnis
        result[3] = result[2] - runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_MAX_ATTEMPTS.getId()]; //unreachable max attempts

        return result;
    }

    /**
     * Three values: actual after criteria, after disabled numbers, and new. Example: total 10,
     * final 2, dnc 1, max attempts 3, criteria 1, disabled 1, new 4 give [3, 2, 4].
     */
    private static long[] buildLongScalarsForStatCrmCriteria2(long[] runtimeStatsForList) {

        long[] result = new long[3];

        result[0] = runtimeStatsForList[RuntimeStatisticType.RS_TOTAL.getId()] //total
                - runtimeStatsForList[RuntimeStatisticType.RS_FINAL.getId()] //final
                - runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_DNC.getId()] //dnc and dnis
                - runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_MAX_ATTEMPTS.getId()] //unreachable attempts
                - runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_CRITERIA.getId()]; //unreachable criteria
        result[1] = result[0] - runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_DISABLED_NUMBERS.getId()]; //disabled
        result[2] = runtimeStatsForList[RuntimeStatisticType.RS_NEW.getId()]; //new

        return result;
    }

    /**
     * Entry point for creating readers; the builder's constructor is package-private.
     */
    public static DbRuntimeStatReaderBuilder builder() {
        return new DbRuntimeStatReaderBuilder();
    }

    /**
     * Collects constructor arguments without validation; queryContext must be set because the
     * constructor dereferences it at once, and resultReceiver because the constructor asserts it
     * is non-null.
     */
    @SuppressWarnings({"BooleanParameter", "WeakerAccess"})
    public static class DbRuntimeStatReaderBuilder {

        private QueryType queryType;
        private boolean canBeCanceled;
        private QueryContext queryContext;
        private DbRuntimeStatResultReceiver resultReceiver;
        private Lock lock;
        private ExtendedTimeZoneProvider tzProvider;
        private CrmFieldInfoProvider crmFieldInfoProvider;
        private Logger logger;
        private Function<Long, NlmRecord> recordsFinder;
        private DbExecutorsWiper dbExecutorsWiper;
        private CurrentTimeProvider currTimeProvider;
        private SlaveDbConnectionProvider slaveConnectionProvider;
        private BiFunction<QueryParams, RestrictionsImpl, Map<String, Object>> queryParamsBuilder;
        private Object[] params;

        DbRuntimeStatReaderBuilder() {
        }

        public DbRuntimeStatReaderBuilder queryType(QueryType queryType) {
            this.queryType = queryType;
            return this;
        }

        public DbRuntimeStatReaderBuilder canBeCanceled(boolean canBeCanceled) {
            this.canBeCanceled = canBeCanceled;
            return this;
        }

        public DbRuntimeStatReaderBuilder queryContext(QueryContext queryContext) {
            this.queryContext = queryContext;
            return this;
        }

        public DbRuntimeStatReaderBuilder resultReceiver(DbRuntimeStatResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }

        public DbRuntimeStatReaderBuilder lock(Lock lock) {
            this.lock = lock;
            return this;
        }

        public DbRuntimeStatReaderBuilder tzProvider(ExtendedTimeZoneProvider tzProvider) {
            this.tzProvider = tzProvider;
            return this;
        }

        public DbRuntimeStatReaderBuilder crmFieldInfoProvider(CrmFieldInfoProvider crmFieldInfoProvider) {
            this.crmFieldInfoProvider = crmFieldInfoProvider;
            return this;
        }

        public DbRuntimeStatReaderBuilder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public DbRuntimeStatReaderBuilder recordsFinder(Function<Long, NlmRecord> recordsFinder) {
            this.recordsFinder = recordsFinder;
            return this;
        }

        public DbRuntimeStatReaderBuilder dbExecutorsWiper(DbExecutorsWiper dbExecutorsWiper) {
            this.dbExecutorsWiper = dbExecutorsWiper;
            return this;
        }

        public DbRuntimeStatReaderBuilder currTimeProvider(CurrentTimeProvider currTimeProvider) {
            this.currTimeProvider = currTimeProvider;
            return this;
        }

        public DbRuntimeStatReaderBuilder slaveConnectionProvider(SlaveDbConnectionProvider slaveConnectionProvider) {
            this.slaveConnectionProvider = slaveConnectionProvider;
            return this;
        }

        public DbRuntimeStatReaderBuilder queryParamsBuilder(BiFunction<QueryParams, RestrictionsImpl, Map<String, Object>> queryParamsBuilder) {
            this.queryParamsBuilder = queryParamsBuilder;
            return this;
        }

        public DbRuntimeStatReaderBuilder params(Object[] params) {
            this.params = params;
            return this;
        }

        // Passes the collected fields in constructor order; params becomes the varargs array the
        // constructor reads "list" from and registers as the first query.
        public DbRuntimeStatReader build() {
            return new DbRuntimeStatReader(queryType,
                    canBeCanceled,
                    queryContext,
                    resultReceiver,
                    lock,
                    tzProvider,
                    crmFieldInfoProvider,
                    logger,
                    recordsFinder,
                    dbExecutorsWiper,
                    currTimeProvider,
                    slaveConnectionProvider,
                    queryParamsBuilder,
                    params
            );
        }

        @Override
        public String toString() {
            // deepToString prints nested arrays inside params, such as an exclude list, by
            // content.
            return "DbRuntimeStatReader.DbRuntimeStatReaderBuilder(queryType=" + queryType
                    + ", canBeCanceled=" + canBeCanceled
                    + ", queryContext=" + queryContext
                    + ", resultReceiver=" + resultReceiver
                    + ", lock=" + lock
                    + ", tzProvider=" + tzProvider
                    + ", crmFieldInfoProvider=" + crmFieldInfoProvider
                    + ", logger=" + logger
                    + ", recordsFinder=" + recordsFinder
                    + ", dbExecutorsWiper=" + dbExecutorsWiper
                    + ", currTimeProvider=" + currTimeProvider
                    + ", slaveConnectionProvider=" + slaveConnectionProvider
                    + ", queryParamsBuilder=" + queryParamsBuilder
                    + ", params=" + Arrays.deepToString(params) + ")";
        }
    }
}
