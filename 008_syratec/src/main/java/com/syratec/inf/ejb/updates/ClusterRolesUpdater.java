/*
 * Writes every ClusterRole constant into cluster_role with a single multi-row upsert. New rows get
 * false in the fourth column. Existing rows keep that column and only have name and short_name
 * refreshed.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.ClusterRole;

public class ClusterRolesUpdater extends MainDBUpdater
{

    @Override
    public void run() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (ClusterRole role : ClusterRole.values()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(buildValue(role.getId(), role.getName(), role.getShortName()));
        }
        mainStmt.executeUpdate("INSERT INTO cluster_role VALUES " + sb +
                " ON DUPLICATE KEY UPDATE name=VALUES(name), short_name=VALUES(short_name)");
    }

    private static String buildValue(Long id, String name, String shortName) {
        // For example, id 3, name "Agent" and short name "ag" produce (3, 'Agent', 'ag', false).
        return String.format("(%1$d, '%2$s', '%3$s', false)", id, name, shortName);
    }
}
