/*
 * Installs and removes a per-account SQL trigger that adds a row to the shared
 * multi_channel_backlog table for each new multi-channel row, and clears backlog rows that are not
 * yet queued. Table and trigger names come from templates whose ACCOUNT_ID placeholder is replaced
 * by the numeric id. Enabling drops any existing trigger before creating it, while disabling only
 * drops it. Each call uses a Connection supplied by the caller and closes the Statements it opens.
 */
package com.syratec.scc.sync;

import com.syratec.inf.cdr.interfaces.MultiChannelDataFieldSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.jboss.logging.Logger;

public class MultiChannelDataSync {

    private static final String ACCOUNT_ID = "ACCOUNT_ID";
    /**
     * For account 42 this becomes account_42_multi_channel_data, and the trigger name becomes
     * account_42_multi_channel_data_ai.
     */
    private static final String TABLE_NAME = "account_" + ACCOUNT_ID + "_multi_channel_data";
    private static final String TRIGGER_NAME = "account_" + ACCOUNT_ID + "_multi_channel_data_ai";
    private static final Logger LOG = Logger.getLogger(MultiChannelDataSync.class);

    private MultiChannelDataSync() {}

    public static void enableTrigger(Connection connection, long accountId) throws SQLException {
        LOG.debug("enableTrigger() for account " + accountId);

        try (Statement statement = connection.createStatement()) {
            String triggerName = TRIGGER_NAME.replace(ACCOUNT_ID, String.valueOf(accountId));
            String tableName = TABLE_NAME.replace(ACCOUNT_ID, String.valueOf(accountId));

            // Done first because create trigger fails when a trigger of that name already exists,
            // so calling this again replaces the old trigger.
            dropTrigger(connection, triggerName);

            // Only rows whose source is null or in the transcript source list get a backlog row,
            // with -1 stored in file_transfer_credentials_fk.
            String sql = "create trigger " + triggerName +
                " after insert on " + tableName +
                " for each row begin " +
                "if ((NEW.source is null) OR (NEW.source in (" + MultiChannelDataFieldSource.getTranscriptSourcesSQL() + "))) then " +
                "insert into " + "multi_channel_backlog" +
                " (session_guid, campaign_fk, file_transfer_credentials_fk, media_type_fk) " +
                "values (NEW.session_guid, NEW.campaign_fk, -1, NEW.media_type_fk); end if; end";
            statement.executeUpdate(sql);

            LOG.debug("enabled trigger " + triggerName + " for table " + tableName);
        }
    }

    public static void disableTrigger(Connection connection, long accountId) throws SQLException {
        LOG.debug("disableTrigger() for account " + accountId);

        String triggerName = TRIGGER_NAME.replace(ACCOUNT_ID, String.valueOf(accountId));
        String tableName = TABLE_NAME.replace(ACCOUNT_ID, String.valueOf(accountId));

        dropTrigger(connection, triggerName);

        LOG.debug("disabled trigger " + triggerName + " for table " + tableName);
    }

    private static void dropTrigger(Connection connection, String triggerName) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("drop trigger if exists " + triggerName);
        }
    }

    public static void cleanupQueued(Connection connection) throws SQLException {
        LOG.debug("cleanupQueued()");

        try (Statement statement = connection.createStatement()) {
            // Only rows whose queued_ts is 0 are removed; rows with any other value stay.
            statement.executeUpdate("delete from multi_channel_backlog where queued_ts = 0");
        }
    }
}
