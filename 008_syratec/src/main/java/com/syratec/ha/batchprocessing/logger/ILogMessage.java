/*
 * Describes one stored batch log entry and holds the SQL and column labels that BatchLoggerService
 * uses for the batch_log table.
 */
package com.syratec.ha.batchprocessing.logger;

import java.io.Serializable;
import java.time.Instant;

public interface ILogMessage extends Serializable {
    String TABLE = "batch_log";
    /**
     * The created table has no group_id column; BatchLoggerService.createTable adds it or makes it
     * nullable afterwards, after the SHOW COLUMNS check below.
     */
    String CREATE_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s ("
            + "%n  id BIGINT(20) NOT NULL AUTO_INCREMENT,"
            + "%n  batch_id BIGINT(20) NOT NULL,"
            + "%n  domain_id BIGINT(20) DEFAULT NULL,"
            + "%n  timestamp BIGINT NOT NULL,"
            + "%n  level VARCHAR(75) NOT NULL,"
            + "%n  message TEXT NOT NULL,"
            + "%n"
            + "%n  PRIMARY KEY (id),"
            + "%n  KEY batch_idx (batch_id),"
            + "%n  KEY domain_idx (domain_id)"
            + "%n) ENGINE=InnoDB DEFAULT CHARSET=latin1;", TABLE);
    String ALTER_TABLE_PRECAUTION = String.format("SHOW COLUMNS FROM %s LIKE 'group_id';", TABLE);
    String ALTER_TABLE_1 = String.format("ALTER TABLE %s ADD COLUMN group_id BIGINT(20) DEFAULT NULL, ADD KEY group_idx (group_id);", TABLE);
    String ALTER_TABLE_2 = String.format("ALTER TABLE %s MODIFY group_id BIGINT(20) DEFAULT NULL;", TABLE);
    /**
     * The parameter order is batch_id, group_id, domain_id, timestamp, level, message, matching
     * the write chain in log.
     */
    String INSERT_NEW_LOG_MESSAGE_QUERY = String.format("INSERT INTO %s (batch_id, group_id, domain_id, timestamp, level, message) VALUES (?,?,?,?,?,?)", TABLE);
    String SELECT_ALL_MESSAGES_QUERY = String.format("SELECT id, batch_id, group_id, domain_id, timestamp, level, message FROM %s WHERE batch_id = ?", TABLE);
    /**
     * Orders newest first and skips the first ? rows. The upper bound is Long.MAX_VALUE, so every
     * older row past the offset is returned.
     */
    String SELECT_EXCESS_MESSAGES_QUERY = String.format("SELECT id FROM %s WHERE batch_id = ? ORDER BY timestamp DESC LIMIT ?, 9223372036854775807", TABLE);
    /**
     * Ends with IN, so the caller appends a parenthesized list of id markers.
     */
    String REMOVE_FIRST_N_MESSAGES_QUERY = String.format("DELETE FROM %s WHERE id IN ", TABLE);
    String REMOVE_BATCH_MESSAGES_QUERY = String.format("DELETE FROM %s WHERE batch_id = ?", TABLE);

    /**
     * Column labels used when reading result rows.
     */
    String BATCH_ID = "batch_id";
    String GROUP_ID = "group_id";
    String DOMAIN_ID = "domain_id";
    String TIMESTAMP = "timestamp";
    String LEVEL = "level";
    String MESSAGE = "message";

    long batchId();

    Long groupId();

    Long domainId();

    Instant timestamp();

    Type type();

    Level level();

    String message();

    enum Type {
        DOMAIN, SYSTEM
    }

    enum Level {
        ERROR, INFO
    }
}
