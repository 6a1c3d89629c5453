/*
 * Builds and runs the database executors behind campaign record selection, list statistics and
 * record updates, and merges what the database returns with an in-memory cache of records.
 * getDbExecutor picks an executor class by QueryType and gives it a QueryContext built from the
 * latest restrictions, restriction calculator and cached-record set, so reloadSettings has to run
 * before the first executor is created. Select executors take the shared lock to build their
 * statement parameters and to parse result rows into NlmRecord objects obtained from
 * recordsFactory. CRM ids in the context's exclude list are passed to the statements as
 * excludeListOfCrmFk, and the matching cached records are re-read through a records-data query.
 * Those cached records are then filtered and counted in memory by predicates that use the same
 * parameter maps, and the results are merged by the receiver's comparator or added to the database
 * counts. Update queries go as one transactional batch on the master connection.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.interfaces.AsapQueryOrder;
import com.syratec.cc.campaign.interfaces.CampaignDialMode;
import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.campaign.nlm.Assert;
import com.syratec.cc.campaign.nlm.Constant;
import com.syratec.cc.campaign.nlm.CriticalNlmException;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.NlmRecordNumber;
import com.syratec.cc.campaign.nlm.NlmServiceEnvironment;
import com.syratec.cc.campaign.nlm.RecordCrmData;
import com.syratec.cc.campaign.nlm.RestrictionCalculator;
import com.syratec.cc.campaign.nlm.RuntimeStatisticUtils;
import com.syratec.cc.campaign.nlm.Utils;
import com.syratec.cc.campaign.nlm.db.executors.DbBaseExecutor;
import com.syratec.cc.campaign.nlm.db.executors.DbSelectExecutor;
import com.syratec.cc.campaign.nlm.db.executors.QueryParams;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmFieldIdToName;
import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbFieldAlias;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.inf.ReplicationPos;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMRecord;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.ReplUtil;
import com.syratec.util.LoggerDecorator;
import com.syratec.util.interfaces.Logger;
import com.google.common.base.Verify;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.google.common.collect.Iterables;

import gnu.trove.iterator.TLongIterator;
import gnu.trove.set.TLongSet;
import gnu.trove.set.hash.TLongHashSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.StringUtils;

/**
 * Extends LoggerDecorator so that debug, trace and error here use the logger set in the
 * constructor; the instance is also handed to every executor and connection wrapper as their
 * logging sink.
 */
public class DbAccessor extends LoggerDecorator {
    /**
     * Placeholder value for excludeListOfCrmFk when parameters are first prepared; the real
     * exclude ids are set at execution time, only when the context's exclude set is non-empty.
     */
    private static final long[] EMPTY_LONG_ARRAY = new long[0];
    /**
     * Prefix of a per-domain system property; the constructor appends the domain id, so for domain
     * 7 the property read is this prefix followed by 7.
     */
    private static final String QUERY_CANCELATION_ENABLED_PROPERTY_NAME =
            "com.syratec.campaign.nlm.db.cancel_query.";
    /**
     * Cancellation stays enabled unless the property holds a value that Boolean.valueOf reads as
     * false, such as "false".
     */
    private static final String QUERY_CANCELATION_ENABLED_PROPERTY_DEFAULT_VALUE =
            Boolean.TRUE.toString();

    /**
     * Source of NlmRecord instances: the state parsers call get with the row's CRM id, while the
     * data parser calls find and skips the row when find returns null.
     */
    private final RecordsFactory recordsFactory;
    /**
     * Shared lock held while statement parameters are built, while rows are parsed into shared
     * records and while cached and database results are merged, so these steps never interleave
     * with each other.
     */
    private final Lock lock;
    private final CampaignEnvironment campaignEnvironment;
    private final CrmFieldInfoProvider crmFieldInfoProvider;
    private final DomainInfoProvider domainInfoProvider;
    /**
     * Handed to each new restrictions object by reloadSettings together with activeRecordsSet; the
     * in-memory filters ask the restrictions whether a CRM id is in the active set.
     */
    private final Set<Long> remoteActiveRecordsSet;
    private final Set<Long> activeRecordsSet;
    /**
     * The in-memory record cache; every QueryContext gets this same set, and the filters and
     * runtime statistics scan it.
     */
    private final Set<NlmRecord> cachedRecords;
    private final CrmFieldIdToName fieldNameGetter;
    private final CustomerConnectionProvider cstmrMasterConnectionProvider;
    private final SlaveConnectionProvider cstmrSlaveConnectionProvider;
    private final NlmServiceEnvironment nlmServiceEnvironment;
    /**
     * Replaced as a whole by reloadSettings; each executor captures the value current at its
     * creation through its QueryContext, so a reload does not change executors that already exist.
     */
    private RestrictionsImpl latestRestrictions;
    /**
     * Read once in the constructor; an executor is cancelable only when both this flag and
     * QueryType.canBeCanceled are true.
     */
    private final boolean queryCancelationEnabled;
    private RestrictionCalculator latestRestrictionCalculator;
    /**
     * Produces the full parameter maps used both to render statement templates in getQuery and to
     * drive the in-memory filters and statistics, so the database and the cache are judged from
     * the same derived values.
     */
    private final ActiveQueryParamsBuilder queryBuilder;

    /**
     * Runs one or more update statements as a single batch on the master connection inside one
     * transaction; it cannot be cancelled, and per-statement update counts go to an optional
     * integer receiver.
     */
    private class DbUpdateExecutor extends DbBaseExecutor {
        private static final String LOG_HEADER = "DbUpdate";
        /**
         * Kept in step with listOfQueryTypes only through addQuery, so the logged type list
         * matches the statements actually batched.
         */
        private final List<String> listOfQueries = new LinkedList<>();
        private final List<QueryType> listOfQueryTypes = new LinkedList<>();
        /**
         * Receives each update count in batch order; stays null when the caller passes no
         * receiver, in which case the counts are dropped.
         */
        private DbScalarReceiver<Integer> resultsReceiver = null;

        /**
         * Blank query text, for example a template that renders to whitespace, adds neither a
         * statement nor a type, so the batch may even end up empty.
         */
        private void addQuery(String query, QueryType queryType) {
            if (StringUtils.isNotBlank(query)) {
                listOfQueries.add(query);
                listOfQueryTypes.add(queryType);
            }
        }

        /**
         * The first statement is rendered from the restrictions captured by the base class as
         * effectiveRestrictions; further statements join through addQueryToBatch with the same
         * restrictions.
         */
        private DbUpdateExecutor(QueryType queryType, RestrictionsImpl restrictions,
                                 DbResultReceiver resultsReceiver, Object... params)
                throws IOException {
            super(restrictions);
            // Unchecked cast: a receiver that is not a DbScalarReceiver fails here with
            // ClassCastException, while null is accepted and disables count delivery.
            this.resultsReceiver = (DbScalarReceiver<Integer>) resultsReceiver;
            final String query = getQuery(queryType, effectiveRestrictions, params);
            addQuery(query, queryType);
        }

        @Override
        public void addQueryToBatch(final QueryType queryType, final Object... params)
                throws IOException {
            addQuery(getQuery(queryType, effectiveRestrictions, params), queryType);
        }

        @Override
        public void execute() throws SQLException {
            // Log line format is header, executor hash, then start, connected and finished times
            // in milliseconds, then the list of query types, for example
            // DbUpdate[123][1000,1005,1020][...].
            final StringBuilder commonLog = new StringBuilder(LOG_HEADER);
            commonLog.append("[").append(hashCode()).append("]");
            commonLog.append("[").append(System.currentTimeMillis());
            // try-with-resources closes the connection after the batch, whether it commits or
            // throws.
            try (Connection connection = getExtConnection().getConnection()) {
                commonLog.append(",").append(System.currentTimeMillis());
                int[] results = runUpdateQueries(connection, listOfQueries);
                // Counts are forwarded only when the driver returned a non-empty array and a
                // receiver exists; each statement's count is delivered separately, in batch order.
                if (results != null && results.length > 0 && resultsReceiver != null) {
                    for (int updateResult : results) {
                        resultsReceiver.onRead(updateResult);
                    }
                }
            } finally {
                // Runs in finally so the timing and the query types are logged even when
                // connecting or the batch fails.
                commonLog.append(",").append(System.currentTimeMillis()).append("]");
                commonLog.append(Iterables.toString(listOfQueryTypes));
                debug(commonLog.toString());
            }
        }

        @Override
        public void cancel() {
            // Assert.fail reports misuse; callers see through canBeCanceled below that this
            // executor is not cancelable.
            Assert.fail("Update procudure can not be canceled");
        }

        @Override
        protected boolean canBeCanceled() {
            return false;
        }

        /**
         * Updates always use the customer master provider and never the slave provider used for
         * statistics.
         */
        private final DbConnectionProvider.ExtConnection getExtConnection() {
            return cstmrMasterConnectionProvider.getExtConnection();
        }
    }

    /**
     * Runs list statistics queries through the slave provider; when the context has excluded CRM
     * ids it first refreshes those cached records, computes the same statistics from the cache and
     * adds them column by column to the database values.
     */
    private class DbRuntimeStatReader extends DbSelectExecutor<SlaveConnectionProvider> {
        /**
         * Set by buildSelectQueryParams only when the exclude list is non-empty; onEndReading uses
         * its being non-null to choose between summing database and cache values and passing the
         * database values through.
         */
        private QueryParams nlmRecordsDataQueryParams;
        private final List<QueryParams> listOfStatQueryParams;
        private final DbRuntimeStatResultReceiver resultReceiver;
        /**
         * Collects one long per column of each statistics row from the database.
         */
        private final DbScalarReceiver<Long> dbResultReceiver;
        /**
         * Collects the cache-side scalars computed by getLongScalars, in the same order as the
         * statistics queries, so they line up with dbResultReceiver position by position.
         */
        private final DbScalarReceiver<Long> cacheResultReceiver;
        private final CampaignListState list;
        private final NlmRecordsDataParser nlmRecordsDataReader;
        protected final QueryContext queryContext;

        protected DbRuntimeStatReader(QueryType queryType, boolean canBeCanceled,
                                      QueryContext queryContext,
                                      DbRuntimeStatResultReceiver resultReceiver,
                                      Object... params) throws IOException {
            super(cstmrSlaveConnectionProvider, queryContext.getRestrictions(), canBeCanceled,
                    DbAccessor.this, DbAccessor.this::buildSelectQuery,
                    nlmServiceEnvironment.getDbExecutorsWiper());
            this.queryContext = queryContext;
            this.dbResultReceiver = new DbScalarReceiver<>();
            this.cacheResultReceiver = new DbScalarReceiver<>();
            this.listOfStatQueryParams = new LinkedList<>();
            this.resultReceiver = resultReceiver;
            this.nlmRecordsDataReader = new NlmRecordsDataParser(effectiveRestrictions);

            Assert.assertTrue(this.resultReceiver != null);
            // The single list these statistics are for; buildSelectQueryParams uses it to scope
            // the records-data query for excluded ids.
            list = (CampaignListState) queryType.getParameterByName("list", params);

            addQueryToBatch(queryType, params);
        }

        @Override
        public final void addQueryToBatch(final QueryType queryType, final Object... params)
                throws IOException {
            // Tuning parameters are merged into the caller's parameters, and the exclude list
            // starts empty; buildSelectQueryParams later sets the real exclude ids on the stored
            // parameters.
            final Object[] commonParams = QueryType.mergeParams(params, queryType.createTuningParams());
            queryType.setParameterByName("excludeListOfCrmFk", EMPTY_LONG_ARRAY, commonParams);
            final QueryParams queryParams = new QueryParams(queryType, commonParams);
            listOfStatQueryParams.add(queryParams);
        }

        @Override
        protected void read(QueryType queryType, ResultSet rs) throws SQLException {
            // Parsing writes into shared NlmRecord objects and the cache computations read them,
            // so both happen under the shared lock.
            lock.lock();
            try {
                // The records-data rows refresh cached records for excluded ids; only afterwards
                // are the cache statistics computed for every queued statistics query, so they
                // reflect the refreshed data. buildSelectQueryParams places this query first in
                // the list.
                if (queryType == QueryType.QT_GET_NLM_RECORDS_DATA) {
                    final long currentTime = campaignEnvironment.currentTimeMillis();
                    while (rs.next()) {
                        nlmRecordsDataReader.parse(rs, 1, currentTime);
                    }
                    for (QueryParams queryParams : listOfStatQueryParams) {
                        // The params here already carry the exclude ids set in
                        // buildSelectQueryParams, so calcRuntimeStats counts only excluded cached
                        // records.
                        long[] longScalars = getLongScalars(queryContext,
                                queryParams.queryType, queryParams.params);

                        for (long scalar : longScalars) {
                            cacheResultReceiver.onRead(scalar);
                        }
                    }
                } else if (queryType == QueryType.QT_GET_GEO_DATASET_VERSION) {
                    long version = geoVersionReader.parse(rs);
                    onReadGeoDatasetVersion(version);
                } else if (queryType == QueryType.QT_GET_GEO_META) {
                    onRead(geoMetaReader.parse(rs));
                } else {
                    // A statistics query is read as one row whose columns are taken as longs in
                    // order; the column count must match the cache-side arrays of 6, 4 or 3
                    // values, as onEndReading asserts equal sizes when it sums them.
                    rs.next();
                    final int count = rs.getMetaData().getColumnCount();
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
            lock.lock();
            try {
                // Summing path: database and cache values are added position by position, for
                // example database [100, 10, 80] and cache [2, 1, 1] deliver 102, 11 and 81.
                if (nlmRecordsDataQueryParams != null) {
                    if (isTraceEnabled()) {
                        trace("DbSelect", "[", hashCode(), "] [Result from db ",
                                Iterables.toString(dbResultReceiver.getValues()), "]");
                        trace("DbSelect", "[", hashCode(), "] [Result from cache ",
                                Iterables.toString(cacheResultReceiver.getValues()), "]");
                    }
                    final int dbSize = dbResultReceiver.getValues().size();
                    // Equal lengths are required because the two iterators are advanced together.
                    Assert.assertTrue(dbSize == cacheResultReceiver.getValues().size());
                    Iterator<Long> dbValues = dbResultReceiver.getValues().iterator();
                    Iterator<Long> cacheValues = cacheResultReceiver.getValues().iterator();
                    while (dbValues.hasNext()) {
                        resultReceiver.onRead(dbValues.next() + cacheValues.next());
                    }
                } else {
                    // With no excluded ids no cache values were computed, so database values are
                    // delivered unchanged.
                    Iterator<Long> dbValues = dbResultReceiver.getValues().iterator();
                    while (dbValues.hasNext()) {
                        resultReceiver.onRead(dbValues.next());
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        protected void onLeavingExecution() {
            // Ends the receiver's reading session separately from onEndReading, which delivers the
            // values.
            resultReceiver.onEndReading();
        }

        @Override
        protected final List<QueryParams> buildSelectQueryParams() {
            lock.lock();
            try {
                List<QueryParams> resultList = new LinkedList<>();
                // Snapshot of the context's exclude set taken under the lock; the same array goes
                // to the records-data query and to every statistics query.
                final long[] excludeList = queryContext.getExcludeList().toArray();
                if (excludeList.length > 0) {
                    List<CampaignListState> stateList = new LinkedList<>();
                    stateList.add(list);
                    // The records-data query is scoped to this reader's single list and the
                    // excluded ids, and is added ahead of the statistics queries so its rows are
                    // parsed first.
                    nlmRecordsDataQueryParams = new QueryParams(QueryType.QT_GET_NLM_RECORDS_DATA,
                            new Object[]{stateList, excludeList}, true);
                    resultList.add(nlmRecordsDataQueryParams);
                    for (QueryParams queryParams : listOfStatQueryParams) {
                        // The exclude ids are written into each stored parameter array, so both
                        // the rendered statement and the later getLongScalars call see them.
                        queryParams.queryType.setParameterByName("excludeListOfCrmFk",
                                excludeList, queryParams.params);
                        resultList.add(queryParams);
                    }
                } else {
                    resultList.addAll(listOfStatQueryParams);
                }
                // The receiver learns the exclude set before any values arrive.
                resultReceiver.onStartReading(queryContext.getExcludeList());
                return resultList;
            } finally {
                lock.unlock();
            }
        }

        @Override
        protected DbConnectionProvider.ExtConnection getExtConnection() {
            // Waits for the slave to catch up through the replication waiter; when no connection
            // comes back, either DbReplicationDelayedException is thrown or the master connection
            // is used, depending on breakExecutionOnDelay.
            DbConnectionProvider.ExtConnection con = dbReplicationWaitress.waitForReplication(connectionProvider);
            if (Objects.isNull(con)) {
                if (breakExecutionOnDelay) {
                    throw new DbReplicationDelayedException();
                } else {
                    return connectionProvider.getMasterExtConnection();
                }
            } else {
                return con;
            }
        }
    }

    /**
     * Parses rows laid out as record state, three number blocks, one lists column, optional CRM
     * columns and time-zone data into the record that recordsFactory.get returns for the row's CRM
     * id.
     */
    private class NlmRecordsStateParser {
        private final RestrictionsImpl effectiveRestrictions;

        public NlmRecordsStateParser(RestrictionsImpl restrictions) {
            this.effectiveRestrictions = restrictions;
        }

        public NlmRecord parse(ResultSet rs, boolean usedFilter, long currentTime)
                throws SQLException {
            NlmRecord result = recordsFactory.get(rs.getLong(1));
            // A lists count of 1 means exactly one lists column follows the state columns.
            NlmRecordsParserUtils parser = new NlmRecordsParserUtils(effectiveRestrictions, 1);
            final int stateBaseIndx = 0;
            // init gets an empty ownership value and no default list id; list membership is then
            // set from the lists column parsed next.
            NlmRecord.ListOwnershipInfo emptyListInfo = NlmRecord.ListOwnershipInfo.emptyValue();
            Long emptyListId = null;
            int idx = parser.parseState(rs, result, emptyListInfo, emptyListId, stateBaseIndx);
            idx = parser.parseListsData(rs, result, idx);
            // CRM columns are present only when filtering is used; without them the time-zone
            // columns follow the lists column directly, so this flag must match the statement that
            // produced the row.
            if (usedFilter) {
                idx = parser.parseCrmData(rs, result, idx);
            }
            parser.parseTimeZoneAndRegionsCache(rs, result, idx, usedFilter);
            result.setDbReadTimestamp(currentTime);

            return result;
        }
    }

    /**
     * Parses records-data rows, laid out as CRM id, then four columns per number (number, DNC
     * flag, time zone, region), then lists, CRM and time-zone columns; it only refreshes records
     * that recordsFactory already knows.
     */
    private class NlmRecordsDataParser {
        private final RestrictionsImpl effectiveRestrictions;

        public NlmRecordsDataParser(RestrictionsImpl restrictions) {
            this.effectiveRestrictions = restrictions;
        }

        public NlmRecord parse(ResultSet rs, int listsAmount, long currentTime)
                throws SQLException {
            int currentIdx = 1;
            // Unknown CRM ids give null, which is returned to the caller without reading the rest
            // of the row.
            NlmRecord result = recordsFactory.find(rs.getLong(currentIdx++));
            if (result == null) {
                return result;
            }
            NlmRecordsParserUtils parser = new NlmRecordsParserUtils(effectiveRestrictions, listsAmount);

            // Column positions advance by four per number: number 0 uses columns 2 to 5, number 1
            // uses 6 to 9, number 2 uses 10 to 13, and the lists columns start at 14.
            for (int idx = 0; idx < 3; ++idx) {
                NlmRecordNumber number = result.getNumberStateData(idx);
                String phoneNumber = rs.getString(currentIdx++);
                int isDncNumber = rs.getInt(currentIdx++);
                // A NULL DNC column gives null, which clears the flag with time 0; the value 1
                // means in DNC and any other value means not in DNC, both stamped with the current
                // wall-clock time.
                Boolean isInDnc = rs.wasNull() ? null : (isDncNumber == 1);

                number.setNumber(phoneNumber);
                if (isInDnc != null) {
                    number.setInDnc(isInDnc, System.currentTimeMillis());
                } else {
                    number.setInDnc(false, 0L);
                }

                // Only the column positions are kept here; parseTimeZoneAndRegionsCache reads the
                // time-zone and region values after the lists and CRM columns have been handled.
                parser.numberTzIdx[idx] = currentIdx++;
                parser.regionIdx[idx] = currentIdx++;
            }
            // Column 14 is where the lists columns begin once the three number blocks are
            // consumed.
            int idx = currentIdx;
            idx = parser.parseListsData(rs, result, idx);
            idx = parser.parseCrmData(rs, result, idx);
            parser.parseTimeZoneAndRegionsCache(rs, result, idx, true);
            result.setDbReadTimestamp(currentTime);

            return result;
        }
    }

    /**
     * Same layout as NlmRecordsStateParser except that the lists count is given by the caller and
     * the CRM columns are always present.
     */
    private class NlmRecordsFullStateParser {
        private final RestrictionsImpl effectiveRestrictions;

        public NlmRecordsFullStateParser(RestrictionsImpl restrictions) {
            this.effectiveRestrictions = restrictions;
        }

        public NlmRecord parse(ResultSet rs, int listsAmount, long currentTime) throws SQLException {
            NlmRecord result = recordsFactory.get(rs.getLong(1));
            NlmRecordsParserUtils parser = new NlmRecordsParserUtils(effectiveRestrictions, listsAmount);
            final int stateBaseIndx = 0;
            NlmRecord.ListOwnershipInfo emptyListInfo = NlmRecord.ListOwnershipInfo.emptyValue();
            Long emptyListId = null;
            int idx = parser.parseState(rs, result, emptyListInfo, emptyListId, stateBaseIndx);
            idx = parser.parseListsData(rs, result, idx);
            idx = parser.parseCrmData(rs, result, idx);
            parser.parseTimeZoneAndRegionsCache(rs, result, idx, true);
            result.setDbReadTimestamp(currentTime);

            return result;
        }
    }

    /**
     * Holds the column layout of the state part of a row and the parsing steps shared by the three
     * parsers; numberTzIdx and regionIdx are filled by parseState or by the data parser and later
     * read by parseTimeZoneAndRegionsCache, so one instance has to serve a whole row.
     */
    private final class NlmRecordsParserUtils {
        /**
         * Positions are relative to baseIndx; with base 0 the record columns run from 1 (CRM id)
         * to 11 (state change time), and the three number blocks follow at 12, 20 and 28.
         */
        public static final int RS_IDX_CRM_FK = 1;

        static final int RS_IDX_STATE = RS_IDX_CRM_FK + 1;
        static final int RS_IDX_CONSIDERATION_TIME = RS_IDX_STATE + 1;
        static final int RS_IDX_ACTIVE_NUMBER_INDEX = RS_IDX_CONSIDERATION_TIME + 1;
        static final int RS_IDX_REDIAL_ATTEMPT = RS_IDX_ACTIVE_NUMBER_INDEX + 1;
        static final int RS_IDX_LAST_CALL_ID = RS_IDX_REDIAL_ATTEMPT + 1;
        static final int RS_IDX_LAST_AGENT_ID = RS_IDX_LAST_CALL_ID + 1;
        static final int RS_IDX_SKIP_REASON = RS_IDX_LAST_AGENT_ID + 1;
        static final int RS_IDX_SKIP_TIME = RS_IDX_SKIP_REASON + 1;
        static final int RS_IDX_CREATE_TIME = RS_IDX_SKIP_TIME + 1;
        static final int RS_IDX_STATE_CHANGE_TIME = RS_IDX_CREATE_TIME + 1;
        /**
         * Equals 11, the count of record-level columns including the CRM id.
         */
        static final int RS_FIELDS_COUNT = RS_IDX_STATE_CHANGE_TIME;
        static final int NS_IDX_NUMBER = RS_FIELDS_COUNT + 1;
        static final int NS_IDX_LAST_DISPOSITION = NS_IDX_NUMBER + 1;
        static final int NS_IDX_LAST_DISPOSITION_TIME = NS_IDX_LAST_DISPOSITION + 1;
        static final int NS_IDX_NEXT_DIAL_TIME = NS_IDX_LAST_DISPOSITION_TIME + 1;
        static final int NS_IDX_DIAL_ATTEMPT = NS_IDX_NEXT_DIAL_TIME + 1;
        static final int NS_IDX_IS_DNC = NS_IDX_DIAL_ATTEMPT + 1;
        static final int NS_IDX_TIMEZONE = NS_IDX_IS_DNC + 1;
        static final int NS_IDX_REGION = NS_IDX_TIMEZONE + 1;
        /**
         * Evaluates to 19 + 1 - 12 = 8 columns per number block.
         */
        static final int NS_FIELDS_COUNT = NS_IDX_REGION + 1 - NS_IDX_NUMBER;

        private final RestrictionsImpl effectiveRestrictions;
        private final int listsAmount;
        /**
         * Filled for each row; each entry is the column holding that number's time zone or region.
         */
        private final int[] numberTzIdx = new int[3];
        private final int[] regionIdx = new int[3];

        public NlmRecordsParserUtils(RestrictionsImpl restrictions, int listsAmount) {
            this.effectiveRestrictions = restrictions;
            this.listsAmount = listsAmount;
        }

        /**
         * Returns 0 instead of reading when the row has fewer columns than idx, so optional
         * trailing columns may be absent from the result set.
         */
        public Long getLong(ResultSet rs, int idx) throws SQLException {
            return rs.getMetaData().getColumnCount() < idx ? 0L : rs.getLong(idx);
        }

        /**
         * Returns null for a column index beyond the row's column count.
         */
        public String getString(ResultSet rs, int idx) throws SQLException {
            return rs.getMetaData().getColumnCount() < idx ? null : rs.getString(idx);
        }

        /**
         * For base 0 this is 11 + 8 * 3 = 35, the last column of the third number block.
         */
        public int getLastStateIndx(final int baseIndx) {
            return baseIndx + RS_FIELDS_COUNT + NS_FIELDS_COUNT * 3;
        }

        public int parseState(ResultSet rs, NlmRecord result, NlmRecord.ListOwnershipInfo listInfo, Long defaultListId,
                              final int baseIndx) throws SQLException {
            // wasNull must be checked right after the read it refers to; a NULL state column marks
            // the record as having no stored state.
            final int stateIntValue = rs.getInt(baseIndx + RS_IDX_STATE);
            final boolean hasNoStoredState = rs.wasNull();

            // A NULL active number index becomes -1.
            int activeNumberInx = rs.getInt(baseIndx + RS_IDX_ACTIVE_NUMBER_INDEX);
            if (rs.wasNull()) {
                activeNumberInx = -1;
            }
            Long lastCallId = rs.getLong(baseIndx + RS_IDX_LAST_CALL_ID);
            if (rs.wasNull()) {
                lastCallId = null;
            }
            Long lastAgentId = rs.wasNull() ? null : rs.getLong(baseIndx + RS_IDX_LAST_AGENT_ID);
            if (rs.wasNull()) {
                lastAgentId = null;
            }
            // The value is converted first and then discarded if the raw column was NULL, as
            // wasNull refers to the getLong just made.
            Long skipTime = Utils.parseDbTimeFieldValue(rs.getLong(baseIndx + RS_IDX_SKIP_TIME));
            if (rs.wasNull()) {
                skipTime = null;
            }

            // Consideration, create and state change times are not null-checked; a NULL column
            // reads as 0 through getLong before conversion.
            result.init(RecordState.getRecordStateById(stateIntValue),
                    Utils.parseDbTimeFieldValue(rs.getLong(baseIndx + RS_IDX_CONSIDERATION_TIME)),
                    activeNumberInx,
                    rs.getInt(baseIndx + RS_IDX_REDIAL_ATTEMPT),
                    lastCallId,
                    lastAgentId,
                    listInfo,
                    defaultListId,
                    new RecordCrmData(),
                    RecordSkipReason.getReasonById(rs.getInt(baseIndx + RS_IDX_SKIP_REASON)),
                    skipTime,
                    Utils.parseDbTimeFieldValue(rs.getLong(baseIndx + RS_IDX_CREATE_TIME)),
                    Utils.parseDbTimeFieldValue(rs.getLong(baseIndx + RS_IDX_STATE_CHANGE_TIME)),
                    hasNoStoredState);

            // Each of the three numbers reads its own block at offset idx * 8, so number 1 reads
            // its DNC flag from column 17 + 8 = 25 with base 0.
            for (int idx = 0; idx < 3; ++idx) {
                NlmRecordNumber number = result.getNumberStateData(idx);

                final int offset = (idx * NS_FIELDS_COUNT);
                int isDncNumber = rs.getInt(baseIndx + NS_IDX_IS_DNC + offset);
                // A NULL DNC column gives null rather than false, so the number's DNC state is
                // left unknown.
                Boolean isInDnc = rs.wasNull() ? null : (isDncNumber == 1);

                Long lastDisposition = rs.getLong(baseIndx + NS_IDX_LAST_DISPOSITION + offset);
                if (rs.wasNull()) {
                    lastDisposition = null;
                }

                // The disposition time is read only when a disposition exists; otherwise it stays
                // null whatever the column holds.
                Long lastDispositionTime = null;
                if (lastDisposition != null) {
                    lastDispositionTime = Utils.parseDbTimeFieldValue(rs.getLong(baseIndx +
                            NS_IDX_LAST_DISPOSITION_TIME + offset));
                    if (rs.wasNull()) {
                        lastDispositionTime = null;
                    }
                }

                // Positions are stored instead of values because time-zone handling waits until
                // the CRM columns are parsed.
                numberTzIdx[idx] = baseIndx + NS_IDX_TIMEZONE + offset;
                regionIdx[idx] = baseIndx + NS_IDX_REGION + offset;

                number.init(rs.getString(baseIndx + NS_IDX_NUMBER + offset),
                        lastDisposition,
                        lastDispositionTime,
                        Utils.parseDbTimeFieldValue(rs.getLong(baseIndx + NS_IDX_NEXT_DIAL_TIME + offset)),
                        rs.getInt(baseIndx + NS_IDX_DIAL_ATTEMPT + offset),
                        isInDnc);
            }

            // Returns the first column after the number blocks, 36 for base 0, where the lists
            // columns begin.
            return getLastStateIndx(baseIndx) + 1;
        }

        /**
         * Each lists column holds space-separated numbers, two under the normal strategy and three
         * under the extended one, and sets or clears the record's membership in that list; it
         * returns the column after the last lists column.
         */
        public int parseListsData(ResultSet rs, NlmRecord result, int baseIndx) throws SQLException {
            int currentIdx = baseIndx;
            for (int i = 0; i < listsAmount; i++) {
                String str = rs.getString(currentIdx++);
                int limit = effectiveRestrictions.isExtendedStrategy() ? 3 : 2;
                String parts[] = new String[limit];
                String delimiter = " ";
                int lastIndex = 0;
                for (int j = 0; j < parts.length; j++) {
                    // Each pass takes the text up to the next space, or to the end when none
                    // remains; for "15 42" the first pass yields "15" and the second yields "42".
                    int index = str.indexOf(delimiter, lastIndex);
                    parts[j] = str.substring(lastIndex, index == -1 ? str.length() : index);
                    lastIndex = index + delimiter.length();
                }

                // Non-numeric tokens make Long.valueOf throw NumberFormatException, which aborts
                // reading this result set.
                long listUploadId = Long.valueOf(parts[0]);
                Long listId = Long.valueOf(parts[1]);
                Long addedIntoList;
                if (limit == 3) {
                    addedIntoList = Long.valueOf(parts[2]);
                } else {
                    addedIntoList = null;
                }
                // A first value of 0 removes the record from the list, so "0 42" calls
                // onRemovedFromList(42), while "15 42" adds it to list 42 with 15 as the first
                // value of its ownership info.
                if (listUploadId != 0) {
                    result.onAddToList(listId, new NlmRecord.ListOwnershipInfo(listUploadId, addedIntoList, listId));
                } else {
                    result.onRemovedFromList(listId);
                }
            }
            return currentIdx;
        }

        /**
         * Reads the CRM columns in the fixed order of state, zip, ANI field, extra contact fields,
         * sort fields, criteria fields and modified time, each present only when the restrictions
         * ask for it; this order must match the column order of the statement.
         */
        public int parseCrmData(ResultSet rs, NlmRecord nlmRecord, final int baseIndx) throws SQLException {
            long creationTime = 0L;
            long modificationTime = 0L;
            Map<String, String> attributes = new HashMap<>();
            int crmDataIndex = baseIndx;
            if (effectiveRestrictions.isStateFieldRequired()) {
                CRMFieldInfo fieldInfo = crmFieldInfoProvider.getCRMFieldInfo("state");
                // getString helper is used, so a column missing from a shorter row yields null
                // instead of an error.
                attributes.put(fieldInfo.getName(), getString(rs, crmDataIndex));
                crmDataIndex++;
            }
            if (effectiveRestrictions.isZipFieldRequired()) {
                CRMFieldInfo fieldInfo = crmFieldInfoProvider.getCRMFieldInfo("zip");
                attributes.put(fieldInfo.getName(), getString(rs, crmDataIndex));
                crmDataIndex++;
            }
            CRMFieldInfo mappedToAniFieldInfo = effectiveRestrictions.getContactFieldUsedAsAni();
            if (mappedToAniFieldInfo != null) {
                String fieldValue = getString(rs, crmDataIndex);
                crmDataIndex++;
                attributes.put(mappedToAniFieldInfo.getName(), fieldValue);
            }
            List<CRMFieldInfo> ampCrmFields = effectiveRestrictions.getContactFieldUsedAsAmpCrmFields();
            if (!ampCrmFields.isEmpty()) {
                for (CRMFieldInfo fieldInfo : ampCrmFields) {
                    String fieldValue = getString(rs, crmDataIndex);
                    crmDataIndex++;
                    attributes.put(fieldInfo.getName(), fieldValue);
                }
            }

            // Sort fields are selected only for non-simple ordering, and their values are kept as
            // record attributes under the CRM field names.
            if (!effectiveRestrictions.isOrderBySimple()) {
                for (QueryDbFieldAlias dbFiledAlias : effectiveRestrictions.getSelectSortFields()) {
                    CRMFieldInfo fieldInfo = crmFieldInfoProvider.getCRMFieldInfoById(dbFiledAlias.getFieldId());
                    attributes.put(fieldInfo.getName(), getString(rs, crmDataIndex));
                    crmDataIndex++;
                }
            }
            if (effectiveRestrictions.doesCriteriaContainCrm()) {
                for (QueryDbFieldAlias dbFiledAlias : effectiveRestrictions.getSelectConditionFields()) {
                    // Criteria field ids -102 and -101 fill the record's creation and modification
                    // times instead of attributes.
                    if (dbFiledAlias.getFieldId() == -102L) {
                        creationTime = getLong(rs, crmDataIndex);
                    } else if (dbFiledAlias.getFieldId() == -101L) {
                        modificationTime = getLong(rs, crmDataIndex);
                    } else {
                        CRMFieldInfo fieldInfo = crmFieldInfoProvider.getCRMFieldInfoById(dbFiledAlias.getFieldId());
                        attributes.put(fieldInfo.getName(), getString(rs, crmDataIndex));
                    }
                    // The index advances for every criteria field, including the two time fields,
                    // keeping later columns aligned.
                    crmDataIndex++;
                }
            }
            // A separately selected modified-time column overrides any value taken from the
            // criteria fields.
            if (effectiveRestrictions.isModifiedTimeFieldRequired()) {
                modificationTime = getLong(rs, crmDataIndex);
                crmDataIndex++;
            }

            // Number attributes come from the numbers already parsed on the record, so the number
            // blocks must be parsed before this step.
            for (int i = 0; i < CRMRecordValue.NUMBER_FIELDS.length; i++) {
                attributes.put(CRMRecordValue.NUMBER_FIELDS[i], nlmRecord.getNumberStateData(i).getNumber());
            }
            // A fresh CRM record is built from the collected values and replaces the record's CRM
            // data through updateCrmData.
            CRMRecord crmRecord = RecordCrmData.createCrmRecord(nlmRecord.getCrmFk(), creationTime, modificationTime, attributes);

            CampaignDialSettings effectiveDialSettings = effectiveRestrictions.getCampaignDialSettings();
            nlmRecord.updateCrmData(crmRecord, effectiveDialSettings, fieldNameGetter);
            return crmDataIndex;
        }

        /**
         * Reads the optional address-based time-zone column and the three number time zones and
         * regions, and updates the record only when its stored values differ; returns the index
         * after the optional column.
         */
        public int parseTimeZoneAndRegionsCache(ResultSet rs, NlmRecord nlmRecord, int baseIndx,
                                                boolean usedFilter)
                throws SQLException {
            int currentIdx = baseIndx;

            Map<String, String> timeZones = new HashMap<>();
            DialingTimezoneCfg cfg = effectiveRestrictions.getCampaignDialSettings().getDialingTimezoneCfg();
            // The extra column exists only when filtering is used and the mode is not phone-number
            // based, so currentIdx moves by at most one.
            if (usedFilter && cfg.getMode() != TimeZoneAssignment.PHONE_NUMBER) {
                switch (cfg.getMode()) {
                    case POSTCODE_THEN_PHONE_NUMBER:
                        timeZones.put(DialingTimezoneCfg.getPostcodeField(),
                                internIfNotNull(rs.getString(currentIdx++)));
                        break;
                    case REGION_THEN_PHONE_NUMBER:
                        timeZones.put(DialingTimezoneCfg.getRegionField(),
                                internIfNotNull(rs.getString(currentIdx++)));
                        break;
                    default:
                        // Verify.verify(false, ...) throws VerifyException, so any mode other than
                        // the two handled stops parsing.
                        Verify.verify(false, "Unexpected TimeZoneAssignment mode " + cfg.getMode());
                }
            }

            List<String> dialingRulesRegions = new ArrayList<>();
            for (int idx = 0; idx < 3; ++idx) {
                // These columns are read through the positions stored earlier, not through
                // currentIdx.
                timeZones.put(DialingTimezoneCfg.getNumberField(idx),
                        internIfNotNull(rs.getString(numberTzIdx[idx])));
                dialingRulesRegions.add(internIfNotNull(rs.getString(regionIdx[idx])));
            }

            // The time-zone dump is logged only when updateTimeZoneInfo returns true.
            if (nlmRecord.updateTimeZoneInfo(effectiveRestrictions.getCampaignDialSettings().
                    getDialingTimezoneCfg(), timeZones)) {
                debug(nlmRecord.dumpTzInfo(campaignEnvironment));
            }

            if (nlmRecord.updateDialingRulesRegionInfo(effectiveRestrictions.getCampaignDialSettings().
                    getDialingRulesCfg(), dialingRulesRegions)) {
                debug(nlmRecord.dumpDialingRulesRegionInfo());
            }

            return currentIdx;
        }
    }

    /**
     * Runs a single record statement (plus the records-data query when ids are excluded) and
     * parses, merges and delivers the main result inside read, so onEndReading has nothing left to
     * do.
     */
    private class DbNlmBatchRecordsReader extends DbNlmRecordsReader {
        private DbNlmBatchRecordsReader(QueryType queryType, boolean canBeCanceled, QueryContext queryContext,
                                        DbResultNlmRecordReceiver resultReceiver, boolean usedFilter,
                                        int limit, Object[] params) throws IOException {
            super(queryType, queryContext, canBeCanceled, resultReceiver, usedFilter, limit);
            // The constructor's parameters become the only record statement of this reader.
            addAnotherParamsForQueryType(params);
        }

        @Override
        public void read(QueryType queryType, ResultSet rs) throws SQLException {
            lock.lock();
            try {
                // Once the receiver is destroyed, rows are not read at all.
                if (!resultReceiver.isReceiverDestroyed()) {
                    final long currentTime = campaignEnvironment.currentTimeMillis();
                    // Records-data rows only refresh cached records; they reach the receiver
                    // through the cache merge if they pass the filter.
                    if (queryType == QueryType.QT_GET_NLM_RECORDS_DATA) {
                        List<CampaignListState> lists = (List<CampaignListState>) queryType.getParameterByName("lists",
                                nlmRecordsDataQueryParams.params);
                        debug("Start reading results for ", queryType);

                        while (rs.next()) {
                            nlmRecordsDataReader.parse(rs, lists.size(), currentTime);
                        }

                        debug("End reading");
                    } else if (queryType == QueryType.QT_GET_GEO_DATASET_VERSION) {
                        long version = geoVersionReader.parse(rs);
                        onReadGeoDatasetVersion(version);
                    } else if (queryType == QueryType.QT_GET_GEO_META) {
                        onRead(geoMetaReader.parse(rs));
                    } else {
                        debug("Start reading results for ", queryType);
                        // The merge treats this list as already in the receiver's comparator
                        // order, so the statement's row order has to agree with that comparator.
                        LinkedList<NlmRecord> sortedDbRecords = new LinkedList<>();
                        while (rs.next()) {
                            NlmRecord record = nlmRecordsFullStateReader.parse(rs, usedFilter,
                                    currentTime);
                            sortedDbRecords.add(record);
                        }
                        debug("End reading");
                        selectFromCacheAndMergeResults(sortedDbRecords, currentTime);
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Empty because read already merged the rows and ended the receiver's reading.
         */
        @Override
        protected void onEndReading() throws SQLException {
        }
    }

    /**
     * Buffers the rows of two record statements, stops issuing statements once enough rows are
     * buffered, and only in onEndReading parses up to the limit and merges the result with the
     * cache.
     */
    private class DbMultiSelectNlmRecordsReader extends DbNlmRecordsReader {
        /**
         * BufferedResultSet copies each statement's rows into memory so they can be parsed after
         * execution, in statement order.
         */
        private final List<ResultSet> bufferedResultSets = new LinkedList<>();
        /**
         * Running total of buffered rows across statements, used to decide whether another
         * statement is needed.
         */
        private int readRecords = 0;

        private DbMultiSelectNlmRecordsReader(QueryType queryType,
                                              DbResultNlmRecordReceiver resultReceiver,
                                              boolean canBeCanceled,
                                              QueryContext queryContext,
                                              boolean usedFilter, int limit) throws IOException {
            super(queryType, queryContext, canBeCanceled, resultReceiver, usedFilter, limit);
        }

        @Override
        public void read(QueryType queryType, ResultSet rs) throws SQLException {
            // Records-data rows are parsed at once under the lock, like in the batch reader.
            if (queryType == QueryType.QT_GET_NLM_RECORDS_DATA) {
                lock.lock();
                try {
                    if (!resultReceiver.isReceiverDestroyed()) {
                        final long currentTime = campaignEnvironment.currentTimeMillis();
                        List<CampaignListState> lists = (List<CampaignListState>) queryType.getParameterByName("lists",
                                nlmRecordsDataQueryParams.params);
                        debug("Start reading results for ", queryType);

                        while (rs.next()) {
                            nlmRecordsDataReader.parse(rs, lists.size(), currentTime);
                        }

                        debug("End reading");
                    }
                } finally {
                    lock.unlock();
                }
            } else if (queryType == QueryType.QT_GET_GEO_DATASET_VERSION) {
                long version = geoVersionReader.parse(rs);
                onReadGeoDatasetVersion(version);
            } else if (queryType == QueryType.QT_GET_GEO_META) {
                onRead(geoMetaReader.parse(rs));
            } else {
                // Buffering only copies values and touches no shared records; parsing happens
                // later under the lock.
                debug("Start reading results for ", queryType);
                BufferedResultSet bufResultSet = new BufferedResultSet(rs);
                bufferedResultSets.add(bufResultSet);
                readRecords += bufResultSet.getRowsCount();
                debug("End reading");
            }
        }

        @Override
        public void onEndReading() throws SQLException {
            lock.lock();
            try {
                if (!resultReceiver.isReceiverDestroyed()) {
                    final long currentTime = campaignEnvironment.currentTimeMillis();

                    int recordsCounter = 0;
                    LinkedList<NlmRecord> sortedDbRecords = new LinkedList<>();
                    selectRecords:
                    {
                        for (ResultSet rs : bufferedResultSets) {
                            // The counter spans all buffers: with limit 50, a first buffer of 30
                            // rows and a second of 40, all 30 rows and then 20 more are parsed.
                            for (; rs.next() && recordsCounter < limit; recordsCounter++) {
                                NlmRecord record = nlmRecordsFullStateReader.parse(rs, usedFilter,
                                        currentTime);
                                sortedDbRecords.add(record);
                            }

                            // Once the limit is reached, the labelled break leaves both loops, so
                            // later buffers are not parsed.
                            if (recordsCounter >= limit) {
                                break selectRecords;
                            }
                        }
                    }

                    // Runs even when nothing was buffered, so cached records can still be
                    // delivered and the receiver still gets onEndReading.
                    selectFromCacheAndMergeResults(sortedDbRecords, currentTime);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        protected boolean needToExecNextQuery() {
            // Another statement is wanted while fewer rows than the limit are buffered; with limit
            // 50 and 50 rows already buffered this returns false.
            return limit > readRecords;
        }
    }

    /**
     * Shared base of the record readers: holds the queued record statements, adds the records-data
     * query for excluded ids at build time, and merges sorted database records with filtered
     * cached records.
     */
    private abstract class DbNlmRecordsReader
            extends DbSelectExecutor<CustomerConnectionProvider> {
        protected final boolean usedFilter;
        protected final int limit;
        /**
         * Parses the full state rows of the record statements.
         */
        protected final NlmRecordsStateParser nlmRecordsFullStateReader;
        /**
         * Parses records-data rows that refresh excluded cached records.
         */
        protected final NlmRecordsDataParser nlmRecordsDataReader;
        protected final DbResultNlmRecordReceiver resultReceiver;
        protected final QueryType queryType;
        /**
         * Rebuilt on every buildSelectQueryParams call and may be null when no excluded id
         * qualifies; subclasses read its "lists" parameter only while handling that query's rows.
         */
        protected QueryParams nlmRecordsDataQueryParams;
        private final List<QueryParams> listOfNlmRecordsQueryParams;
        protected final QueryContext queryContext;

        protected DbNlmRecordsReader(QueryType queryType, QueryContext queryContext,
                                     boolean canBeCanceled, DbResultNlmRecordReceiver resultReceiver,
                                     boolean usedFilter, int limit) {
            super(cstmrMasterConnectionProvider, queryContext.getRestrictions(),
                    canBeCanceled, DbAccessor.this, DbAccessor.this::buildSelectQuery,
                    nlmServiceEnvironment.getDbExecutorsWiper());
            this.queryContext = queryContext;
            this.queryType = queryType;
            this.resultReceiver = resultReceiver;
            Assert.assertTrue(resultReceiver != null);
            this.usedFilter = usedFilter;
            this.limit = limit;
            nlmRecordsFullStateReader = new NlmRecordsStateParser(effectiveRestrictions);
            nlmRecordsDataReader = new NlmRecordsDataParser(effectiveRestrictions);
            listOfNlmRecordsQueryParams = new LinkedList<>();
        }

        /**
         * Each call queues one more record statement; the multi-select path calls it twice.
         */
        protected final void addAnotherParamsForQueryType(final Object[] params) throws IOException {
            listOfNlmRecordsQueryParams.add(new QueryParams(queryType, params));
        }

        @Override
        protected final List<QueryParams> buildSelectQueryParams() {
            lock.lock();
            try {
                List<QueryParams> resultList = new LinkedList<>();
                final TLongSet excludeCrmSet = queryContext.getExcludeList();
                // With excluded ids, the records-data query, if any, goes first, followed by every
                // record statement carrying the full exclude list; without them the record
                // statements run as queued.
                if (excludeCrmSet.size() > 0) {
                    final long[] fullExcludeList = excludeCrmSet.toArray();
                    nlmRecordsDataQueryParams = buildNlmRecordDataQueryParams(excludeCrmSet);
                    if (nlmRecordsDataQueryParams != null) {
                        resultList.add(nlmRecordsDataQueryParams);
                    }
                    for (QueryParams queryParams : listOfNlmRecordsQueryParams) {
                        queryType.setParameterByName("excludeListOfCrmFk", fullExcludeList,
                                queryParams.params);
                        resultList.add(queryParams);
                    }
                } else {
                    resultList.addAll(listOfNlmRecordsQueryParams);
                }
                return resultList;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Picks which excluded ids need a records-data refresh: for QT_GET_RECORDS, the excluded
         * ids among the requested CRM ids; for other types, excluded ids whose cached record
         * exists and is not FINAL. Returns null when none qualify.
         */
        private QueryParams buildNlmRecordDataQueryParams(TLongSet excludeCrmSet) {
            if (queryType == QueryType.QT_GET_RECORDS) {
                final TLongSet result = new TLongHashSet();
                QueryParams queryParams = listOfNlmRecordsQueryParams.get(0);
                List<CampaignListState> toCheckList = Collections.emptyList();
                boolean useListId = (Boolean) queryType.getParameterByName("useListId", queryParams.params);
                // For QT_GET_RECORDS the refresh is scoped to the configured list matching listId;
                // when useListId is false or no list matches, an empty list is passed.
                if (useListId) {
                    long listId = (Long) queryType.getParameterByName("listId", queryParams.params);
                    List<CampaignListState> lists = effectiveRestrictions.getCampaignDialSettings().getCampaignLists();
                    for (CampaignListState list : lists) {
                        if (list.getListId() == listId) {
                            toCheckList = new LinkedList<>();
                            toCheckList.add(list);
                            break;
                        }
                    }
                }
                List<Long> listOfCrmFk = (List<Long>) queryType.getParameterByName("listOfCrmFk", queryParams.params);
                // Example: requested ids [5, 6, 7] with exclude set {6, 9} give a records-data
                // query for 6 only.
                for (long crmId : listOfCrmFk) {
                    if (excludeCrmSet.contains(crmId)) {
                        result.add(crmId);
                    }
                }
                if (result.size() > 0) {
                    return new QueryParams(QueryType.QT_GET_NLM_RECORDS_DATA,
                            new Object[]{toCheckList, result.toArray()}, true);
                }
            } else {
                final TLongSet result = new TLongHashSet();
                TLongIterator iter = excludeCrmSet.iterator();
                while (iter.hasNext()) {
                    long crmFk = iter.next();
                    NlmRecord record = recordsFactory.find(crmFk);
                    if (record != null && record.getState() != RecordState.FINAL) {
                        result.add(crmFk);
                    }
                }
                // Other query types reuse the lists parameter of the first queued record
                // statement.
                if (result.size() > 0) {
                    QueryParams queryParams = listOfNlmRecordsQueryParams.get(0);
                    List<CampaignListState> lists = (List<CampaignListState>) queryType.getParameterByName("lists",
                            queryParams.params);
                    return new QueryParams(QueryType.QT_GET_NLM_RECORDS_DATA,
                            new Object[]{lists, result.toArray()}, true);
                }
            }
            return null;
        }

        /**
         * Filters the cached records with the predicate for the first queued statement, sorts them
         * with the receiver's comparator, and merges them with the database records, delivering at
         * most limit records before ending the reading.
         */
        protected final void selectFromCacheAndMergeResults(
                Collection<NlmRecord> sortedDbRecords, long currentTime) {
            Comparator<NlmRecord> comparator = resultReceiver.getResultComparator();
            ArrayList<NlmRecord> sortedCachedRecords = new ArrayList<>(queryContext.cachedRecords.size());
            QueryParams queryParams = listOfNlmRecordsQueryParams.get(0);
            Predicate<NlmRecord> filter = getNlmRecordsFilter(queryContext,
                    queryType, queryParams.params);
            sortedCachedRecords.addAll(CollectionUtils.select(queryContext.cachedRecords, filter));
            Collections.sort(sortedCachedRecords, comparator);
            if (isTraceEnabled()) {
                trace("DbSelect", "[", hashCode(), "] [Read from cache ",
                        Iterables.toString(sortedCachedRecords), "]");
            } else {
                debug("DbSelect", "[", hashCode(), "] Read from cache ", sortedCachedRecords.size());
            }

            Iterator<NlmRecord> sortedDbRecordsIter = sortedDbRecords.iterator();
            Iterator<NlmRecord> sortedCachedRecordsIter = sortedCachedRecords.iterator();
            NlmRecord nextRecord;
            NlmRecord nextDb = null;
            NlmRecord nextCached = null;
            // Two-way merge that keeps one pending head per source; for an ascending comparator
            // with database [10, 30], cache [20] and limit 2, the records 10 and 20 are delivered
            // and 30 is not.
            for (int totalRecordsCount = 0; totalRecordsCount < limit; ++totalRecordsCount) {
                if (nextDb == null && sortedDbRecordsIter.hasNext()) {
                    nextDb = sortedDbRecordsIter.next();
                }

                if (nextCached == null && sortedCachedRecordsIter.hasNext()) {
                    nextCached = sortedCachedRecordsIter.next();
                }

                if (nextDb == null && nextCached == null) {
                    nextRecord = null;
                } else if (nextDb == null) {
                    nextRecord = nextCached;
                    nextCached = null;
                } else if (nextCached == null) {
                    nextRecord = nextDb;
                    nextDb = null;
                } else if (comparator.compare(nextDb, nextCached) > 0) {
                    nextRecord = nextCached;
                    nextCached = null;
                } else {
                    nextRecord = nextDb;
                    nextDb = null;
                }

                // A null record means both sources are exhausted, which ends the merge early.
                if (nextRecord != null) {
                    resultReceiver.onRead(currentTime, nextRecord);
                } else {
                    break;
                }
            }

            // Called after the loop whether or not any records were delivered.
            resultReceiver.onEndReading(currentTime);
        }
    }

    /**
     * Runs one QT_GET_NLM_RECORDS_DATA statement and passes each parsed row straight to the
     * receiver, with no exclude-list or cache handling.
     */
    private class DbNlmRecordsDataReader
            extends DbSelectExecutor<CustomerConnectionProvider> {
        private final NlmRecordsDataParser nlmRecordsParser;
        private final DbResultNlmRecordReceiver resultReceiver;
        private final QueryType queryType;
        private final QueryParams nlmRecordsDataQueryParams;
        private final LinkedList<QueryParams> selectQueryParams;
        protected final QueryContext queryContext;

        protected DbNlmRecordsDataReader(QueryType queryType, QueryContext queryContext,
                                         boolean canBeCanceled, DbResultNlmRecordReceiver resultReceiver,
                                         Object[] params) {
            super(cstmrMasterConnectionProvider, queryContext.getRestrictions(), canBeCanceled,
                    DbAccessor.this, DbAccessor.this::buildSelectQuery,
                    nlmServiceEnvironment.getDbExecutorsWiper());
            this.queryContext = queryContext;
            this.queryType = queryType;
            this.resultReceiver = resultReceiver;
            Assert.assertTrue(resultReceiver != null);
            this.nlmRecordsParser = new NlmRecordsDataParser(effectiveRestrictions);
            nlmRecordsDataQueryParams = new QueryParams(this.queryType, params, true);
            selectQueryParams = new LinkedList<>();
            selectQueryParams.add(nlmRecordsDataQueryParams);
        }

        @Override
        protected final List<QueryParams> buildSelectQueryParams() {
            // Returns the same one-element list on every call.
            return selectQueryParams;
        }

        @Override
        protected void read(QueryType queryType, ResultSet rs) throws SQLException {
            lock.lock();
            try {
                if (queryType == QueryType.QT_GET_GEO_DATASET_VERSION) {
                    long version = geoVersionReader.parse(rs);
                    onReadGeoDatasetVersion(version);
                } else if (queryType == QueryType.QT_GET_GEO_META) {
                    onRead(geoMetaReader.parse(rs));
                } else {
                    final long currentTime = campaignEnvironment.currentTimeMillis();
                    if (!resultReceiver.isReceiverDestroyed()) {
                        List<CampaignListState> lists = (List<CampaignListState>) queryType.getParameterByName("lists",
                                nlmRecordsDataQueryParams.params);
                        while (rs.next()) {
                            // parse returns null for CRM ids recordsFactory does not know, and
                            // that null is passed to the receiver as it is.
                            NlmRecord result = nlmRecordsParser.parse(rs, lists.size(), currentTime);
                            resultReceiver.onRead(currentTime, result);
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        protected void onEndReading() throws SQLException {
            // The reading end is reported even when the receiver was destroyed and no rows were
            // read.
            resultReceiver.onEndReading(campaignEnvironment.currentTimeMillis());
        }
    }

    /**
     * Runs one QT_GET_FULL_NLM_RECORDS statement, parses every row as full state with CRM data and
     * as many lists columns as the "lists" parameter holds, and passes each record to the
     * receiver.
     */
    private class DbNlmRecordsFullStateReader
            extends DbSelectExecutor<CustomerConnectionProvider> {
        private final NlmRecordsFullStateParser nlmRecordsParser;
        private final DbResultNlmRecordReceiver resultReceiver;
        private final QueryType queryType;
        private final QueryParams nlmRecordsQueryParams;
        private final LinkedList<QueryParams> selectQueryParams;

        protected DbNlmRecordsFullStateReader(QueryType queryType, QueryContext queryContext,
                                              boolean canBeCanceled, DbResultNlmRecordReceiver resultReceiver,
                                              Object[] params) {
            super(cstmrMasterConnectionProvider, queryContext.getRestrictions(), canBeCanceled,
                    DbAccessor.this, DbAccessor.this::buildSelectQuery,
                    nlmServiceEnvironment.getDbExecutorsWiper());
            this.queryType = queryType;
            this.resultReceiver = resultReceiver;
            Assert.assertTrue(resultReceiver != null);
            this.nlmRecordsParser = new NlmRecordsFullStateParser(effectiveRestrictions);
            nlmRecordsQueryParams = new QueryParams(this.queryType, params, true);
            selectQueryParams = new LinkedList<>();
            selectQueryParams.add(nlmRecordsQueryParams);
        }

        @Override
        protected final List<QueryParams> buildSelectQueryParams() {
            return selectQueryParams;
        }

        @Override
        protected void read(QueryType queryType, ResultSet rs) throws SQLException {
            lock.lock();
            try {
                if (queryType == QueryType.QT_GET_GEO_DATASET_VERSION) {
                    long version = geoVersionReader.parse(rs);
                    onReadGeoDatasetVersion(version);
                } else if (queryType == QueryType.QT_GET_GEO_META) {
                    onRead(geoMetaReader.parse(rs));
                } else {
                    final long currentTime = campaignEnvironment.currentTimeMillis();
                    if (!resultReceiver.isReceiverDestroyed()) {
                        List<CampaignListState> lists = (List<CampaignListState>) queryType.getParameterByName("lists",
                                nlmRecordsQueryParams.params);
                        while (rs.next()) {
                            // Unlike the data reader, records come from recordsFactory.get, so
                            // rows for unknown CRM ids are also parsed.
                            NlmRecord result = nlmRecordsParser.parse(rs, lists.size(), currentTime);
                            resultReceiver.onRead(currentTime, result);
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        protected void onEndReading() throws SQLException {
            resultReceiver.onEndReading(campaignEnvironment.currentTimeMillis());
        }
    }

    /**
     * Collects the collaborators for one DbAccessor; every setter asserts that build has not run
     * yet, and build may be called only once.
     */
    public static class Builder {
        private RecordsFactory recordsFactory;
        private Lock lock;
        private CampaignEnvironment campaignEnvironment;
        private Set<Long> activeRecordsSet;
        private Set<Long> remoteActiveRecordsSet;
        private Set<NlmRecord> cachedRecords;
        private Logger logger;
        private NlmServiceEnvironment nlmServiceEnvironment;
        private ActiveQueryParamsBuilder queryBuilder;
        private boolean isBuilt = false;

        public Builder campaignEnvironment(CampaignEnvironment campaignEnvironment) {
            Assert.assertFalse(isBuilt);
            this.campaignEnvironment = campaignEnvironment;
            return this;
        }

        public Builder lock(Lock lock) {
            Assert.assertFalse(isBuilt);
            this.lock = lock;
            return this;
        }

        public Builder recordsFactory(RecordsFactory recordsFactory) {
            Assert.assertFalse(isBuilt);
            this.recordsFactory = recordsFactory;
            return this;
        }

        public Builder logger(Logger logger) {
            Assert.assertFalse(isBuilt);
            this.logger = logger;
            return this;
        }

        public Builder activeRecordsSet(Set<Long> activeRecordsSet) {
            Assert.assertFalse(isBuilt);
            this.activeRecordsSet = activeRecordsSet;
            return this;
        }

        public Builder remoteActiveRecordsSet(Set<Long> remoteActiveRecordsSet) {
            Assert.assertFalse(isBuilt);
            this.remoteActiveRecordsSet = remoteActiveRecordsSet;
            return this;
        }

        public Builder cachedRecords(Set<NlmRecord> cachedRecords) {
            Assert.assertFalse(isBuilt);
            this.cachedRecords = cachedRecords;
            return this;
        }

        public Builder nlmServiceEnvironment(NlmServiceEnvironment nlmServiceEnvironment) {
            Assert.assertFalse(isBuilt);
            this.nlmServiceEnvironment = nlmServiceEnvironment;
            return this;
        }

        /**
         * Private because build calls it itself; campaignEnvironment is passed to both provider
         * parameters of the passive builder.
         */
        private Builder queryBuilder(CampaignEnvironment campaignEnvironment) {
            Assert.assertFalse(isBuilt);
            this.queryBuilder = new ActiveQueryParamsBuilder(new PassiveQueryParamsBuilder(campaignEnvironment.
                    getCampaignId(), campaignEnvironment, campaignEnvironment));
            return this;
        }

        /**
         * Only campaignEnvironment is asserted non-null; the other settings pass through to the
         * constructor as they are, null included.
         */
        public DbAccessor build() {
            Assert.assertFalse(isBuilt);
            Assert.assertFalse(this.campaignEnvironment == null);
            queryBuilder(this.campaignEnvironment);
            isBuilt = true;
            return new DbAccessor(this);
        }
    }

    /**
     * campaignEnvironment serves as the field-info provider, domain-info provider and time
     * provider as well, so these views stay consistent.
     */
    private DbAccessor(Builder builder) {
        activeRecordsSet = builder.activeRecordsSet;
        remoteActiveRecordsSet = builder.remoteActiveRecordsSet;
        cachedRecords = builder.cachedRecords;
        campaignEnvironment = builder.campaignEnvironment;
        crmFieldInfoProvider = builder.campaignEnvironment;
        domainInfoProvider = builder.campaignEnvironment;
        lock = builder.lock;
        setLogger(builder.logger);
        // Resolves a CRM field id to its name through the field-info provider; passed to
        // NlmRecord.updateCrmData.
        fieldNameGetter = new CrmFieldIdToName() {
            @Override
            public String get(long fieldId) {
                return crmFieldInfoProvider.getCRMFieldInfoById(fieldId).getName();
            }
        };
        // Customer master connections go through a retrying wrapper.
        cstmrMasterConnectionProvider = new CustomerConnectionProvider(
                campaignEnvironment::getCustomerDBExtConnection, campaignEnvironment);
        // Statistics connections come from the stats database, with the customer database used
        // when the stats database yields none.
        cstmrSlaveConnectionProvider = new SlaveConnectionProvider(
                campaignEnvironment::getCustomerDBExtConnection,
                campaignEnvironment::getStatsDBExtConnection, campaignEnvironment);
        recordsFactory = builder.recordsFactory;
        nlmServiceEnvironment = builder.nlmServiceEnvironment;
        boolean queryCancelationProp;
        // Any Throwable while reading the property, including failure of getDomainId, leaves
        // cancellation enabled.
        try {
            String strVal = System.getProperty(QUERY_CANCELATION_ENABLED_PROPERTY_NAME +
                    domainInfoProvider.getDomainId(), QUERY_CANCELATION_ENABLED_PROPERTY_DEFAULT_VALUE);
            queryCancelationProp = Boolean.valueOf(strVal);
        } catch (Throwable t) {
            queryCancelationProp = true;
        }
        queryCancelationEnabled = queryCancelationProp;
        queryBuilder = builder.queryBuilder;
    }

    /**
     * Runs all statements in one transaction: auto-commit is turned off, the batch is executed and
     * committed, any exception rolls back and is rethrown, and the connection's original
     * auto-commit setting is restored in every case.
     */
    private static int[] runUpdateQueries(Connection connection,
                                          List<String> queries) throws SQLException {
        final boolean originalAutoCommit = connection.getAutoCommit();
        try {
            connection.setAutoCommit(false);
            try (Statement stmt =
                         connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                 ResultSet.CONCUR_UPDATABLE)) {
                for (String query : queries) {
                    stmt.addBatch(query);
                }
                // executeBatch returns one update count per statement in the order they were
                // added.
                int[] result = stmt.executeBatch();
                connection.commit();
                return result;
            }
        } catch (Exception e) {
            // Rolling back before rethrowing keeps a partly executed batch from taking effect.
            connection.rollback();
            throw e;
        } finally {
            connection.setAutoCommit(originalAutoCommit);
        }
    }

    /**
     * Gives select and update executors customer master connections through a wrapper that retries
     * on failure.
     */
    private class CustomerConnectionProvider implements DbConnectionProvider {
        private final OnFailRetryingConnectionProvider master;

        CustomerConnectionProvider(DbConnectionProvider masterProvider,
                                   CurrentTimeProvider currTimeProvider) {
            master = new OnFailRetryingConnectionProvider(masterProvider, currTimeProvider, DbAccessor.this);
        }

        @Override
        public DbConnectionProvider.ExtConnection getExtConnection() {
            return master.getExtConnection();
        }
    }

    /**
     * Supplies the statistics reader with a slave connection that falls back to master, and with a
     * separate master connection for the replication-delay fallback; both go through retrying
     * wrappers.
     */
    private class SlaveConnectionProvider implements SlaveDbConnectionProvider {
        private final OnFailRetryingConnectionProvider master;
        private final OnFailRetryingConnectionProvider slave;
        private final DbConnectionProvider masterProvider;
        private final DbConnectionProvider slaveProvider;

        SlaveConnectionProvider(DbConnectionProvider masterProvider,
                                DbConnectionProvider slaveProvider, CurrentTimeProvider currTimeProvider) {
            this.masterProvider = masterProvider;
            this.slaveProvider = slaveProvider;
            this.master = new OnFailRetryingConnectionProvider(
                    masterProvider, currTimeProvider, DbAccessor.this);
            this.slave = new OnFailRetryingConnectionProvider(
                    this::getSlaveConnection, currTimeProvider, DbAccessor.this);
        }

        // Falls back to the master connection when no slave connection is available.
        private DbConnectionProvider.ExtConnection getSlaveConnection() {
            // Starting from null means the finally block falls back to master both when the slave
            // provider throws and when it returns null.
            DbConnectionProvider.ExtConnection conn = null;
            try {
                conn = slaveProvider.getExtConnection();
            } catch (RuntimeException e) {
                // slave unavailable, master is used below
            } finally {
                if (Objects.isNull(conn)) {
                    conn = masterProvider.getExtConnection();
                }
            }
            return conn;
        }

        @Override
        public DbConnectionProvider.ExtConnection getExtConnection() {
            return slave.getExtConnection();
        }

        @Override
        public DbConnectionProvider.ExtConnection getMasterExtConnection() {
            return master.getExtConnection();
        }
    }

    /**
     * Static and strongly referenced, so interned values are shared by every DbAccessor in the
     * process and stay for its lifetime.
     */
    private static final Interner<String> dictionariesCanonicalValues = Interners.newStrongInterner();

    private static String internIfNotNull(String origin) {
        return origin != null ? dictionariesCanonicalValues.intern(origin) : null;
    }

    /**
     * Renders the template of one query type from the full parameter map; debug logs the raw
     * parameters and trace logs the rendered text.
     */
    @GuardedBy("lock")
    private String getQuery(QueryType queryType, RestrictionsImpl restrictions, Object... params) throws IOException {
        Map<String, Object> fullQueryParams = queryBuilder.buildWholeQueryParams(queryType, restrictions, params);
        final String query = TemplatesQueryBuilder.buildQuery(queryType, fullQueryParams);
        debug("Return query for ", queryType, " params ", Arrays.toString(params));
        trace(query);
        return query;
    }

    /**
     * Handed to select executors as their query builder; takes the lock around rendering and turns
     * an IOException into a logged CriticalNlmException.
     */
    private String buildSelectQuery(QueryParams queryParams, RestrictionsImpl restrictions) {
        lock.lock();
        try {
            return getQuery(queryParams.queryType, restrictions, queryParams.params);
        } catch (IOException ioex) {
            error("Query can not be built. ", ioex);
            throw new CriticalNlmException("Query can not be built. ", ioex);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Computes, from cached records only, the statistics values a list statistics query returns;
     * any other query type fails the assertion.
     */
    private long[] getLongScalars(QueryContext queryContext, QueryType queryType, Object[] params) {
        Map<String, Object> fullQueryParams = queryBuilder.buildWholeQueryParams(
                queryType, queryContext.restrictions, params);

        long[] longScalars = null;
        switch (queryType) {
            case QT_LIST_STATISTICS_NO_CRM_CRITERIA:
            case QT_LIST_STATISTICS_WITH_CRM_CRITERIA1:
            case QT_LIST_STATISTICS_WITH_CRM_CRITERIA2:
                longScalars = buildLongScalarsForListStat(queryContext, queryType, fullQueryParams);
                break;
            default:
                Assert.fail("Uexpected query type " + queryType);
                break;
        }

        return longScalars;
    }

    /**
     * Counts excluded cached records of the list and reshapes the counts into the value order of
     * the given statistics query.
     */
    private static long[] buildLongScalarsForListStat(QueryContext queryContext,
                                                      QueryType queryType,
                                                      Map<String, Object> fullQueryParams) {
        CampaignListState list = (CampaignListState) fullQueryParams.get("list");
        long[] excludeListOfCrmFk = (long[]) fullQueryParams.get("excludeListOfCrmFk");
        long[] runtimeStatsForList = calcRuntimeStats(queryContext, list.getListId(),
                excludeListOfCrmFk);

        long[] longScalars = null;
        switch (queryType) {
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
                Assert.fail("Uexpected query type " + queryType);
                break;
        }

        return longScalars;
    }

    /**
     * For each cached record both in the exclude array and in the list, its statistic type
     * increments both RS_TOTAL and that type's slot; records whose type is null are not counted.
     * Example: three such records typed FINAL, NEW and null give total 2, final 1, new 1.
     */
    private static long[] calcRuntimeStats(QueryContext queryContext, Long listId, long[] excludeListOfCrmFk) {
        long[] result = new long[RuntimeStatisticType.NUMBER_OF_RS_PARAMS];

        for (NlmRecord record : queryContext.cachedRecords) {
            long recordCrmId = record.getCrmFk();
            boolean recordInExcludeLists = false;
            // Linear scan of the exclude array for each cached record.
            for (long crmId : excludeListOfCrmFk) {
                if (recordCrmId == crmId) {
                    recordInExcludeLists = true;
                    break;
                }
            }
            if (recordInExcludeLists && record.isInTheList(listId)) {
                RuntimeStatisticType res = RuntimeStatisticUtils.getType(
                        queryContext.restrictionCalculator, record);
                if (res != null) {
                    ++result[RuntimeStatisticType.RS_TOTAL.getId()];
                    ++result[res.getId()];
                }
            }
        }

        return result;
    }


    /**
     * Six values: total, total minus final, then reachable counts after DNC, max attempts and
     * disabled numbers in turn, and new. Example: total 10, final 3, DNC 1, max attempts 2,
     * disabled 1, new 4 give [10, 3, 6, 4, 3, 4].
     */
    private static long[] buildLongScalarsForStatNoCrmCriteria(long[] runtimeStatsForList) {
        long[] result = new long[6];

        // Without CRM criteria no record can be unreachable by criteria, which the assertion
        // checks.
        Assert.assertTrue(0 == runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_CRITERIA.getId()]);

        result[0] = runtimeStatsForList[RuntimeStatisticType.RS_TOTAL.getId()];
        result[1] = runtimeStatsForList[RuntimeStatisticType.RS_FINAL.getId()];
        result[2] = result[0] - result[1] -
                runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_DNC.getId()];
        result[3] = result[2] -
                runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_MAX_ATTEMPTS.getId()];
        result[4] = result[3] -
                runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_DISABLED_NUMBERS.getId()];
        result[5] = runtimeStatsForList[RuntimeStatisticType.RS_NEW.getId()];

        return result;
    }

    /**
     * Four values; with the same counts as above (total 10, final 3, DNC 1, max attempts 2) the
     * result is [10, 3, 6, 4].
     */
    private static long[] buildLongScalarsForStatCrmCriteria1(long[] runtimeStatsForList) {
        long[] result = new long[4];

        result[0] = runtimeStatsForList[RuntimeStatisticType.RS_TOTAL.getId()];
        result[1] = runtimeStatsForList[RuntimeStatisticType.RS_FINAL.getId()];
        result[2] = result[0] - result[1] -
                runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_DNC.getId()];
        result[3] = result[2] -
                runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_MAX_ATTEMPTS.getId()];

        return result;
    }

    /**
     * Three values; with total 10, final 3, DNC 1, max attempts 2, criteria 1, disabled 1 and new
     * 4 the result is [3, 2, 4].
     */
    private static long[] buildLongScalarsForStatCrmCriteria2(long[] runtimeStatsForList) {
        long[] result = new long[3];

        result[0] = runtimeStatsForList[RuntimeStatisticType.RS_TOTAL.getId()] -
                runtimeStatsForList[RuntimeStatisticType.RS_FINAL.getId()] -
                runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_DNC.getId()] -
                runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_MAX_ATTEMPTS.getId()] -
                runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_CRITERIA.getId()];
        result[1] = result[0] -
                runtimeStatsForList[RuntimeStatisticType.RS_UNREACHABLE_DISABLED_NUMBERS.getId()];
        result[2] = runtimeStatsForList[RuntimeStatisticType.RS_NEW.getId()];

        return result;
    }

    /**
     * The full parameter map is built once per call, and the returned predicate applies the filter
     * of the given query type to each cached record; unsupported types fail the assertion when
     * evaluated.
     */
    private Predicate<NlmRecord> getNlmRecordsFilter(QueryContext queryContext, final QueryType queryType,
                                                     final Object[] params) {
        final Map<String, Object> fullQueryParams =
                queryBuilder.buildWholeQueryParams(queryType, queryContext.restrictions, params);
        return new Predicate<NlmRecord>() {
            @Override
            public boolean evaluate(NlmRecord record) {
                boolean passed = false;
                switch (queryType) {
                    case QT_NORMAL_RECORDS:
                        passed = filterNormalRecord(record, queryContext.restrictions,
                                fullQueryParams, queryContext.restrictionCalculator);
                        break;
                    case QT_ASAP_RECORDS:
                        passed = filterRedialRecord(RecordState.ASAP, record, queryContext.restrictions,
                                fullQueryParams, queryContext.restrictionCalculator);
                        break;
                    case QT_REDIAL_RECORDS:
                        passed = filterRedialRecord(RecordState.REDIAL, record, queryContext.restrictions,
                                fullQueryParams, queryContext.restrictionCalculator);
                        break;
                    case QT_GET_RECORDS:
                        passed = filterGetRecord(record, queryContext.restrictions,
                                fullQueryParams, queryContext.restrictionCalculator);
                        break;
                    default:
                        Assert.fail("Uexpected query type " + queryType);
                        break;
                }
                return passed;
            }
        };
    }

    /**
     * A cached record passes when it is excluded, belongs to one of the lists, is not in the
     * active set, is NORMAL, lies within the state change and consideration windows, has at least
     * one dialable number, and its CRM criteria allow dialing before the horizon.
     */
    private boolean filterNormalRecord(NlmRecord record, RestrictionsImpl environment,
                                       Map<String, Object> fullQueryParams, RestrictionCalculator restrictionCalculator) {
        boolean passed = true;
        NumberDialingRestriction numberRestriction = new NumberDialingRestriction();

        QueryFullContext queryFullContext = (QueryFullContext) fullQueryParams.get("fullContext");
        Long epochSecondsNow = queryFullContext.getEpochSecondsNow();
        Integer stepToFutureMinutes = queryFullContext.getStepToFutureMinutes();
        List<CampaignListState> lists = (List<CampaignListState>) fullQueryParams.get("lists");
        long[] excludeListOfCrmFk = (long[]) fullQueryParams.get("excludeListOfCrmFk");
        // Horizon in seconds is now plus the step in minutes; with now 1000 s and a step of 5
        // minutes it is 1300 s, and checkTime is 1,000,000 ms.
        long maxNextDialTimeInSec = epochSecondsNow + stepToFutureMinutes * 60;
        long checkTime = epochSecondsNow * 1000L;

        long recordCrmId = record.getCrmFk();
        boolean recordInExcludeLists = false;
        for (long crmId : excludeListOfCrmFk) {
            if (recordCrmId == crmId) {
                recordInExcludeLists = true;
                break;
            }
        }
        // Only records the query excluded from the database are judged here, so database and cache
        // results do not overlap.
        passed &= recordInExcludeLists;

        if (passed) {
            boolean recordInLists = false;
            for (CampaignListState list : lists) {
                recordInLists |= record.isInTheList(list.getListId());
                if (recordInLists) {
                    break;
                }
            }
            passed &= recordInLists;
        }

        // Records in the active set are skipped only when the restrictions say an active CRM id
        // list is in use.
        if (passed && environment.isActiveCrmFkList()) {
            passed &= !environment.isCrmIdInActiveSet(record.getCrmFk());
        }

        if (passed) {
            passed &= record.getState() == RecordState.NORMAL;
        }

        // Outside the extended strategy the state change time must be non-negative and below
        // maxConsiderationTime; with 500 the accepted values are 0 to 499.
        if (passed && !environment.isExtendedStrategy()) {
            long timeInSec = Utils.toDbTimeFieldValue(record.getStateChangeTime());
            int maxConsiderationTime = (Integer) fullQueryParams.get("maxConsiderationTime");
            passed &= (timeInSec >= 0 && timeInSec <= maxConsiderationTime - 1);
        }

        if (passed) {
            long timeInSec = Utils.toDbTimeFieldValue(record.getConsiderationTime());
            // The consideration time must be non-negative and not later than the horizon in
            // seconds.
            passed &= (timeInSec >= 0 && timeInSec <= maxNextDialTimeInSec);
        }

        if (passed) {
            passed &= filterNumbers(record, environment, restrictionCalculator, checkTime,
                    maxNextDialTimeInSec, numberRestriction);
        }

        if (passed) {
            boolean doCrmCriteriaRestrict = restrictionCalculator
                    .checkCrmCriteriaInCurrentTime(record, checkTime, numberRestriction);
            // numberRestriction carries the next dial time gathered by the number checks and the
            // criteria check, in milliseconds, so the horizon is multiplied by 1000 before
            // comparing.
            if (doCrmCriteriaRestrict && numberRestriction.getNextDialTime() > maxNextDialTimeInSec * 1000L) {
                passed = false;
            }
        }
        return passed;
    }

    /**
     * A cached record passes when it is requested and excluded; with useFilter it must also be
     * non-FINAL, have a number passing the single-get checks, and allow dialing by CRM criteria
     * within now plus the step.
     */
    private static boolean filterGetRecord(NlmRecord record, RestrictionsImpl environment,
                                           Map<String, Object> fullQueryParams, RestrictionCalculator restrictionCalculator) {
        boolean passed = true;
        NumberDialingRestriction numberRestriction = new NumberDialingRestriction();

        QueryFullContext queryFullContext = (QueryFullContext) fullQueryParams.get("fullContext");
        Long epochNowTimeInMillis = queryFullContext.getEpochSecondsNow() * 1000L;
        Long stepToFutureInMillis = queryFullContext.getStepToFutureMinutes() * Constant.ONE_MINUTE_MILLIS;
        boolean useFilter = (Boolean) fullQueryParams.get("useFilter");
        List<Long> listOfCrmFk = (List<Long>) fullQueryParams.get("listOfCrmFk");
        long[] excludeListOfCrmFk = (long[]) fullQueryParams.get("excludeListOfCrmFk");

        // contains compares boxed Long values, matching the record's CRM id against the requested
        // ids.
        passed &= listOfCrmFk.contains(record.getCrmFk());

        if (passed) {
            long recordCrmId = record.getCrmFk();
            boolean recordInExcludeLists = false;
            for (long crmId : excludeListOfCrmFk) {
                if (recordCrmId == crmId) {
                    recordInExcludeLists = true;
                    break;
                }
            }
            passed &= recordInExcludeLists;
        }

        // Without useFilter, being requested and excluded is enough.
        if (passed && useFilter) {
            passed &= record.getState() != RecordState.FINAL;
        }

        if (passed && useFilter) {
            passed &= filterNumbersForSingleGet(record, environment, restrictionCalculator,
                    epochNowTimeInMillis, numberRestriction);
        }

        if (passed && useFilter) {
            boolean doCrmCriteriaRestrict = restrictionCalculator
                    .checkCrmCriteriaInCurrentTime(record, epochNowTimeInMillis, numberRestriction);
            if (doCrmCriteriaRestrict && numberRestriction.getNextDialTime() >
                    epochNowTimeInMillis + stepToFutureInMillis) {
                passed = false;
            }
        }

        return passed;
    }

    /**
     * Same checks as filterNormalRecord except that the state must equal targetState, there is no
     * state change window, and the consideration time is capped by maxConsiderationTime itself.
     */
    private boolean filterRedialRecord(RecordState targetState, NlmRecord record, RestrictionsImpl environment,
                                       Map<String, Object> fullQueryParams, RestrictionCalculator restrictionCalculator) {
        boolean passed = true;
        NumberDialingRestriction numberRestriction = new NumberDialingRestriction();

        QueryFullContext queryFullContext = (QueryFullContext) fullQueryParams.get("fullContext");
        Long epochSecondsNow = queryFullContext.getEpochSecondsNow();
        Integer stepToFutureMinutes = queryFullContext.getStepToFutureMinutes();
        List<CampaignListState> lists = (List<CampaignListState>) fullQueryParams.get("lists");
        long[] excludeListOfCrmFk = (long[]) fullQueryParams.get("excludeListOfCrmFk");
        long maxNextDialTimeInSec = epochSecondsNow + stepToFutureMinutes * 60;
        long checkTime = epochSecondsNow * 1000L;

        long recordCrmId = record.getCrmFk();
        boolean recordInExcludeLists = false;
        for (long crmId : excludeListOfCrmFk) {
            if (recordCrmId == crmId) {
                recordInExcludeLists = true;
                break;
            }
        }
        passed &= recordInExcludeLists;

        if (passed) {
            boolean recordInLists = false;
            for (CampaignListState list : lists) {
                recordInLists |= record.isInTheList(list.getListId());
                if (recordInLists) {
                    break;
                }
            }
            passed &= recordInLists;
        }

        if (passed && environment.isActiveCrmFkList()) {
            passed &= !environment.isCrmIdInActiveSet(record.getCrmFk());
        }

        if (passed) {
            passed &= record.getState() == targetState;
        }

        if (passed) {
            long timeInSec = Utils.toDbTimeFieldValue(record.getConsiderationTime());
            final int maxConsiderationTime = (Integer) fullQueryParams.get("maxConsiderationTime");
            // Here the bound is inclusive: with 500, consideration times 0 to 500 pass.
            passed &= (timeInSec >= 0 && timeInSec <= maxConsiderationTime);
        }

        if (passed) {
            passed &= filterNumbers(record, environment, restrictionCalculator, checkTime,
                    maxNextDialTimeInSec, numberRestriction);
        }

        if (passed) {
            boolean doCrmCriteriaRestrict = restrictionCalculator
                    .checkCrmCriteriaInCurrentTime(record, checkTime, numberRestriction);
            if (doCrmCriteriaRestrict && numberRestriction.getNextDialTime() > maxNextDialTimeInSec * 1000L) {
                passed = false;
            }
        }
        return passed;
    }

    /**
     * Passes when any enabled number among the first getPhoneNumbersCount passes every check: not
     * wrong, not in DNC when DNC is checked, next dial time within the horizon, below max attempts
     * when a maximum is set, and allowed by dial profile and dialing rule. Checking stops at the
     * first passing number.
     */
    private boolean filterNumbers(NlmRecord record, RestrictionsImpl environment,
                                  RestrictionCalculator restrictionCalculator, long checkTime,
                                  long maxNextDialTimeInSec, NumberDialingRestriction numberRestriction) {
        boolean numbersFilterPassed = false;
        boolean numberFilterPassed;
        for (int idx = 0; !numbersFilterPassed && idx < environment.getPhoneNumbersCount(); ++idx) {
            numberFilterPassed = true;
            NlmRecordNumber number = record.getNumberStateData(idx);

            // A disabled number fails outright, and the loop moves on to the next index.
            if (environment.isNumberEnabled(idx)) {
                if (numberFilterPassed) {
                    numberFilterPassed &= !restrictionCalculator.checkNumberWrong(number, checkTime, numberRestriction);
                }
                if (numberFilterPassed && environment.checkInDnc()) {
                    numberFilterPassed &= !restrictionCalculator.checkNumberSimpleDnc(number, checkTime,
                            numberRestriction);
                }
                if (numberFilterPassed) {
                    long timeInSec = Utils.toDbTimeFieldValue(number.getNextDialTime());
                    numberFilterPassed &= (timeInSec >= 0 && timeInSec <= maxNextDialTimeInSec);
                }
                if (numberFilterPassed && environment.getMaximumDialAttempts() > 0) {
                    numberFilterPassed &= !restrictionCalculator
                            .checkNumberMaxRedialAttempts(number, checkTime, numberRestriction);
                }
                if (numberFilterPassed) {
                    // Profile and dialing-rule checks are given the horizon in milliseconds as the
                    // intended dial time.
                    long dialTime = maxNextDialTimeInSec * 1000L;
                    numberFilterPassed &= !restrictionCalculator
                            .checkNumberByDialProfile(record, number, checkTime, dialTime, numberRestriction);
                }
                if (numberFilterPassed) {
                    long dialTime = maxNextDialTimeInSec * 1000L;
                    numberFilterPassed &= !restrictionCalculator
                            .checkNumberByDialingRule(record, number, checkTime, dialTime, numberRestriction);
                }
            } else {
                numberFilterPassed = false;
            }

            // numberRestriction is shared by all numbers, so values set while checking one number
            // remain when the next is checked.
            numbersFilterPassed |= numberFilterPassed;
        }

        return numbersFilterPassed;
    }

    /**
     * Lighter per-number check for single record reads: an enabled number must not be wrong, must
     * have a non-negative next dial time, and must be below max attempts when a maximum is set.
     */
    private static boolean filterNumbersForSingleGet(NlmRecord record, RestrictionsImpl environment,
                                                     RestrictionCalculator restrictionCalculator, long checkTime,
                                                     NumberDialingRestriction numberRestriction) {
        boolean numbersFilterPassed = false;
        boolean numberFilterPassed;
        for (int idx = 0; !numbersFilterPassed && idx < environment.getPhoneNumbersCount(); ++idx) {
            numberFilterPassed = true;
            NlmRecordNumber number = record.getNumberStateData(idx);

            if (environment.isNumberEnabled(idx)) {
                if (numberFilterPassed) {
                    numberFilterPassed &= !restrictionCalculator.checkNumberWrong(number, checkTime, numberRestriction);
                }
                if (numberFilterPassed) {
                    long timeInSec = Utils.toDbTimeFieldValue(number.getNextDialTime());
                    numberFilterPassed &= (timeInSec >= 0);
                }
                if (numberFilterPassed && environment.getMaximumDialAttempts() > 0) {
                    numberFilterPassed &= !restrictionCalculator
                            .checkNumberMaxRedialAttempts(number, checkTime, numberRestriction);
                }
            } else {
                numberFilterPassed = false;
            }

            numbersFilterPassed |= numberFilterPassed;
        }

        return numbersFilterPassed;
    }

    /**
     * Builds fresh restrictions and a fresh restriction calculator from the new settings; until
     * the first call both are null, and executors already created keep the ones captured in their
     * contexts.
     */
    public void reloadSettings(final CampaignDialSettings newCampaignDialSettings) {
        latestRestrictions = RestrictionsSettings.from(newCampaignDialSettings, crmFieldInfoProvider,
                domainInfoProvider).buildRestrictions();
        latestRestrictions.setActiveSets(activeRecordsSet, remoteActiveRecordsSet);
        latestRestrictionCalculator = new RestrictionCalculator(campaignEnvironment);
        latestRestrictionCalculator.onCampaignDialSettingsUpdated(newCampaignDialSettings);
    }

    /**
     * Checks the receiver type, fixes cancellation, snapshots the current restrictions, calculator
     * and cache into a QueryContext, and creates the executor class that handles the query type.
     */
    public DbExecutor getDbExecutor(QueryType queryType,
                                    DbResultReceiver resultReceiver,
                                    Object... params) throws IOException {
        // A receiver that is not an instance of the query type's declared result type stops
        // creation with CriticalNlmException; a null receiver or a type with no declared result
        // type skips the check.
        if (resultReceiver != null && queryType.getResultType() != null &&
                !queryType.getResultType().isInstance(resultReceiver)) {
            throw new CriticalNlmException(
                    "Incorrect receiver type for " + queryType + " result receiver - " + resultReceiver);
        }

        boolean cancelable = queryType.canBeCanceled() && queryCancelationEnabled;
        QueryContext queryContext =
                new QueryContext(latestRestrictions, cachedRecords, latestRestrictionCalculator);

        DbExecutor executor;
        if (queryType.oneOf(QueryType.QT_NORMAL_RECORDS, QueryType.QT_ASAP_RECORDS,
                QueryType.QT_REDIAL_RECORDS, QueryType.QT_GET_RECORDS)) {
            DbResultNlmRecordReceiver nlmRecordReceiver = (DbResultNlmRecordReceiver) resultReceiver;
            boolean usedFilter;
            // Only QT_GET_RECORDS carries useFilter, as the assertion checks; for the other types
            // getParameterByName throws IllegalArgumentException and filtering is used.
            try {
                usedFilter = (Boolean) queryType.getParameterByName("useFilter", params);
                Assert.assertTrue(queryType == QueryType.QT_GET_RECORDS);
            } catch (IllegalArgumentException e) {
                usedFilter = true;
            }
            int limit;
            // A missing limit is allowed only for QT_GET_RECORDS, which then reads without a cap.
            try {
                limit = ((Integer) queryType.getParameterByName("limit", params));
            } catch (IllegalArgumentException e) {
                Assert.assertTrue(queryType == QueryType.QT_GET_RECORDS);
                limit = Integer.MAX_VALUE;
            }

            if (queryType.oneOf(QueryType.QT_NORMAL_RECORDS, QueryType.QT_ASAP_RECORDS)) {
                final boolean optimizedSort =
                        isSortingCanBeOptimized(queryType, queryContext.restrictions);
                final boolean isExtendedStrategy =
                        queryContext.restrictions.getCampaignDialSettings().getDialMode() ==
                                CampaignDialMode.EXTENDED_STRATEGY;
                DbNlmRecordsReader nlmRecordsReader = null;
                // Optimized sort runs two statements through the buffering reader: first with
                // emptySortField false, then with emptySortField true; for NORMAL records both
                // state flags are false in each.
                if (optimizedSort) {
                    nlmRecordsReader = new DbMultiSelectNlmRecordsReader(queryType, nlmRecordReceiver,
                            cancelable, queryContext, usedFilter, limit);
                    Object[] commonParams =
                            QueryType.mergeParams(params, queryType.createTuningParams());
                    queryType.setParameterByName("excludeListOfCrmFk", EMPTY_LONG_ARRAY, commonParams);
                    queryType.setParameterByName("optimizedSort", Boolean.TRUE, commonParams);
                    queryType.setParameterByName("emptySortField", Boolean.FALSE, commonParams);
                    if (queryType == QueryType.QT_NORMAL_RECORDS) {
                        queryType.setParameterByName("recordsWithExistentState", Boolean.FALSE, commonParams);
                        queryType.setParameterByName("recordsWithNonExistentState", Boolean.FALSE, commonParams);
                    }
                    nlmRecordsReader.addAnotherParamsForQueryType(commonParams);
                    queryType.setParameterByName("optimizedSort", Boolean.TRUE, commonParams);
                    queryType.setParameterByName("emptySortField", Boolean.TRUE, commonParams);
                    nlmRecordsReader.addAnotherParamsForQueryType(commonParams);
                } else {
                    // Extended strategy also uses two statements: for NORMAL records the first
                    // selects records with existing state and the second those without.
                    if (isExtendedStrategy) {
                        nlmRecordsReader = new DbMultiSelectNlmRecordsReader(queryType, nlmRecordReceiver,
                                cancelable, queryContext, usedFilter, limit);
                        Object[] commonParams =
                                QueryType.mergeParams(params, queryType.createTuningParams());
                        queryType.setParameterByName("excludeListOfCrmFk", EMPTY_LONG_ARRAY,
                                commonParams);
                        queryType.setParameterByName("optimizedSort", Boolean.FALSE, commonParams);
                        queryType.setParameterByName("emptySortField", Boolean.FALSE, commonParams);
                        if (queryType == QueryType.QT_NORMAL_RECORDS) {
                            queryType.setParameterByName("recordsWithExistentState", Boolean.TRUE, commonParams);
                            queryType.setParameterByName("recordsWithNonExistentState", Boolean.FALSE, commonParams);
                        }
                        nlmRecordsReader.addAnotherParamsForQueryType(commonParams);
                        queryType.setParameterByName("optimizedSort", Boolean.FALSE, commonParams);
                        queryType.setParameterByName("emptySortField", Boolean.FALSE, commonParams);
                        if (queryType == QueryType.QT_NORMAL_RECORDS) {
                            queryType.setParameterByName("recordsWithExistentState", Boolean.FALSE, commonParams);
                            queryType.setParameterByName("recordsWithNonExistentState", Boolean.TRUE, commonParams);
                        }
                        nlmRecordsReader.addAnotherParamsForQueryType(commonParams);
                    } else {
                        Object[] commonParams =
                                QueryType.mergeParams(params, queryType.createTuningParams());
                        queryType.setParameterByName("excludeListOfCrmFk", EMPTY_LONG_ARRAY,
                                commonParams);
                        queryType.setParameterByName("optimizedSort", Boolean.FALSE, commonParams);
                        queryType.setParameterByName("emptySortField", Boolean.FALSE, commonParams);
                        if (queryType == QueryType.QT_NORMAL_RECORDS) {
                            queryType.setParameterByName("recordsWithExistentState", Boolean.FALSE, commonParams);
                            queryType.setParameterByName("recordsWithNonExistentState", Boolean.FALSE, commonParams);
                        }
                        nlmRecordsReader = new DbNlmBatchRecordsReader(queryType, cancelable, queryContext,
                                nlmRecordReceiver, usedFilter, limit, commonParams);
                    }
                }

                executor = nlmRecordsReader;
            } else {
                Object[] commonParams =
                        QueryType.mergeParams(params, queryType.createTuningParams());
                queryType.setParameterByName("excludeListOfCrmFk", EMPTY_LONG_ARRAY, commonParams);
                DbNlmBatchRecordsReader nlmRecordsReader = new DbNlmBatchRecordsReader(queryType,
                        cancelable, queryContext, nlmRecordReceiver, usedFilter, limit, commonParams);
                executor = nlmRecordsReader;
            }

            StringBuilder log = new StringBuilder("Created executor:");
            debug(log.append(executor.hashCode()).append(",").append(queryType));
        } else if (queryType.oneOf(QueryType.QT_LIST_STATISTICS_NO_CRM_CRITERIA,
                QueryType.QT_LIST_STATISTICS_WITH_CRM_CRITERIA1,
                QueryType.QT_LIST_STATISTICS_WITH_CRM_CRITERIA2)) {
            executor = new DbRuntimeStatReader(queryType, cancelable, queryContext,
                    (DbRuntimeStatResultReceiver) resultReceiver, params);
            StringBuilder log = new StringBuilder("Created executor:");
            debug(log.append(executor.hashCode()).append(",").append(queryType));
        } else if (queryType == QueryType.QT_GET_NLM_RECORDS_DATA) {
            executor = new DbNlmRecordsDataReader(queryType, queryContext, cancelable,
                    (DbResultNlmRecordReceiver) resultReceiver, params);
            StringBuilder log = new StringBuilder("Created executor:");
            debug(log.append(executor.hashCode()).append(",").append(queryType));
        } else if (queryType == QueryType.QT_GET_FULL_NLM_RECORDS) {
            executor = new DbNlmRecordsFullStateReader(queryType, queryContext, cancelable,
                    (DbResultNlmRecordReceiver) resultReceiver, params);
            StringBuilder log = new StringBuilder("Created executor:");
            debug(log.append(executor.hashCode()).append(",").append(queryType));
        } else {
            executor = new DbUpdateExecutor(queryType, queryContext.restrictions, resultReceiver, params);
            debug("Created DbUpdate:" + executor.hashCode());
        }

        return executor;
    }

    /**
     * In-memory copy of a result set that supports forward reading by column index through getInt,
     * getLong, getString and wasNull, plus the column count; almost all other operations throw.
     */
    private static class BufferedResultSet implements ResultSet {
        /**
         * Only getColumnCount works; the other metadata methods throw.
         */
        private static class InternalMetaData implements ResultSetMetaData {
            private final int count;

            private InternalMetaData(int count) {
                this.count = count;
            }

            @Override
            public String getCatalogName(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public String getColumnClassName(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public int getColumnCount() throws SQLException {
                return count;
            }

            @Override
            public int getColumnDisplaySize(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public String getColumnLabel(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public String getColumnName(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public int getColumnType(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public String getColumnTypeName(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public int getPrecision(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public int getScale(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public String getSchemaName(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public String getTableName(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public boolean isAutoIncrement(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public boolean isCaseSensitive(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public boolean isCurrency(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public boolean isDefinitelyWritable(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public int isNullable(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public boolean isReadOnly(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public boolean isSearchable(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public boolean isSigned(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public boolean isWritable(int column) throws SQLException {
                throw new IllegalStateException("Unsupported operation");
            }

            @Override
            public <T> T unwrap(Class<T> iface) throws SQLException {
                throw new UnsupportedOperationException("Unsupported operation");
            }

            @Override
            public boolean isWrapperFor(Class<?> iface) throws SQLException {
                throw new UnsupportedOperationException("Unsupported operation");
            }
        }

        /**
         * -1 means before the first row, as in JDBC.
         */
        private int position = -1;
        private Object lastObject = null;
        private List<Object[]> rowSet = new LinkedList<>();
        private final InternalMetaData metaData;


        /**
         * Consumes the source result set completely, copying every column of every row with
         * getObject.
         */
        public BufferedResultSet(ResultSet rs) throws SQLException {
            metaData = new InternalMetaData(rs.getMetaData().getColumnCount());
            while (rs.next()) {
                final Object[] objects =
                        new Object[metaData.getColumnCount()];
                for (int i = 0; i < metaData.getColumnCount(); ++i) {
                    objects[i] = rs.getObject(i + 1);
                }
                rowSet.add(objects);
            }
        }

        public int getRowsCount() {
            return rowSet.size();
        }

        private Object getCurrentColumnObject(int columnIndex) {
            // Each read stores its value in lastObject, so wasNull reflects the column read last,
            // as JDBC requires.
            lastObject = rowSet.get(position)[columnIndex - 1];
            return lastObject;
        }

        @Override
        public void afterLast() throws SQLException {
            position = rowSet.size();
        }

        @Override
        public void beforeFirst() throws SQLException {
            position = -1;
        }

        @Override
        public void close() throws SQLException {
            rowSet = null;
        }

        @Override
        public boolean first() throws SQLException {
            position = 0;
            return rowSet.size() > 0;
        }

        /**
         * A Long is narrowed with intValue, an Integer is unboxed, null reads as 0; any other
         * stored type throws ClassCastException.
         */
        @Override
        public int getInt(int columnIndex) throws SQLException {
            Object val = getCurrentColumnObject(columnIndex);
            if (val != null) {
                if (val instanceof Long) {
                    return ((Long) val).intValue();
                }
                return (Integer) val;
            }
            return 0;
        }

        /**
         * An Integer is widened, a Long is unboxed, null reads as 0; any other type throws
         * ClassCastException.
         */
        @Override
        public long getLong(int columnIndex) throws SQLException {
            Object val = getCurrentColumnObject(columnIndex);
            if (val != null) {
                if (val instanceof Integer) {
                    return ((Integer) val).longValue();
                }
                return (Long) val;
            }
            return 0L;
        }

        @Override
        public String getString(int columnIndex) throws SQLException {
            Object val = getCurrentColumnObject(columnIndex);
            if (val != null) {
                // Byte arrays are decoded with the platform default charset.
                if (val instanceof byte[]) {
                    return new String((byte[]) val);
                }
                return (String) val;
            }
            return null;
        }

        @Override
        public boolean isAfterLast() throws SQLException {
            return position == rowSet.size();
        }

        @Override
        public boolean isBeforeFirst() throws SQLException {
            return position == -1;
        }

        @Override
        public boolean isClosed() throws SQLException {
            return rowSet == null;
        }

        @Override
        public boolean isFirst() throws SQLException {
            return position == 0;
        }

        @Override
        public boolean isLast() throws SQLException {
            return position == rowSet.size() - 1;
        }

        @Override
        public boolean last() throws SQLException {
            position = rowSet.size() - 1;
            return true;
        }

        /**
         * Moves forward one row; returns false once the position reaches the row count.
         */
        @Override
        public boolean next() throws SQLException {
            ++position;
            return position < rowSet.size();
        }

        @Override
        public boolean previous() throws SQLException {
            --position;
            return position < rowSet.size() && position > -1;
        }

        @Override
        public boolean wasNull() throws SQLException {
            return lastObject == null;
        }

        /**
         * Every method from here to the end of the class throws; the record parsers use only next,
         * getInt, getLong, getString, wasNull and getMetaData.
         */
        @Override
        public boolean absolute(int row) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void cancelRowUpdates() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void clearWarnings() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void deleteRow() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public int findColumn(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Array getArray(int i) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Array getArray(String colName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public InputStream getAsciiStream(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public InputStream getAsciiStream(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public BigDecimal getBigDecimal(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public InputStream getBinaryStream(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public InputStream getBinaryStream(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Blob getBlob(int i) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Blob getBlob(String colName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public boolean getBoolean(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public boolean getBoolean(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public byte getByte(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public byte getByte(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public byte[] getBytes(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public byte[] getBytes(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Reader getCharacterStream(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Reader getCharacterStream(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Clob getClob(int i) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Clob getClob(String colName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public int getConcurrency() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public String getCursorName() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Date getDate(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Date getDate(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Date getDate(int columnIndex, Calendar cal) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Date getDate(String columnName, Calendar cal) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public double getDouble(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public double getDouble(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public int getFetchDirection() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public int getFetchSize() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public float getFloat(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public float getFloat(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public int getInt(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public long getLong(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public ResultSetMetaData getMetaData() throws SQLException {
            return metaData;
        }

        @Override
        public Object getObject(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Object getObject(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
            throw new IllegalStateException("Unsupported operation");

        }

        @Override
        public Object getObject(String colName, Map<String, Class<?>> map) throws SQLException {
            throw new IllegalStateException("Unsupported operation");

        }

        @Override
        public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Ref getRef(int i) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Ref getRef(String colName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public int getRow() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public short getShort(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public short getShort(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Statement getStatement() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public String getString(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Time getTime(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Time getTime(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Time getTime(int columnIndex, Calendar cal) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Time getTime(String columnName, Calendar cal) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Timestamp getTimestamp(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Timestamp getTimestamp(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public int getType() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public URL getURL(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public URL getURL(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public InputStream getUnicodeStream(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public InputStream getUnicodeStream(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public SQLWarning getWarnings() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void insertRow() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void moveToCurrentRow() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void moveToInsertRow() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void refreshRow() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public boolean relative(int rows) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public boolean rowDeleted() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public boolean rowInserted() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public boolean rowUpdated() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void setFetchDirection(int direction) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void setFetchSize(int rows) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateArray(int columnIndex, Array x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateArray(String columnName, Array x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateBlob(int columnIndex, Blob x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateBlob(String columnName, Blob x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateBoolean(int columnIndex, boolean x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateBoolean(String columnName, boolean x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateByte(int columnIndex, byte x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateByte(String columnName, byte x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateBytes(int columnIndex, byte[] x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateBytes(String columnName, byte[] x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateClob(int columnIndex, Clob x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateClob(String columnName, Clob x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateDate(int columnIndex, Date x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateDate(String columnName, Date x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateDouble(int columnIndex, double x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateDouble(String columnName, double x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateFloat(int columnIndex, float x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateFloat(String columnName, float x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateInt(int columnIndex, int x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateInt(String columnName, int x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateLong(int columnIndex, long x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateLong(String columnName, long x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateNull(int columnIndex) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateNull(String columnName) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateObject(int columnIndex, Object x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateObject(String columnName, Object x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateObject(String columnName, Object x, int scale) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateRef(int columnIndex, Ref x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateRef(String columnName, Ref x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateRow() throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateShort(int columnIndex, short x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateShort(String columnName, short x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateString(int columnIndex, String x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateString(String columnName, String x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateTime(int columnIndex, Time x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateTime(String columnName, Time x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
            throw new IllegalStateException("Unsupported operation");
        }

        @Override
        public <T> T unwrap(Class<T> iface) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public boolean isWrapperFor(Class<?> iface) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public RowId getRowId(int columnIndex) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public RowId getRowId(String columnLabel) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateRowId(int columnIndex, RowId x) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateRowId(String columnLabel, RowId x) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public int getHoldability() throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNString(int columnIndex, String nString) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNString(String columnLabel, String nString) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public NClob getNClob(int columnIndex) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public NClob getNClob(String columnLabel) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public SQLXML getSQLXML(int columnIndex) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public SQLXML getSQLXML(String columnLabel) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public String getNString(int columnIndex) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public String getNString(String columnLabel) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public Reader getNCharacterStream(int columnIndex) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public Reader getNCharacterStream(String columnLabel) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws
                SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateCharacterStream(String columnLabel, Reader reader, long length) throws
                SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateClob(int columnIndex, Reader reader) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateClob(String columnLabel, Reader reader) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNClob(int columnIndex, Reader reader) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }

        @Override
        public void updateNClob(String columnLabel, Reader reader) throws SQLException {
            throw new UnsupportedOperationException("Unsupported operation");
        }
    }


    /**
     * Sorting counts as optimizable for NORMAL queries, or ASAP queries ordered by profile, when
     * ordering is not simple and there is exactly one sort condition on a CRM field alias whose
     * table name contains "_data".
     */
    private boolean isSortingCanBeOptimized(QueryType type, RestrictionsImpl restrictions) {
        if ((type == QueryType.QT_NORMAL_RECORDS || (type == QueryType.QT_ASAP_RECORDS &&
                restrictions.getCampaignDialSettings().getAsapQueryOrder() == AsapQueryOrder.PROFILE)) &&
                !restrictions.isOrderBySimple()) {
            CrmCriteria criteria = restrictions.getCampaignDialSettings().getCRMCriteria();
            if (criteria.getSortConditions().size() == 1) {
                QueryDbFieldAlias sortField = criteria.getSortConditions().get(0).sortValue;
                if (sortField instanceof QueryCrmFieldAlias) {
                    CRMFieldInfo fieldInfo = crmFieldInfoProvider.getCRMFieldInfoById(sortField.getFieldId());
                    if (fieldInfo.getTableName().contains("_data")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Creates a waiter bound to this accessor for the given replication file, position, time and
     * wait time.
     */
    public DbReplicationWaitress createReplicationPositionWaiter(String replFileName, long replPos,
                                                                 long replTime, long waitTime) {
        return new DbReplicationWaitressImpl(this, replFileName, replPos, replTime, waitTime);
    }

    /**
     * Reads the customer master's replication position on a connection opened just for this call
     * and closed afterwards.
     */
    public ReplicationPos getCstmDbReplicationPos() throws SQLException {
        try (DbConnectionProvider.ExtConnection exConn = cstmrMasterConnectionProvider.
                getExtConnection()) {
            return ReplUtil.getReplicationPos(exConn.getConnection());
        }
    }
}
