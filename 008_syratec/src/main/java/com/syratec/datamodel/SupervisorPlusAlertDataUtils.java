/*
 * Removes a user's Supervisor Plus alert data in batches and creates the tables that data lives
 * in. deleteUserAlerts passes two callbacks to lazyDelete from the base class. getAlertsToDelete
 * returns up to 1000 alert IDs still tied to the user, and deleteAlert removes one alert's rows
 * for that user on the given connection. deleteAlert locks the alert row and removes the user's
 * parameter, notification and user-reference rows, children first. It deletes the alert itself
 * only when the user created it and no other supervisor still references it.
 * createAllAlertRelatedTables builds the five tables parents first, so each foreign key's target
 * already exists.
 */
package com.syratec.datamodel;

import com.syratec.inf.DBInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupervisorPlusAlertDataUtils extends FdmDataUtilsBase {

    private static final Logger LOG = LoggerFactory.getLogger(SupervisorPlusAlertDataUtils.class);

    /**
     * Prepended only to the `alert` table name. The other tables, their foreign keys and every SQL
     * constant here spell out `sup_plus_alert` literally, so changing this value would leave them
     * pointing at a different table.
     */
    static final String TABLE_NAME_PREFIX = "sup_plus_";

    /**
     * Passed straight to lazyDelete together with the sleep value below; how they bound the loop
     * is decided there.
     */
    static final int DELETE_ALERTS_MAX_ITERATIONS = 1_000;
    /**
     * Bound to the final `limit ?` of GET_ALERTS_TO_DELETE_SQL, so one call of getAlertsToDelete
     * returns at most 1000 IDs.
     */
    static final int DELETE_ALERTS_BATCH_SIZE = 1000;
    static final long DELETE_ALERTS_SLEEP_MILLISECONDS = 1_000;

    /**
     * Parameters 1 and 2 are both the user ID. The first branch finds alerts the user created that
     * have no sup_plus_alert_users row at all; the second finds alerts listing the user as a
     * supervisor. No alert can be in both branches, since the first needs zero user rows and the
     * second at least one. The unique (alert, supervisor) key gives each alert one row in the
     * second branch, so `union all` yields no duplicate IDs. The trailing `limit` caps the
     * combined result.
     */
    static final String GET_ALERTS_TO_DELETE_SQL =
            "(select a.id\n" +
            " from sup_plus_alert a\n" +
            "      left join sup_plus_alert_users au\n" +
            "          on au.sup_plus_alert_fk = a.id\n" +
            " where a.created_by_user_fk = ?\n" +
            "     and au.sup_plus_alert_fk is null)\n" +
            "union all\n" +
            "(select a.id\n" +
            " from sup_plus_alert a\n" +
            "      left join sup_plus_alert_users au\n" +
            "          on au.sup_plus_alert_fk = a.id\n" +
            " where au.supervisor_user_fk = ?)\n" +
            "limit ?";

    /**
     * Returns the ID only if the row still exists. With `for update` it also locks that row, so
     * other locking reads or writes of the same alert wait until the connection's transaction
     * ends.
     */
    static final String LOCK_ALERT_TO_DELETE_SQL =
            "select a.id\n" +
            "from sup_plus_alert a\n" +
            "where a.id = ?\n" +
            "for update";

    /**
     * Yields a row only when the user created the alert and no sup_plus_alert_users row is left.
     * It runs after this user's own link has been removed, so a row here means no other supervisor
     * still holds the alert.
     */
    static final String ALERT_CAN_BE_DELETED_CHECK_SQL =
            "select 1\n" +
            "from sup_plus_alert a\n" +
            "     left join sup_plus_alert_users au\n" +
            "         on au.sup_plus_alert_fk = a.id\n" +
            "where a.id = ?\n" +
            "    and a.created_by_user_fk = ?\n" +
            "    and au.sup_plus_alert_fk is null";

    /**
     * Multi-table delete that removes only `ap` rows, found by joining this user's notifications
     * for the alert to their parameters. It must run before DELETE_ALERT_NOTIFICATIONS_SQL because
     * sup_plus_alert_parameter's foreign key points at sup_plus_alert_notification.
     */
    static final String DELETE_ALERT_PARAMETERS_SQL =
            "delete from ap\n" +
            "using sup_plus_alert_notification an\n" +
            "      inner join sup_plus_alert_parameter ap\n" +
            "          on ap.sup_plus_alert_notification_fk = an.id\n" +
            "where an.sup_plus_alert_fk = ?\n" +
            "    and an.supervisor_user_fk = ?";

    /**
     * Must run before DELETE_ALERT_USERS_SQL because the notification table's composite foreign
     * key references (alert, supervisor) in sup_plus_alert_users. Every notification of this user
     * for the alert goes, since that pair is not unique in the notification table.
     */
    static final String DELETE_ALERT_NOTIFICATIONS_SQL =
            "delete from sup_plus_alert_notification\n" +
            "where sup_plus_alert_fk = ?\n" +
            "    and supervisor_user_fk = ?";

    static final String DELETE_ALERT_USERS_SQL =
            "delete from sup_plus_alert_users\n" +
            "where sup_plus_alert_fk = ?\n" +
            "    and supervisor_user_fk = ?";

    /**
     * Filters on the alert alone, so it removes condition fields regardless of user. It is reached
     * only once the alert row itself is about to be deleted.
     */
    static final String DELETE_ALERT_CONDITION_FIELDS_SQL =
            "delete from sup_plus_alert_condition_field\n" +
            "where sup_plus_alert_fk = ?";

    static final String DELETE_ALERT_SQL =
            "delete from sup_plus_alert\n" +
            "where id = ?";

    /**
     * Static members only; instances are never created.
     */
    private SupervisorPlusAlertDataUtils() { }

    /**
     * Each alert ID returned by the query callback goes to deleteAlert with the same userId. An
     * alert that deleteAlert finishes without error no longer matches GET_ALERTS_TO_DELETE_SQL for
     * this user: either its row is gone or the user's sup_plus_alert_users row was removed. Later
     * batches therefore reach new IDs.
     */
    public static void deleteUserAlerts(DBInfo dbInfo, Long userId) {
        lazyDelete(
                dbInfo,
                (conn) -> getAlertsToDelete(conn, userId),
                (conn, alertId) -> deleteAlert(conn, userId, alertId),
                "Supervisor Plus Alerts",
                String.format("User ID: %d", userId),
                DELETE_ALERTS_MAX_ITERATIONS,
                DELETE_ALERTS_SLEEP_MILLISECONDS
        );
    }

    /**
     * Example: alert 7 was created by user 3 and lists supervisors 3 and 5. For userId 3, the lock
     * succeeds and user 3's parameters, notifications and user row are deleted. The check then
     * still sees user 5's row and returns, so alert 7 and its condition fields stay for user 5.
     */
    private static void deleteAlert(Connection conn, Long userId, Long alertId) {
        try {
            // No row means the alert was deleted after the batch was read, so there is nothing
            // left to remove.
            if (!lockAlert(conn, userId, alertId)) {
                return;
            }

            // Child-first order follows the foreign keys: parameter, then notification, then alert
            // user. Any other order would hit the constraints.
            deleteAlertParameters(conn, userId, alertId);
            deleteAlertNotifications(conn, userId, alertId);
            deleteAlertUsers(conn, userId, alertId);

            // Returns normally when other supervisors still reference the alert or this user did
            // not create it; only this user's links have been removed.
            if (!alertCanBeDeleted(conn, userId, alertId)) {
                return;
            }

            deleteAlertConditionFields(conn, alertId);
        } catch (SQLException e) {
            // Wrapped unchecked because deleteAlert declares no checked exceptions. Every helper
            // above logs before rethrowing, so nothing is logged here.
            throw new RuntimeException(e);
        }

        // Reached only after the check passed and the condition fields were deleted, so no user,
        // notification or condition-field row still points at this alert.
        try (PreparedStatement stmt = conn.prepareStatement(DELETE_ALERT_SQL)) {
            stmt.setLong(1, alertId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            LOG.error("Cannot delete Supervisor Plus Alert; ID:{}, User ID:{}", alertId, userId, e);
            throw new RuntimeException(e);
        }
    }

    private static void deleteAlertConditionFields(Connection conn, Long alertId) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(DELETE_ALERT_CONDITION_FIELDS_SQL)) {
            stmt.setLong(1, alertId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            LOG.error("Cannot delete Supervisor Plus Alert condition fields; Alert ID:{}", alertId, e);
            throw e;
        }
    }

    /**
     * Only the existence of a row matters; `rs.next()` returning false means the alert must stay.
     */
    private static boolean alertCanBeDeleted(Connection conn, Long userId, Long alertId) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(ALERT_CAN_BE_DELETED_CHECK_SQL)) {
            stmt.setLong(1, alertId);
            stmt.setLong(2, userId);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            LOG.error("Cannot find if Supervisor Plus Alert can be deleted; ID:{}", alertId, e);
            throw e;
        }
    }

    private static void deleteAlertUsers(Connection conn, Long userId, Long alertId) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(DELETE_ALERT_USERS_SQL)) {
            stmt.setLong(1, alertId);
            stmt.setLong(2, userId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            LOG.error("Cannot delete Supervisor Plus Alert user references; Alert ID:{}, User ID:{}", alertId, userId, e);
            throw e;
        }
    }

    private static void deleteAlertNotifications(Connection conn, Long userId, Long alertId) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(DELETE_ALERT_NOTIFICATIONS_SQL)) {
            stmt.setLong(1, alertId);
            stmt.setLong(2, userId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            LOG.error("Cannot delete Supervisor Plus Alert notifications; Alert ID:{}, User ID:{}", alertId, userId, e);
            throw e;
        }
    }

    private static void deleteAlertParameters(Connection conn, Long userId, Long alertId) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(DELETE_ALERT_PARAMETERS_SQL)) {
            stmt.setLong(1, alertId);
            stmt.setLong(2, userId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            LOG.error("Cannot delete Supervisor Plus Alert parameters; Alert ID:{}, User ID:{}", alertId, userId, e);
            throw e;
        }
    }

    /**
     * Returns true when the row exists and the lock is held. It returns false after a warning when
     * no row matches, and logs and rethrows any SQLException.
     */
    private static boolean lockAlert(Connection conn, Long userId, Long alertId) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(LOCK_ALERT_TO_DELETE_SQL)) {
            stmt.setLong(1, alertId);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException e) {
            LOG.error("Cannot lock Supervisor Plus Alert to delete; ID:{}", alertId, e);
            throw e;
        }
        LOG.warn("Cannot lock Supervisor Plus Alert to delete; ID:{}", alertId);
        return false;
    }

    /**
     * Returns an empty collection when nothing is left for the user. A SQL failure is logged and
     * becomes a RuntimeException.
     */
    private static Collection<Long> getAlertsToDelete(Connection conn, Long userId) {
        Collection<Long> alertIds = new ArrayList<>();
        try (PreparedStatement stmt = conn.prepareStatement(GET_ALERTS_TO_DELETE_SQL)) {
            stmt.setLong(1, userId);
            stmt.setLong(2, userId);
            stmt.setInt(3, DELETE_ALERTS_BATCH_SIZE);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    alertIds.add(rs.getLong("id"));
                }
            }
        } catch (SQLException e) {
            LOG.error("Cannot retrieve Supervisor Plus Alerts to delete for user ID:{}", userId, e);
            throw new RuntimeException(e);
        }
        return alertIds;
    }

    /**
     * Creation order matters because each foreign key needs its target table: the alert table
     * first, then condition fields and users that reference it, then notifications that reference
     * users, then parameters that reference notifications. The last argument of each call holds
     * the constraints, which is empty for the root table.
     */
    public static void createAllAlertRelatedTables(Connection conn) throws SQLException {
        // alerts
        createTable(
                conn,
                TABLE_NAME_PREFIX + "alert",
                Arrays.asList(
                        "`name` varchar(128) not null",
                        "`is_enabled` boolean not null default false",
                        "`alert_condition` text default null"
                ),
                Arrays.asList(
                        "key `name_idx` (`name`)",
                        "key `is_enabled_idx` (`is_enabled`)"
                ),
                new ArrayList<>()
        );
        // alert-related tables
        createTable(
                conn,
                "sup_plus_alert_condition_field",
                Arrays.asList(
                        "`sup_plus_alert_fk` bigint not null",
                        "`data_source_id` bigint not null",
                        "`name` varchar(255) not null"
                ),
                Arrays.asList(
                        "unique key `sup_plus_alert_fk_data_source_id_name_idx` (\n" +
                                "    `sup_plus_alert_fk`, `data_source_id`, `name`\n" +
                                ")",
                        "key `data_source_id_name_idx` (`data_source_id`, `name`)"
                ),
                Arrays.asList(
                        "constraint `fk_sup_plus_alert_condition_field_sup_plus_alert`\n" +
                                "    foreign key (`sup_plus_alert_fk`)\n" +
                                "    references `sup_plus_alert` (`id`)"
                )
        );
        // The (alert, supervisor) unique key forbids duplicate links and supplies the indexed
        // column pair that the notification table's composite foreign key references. The reversed
        // key leads with the supervisor, matching the `supervisor_user_fk` filter in
        // GET_ALERTS_TO_DELETE_SQL's second branch.
        createTable(
                conn,
                "sup_plus_alert_users",
                Arrays.asList(
                        "`sup_plus_alert_fk` bigint not null",
                        "`supervisor_user_fk` bigint not null"
                ),
                Arrays.asList(
                        "unique key `sup_plus_alert_fk_supervisor_user_fk_idx` (\n" +
                                "    `sup_plus_alert_fk`, `supervisor_user_fk`\n" +
                                ")",
                        "unique key `supervisor_user_fk_sup_plus_alert_fk_idx` (\n" +
                                "    `supervisor_user_fk`, `sup_plus_alert_fk`\n" +
                                ")"
                ),
                Arrays.asList(
                        "constraint `fk_sup_plus_alert_users_sup_plus_alert`\n" +
                                "    foreign key (`sup_plus_alert_fk`)\n" +
                                "    references `sup_plus_alert` (`id`)"
                )
        );
        createTable(
                conn,
                "sup_plus_alert_notification",
                Arrays.asList(
                        "`sup_plus_alert_fk` bigint not null",
                        "`supervisor_user_fk` bigint not null",
                        "`custom_info` text default null",
                        "`sup_plus_alert_notification_method_id` bigint not null",
                        "`is_enabled` boolean not null default false",
                        "`send_when_offline` boolean not null default false"
                ),
                Arrays.asList(
                        "key `sup_plus_alert_fk_supervisor_user_fk_idx` (\n" +
                                "    `sup_plus_alert_fk`, `supervisor_user_fk`\n" +
                                ")",
                        "key `supervisor_user_fk_idx` (`supervisor_user_fk`)",
                        "key `sup_plus_alert_notification_method_id_idx` (\n" +
                                "    `sup_plus_alert_notification_method_id`\n" +
                                ")",
                        "key `is_enabled_idx` (`is_enabled`)",
                        "key `send_when_offline_idx` (`send_when_offline`)"
                ),
                Arrays.asList(
                        "constraint `fk_sup_plus_alert_notification_alert_users`\n" +
                                "    foreign key (`sup_plus_alert_fk`, `supervisor_user_fk`)\n" +
                                "    references `sup_plus_alert_users` (`sup_plus_alert_fk`, `supervisor_user_fk`)"
                )
        );
        // Unique on (notification, name_id), so each notification holds at most one value per
        // parameter name.
        createTable(
                conn,
                "sup_plus_alert_parameter",
                Arrays.asList(
                        "`name_id` bigint not null",
                        "`sup_plus_alert_notification_fk` bigint not null",
                        "`value` varchar(255) not null"
                ),
                Arrays.asList(
                        "unique key `sup_plus_alert_notification_fk_name_id_idx` (\n" +
                                "    `sup_plus_alert_notification_fk`, `name_id`\n" +
                                ")",
                        "key `name_id_idx` (`name_id`)",
                        "key `sup_plus_alert_notification_idx` (`sup_plus_alert_notification_fk`)"
                ),
                Arrays.asList(
                        "constraint `fk_sup_plus_alert_parameter_alert_notification`\n" +
                                "    foreign key (`sup_plus_alert_notification_fk`)\n" +
                                "    references `sup_plus_alert_notification` (`id`)"
                )
        );
    }
}
