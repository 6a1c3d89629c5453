/*
 * Runs one select and delivers each row as a map from column label to value, reading each value as
 * the type the receiver asks for on that column. The constructor wraps the query type and caller
 * params in a single QueryParams extended with tuning params. The base executor turns that into
 * SQL through the query builder and calls read with the result set. The geo dataset version and
 * geo meta query types skip the row maps and go to the shared readers and inherited callbacks
 * instead. The nested builder only gathers the constructor's arguments.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.util.interfaces.Logger;
import lombok.ToString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

public class MultiTypesDbSelectExecutor extends DbSelectExecutor<DbConnectionProvider> {

    /**
     * Filled with one entry in the constructor and handed to the base by buildSelectQueryParams.
     */
    private final List<QueryParams> selectQueryParams;
    private final MultiTypesResultReceiver resultReceiver;

    public MultiTypesDbSelectExecutor(QueryType queryType,
                                      boolean canBeCanceled,
                                      RestrictionsImpl restrictions,
                                      Logger logger,
                                      DbExecutorsWiper wiper,
                                      MultiTypesResultReceiver resultReceiver,
                                      DbConnectionProvider provider,
                                      BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder,
                                      Object... params) {
        super(provider, restrictions, canBeCanceled, logger, queryBuilder, wiper);
        this.resultReceiver = resultReceiver;
        selectQueryParams = new LinkedList<>();
        // true makes QueryParams append the query type's tuning params, so params must hold only
        // the non-tuning values. QueryParams verifies the merged count against the type's param
        // names and throws if they differ.
        selectQueryParams.add(new QueryParams(queryType, params, true));
    }

    @Override protected void read(QueryType queryType, ResultSet rs) throws SQLException {
        if (queryType == QueryType.QT_GET_GEO_DATASET_VERSION) {
            long version = geoVersionReader.parse(rs);
            onReadGeoDatasetVersion(version);
        } else if (queryType == QueryType.QT_GET_GEO_META) {
            onRead(geoMetaReader.parse(rs));
        } else {
            // Any other query type is read as ordinary rows, and a result set with no rows never
            // calls the receiver.
            int count = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                HashMap<String, Object> readResults = new HashMap<>();
                for (int idx = 1; idx <= count; ++idx) {
                    String clmnName = rs.getMetaData().getColumnLabel(idx);
                    // The column label is both the map key and the lookup for the expected type,
                    // so when two columns share a label only the later value stays in the map.
                    readResults.put(clmnName, MultiTypesResultReader.read(rs, resultReceiver.getExpectedType(clmnName), clmnName));
                }
                // Each row gets a fresh map, so the receiver may keep it.
                resultReceiver.onResult(readResults);
            }
        }
    }

    /**
     * Rows are delivered during read, so nothing is left to hand over here.
     */
    @Override protected void onEndReading() throws SQLException {
    }

    @Override protected List<QueryParams> buildSelectQueryParams() {
        return selectQueryParams;
    }

    @Override protected Statement createStatement(DbConnectionProvider.ExtConnection connection) throws SQLException {
        Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);
        // Integer.MIN_VALUE lies outside the non-negative fetch sizes JDBC defines, so this works
        // only with drivers that accept it. Those drivers use it on a forward-only, read-only
        // statement to stream rows instead of holding the whole result in memory.
        stmt.setFetchSize(Integer.MIN_VALUE);
        return stmt;
    }

    public static MultiTypesDbSelectExecutorBuilder builder() {
        return new MultiTypesDbSelectExecutorBuilder();
    }

    @ToString
    public static class MultiTypesDbSelectExecutorBuilder {
        private QueryType queryType;
        private boolean canBeCanceled;
        private RestrictionsImpl restrictions;
        private Logger logger;
        private DbExecutorsWiper wiper;
        private MultiTypesResultReceiver resultReceiver;
        private DbConnectionProvider provider;
        private BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder;
        private Object[] params;

        /**
         * Package-private, so code outside this package gets a builder through builder().
         */
        MultiTypesDbSelectExecutorBuilder() {
        }

        public MultiTypesDbSelectExecutorBuilder queryType(QueryType queryType) {
            this.queryType = queryType;
            return this;
        }

        public MultiTypesDbSelectExecutorBuilder canBeCanceled(boolean canBeCanceled) {
            this.canBeCanceled = canBeCanceled;
            return this;
        }

        public MultiTypesDbSelectExecutorBuilder restrictions(RestrictionsImpl restrictions) {
            this.restrictions = restrictions;
            return this;
        }

        public MultiTypesDbSelectExecutorBuilder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public MultiTypesDbSelectExecutorBuilder wiper(DbExecutorsWiper wiper) {
            this.wiper = wiper;
            return this;
        }

        public MultiTypesDbSelectExecutorBuilder resultReceiver(MultiTypesResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }

        public MultiTypesDbSelectExecutorBuilder provider(DbConnectionProvider provider) {
            this.provider = provider;
            return this;
        }

        public MultiTypesDbSelectExecutorBuilder queryBuilder(BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder) {
            this.queryBuilder = queryBuilder;
            return this;
        }

        public MultiTypesDbSelectExecutorBuilder params(Object[] params) {
            this.params = params;
            return this;
        }

        /**
         * No field is checked: unset references reach the constructor as null, and canBeCanceled
         * defaults to false.
         */
        public MultiTypesDbSelectExecutor build() {
            return new MultiTypesDbSelectExecutor(queryType, canBeCanceled, restrictions, logger, wiper, resultReceiver, provider, queryBuilder, params);
        }
    }
}
