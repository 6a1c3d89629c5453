/*
 * Runs write statements through the cancellable executor base. The query builder turns each queued
 * QueryParams into SQL, and executeUpdate returns the affected-row count as the Integer result.
 * Callers queue work with addQueryParams. The read, end and close hooks are empty because a row
 * count holds nothing to read or release.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.util.interfaces.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;

public class DbUpdateExecutor  extends DbCancellableExecutor<DbConnectionProvider, Integer> {

    protected static final String LOGGER_HEADER = "DbUpdate";

    @Override protected String getLoggerHeader() {
        return LOGGER_HEADER;
    }

    @Override
    protected Statement createStatement(DbConnectionProvider.ExtConnection connection) throws SQLException {
        return connection.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    protected Integer executeSqlStatement(QueryType queryType, Statement stmt, String query) throws SQLException{
        // Returns the driver's row count for INSERT, UPDATE or DELETE, or 0 for statements that
        // return nothing.
        return stmt.executeUpdate(query);
    }

    @Override
    protected void closeResult(QueryType queryType, Integer result) throws SQLException {
    }

    public DbUpdateExecutor(DbConnectionProvider provider,
                            RestrictionsImpl restrictions,
                            Logger log,
                            BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder,
                            DbExecutorsWiper dbExecutorsWiper) {
        // Passes false in the position where the select executors pass their canBeCanceled flag,
        // so here the flag is fixed rather than chosen by the caller.
        super(provider, restrictions, false, log, queryBuilder, dbExecutorsWiper);
    }

    @Override protected void read(QueryType queryType, Integer query) throws SQLException {
    }

    @Override protected void onEndReading() throws SQLException {
    }

    private final List<QueryParams> queryParams = new LinkedList<>();

    @Override
    protected List<QueryParams> buildSelectQueryParams() {
        // Returns the same list that addQueryParams appends to, not a copy, so anything queued
        // before the base class reads it is included.
        return queryParams;
    }

    public void addQueryParams(QueryParams params) {
        queryParams.add(params);
    }
}
