/*
 * Recreates pd_campaign.vivr_max_number_lines when it is absent and fills it with a percentage
 * derived from max_number_vivr_sessions and num_lines.
 */
package com.syratec.inf.ejb.updates.ewf;

import com.syratec.inf.ejb.updates.AllowNull;
import com.syratec.inf.ejb.updates.ColType;
import com.syratec.inf.ejb.updates.CustomerDBUpdater;
import com.syratec.inf.ejb.updates.Updater;

import java.sql.SQLException;

public class EwfRestoreBackwardCompatibleColumnsUpdater extends CustomerDBUpdater {

    private EwfRestoreBackwardCompatibleColumnsUpdater() {
    }

    @Override
    public void run() throws SQLException {
        // A null result is taken to mean the column is missing. When the column exists, nothing is
        // changed.
        if (Updater.ColumnProperties.get(mainStmt, "pd_campaign", "vivr_max_number_lines") == null) {
            log.debug("vivr_max_number_lines already renamed to max_number_vivr_sessions, restore vivr_max_number_lines");

            createColumnIfNotExist("pd_campaign", "vivr_max_number_lines", ColType.INT, AllowNull.NO, 20);

            // For example, num_lines 40 and 10 sessions give CEIL(1000 / 40) = 25. Sessions above
            // num_lines cap at 100. num_lines 0 yields 20 and so avoids a division by zero.
            mainStmt.executeUpdate(
                    "UPDATE pd_campaign SET vivr_max_number_lines=IF(num_lines > 0," +
                            " IF(max_number_vivr_sessions > num_lines, 100, CEIL(max_number_vivr_sessions * 100 / num_lines))," +
                            " 20)"
            );
        }
    }

    public static Updater create() {
        return new EwfRestoreBackwardCompatibleColumnsUpdater();
    }

    /**
     * Builds the column definition and hands it to enforceColumnCorrectness on mainStmt, together
     * with the same type, nullability and default.
     */
    private void createColumnIfNotExist(String tableName,
                                        String columnName,
                                        ColType columnType,
                                        AllowNull allowNull,
                                        Object defaultValue) throws SQLException {
        String columnDef = buildColumnDefinition(columnName, columnType, allowNull, defaultValue);
        enforceColumnCorrectness(mainStmt, tableName, columnName, columnType.getShortMySqlType(),
                allowNull, defaultValue, false, columnDef);
    }
}
