package com.syratec.cc.campaign.nlm.db.executors;

import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.util.interfaces.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.BiFunction;

/**
 * The class DbBlendedExecutor is the base class for the other DbBlendedExectuor classes. It is responsible for the following
 * commands:
 * - create database statement based upon query type and database connection
 * - execute the query using the statement to the appropriate type of result
 * - closeResult method closes the result while it is not needed anymore
 */
public abstract class DbBlendedExecutor<T extends DbConnectionProvider> extends DbCancellableExecutor<T, Object> {
    protected static final String LOGGER_HEADER = "DbBlended";

    @Override
    protected String getLoggerHeader() {
        return LOGGER_HEADER;
    }

    @Override
    protected Statement createStatement(DbConnectionProvider.ExtConnection connection) throws SQLException {
        // Forward-only, read-only cursors are enough for the results that SELECT queries produce.
        return connection.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * The command executes query and returns the result of execution. The function of
     * choice to be called depends upon passed operation being a type of parameter
     * @param queryType is query type to be operated;
     * @param stmt      is statement to be returned;
     * @param query     is the text of query
     * @return object the result of query execution
     * @throws SQLException in case of exception
     */
    @Override
    protected Object executeSqlStatement(QueryType queryType, Statement stmt, String query) throws SQLException {
        Object result;
        // Only SELECT yields a ResultSet. Every other operation returns an update count as an
        // Integer.
        switch (queryType.getOperation()) {
            case SELECT:
                result = stmt.executeQuery(query);
                break;
            default:
                result = stmt.executeUpdate(query);
                break;

        }
        return result;
    }

    @Override
    protected void closeResult(QueryType queryType, Object result) throws SQLException {
        // The cast relies on executeSqlStatement having produced a ResultSet for SELECT. Update
        // counts have nothing to close.
        switch (queryType.getOperation()) {
            case SELECT:
                ((ResultSet) result).close();
                break;
            default:
                // DO NOTHING HERE
                break;
        }
    }

    protected DbBlendedExecutor(
            final T provider,
            final RestrictionsImpl restrictions,
            final boolean canBeCanceled,
            final Logger log,
            final BiFunction<QueryParams, RestrictionsImpl, String> queryBuilder,
            final DbExecutorsWiper dbExecutorsWiper
    ) {
        super(provider, restrictions, canBeCanceled, log, queryBuilder, dbExecutorsWiper);
    }
}
