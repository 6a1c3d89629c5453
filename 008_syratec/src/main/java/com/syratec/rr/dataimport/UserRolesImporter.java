/*
 * Translates role_fk in user-role rows from source role ids to target role ids by matching role
 * names. It first reads every id and name from the target role table into a map, then looks up
 * each row's source role by id in the source role table and replaces the id with the target id of
 * the same name. For example, source role 7 named "admin" becomes 3 if the target "admin" has id
 * 3.
 */
package com.syratec.rr.dataimport;

import com.syratec.rr.context.ExecutionContext;
import com.syratec.rr.database.Row;
import com.syratec.rr.database.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.dbunit.dataset.datatype.DataTypeException;

public class UserRolesImporter extends SimpleDataImporter {

    public static final String ROLE_FK = "role_fk";

    private final Table role;

    public UserRolesImporter(Table userRoles, Table role) {
        super(userRoles, true);
        this.role = role;
    }

    @Override
    public int load(Connection connection, ExecutionContext context) throws SQLException, DataTypeException {
        Map<String, Long> roleMap = new HashMap<>();
        try (PreparedStatement roles = connection.prepareStatement("SELECT id, name FROM role")) {
            ResultSet resultSet = roles.executeQuery();
            while (resultSet.next()) {
                // If the target has duplicate role names, the last row read wins.
                roleMap.put(resultSet.getString("name"), resultSet.getLong("id"));
            }
        }
        table().forEach(row -> {
            Object roleId = row.get(ROLE_FK);
            Optional<Row> sourceRole = role.findRow("id", roleId);
            if (sourceRole.isPresent()) {
                String sourceRoleName = (String) sourceRole.get().get("name");
                Long destRoleId = roleMap.get(sourceRoleName);
                // An unknown name only adds a warning; the null is still written into role_fk
                // below.
                if (destRoleId == null) {
                    context.getCurrentPhase().addWarn("No role found for name " + sourceRoleName);
                }
                row.set(ROLE_FK, destRoleId);
            } else {
                // A source role id absent from the source role table also clears role_fk and adds
                // a warning.
                row.set(ROLE_FK, null);
                context.getCurrentPhase().addWarn("No role found");
            }
        });
        return super.load(connection, context);
    }
}
