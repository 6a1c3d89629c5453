/*
 * Keeps one process-wide map from role name to numeric id, read from the role table. The map is
 * filled when the class loads and reloaded on lookup while still empty. Fixed-role helpers return
 * 0 for absent roles.
 */
package com.syratec.inf.report.scheduler;

import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class RoleCache {
    private static final Logger LOG = Logger.getLogger(RoleCache.class);
    private static final RoleCache CACHE = new RoleCache();
    /**
     * Column 1 is the id and column 2 the name, matching getLong(1) and getString(2) below.
     */
    private static final String SQL = "SELECT id, name FROM role";
    
    private volatile Map<String, Long> nameToIdMap = new HashMap<>();
    
    private RoleCache() {
        load();
    }
    
    private void load() {
        Map<String, Long> map = new HashMap<>();
        try (Connection conn = DBCon.getAppConnection(false);
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(SQL)) {
            while (rs.next()) {
                String name = rs.getString(2);
                Long id = rs.getLong(1);
                map.put(name, id);
                LOG.info("Loaded role: " + name + "=" + id);
            }
            // Published only after every row is read, so readers see the old or the complete new
            // map; on an exception the previous map stays.
            this.nameToIdMap = map;
        } catch (SQLException | NamingException e) {
            LOG.error("Cannot read roles from main DB", e);
        }
    }
    
    public Long getRoleId(String name) {
        
        // An empty map means a failed read or no rows, so each such lookup queries the database
        // again.
        if (nameToIdMap.isEmpty()) {
            synchronized (this) {
                load();
            }
        }
        return nameToIdMap.get(name);
    }
    
    /**
     * An unknown name, such as a missing "Reporting" row, yields 0L instead of null.
     */
    public Long getRoleIdDefault0(String name) {
        Long res = getRoleId(name);
        if (res == null) {
            res = 0L;
        }
        return res;
    }
    
    public Long getDomainAdminRoleId() {
        return getRoleIdDefault0("DomainAdmin");
    }
    public Long getPartitionAdminRoleId() {
        return getRoleIdDefault0("PartitionAdmin");
    }
    public Long getReportingRoleId() {
        return getRoleIdDefault0("Reporting");
    }
    public Long getReportAdminRoleId() {
        return getRoleIdDefault0("ReportAdmin");
    }
    
    public static RoleCache instance() {
        return CACHE;
    }
}
