/*
 * Writes SAT special permissions as (id, name) rows into sat_special_permission with a single
 * INSERT IGNORE. With no arguments, the permission set is every enum value; otherwise it is only
 * the given ones.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.sat.SATSpecialPermission;
import com.syratec.util.StrUtils;

import java.util.stream.Stream;

public class SATSpecialPermissionUpdater extends MainDBUpdater {

    private final SATSpecialPermission[] permissions;

    public SATSpecialPermissionUpdater() {
        this.permissions = SATSpecialPermission.values();
    }

    public SATSpecialPermissionUpdater(SATSpecialPermission ... permissions) {
        this.permissions = permissions;
    }

    @Override
    public void run() throws Exception {
        String values = StrUtils.join(Stream.of(permissions).map(this::permissionToValue).iterator(), ",");
        // An empty permission array makes the joined string empty, and the insert is skipped,
        // since VALUES with nothing after it would be invalid SQL.
        if (!values.isEmpty()) {
            mainStmt.executeUpdate("INSERT IGNORE INTO sat_special_permission (id, name) VALUES " + values);
        }
    }

    private String permissionToValue(SATSpecialPermission permission) {
        // The enum name is passed through escapeQuoteSQL because it is pasted straight into the
        // SQL text.
        return "(" + permission.getId() + ", " + SqlUtil.escapeQuoteSQL(permission.name()) + ")";
    }
}
