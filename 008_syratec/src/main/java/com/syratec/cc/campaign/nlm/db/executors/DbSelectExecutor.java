/*
 * Specialises the cancellable executor for plain SELECT queries. It creates a statement on the
 * wrapped JDBC connection, runs each query with executeQuery and closes each ResultSet after it is
 * read. Subclasses still supply the query list, the reading of results and the end-of-read hook.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ExtConnection;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.util.interfaces.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.BiFunction;

public abstract class DbSelectExecutor<T extends DbConnectionProvider> extends DbCancellableExecutor<T, ResultSet> {

    protected static final String LOGGER_HEADER = "DbSelect";

    @Override
    protected String getLoggerHeader() {
        return LOGGER_HEADER;
    }

    @Override
    protected Statement createStatement(ExtConnection connection) throws SQLException {
        return connection.getConnection().createStatement();
    }

    @Override
    protected ResultSet executeSqlStatement(QueryType queryType, Statement stmt, String query) throws SQLException {
        // JDBC executeQuery returns a ResultSet rather than null, so read() is called for every
        // query that finishes without being canceled.
        return stmt.executeQuery(query);
    }

    @Override
    protected void closeResult(QueryType queryType, ResultSet result) throws SQLException {
        result.close();
    }

    protected DbSelectExecutor(
        T provider,
        RestrictionsImpl restrictions,
        boolean canBeCanceled,
        Logger log,
        BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder,
        DbExecutorsWiper dbExecutorsWiper) {
        super(provider, restrictions, canBeCanceled, log, queryBuilder, dbExecutorsWiper);
    }

}
