/*
 * Gives each user who holds the permission existingAction on a target the permissions newActions
 * on that same target. Distinct (user, target) pairs are read from sat_permission. One value tuple
 * with a fresh id is built per pair and new action, and the tuples are sent as multi-row INSERT
 * IGNORE statements of at most INSERT_BATCH_SIZE rows. Existing rows are never changed or removed.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.web.SatPermissionAction;
import com.syratec.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class EditSatPermissionUpdater extends MainDBUpdater {

    private static final int INSERT_BATCH_SIZE = 10;

    private final String existingAction;
    private final SatPermissionAction[] newActions;

    /**
     * The action is matched by its database value.
     */
    public EditSatPermissionUpdater(SatPermissionAction existingAction, SatPermissionAction... newActions) {
        this(existingAction.getDbValue(),newActions);
    }

    public EditSatPermissionUpdater(String existingAction, SatPermissionAction... newActions) {
        this.existingAction = existingAction;
        this.newActions = newActions;
    }

    @Override
    public void run() throws Exception {
        // If no user has the existing action, nothing is inserted.
        Set<Pair<Long, String>> items = getItemsToUpdate();
        if(items.isEmpty())
            return;

        int i = 0;
        StringBuilder sql = new StringBuilder();
        for (Pair<Long, String> item : items) {
            for (SatPermissionAction action : newActions) {
                // i counts the tuples in the current batch, so a comma is written before every
                // tuple except the first.
                if(++i > 1)
                    sql.append(',');

                //VALUES (id bigint, target varchar, action varchar, user_fk bigint)
                sql.append('(');
                sql.append(idFactory.getIdFor("SatPermission")).append(",'");
                // Targets come from the database, so they are escaped before being quoted again.
                sql.append(SqlUtil.escapeSQL(item.second)).append("','");
                sql.append(action.getDbValue()).append("',");
                sql.append(item.first);
                sql.append(')');

                // For example, four pairs times three actions give twelve tuples: one insert of
                // ten here, and the remaining two at the end.
                if(i >= INSERT_BATCH_SIZE) {
                    insert(sql);
                    sql = new StringBuilder();
                    i = 0;
                }
            }
        }

        // Flushes the last partial batch. It is skipped when the tuple count was an exact multiple
        // of the batch size.
        if(i > 0) {
            insert(sql);
        }
    }

    private void insert(StringBuilder sql) throws SQLException {
        // The statement prefix is added only here, so the builder holds just the value tuples
        // until it is flushed.
        sql.insert(0,"INSERT IGNORE INTO sat_permission (id, target, action, user_fk) VALUES ");
        log.debug("SQL: " + sql.toString());
        mainStmt.executeUpdate(sql.toString());
    }

    private Set<Pair<Long, String>> getItemsToUpdate() throws SQLException {
        Set<Pair<Long, String>> result = new HashSet<>();

        String sql = String.format("SELECT DISTINCT user_fk, target from sat_permission WHERE action='%1$s'",existingAction);
        log.debug("SQL: " + sql);

        try(ResultSet rs = mainStmt.executeQuery(sql)) {
            while (rs.next()) {
                result.add(new Pair<>(rs.getLong(1), rs.getString(2)));
            }
        }

        return result;
    }
}
