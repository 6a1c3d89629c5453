/*
 * Runs one select and collects the columns of its first row as ints, which onEndReading hands to
 * the receiver as an immutable list. The constructor wraps the query type and params in a single
 * QueryParams extended with tuning params. The base executor builds the SQL through the query
 * builder and calls read with the result set. The geo dataset version and geo meta query types go
 * to the shared readers and inherited callbacks instead of the int list.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.util.interfaces.Logger;
import com.google.common.collect.ImmutableList;
import lombok.ToString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

public class NumbersDbSelectExecutor extends DbSelectExecutor<DbConnectionProvider> {

    private final List<QueryParams> selectQueryParams;
    private final NumbersResultReceiver resultReceiver;

    public NumbersDbSelectExecutor(QueryType queryType,
                                   boolean canBeCanceled,
                                   RestrictionsImpl restrictions,
                                   Logger logger,
                                   DbExecutorsWiper wiper,
                                   NumbersResultReceiver resultReceiver,
                                   DbConnectionProvider provider,
                                   BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder,
                                   Object... params) {
        super(provider, restrictions, canBeCanceled, logger, queryBuilder, wiper);
        this.resultReceiver = resultReceiver;
        readResults = new ArrayList<>();
        selectQueryParams = new LinkedList<>();
        // true appends the type's tuning params, and QueryParams verifies the merged count against
        // the type's param names.
        selectQueryParams.add(new QueryParams(queryType, params, true));
    }

    /**
     * Grows across read calls and is never cleared, so it holds every int this instance has read.
     */
    private final List<Integer> readResults;

    @Override protected void read(QueryType queryType, ResultSet rs) throws SQLException {
        if (queryType == QueryType.QT_GET_GEO_DATASET_VERSION) {
            long version = geoVersionReader.parse(rs);
            onReadGeoDatasetVersion(version);
        } else if (queryType == QueryType.QT_GET_GEO_META) {
            onRead(geoMetaReader.parse(rs));
        } else {
            // Only the first row is read, and any later rows are left unread.
            rs.next();
            int count = rs.getMetaData().getColumnCount();
            for (int idx = 1; idx <= count; ++idx) {
                // getInt gives 0 for SQL NULL, so a first row of (3, NULL, 7) adds 3, 0 and 7 in
                // column order.
                readResults.add(rs.getInt(idx));
            }
        }
    }

    @Override protected void onEndReading() throws SQLException {
        // Copies into a Guava ImmutableList, so the receiver gets a snapshot that later reads
        // cannot change. If no ints were read, the receiver gets an empty list.
        resultReceiver.onResult(ImmutableList.copyOf(readResults));
    }

    @Override protected List<QueryParams> buildSelectQueryParams() {
        // Returns the single-entry list built in the constructor, not a copy.
        return selectQueryParams;
    }

    public static NumbersDbSelectExecutorBuilder builder() {
        return new NumbersDbSelectExecutorBuilder();
    }

    @ToString
    public static class NumbersDbSelectExecutorBuilder {
        private QueryType queryType;
        private boolean canBeCanceled;
        private RestrictionsImpl restrictions;
        private Logger logger;
        private DbExecutorsWiper wiper;
        private NumbersResultReceiver resultReceiver;
        private DbConnectionProvider provider;
        private BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder;
        private Object[] params;

        /**
         * Package-private, so callers outside the package use builder().
         */
        NumbersDbSelectExecutorBuilder() {
        }

        public NumbersDbSelectExecutorBuilder queryType(QueryType queryType) {
            this.queryType = queryType;
            return this;
        }

        public NumbersDbSelectExecutorBuilder canBeCanceled(boolean canBeCanceled) {
            this.canBeCanceled = canBeCanceled;
            return this;
        }

        public NumbersDbSelectExecutorBuilder restrictions(RestrictionsImpl restrictions) {
            this.restrictions = restrictions;
            return this;
        }

        public NumbersDbSelectExecutorBuilder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public NumbersDbSelectExecutorBuilder wiper(DbExecutorsWiper wiper) {
            this.wiper = wiper;
            return this;
        }

        public NumbersDbSelectExecutorBuilder resultReceiver(NumbersResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }

        public NumbersDbSelectExecutorBuilder provider(DbConnectionProvider provider) {
            this.provider = provider;
            return this;
        }

        public NumbersDbSelectExecutorBuilder queryBuilder(BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder) {
            this.queryBuilder = queryBuilder;
            return this;
        }

        public NumbersDbSelectExecutorBuilder params(Object[] params) {
            this.params = params;
            return this;
        }

        /**
         * Nothing is validated here: unset fields pass as null, or as false for canBeCanceled.
         */
        public NumbersDbSelectExecutor build() {
            return new NumbersDbSelectExecutor(queryType, canBeCanceled, restrictions, logger, wiper, resultReceiver, provider, queryBuilder, params);
        }
    }
}
