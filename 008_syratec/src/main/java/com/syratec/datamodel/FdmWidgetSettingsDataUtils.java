/*
 * Static helpers for the three widget-settings tables, where an item ties a user to a key and each
 * key belongs to a category. Tables are created in category, key, item order, so each foreign key
 * refers to a table built earlier in the same call. Per-user deletion passes lazyDelete two
 * callbacks: one fetches a batch of key ids for the user, and one locks each key row and then
 * deletes that user's item under it. A migration method keeps only the agent application type that
 * has the most keys, deletes the data of every other type, and then drops that column and replaces
 * the unique index.
 */
package com.syratec.datamodel;

import com.syratec.inf.DBInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FdmWidgetSettingsDataUtils extends FdmDataUtilsBase {

    private static final Logger LOG = LoggerFactory.getLogger(FdmWidgetSettingsDataUtils.class);

    /**
     * Joined with category, key and item to build the three table names used in
     * createWidgetSettingsTables.
     */
    static final String TABLE_NAME_PREFIX = "widget_settings_";

    /**
     * The iteration cap and the sleep are passed to lazyDelete. The batch size is used separately,
     * as the limit parameter of the key-id query.
     */
    static final int DELETE_USER_ITEMS_MAX_ITERATIONS = 1_000;
    static final int DELETE_USER_ITEMS_BATCH_SIZE = 1_000;
    static final long DELETE_USER_ITEMS_SLEEP_MILLISECONDS = 1000L;

    /**
     * The unique key on (widget_settings_key_fk, user_fk) means at most one row matches.
     */
    static final String DELETE_ITEM_SQL =
        "delete from widget_settings_item\n" +
        "where widget_settings_key_fk = ?\n" +
        "    and user_fk = ?";

    /**
     * Returns the key id with a row lock held, or no row when the key does not exist.
     */
    static final String LOCK_KEY_TO_DELETE_ITEM_SQL =
        "select k.id\n" +
        "from widget_settings_key k\n" +
        "where k.id = ?\n" +
        "for update";

    /**
     * No order by, so the database decides which ids fill each batch.
     */
    static final String GET_KEY_IDS_TO_DELETE_ITEMS_SQL =
        "select i.widget_settings_key_fk as key_id\n" +
        "from widget_settings_item i\n" +
        "where i.user_fk = ?\n" +
        "limit ?";

    /**
     * Private, so the class is used only through its static methods.
     */
    private FdmWidgetSettingsDataUtils() {
    }

    /**
     * Any SQLException from createTable propagates to the caller. The item table allows one row
     * per key and user, and its separate user_fk index serves the per-user lookup used for
     * deletion.
     */
    public static void createWidgetSettingsTables(Connection conn) throws SQLException {
        createTable(
            conn,
            TABLE_NAME_PREFIX + "category",
            Arrays.asList(
                "`partition_fk` bigint not null",
                "`name` varchar(255) not null"
            ),
            Arrays.asList(
                "unique key `partition_fk_name_idx` (`partition_fk`, `name`)"
            ),
            new ArrayList<>()
        );
        createTable(
            conn,
            TABLE_NAME_PREFIX + "key",
            Arrays.asList(
                "`widget_settings_category_fk` bigint not null",
                "`name` varchar(255) not null"
            ),
            Arrays.asList(
                "unique key `widget_settings_category_fk_name_idx` (\n" +
                "    `widget_settings_category_fk`, `name`\n" +
                ")"
            ),
            Arrays.asList(
                "constraint `fk_widget_settings_item_widget_settings_category`\n" +
                "    foreign key (`widget_settings_category_fk`)\n" +
                "    references `widget_settings_category` (`id`)"
            )
        );
        createTable(
            conn,
            TABLE_NAME_PREFIX + "item",
            Arrays.asList(
                "`widget_settings_key_fk` bigint not null",
                "`user_fk` bigint not null",
                "`item_value` text default null"
            ),
            Arrays.asList(
                "unique key `widget_settings_key_fk_user_fk_idx` (\n" +
                "    `widget_settings_key_fk`, `user_fk`\n" +
                ")",
                "key `user_fk_idx` (`user_fk`)"
            ),
            Arrays.asList(
                "constraint `fk_widget_settings_item_widget_settings_key`\n" +
                "    foreign key (`widget_settings_key_fk`)\n" +
                "    references `widget_settings_key` (`id`)"
            )
        );
    }

    /**
     * A null userId gets past String.format, which prints "null", but fails when unboxed by
     * setLong inside either callback.
     */
    public static void deleteUserItems(DBInfo dbInfo, Long userId) {
        lazyDelete(
            dbInfo,
            (conn) -> getKeyIdsToDeleteItems(conn, userId),
            (conn, keyId) -> deleteItem(conn, keyId, userId),
            "Widget Setting Items",
            String.format("User ID: %d", userId),
            DELETE_USER_ITEMS_MAX_ITERATIONS,
            DELETE_USER_ITEMS_SLEEP_MILLISECONDS
        );
    }

    /**
     * If the key row cannot be locked, the delete is skipped. SQL failures are logged and rethrown
     * as RuntimeException.
     */
    private static void deleteItem(Connection conn, Long keyId, Long userId) {
        if (!lockKey(conn, keyId, userId)) {
            return;
        }
        // Runs only after lockKey has taken the key row lock through select ... for update.
        try (PreparedStatement stmt = conn.prepareStatement(DELETE_ITEM_SQL)) {
            stmt.setLong(1, keyId);
            stmt.setLong(2, userId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            LOG.error(
                "Cannot delete Widget Setting Item; Key ID: {}, User ID: {}",
                keyId, userId, e
            );
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true only when select ... for update finds the key row. A missing key is logged as a
     * warning and reported as false, while an SQL error is wrapped in RuntimeException.
     */
    private static boolean lockKey(Connection conn, Long keyId, Long userId) {
        boolean isLocked;
        try (PreparedStatement stmt = conn.prepareStatement(LOCK_KEY_TO_DELETE_ITEM_SQL)) {
            stmt.setLong(1, keyId);
            try (ResultSet rs = stmt.executeQuery()) {
                isLocked = rs.next();
            }
        } catch (SQLException e) {
            LOG.error(
                "Cannot lock Widget Setting Key to delete; ID: {}",
                keyId, e
            );
            throw new RuntimeException(e);
        }
        if (!isLocked) {
            LOG.warn(
                "Cannot lock Widget Setting Key to delete; ID: {}",
                keyId
            );
        }
        return isLocked;
    }

    /**
     * Builds a new list on each call, so ids whose items were deleted by deleteItem are not
     * returned again. An empty list means the user has no items left.
     */
    private static Collection<Long> getKeyIdsToDeleteItems(
        Connection conn,
        Long userId
    ) {
        Collection<Long> keyIds = new ArrayList<>();
        try (PreparedStatement stmt = conn.prepareStatement(GET_KEY_IDS_TO_DELETE_ITEMS_SQL)) {
            stmt.setLong(1, userId);
            // Each call returns at most 1,000 ids.
            stmt.setInt(2, DELETE_USER_ITEMS_BATCH_SIZE);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    keyIds.add(rs.getLong("key_id"));
                }
            }
        } catch (SQLException e) {
            LOG.error("Cannot retrieve Widget Setting Key IDs to delete Widget Setting Items for user ID: {}", userId, e);
            throw new RuntimeException(e);
        }
        return keyIds;
    }

    /**
     * The cleanup runs as one transaction with auto-commit switched off. On a runtime or SQL
     * failure it rolls back and rethrows the original exception, and a failed rollback is only
     * logged. The caller's auto-commit mode is restored in every case. The ALTER runs after that
     * commit, so the cleanup stays committed even if the ALTER fails.
     */
    public static void dropAgentApplicationTypeColumn(Connection conn) throws SQLException {
        LOG.debug("Preparing to drop \"agent_application_type_id\" column from \"widget_settings_category\" table");
        boolean autoCommitMode = conn.getAutoCommit();
        conn.setAutoCommit(false);
        try {
            // Null means no category has any key, and then nothing is deleted before the column is
            // dropped.
            Long agentApplicationTypeIdToPreserve = getAgentApplicationTypeIdToPreserve(conn);
            if (agentApplicationTypeIdToPreserve != null) {
                deleteIncorrectData(conn, agentApplicationTypeIdToPreserve);
            }
            conn.commit();
        } catch (RuntimeException | SQLException e) {
            try {
                conn.rollback();
            } catch (RuntimeException | SQLException re) {
                LOG.error("Unable to rollback transaction", re);
            }
            throw e;
        } finally {
            conn.setAutoCommit(autoCommitMode);
        }
        // Drops the old composite key before the column it covers, then adds the same
        // (partition_fk, name) unique key that createWidgetSettingsTables defines.
        try (Statement stmt = conn.createStatement()) {
            LOG.debug("Dropping \"agent_application_type_id\" column from \"widget_settings_category\" table");
            stmt.execute(
                "alter table `widget_settings_category`\n" +
                "drop key `partition_fk_agent_application_type_id_name_idx`,\n" +
                "drop column `agent_application_type_id`,\n" +
                "add unique key `partition_fk_name_idx` (`partition_fk`, `name`)"
            );
        } catch (SQLException e) {
            LOG.error("Cannot drop \"agent_application_type_id\" column from \"widget_settings_category\" table", e);
            throw e;
        }
    }

    /**
     * Counts keys per category type and returns the type with the most. For example, 5 keys under
     * type 1 and 3 under type 2 gives 1; on a tie, one of the tied types is returned. Categories
     * without keys drop out because of the inner join.
     */
    private static Long getAgentApplicationTypeIdToPreserve(Connection conn) {
        try (PreparedStatement stmt = conn.prepareStatement(
            "select c.agent_application_type_id, count(*) as cnt\n" +
            "from widget_settings_category c\n" +
            "     inner join widget_settings_key k\n" +
            "         on k.widget_settings_category_fk = c.id\n" +
            "group by c.agent_application_type_id\n" +
            "order by cnt desc\n" +
            "limit 1"
        )) {
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getLong("agent_application_type_id");
                }
            }
        } catch (SQLException e) {
            LOG.error(
                "Cannot retrieve Agent Application Type ID", e
            );
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Deletes items, then keys, then categories of every other type, in the child-to-parent order
     * that the item-to-key and key-to-category foreign keys require. A category whose type is null
     * does not satisfy != and is kept.
     */
    private static void deleteIncorrectData(Connection conn, Long agentApplicationTypeIdToPreserve) {
        try (PreparedStatement stmt = conn.prepareStatement(
            "delete from i\n" +
            "using widget_settings_category c\n" +
            "      inner join widget_settings_key k\n" +
            "          on k.widget_settings_category_fk = c.id\n" +
            "      inner join widget_settings_item i\n" +
            "          on i.widget_settings_key_fk = k.id\n" +
            "where c.agent_application_type_id != ?"
        )) {
            stmt.setLong(1, agentApplicationTypeIdToPreserve);
            stmt.executeUpdate();
        } catch (SQLException e) {
            LOG.error(
                "Cannot delete Widget Setting Items", e
            );
            throw new RuntimeException(e);
        }
        try (PreparedStatement stmt = conn.prepareStatement(
            "delete from k\n" +
            "using widget_settings_category c\n" +
            "      inner join widget_settings_key k\n" +
            "          on k.widget_settings_category_fk = c.id\n" +
            "where c.agent_application_type_id != ?"
        )) {
            stmt.setLong(1, agentApplicationTypeIdToPreserve);
            stmt.executeUpdate();
        } catch (SQLException e) {
            LOG.error(
                "Cannot delete Widget Setting Key", e
            );
            throw new RuntimeException(e);
        }
        try (PreparedStatement stmt = conn.prepareStatement(
            "delete from widget_settings_category\n" +
            "where agent_application_type_id != ?"
        )) {
            stmt.setLong(1, agentApplicationTypeIdToPreserve);
            stmt.executeUpdate();
        } catch (SQLException e) {
            LOG.error(
                "Cannot delete Widget Setting Category", e
            );
            throw new RuntimeException(e);
        }
    }
}
