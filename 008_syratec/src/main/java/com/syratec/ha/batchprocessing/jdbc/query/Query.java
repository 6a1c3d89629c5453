/*
 * Wraps one JDBC PreparedStatement so callers bind parameters in order with chained write calls
 * and then run it once as a query or an update. Each write binds at the current position, advances
 * it, and swaps the first remaining '?' in a copy of the SQL for the value, so the traced text
 * shows what was bound. prepare() logs that text and sets the timeout before either execute
 * method. Updates are retried on SQLException, and reads go through the ResultSet kept from
 * executeQuery.
 */
package com.syratec.ha.batchprocessing.jdbc.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.jboss.logging.Logger;

public final class Query implements QueryWriter, QueryReader {

    private static final Logger LOG = Logger.getLogger(Query.class);

    private static final int DEFAULT_MAX_ATTEMPT = 10;
    private static final boolean DEFAULT_TRACE_QUERY = true;
    private static final int DEFAULT_QUERY_TIMEOUT = 100;
    private static final int DEFAULT_TRACE_SIZE = 4095;

    private final PreparedStatement st;

    private final int maxAttempts;
    private final boolean trace;
    private final int traceSize;
    private final int queryTimeout;

    private int position;
    /**
     * Starts as the prepared SQL but is rewritten by every write and may be cut to traceSize in
     * prepare(), so it serves only as trace text and is never executed.
     */
    private String query;
    /**
     * Null until executeQuery runs; next and the getters dereference it, so they must come after
     * executeQuery.
     */
    private ResultSet rs;

    /**
     * Binding starts at index 1, and each setting comes from its system property or the default. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException, and any trace value
     * other than "true", ignoring case, turns tracing off.
     */
    public Query(Connection connection, String query) throws SQLException {
        this(connection,
                query,
                1,
                Integer.parseInt(
                        read("com.syratec.ha.batchprocessing.query.attempts_to_insert", DEFAULT_MAX_ATTEMPT)),
                Boolean.parseBoolean(
                        read("com.syratec.ha.batchprocessing.query.trace_enabled", DEFAULT_TRACE_QUERY)),
                Integer.parseInt(
                        read("com.syratec.ha.batchprocessing.query.trace_size", DEFAULT_TRACE_SIZE)),
                Integer.parseInt(
                        read("com.syratec.ha.batchprocessing.query.query_timeout", DEFAULT_QUERY_TIMEOUT))
        );
    }

    public Query(Connection connection,
                 String query,
                 int startFrom,
                 int maxAttempts,
                 boolean trace,
                 int traceSize,
                 int queryTimeout) throws SQLException {
        this.st = connection.prepareStatement(query);
        this.query =  query;
        // JDBC parameter indexes start at 1, so zero or negative start positions are raised to 1.
        this.position = startFrom >= 1 ? startFrom : 1;
        this.maxAttempts = maxAttempts;
        this.trace = trace;
        this.traceSize = traceSize;
        this.queryTimeout = queryTimeout;

    }

    public static Query select(Connection connection, String query) throws SQLException {
        return new Query(connection, query);
    }

    /**
     * Example: preparationSize 3 turns "id IN (%PLACEHOLDER%)" into "id IN (?,?,?)" before the
     * statement is prepared.
     */
    public static Query select(Connection connection, String query, int preparationSize) throws SQLException {
        return select(connection, prepareQuery(preparationSize, query));
    }

    public static Query update(Connection connection, String query, int preparationSize) throws SQLException {
        return new Query(connection, prepareQuery(preparationSize, query));
    }

    public static Query insert(Connection connection, String query, int preparationSize, String template) throws SQLException {
        return new Query(connection, prepareInsert(preparationSize, query, template));
    }

    @Override
    public Query write(Long val) {
        try {
            // A null Long binds SQL NULL typed BIGINT, while the trace text receives "null".
            if (val == null) {
                st.setNull(position, Types.BIGINT);
            } else {
                st.setLong(position, val);
            }
            ++position;
            update(val);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Query write(Integer val) {
        try {
            if (val == null) {
                st.setNull(position, Types.INTEGER);
            } else {
                st.setInt(position, val);
            }
            ++position;
            update(val);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Query write(String val) {
        try {
            // StringUtils.isEmpty is true for both null and "", so both bind VARCHAR NULL.
            if (StringUtils.isEmpty(val)) {
                st.setNull(position, Types.VARCHAR);
            } else {
                st.setString(position, val);
            }
            ++position;
            update(val);
            return this;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Query write(Collection<Long> ids) {
        // Ids bind through write(Long) in iteration order at consecutive positions; a null
        // collection binds nothing and leaves position unchanged.
        if (ids != null) {
            ids.forEach(this::write);
        }
        return this;
    }

    @Override
    public void close() throws SQLException {
        st.close();
    }

    @Override
    public QueryReader executeQuery() throws SQLException {
        prepare();
        rs = st.executeQuery();
        return this;
    }

    private void prepare() throws SQLException {
        // The cut to traceSize characters is stored back into query, so later logging sees the
        // shortened text.
        if (trace) {
            int length = query.length();
            if (length > traceSize) {
                query = query.substring(0, traceSize);
            }
            LOG.debug(query);
        }
        // Applied on each execute call; JDBC counts this timeout in seconds.
        st.setQueryTimeout(queryTimeout);
    }

    @Override
    public void executeUpdate() throws SQLException {
        prepare();
        // attempt counts failures. With maxAttempts 10 the statement runs at most ten times and
        // the tenth SQLException is rethrown; a value of 1 or less still allows one run. Retries
        // follow at once, with no pause.
        int attempt = 0;
        while (true) {
            LOG.debugf("Attempting %s time to execute update", attempt + 1);
            try {
                st.executeUpdate();
                return;
            } catch (SQLException ex) {
                LOG.debug("Attempt failed with exception: ", ex);
                ++attempt;
                if (attempt >= maxAttempts) {
                    throw ex;
                }
            }
        }
    }

    @Override
    public boolean next() throws SQLException {
        return rs.next();
    }

    @Override
    public Long getLong(String name) throws SQLException {
        // getLong returns 0 for SQL NULL, so toObjectValue checks wasNull to give null instead.
        Long value = toObjectValue(rs.getLong(name));
        notifyRead(name, value);
        return value;
    }

    @Override
    public String getString(String name) throws SQLException {
        String value = rs.getString(name);
        notifyRead(name, value);
        return value;
    }

    @Override
    public Boolean getBoolean(String name) throws SQLException {
        Boolean value = toObjectValue(rs.getBoolean(name));
        notifyRead(name, value);
        return value;
    }

    @Override
    public Integer getInt(String name) throws SQLException {
        Integer value = toObjectValue(rs.getInt(name));
        notifyRead(name, value);
        return value;
    }

    private <T> void notifyRead(String name, T value) {
        if (trace) {
            LOG.debugf("Read row %s, got %s", name, value);
        }
    }

    // Substitutes the bound value into the query text used for tracing
    private <T> void update(T val) {
        if (val instanceof String) {
            // quoteReplacement keeps '$' and '\' in values from being read as group references.
            // Binding 5 and then "a" turns "VALUES (?,?)" into "VALUES (5,'a')".
            query = query.replaceFirst("\\?", Matcher.quoteReplacement(StringEscapeUtils.escapeJava('\'' + (String) val + '\'')));
        } else {
            query = query.replaceFirst("\\?", Matcher.quoteReplacement(StringEscapeUtils.escapeJava(String.valueOf(val))));
        }

        if (LOG.isTraceEnabled()) {
            LOG.tracef("Fixed %s at position %d", val, position);
        }
    }

    /**
     * wasNull is consulted only for 0 or false, the values JDBC returns for a NULL column.
     */
    private Integer toObjectValue(int val) throws SQLException {
        return val == 0 && rs.wasNull() ? null : val;
    }

    private Long toObjectValue(long val) throws SQLException {
        return val == 0 && rs.wasNull() ? null : val;
    }

    private Boolean toObjectValue(boolean val) throws SQLException {
        return !val && rs.wasNull() ? null : val;
    }

    /**
     * Replaces only the first %PLACEHOLDER% with count comma-joined '?' marks. A count of 0 gives
     * an empty list, and a query without the token comes back unchanged.
     */
    public static String prepareQuery(int count, String query) {
        String result = query.replaceFirst("%PLACEHOLDER%", Stream.generate(() -> "?")
                .limit(count)
                .collect(Collectors.joining(",")));
        if (LOG.isTraceEnabled()) {
            LOG.trace(result);
        }
        return result;
    }

    /**
     * Appends rather than substitutes: "INSERT INTO t VALUES " with template "(?,?)" and count 2
     * gives "INSERT INTO t VALUES (?,?),(?,?)".
     */
    public static String prepareInsert(int count, String query, String template) {
        String result = query + Stream.generate(() -> template)
                .limit(count)
                .collect(Collectors.joining(","));
        if (LOG.isTraceEnabled()) {
            LOG.trace(result);
        }
        return result;
    }

    private static <T> String read(String key, T defaultValue) {
        return System.getProperty(key, String.valueOf(defaultValue));
    }
}
