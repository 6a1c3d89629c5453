/*
 * Reads a query's results in pages. paginate first counts the total rows with COUNT(*) over the
 * query as a subquery. Each next call appends a LIMIT offset,count clause, binds the caller's
 * parameters plus offset and page size, builds a Table and advances the position. hasNext compares
 * the position with that total. currentPage returns the last page loaded, or null before any next
 * call. Failures are rethrown wrapped in RuntimeException.
 */
package com.syratec.rr.database;

import com.syratec.rr.util.MutedConsumer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.dbunit.dataset.datatype.DataTypeException;

@Slf4j
public class Paginator {

    private Table table;
    private final int pageSize;
    private final int size;
    private final String query;
    private final MutedConsumer<PreparedStatement> queryParameters;
    private int position;


    private Paginator(String query, int size, int position, int pageSize, MutedConsumer<PreparedStatement> queryParameters) {
        this.query = query;
        this.size = size;
        this.pageSize = pageSize;
        this.position = position;
        this.queryParameters = queryParameters;
    }


    public static Paginator paginate(Connection connection, String query, MutedConsumer<PreparedStatement> queryParameters, int pageSize) {
        return new Paginator(query, countSize(connection, query, queryParameters), 0, pageSize, queryParameters);
    }

    public Table currentPage() {
        return table;
    }

    public Table next(Connection connection) {
        table = loadPage(connection);
        return table;
    }

    public boolean hasNext() {
        // With size 35 and page size 10, pages load at offsets 0, 10, 20 and 30. Position then
        // reaches 40 and this returns false. A size of 0 returns false at once.
        return position < size;
    }

    Table fromQuery(Connection connection, ResultSet resultSet) throws SQLException, DataTypeException {
        return Table.fromQuery(connection, resultSet);
    }

    private Table loadPage(Connection connection) {
        // The count of '?' gives the index of the last caller parameter, and the LIMIT
        // placeholders take the next two. For "WHERE a=? AND b=?", argCount is 2, so the offset
        // binds at 3 and the page size at 4.
        int argCount = StringUtils.countMatches(query, "?");
        String qry = query + " LIMIT ?,?";

        try (PreparedStatement preparedStatement = connection.prepareStatement(qry)) {

            queryParameters.accept(preparedStatement);

            // offset and page size follow the query's own parameters
            preparedStatement.setInt(++argCount, position);
            preparedStatement.setInt(++argCount, pageSize);

            Table page = fromQuery(connection, preparedStatement.executeQuery());
            // Uses the position before it is advanced. With position 20, page size 10 and size 35,
            // this logs page 2 out of 4. The first page logs as 0.
            log.debug("Loaded page {} out of {} for table: {}", (int) Math.ceil(position / (double) pageSize), (int) Math.ceil(size / (double) pageSize), page.getTableName());

            // Only reached after a successful load, so a failed page keeps its offset.
            position += pageSize;


            return page;
        } catch ( Exception e) {
            throw new RuntimeException(e);
        }
    }


    private static int countSize(Connection connection, String query, MutedConsumer<PreparedStatement> queryParameters) {

        // The caller's parameters bind here at the same positions as in the paged query.
        try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM (" + query + ") as query")) {

            queryParameters.accept(ps);

            ResultSet resultSet = ps.executeQuery();

            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                throw new IllegalArgumentException("Could not retrieve table size");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
