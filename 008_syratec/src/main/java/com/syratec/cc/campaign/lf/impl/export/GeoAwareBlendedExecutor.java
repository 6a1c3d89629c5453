/*
 * Runs a blended database executor whose select queries come from a list the caller fills before
 * execution, and passes geo result sets to the base class callbacks. Callers add QueryParams
 * through addQueryParams, buildSelectQueryParams hands that same list to the base class, and read
 * parses each result set by its query type.
 */
package com.syratec.cc.campaign.lf.impl.export;

import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.cc.campaign.nlm.db.executors.DbBlendedExecutor;
import com.syratec.cc.campaign.nlm.db.executors.QueryParams;
import com.syratec.util.interfaces.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

public class GeoAwareBlendedExecutor extends DbBlendedExecutor<DbConnectionProvider> {

    /**
     * Returned as is, not copied, by buildSelectQueryParams, so it holds every parameter added so
     * far in insertion order.
     */
    private final List<QueryParams> queryParams = new LinkedList<>();

    public GeoAwareBlendedExecutor(DbConnectionProvider connectionsProvider, RestrictionsImpl rest, Logger log,
                                   BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder,
                                   DbExecutorsWiper dbExecutorsWiper) {
        super(connectionsProvider, rest, true, log, queryBuilder, dbExecutorsWiper);
    }

    public void addQueryParams(QueryParams param) {
        queryParams.add(param);
    }

    @Override
    protected void read(QueryType qt, Object param) throws SQLException {
        if (qt == QueryType.QT_GET_GEO_DATASET_VERSION) {
            long version = geoVersionReader.parse((ResultSet) param);
            onReadGeoDatasetVersion(version);
        } else if (qt == QueryType.QT_GET_GEO_META) {
            onRead(geoMetaReader.parse((ResultSet) param));
        }
    }

    @Override
    protected void onEndReading() throws SQLException {

    }

    @Override
    protected List<QueryParams> buildSelectQueryParams() {
        return queryParams;
    }
}
