/*
 * Moves role assignments saved in user_profile_roles_backup on the main database into
 * user_profile_roles, but only for profiles that exist in this domain's customer database. It
 * reads the backup into a map, filters it against the domain's profile ids, and writes the result
 * as one multi-row INSERT. Each stage logs an SQLException as a warning and carries on, so a
 * missing backup table just skips the update.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserProfileRolesDataUpdater extends LocalDomainUpdater {

    public UserProfileRolesDataUpdater () {
        super(true,true);
    }

    @Override
    public void run() {
        // Groups role ids by profile id, and duplicate pairs are kept.
        Map<Long,ArrayList<Long>> profileRoleMap = new HashMap<>();
        ResultSet rs = null;
        try {
            rs = mainStmt.executeQuery("SELECT user_profile_fk, role_fk FROM user_profile_roles_backup");
            while (rs.next()) {
                Long profileId = rs.getLong(1);
                ArrayList<Long> list = profileRoleMap.get(profileId);
                if (list == null) {
                    list = new ArrayList<>();
                    profileRoleMap.put(profileId, list);
                }
                list.add( rs.getLong(2) );
            }
        } catch (SQLException e) {
            log.warn("Exception while trying to read user_profile_roles_backup table - no data to convert, will skip update", e);
        } finally {
            SqlUtil.close(rs);
        }

        if (profileRoleMap.size() == 0) {
            log.debug("No roles found in user_profile_roles_backup - no data upgrade necessary");
            return;
        }

        StringBuilder buf = new StringBuilder();
        rs = null;
        try {
            // Backup rows for profiles that are not in this domain are skipped.
            rs = customerStmt.executeQuery("SELECT id FROM user_profile");
            while (rs.next()) {
                Long profileId = rs.getLong(1);
                ArrayList<Long> roles = profileRoleMap.get(profileId);
                if (roles == null) {
                    continue;
                }
                for (Long roleId : roles) {
                    if (buf.length() > 0) {
                        buf.append(",");
                    }
                    // Each pair becomes a tuple such as (domainId,profileId,roleId), separated by
                    // commas.
                    buf.append("(").append(domain.domainId)
                       .append(",").append(profileId)
                       .append(",").append(roleId)
                       .append(")");
                }
            }
        } catch (SQLException e) {
            log.warn("Exception while trying to read domain user profiles: will not migrate data", e);
        } finally {
            SqlUtil.close(rs);
        }
        
        // An empty list ends the update here, so the INSERT is never built without values.
        if (buf.length() == 0) {
            log.debug("No roles found for domain's user profiles");
            return;
        }

        try {
            String sql = "INSERT INTO user_profile_roles (domain_fk, user_profile_fk, role_fk) VALUES "+buf;
            log.debug("Going to execute sql: "+sql);
            mainStmt.executeUpdate(sql);
        } catch (SQLException e) {
            log.warn("Exception while trying to migrate user profiles: ignoring",e);
        }
    }

}
