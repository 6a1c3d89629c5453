/*
 * Stores per-batch log messages in the batch_log table and reads or prunes them. init queues table
 * creation on a single-thread executor. Each log call splits its message into UTF-8 chunks of at
 * most maxMessageSizeBytes and queues one insert task, so writes run off the caller's thread in
 * submission order. BatchLogger instances carry fixed ids and forward to log, while reads and
 * deletes run synchronously on their own connection.
 */
package com.syratec.ha.batchprocessing.logger;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.impl.CustomerTableImpl;
import com.syratec.ha.batchprocessing.jdbc.query.Query;
import com.syratec.ha.batchprocessing.jdbc.query.QueryWriter;
import com.syratec.service.annotations.VccService;
import com.syratec.time.SystemTime;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;
import javax.sql.DataSource;

@VccService(name = BatchLoggerService.SERVICE_NAME, dependsOn = {"EJB", "DCComRmq", "HAManager"})
public class BatchLoggerService implements IBatchLoggerService {

    public static final String SERVICE_NAME = "BatchLoggerService";

    private static final int KB_100 = 100 * 1024;

    // The upper byte bound for one stored message row: 100 KiB unless the system property
    // overrides it.
    private final int maxMessageSizeBytes;
    private final ExecutorService executor;
    private final DataSource dataSource;

    @Inject
    public BatchLoggerService(@Named("GRDBDataSource") DataSource dataSource) {
        // A single worker with a 1024-slot bounded queue keeps inserts ordered; when the queue is
        // full, the logging caller runs its insert itself.
        this(dataSource,
                new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<>(1024),
                        F9ThreadFactoryFactory.newThreadFactory(SERVICE_NAME), new ThreadPoolExecutor.CallerRunsPolicy()),
                Integer.parseInt(System.getProperty("com.syratec.ha.batchprocessing.max_bytes_per_log_insert", String.valueOf(KB_100))));
    }

    // Takes the executor and chunk size directly instead of building them from system properties.
    BatchLoggerService(DataSource dataSource, ExecutorService executor, int maxMessageSizeBytes) {
        this.dataSource = dataSource;
        this.executor = executor;
        this.maxMessageSizeBytes = maxMessageSizeBytes;
    }

    @PostConstruct
    public void init() {
        // Runs on the same single-thread executor as the inserts, so it runs before any insert
        // queued after it. A failure surfaces on the worker thread, not to init's caller.
        executor.execute(this::createTable);
    }

    @Override
    public List<ILogMessage> messages(long batchId) {
        List<ILogMessage> messages = new ArrayList<>();
        try (Connection connection = dataSource.getConnection();
             PreparedStatement st = connection.prepareStatement(ILogMessage.SELECT_ALL_MESSAGES_QUERY)) {
            st.setLong(1, batchId);
            ResultSet resultSet = st.executeQuery();
            while (resultSet.next()) {
                // NULL group or domain ids are read back as null, not as the 0 of getLong.
                Long domainId = CustomerTableImpl.getNullableLong(resultSet, ILogMessage.DOMAIN_ID);
                Long groupId = CustomerTableImpl.getNullableLong(resultSet, ILogMessage.GROUP_ID);
                long timestamp = resultSet.getLong(ILogMessage.TIMESTAMP);
                // Level.valueOf throws IllegalArgumentException for stored level text that is not
                // an enum constant name.
                ILogMessage.Level level = ILogMessage.Level.valueOf(resultSet.getString(ILogMessage.LEVEL));
                String message = resultSet.getString(ILogMessage.MESSAGE);
                messages.add(new LogMessage(batchId, groupId, domainId, timestamp, level, message));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return messages;
    }

    // Keeps a batch's newest offset messages and deletes the rest. With 12 rows and offset 10, the
    // select yields the 2 oldest ids and the delete ends in "IN (?,?)".
    public void clean(long batchId, int offset) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement st = connection.prepareStatement(ILogMessage.SELECT_EXCESS_MESSAGES_QUERY)) {
            st.setLong(1, batchId);
            st.setInt(2, offset);
            ResultSet excess = st.executeQuery();

            List<Long> idsToRemove = new ArrayList<>();
            while (excess.next()) {
                idsToRemove.add(excess.getLong(1));
            }
            // Returning here avoids building an empty "IN ()" list, which is not valid SQL.
            if (idsToRemove.isEmpty()) {
                return;
            }

            String query = ILogMessage.REMOVE_FIRST_N_MESSAGES_QUERY + '(' + Stream.generate(() -> "?").limit(idsToRemove.size()).collect(Collectors.joining(",")) + ')';

            try (PreparedStatement rst = connection.prepareStatement(query)) {
                for (int i = 0; i < idsToRemove.size(); ++i) {
                    rst.setLong(i + 1, idsToRemove.get(i));
                }
                rst.executeUpdate();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void clean(long batchId) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement st = connection.prepareStatement(ILogMessage.REMOVE_BATCH_MESSAGES_QUERY)) {
            st.setLong(1, batchId);
            st.executeUpdate();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public IBatchLogger groupMessage(long batchId, long groupId) {
        // The absent id is null, which Query.write(Long) stores as SQL NULL.
        return new BatchLogger(this, batchId, groupId, null);
    }

    @Override
    public IBatchLogger domainMessage(long batchId, long domainId) {
        return new BatchLogger(this, batchId, null, domainId);
    }

    @Override
    public IBatchLogger systemMessage(long batchId) {
        return new BatchLogger(this, batchId, null, null);
    }

    // Creates the table if it is missing, then checks for group_id. With no matching row, the
    // column and its index are added; otherwise the existing column is redefined as a nullable
    // BIGINT.
    private void createTable() {
        try (Connection connection = dataSource.getConnection();
             Statement create = connection.createStatement();
             Statement precaution = connection.createStatement();
             Statement alter = connection.createStatement()) {
            create.execute(ILogMessage.CREATE_TABLE);
            ResultSet rs = precaution.executeQuery(ILogMessage.ALTER_TABLE_PRECAUTION);
            if (!rs.next()) {
                alter.execute(ILogMessage.ALTER_TABLE_1);
            } else {
                alter.execute(ILogMessage.ALTER_TABLE_2);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    // Cuts on byte boundaries, not character boundaries. With the 102,400-byte default, a
    // 250,000-byte message yields chunks of 102,400, 102,400 and 45,200 bytes. The do-while always
    // runs once, so an empty message still gives one empty chunk and one row.
    private List<String> split(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        int pos = 0;

        // This only presizes the list; the loop below decides the real chunk count.
        int length = (int) Math.ceil((float) bytes.length / maxMessageSizeBytes);
        List<String> result = new ArrayList<>(length);

        do {
            int chunk = Math.min(bytes.length - pos, maxMessageSizeBytes);
            byte[] substring = new byte[chunk];
            System.arraycopy(bytes, pos, substring, 0, chunk);
            result.add(new String(substring, StandardCharsets.UTF_8));
            pos += chunk;
        } while (pos < bytes.length);

        return result;
    }

    @Override
    public void log(long batchId, Long groupId, Long domainId, ILogMessage.Level level, String message) {
        // The split happens on the caller's thread, so the task captures finished chunks. message
        // must not be null, since getBytes is called on it.
        List<String> subMessages = split(message);
        executor.execute(() -> {
            // One connection serves every chunk of the message. Each chunk becomes its own row
            // through a fresh Query, with its own retries and a timestamp read when that chunk is
            // written.
            try (Connection connection = dataSource.getConnection()) {
                subMessages.forEach(subMessage -> {
                    try (QueryWriter insert = new Query(connection, ILogMessage.INSERT_NEW_LOG_MESSAGE_QUERY)) {
                        insert.write(batchId)
                                .write(groupId)
                                .write(domainId)
                                .write(SystemTime.asMillis())
                                .write(level.name())
                                .write(subMessage)
                                .executeUpdate();
                    } catch (SQLException ex) {
                        // A failing chunk ends the forEach, so later chunks of the same message
                        // are not inserted.
                        throw new RuntimeException(ex);
                    }
                });
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @PreDestroy
    public void destroy() {
        // shutdownNow interrupts the running task and drops queued ones, so pending log inserts
        // are discarded rather than written.
        executor.shutdownNow();
    }
}
