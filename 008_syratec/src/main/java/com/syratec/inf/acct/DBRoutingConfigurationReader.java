/*
 * Loads call-routing settings from the application database into one RoutingConfiguration that
 * callers read through getRoutingConfiguration. Calling sync runs four independent queries, turns
 * each result set into a plain collection or map, and hands each one to that shared object.
 * Routing-priority rows are joined with their optional dial plan, partition, location, carrier
 * group and host, and their source and destination prefixes are normalised by convertPrefix. The
 * other three queries collect telephony groups by host, SIP provider groups, and the telephony
 * host for each partition.
 */
package com.syratec.inf.acct;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.acct.interfaces.CarrierGroupValue;
import com.syratec.inf.acct.interfaces.DialPlanKeyValue;
import com.syratec.inf.acct.interfaces.LocationValue;
import com.syratec.inf.acct.interfaces.RoutingPriorityValue;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.HostKeyValue;
import com.syratec.inf.interfaces.PartitionKeyValue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

class DBRoutingConfigurationReader implements RoutingConfigurationReader {

    /**
     * The same instance is kept for the reader's lifetime, so sync replaces its contents through
     * setters rather than replacing the object.
     */
    private RoutingConfiguration routingConfiguration = new RoutingConfiguration();

    public RoutingConfiguration getRoutingConfiguration() {
        return routingConfiguration;
    }

    /**
     * Each setter runs only after its own query succeeds, so if a later query throws, the settings
     * already set are replaced while the rest keep their previous values.
     */
    @Override
    public void sync() throws Exception {
        routingConfiguration.setPstnChannelCfg(syncPstnChannelCfg());
        routingConfiguration.setRoutingPriorities(syncRoutingPriorities());
        routingConfiguration.setSipCfg(syncSipChannelCfg());
        routingConfiguration.setTelephonyHostByPartition(syncTelephonyHostByPartition());
    }

    private Collection<RoutingPriorityValue> syncRoutingPriorities() throws Exception {
        Collection<RoutingPriorityValue> allRules = new LinkedList<>();
        String query = "select rp.id, priority, source, destination, final, " +
                        "dial_plan_fk, dp.name dial_plan_name, " +
                        "partition_fk, p.name partition_name, " +
                        "location_fk, l.name location_name, " +
                        "carrier_group_fk, cg.name carrier_group_name, " +
                        "host_fk, h.name host_name " +
                        "from routing_priority rp " +
                        "LEFT JOIN dial_plan dp ON dp.id = dial_plan_fk " +
                        "LEFT JOIN tenant p ON p.id = partition_fk " +
                        "LEFT JOIN location l ON l.id = location_fk " +
                        "LEFT JOIN carrier_groups cg ON cg.id = rp.carrier_group_fk " +
                        "LEFT JOIN host h ON h.id = host_fk ";
        try (Connection conn = DBCon.getAppConnection(false)) {
            try (Statement stmt = conn.createStatement()) {
                try(ResultSet rs = stmt.executeQuery(query)) {
                    while (rs.next()) {
                        // Columns are read by position, so the order of these reads must match the
                        // select list exactly; adding a column to the query means inserting a read
                        // at the same place.
                        int i = 1;
                        long id = rs.getLong(i++);
                        byte priority = rs.getByte(i++);
                        String source = convertPrefix(rs.getString(i++));
                        String destination = convertPrefix(rs.getString(i++));
                        boolean isFinal = rs.getBoolean(i++);
                        long dialPlanId = rs.getLong(i++);
                        String dialPlanName = rs.getString(i++);
                        long partitionId = rs.getLong(i++);
                        String partitionName = rs.getString(i++);
                        long locationId = rs.getLong(i++);
                        String locationName = rs.getString(i++);
                        long carrierGroupId = rs.getLong(i++);
                        String carrierGroupName = rs.getString(i++);
                        long hostId = rs.getLong(i++);
                        String hostName = rs.getString(i++);
                        RoutingPriorityValue value = new RoutingPriorityValue(id, priority, source, destination, isFinal);
                        // getLong returns 0 for SQL NULL, so a zero id means the LEFT JOIN key was
                        // empty and the optional part is left unset.
                        if (dialPlanId != 0)
                            value.setDialPlan(new DialPlanKeyValue(dialPlanId, dialPlanName));
                        
                        if (partitionId != 0)
                            value.setPartition(new PartitionKeyValue(partitionId, partitionName));
                        
                        // Location is attached when the joined name is present, not when its id is
                        // nonzero, so a matched row is kept even if its id reads as 0.
                        if (locationName != null)
                            value.setLocation(new LocationValue(locationId, locationName));
                        
                        if (carrierGroupId != 0)
                            value.setCarrierGroup(new CarrierGroupValue(carrierGroupId, carrierGroupName));
                        
                        if (hostId != 0)
                            value.setHost(new HostKeyValue(hostId, hostName));
                        
                      
                        allRules.add(value);
                    }
                }
            }       
        }
        return allRules;
    }

    /**
     * A null or empty prefix becomes null, the exact prefix "+1" becomes "#", and any other prefix
     * goes through PhoneUtils.transformPlusToFixed.
     */
    private static String convertPrefix(String prefix) {
        if (prefix == null || prefix.length() == 0) {
            return null;
        }
        
        if ("+1".equals(prefix)) {
            return "#";
        }
        return PhoneUtils.transformPlusToFixed(prefix);
    }

    private Map<Long, Set<String>> syncPstnChannelCfg() throws Exception {
        final Map<Long, Set<String>> pstnChannelCfg = new HashMap<>();
        // Only pairs with both a host and a non-empty group are selected; coalesce makes NULL and
        // empty groups fail the same test.
        final String sqlChannedConfiguration = "select distinct b.host_fk host, c.grp grp " +
                "from channel_cfg c " +
                "inner join board_cfg b on c.board_cfg_fk = b.id " +
                "where coalesce(c.grp, '') != '' " +
                "and b.host_fk is not null ";
        SqlUtil.execute(sqlChannedConfiguration, false, new SqlUtil.ResultSetHandler() {
			public void HandleResultSet(ResultSet rs) throws SQLException {
				while (rs.next()) {
					// Each host id and group pair goes to CallRouteMap.storeValue, which collects
					// it into the shared map.
					CallRouteMap.storeValue(rs.getLong(1), rs.getString(2), pstnChannelCfg);
				}
			}
		});
        return pstnChannelCfg;
    }
    
    private Set<String> syncSipChannelCfg() throws Exception {
        final Set<String> sipGroups = new HashSet<>();
        // Null and empty groups are filtered in SQL, and the HashSet also drops any duplicate that
        // gets through.
        final String sqlSipConfiguration = "select distinct grp from sip_providers_groups where coalesce(grp, '') != ''";
        SqlUtil.execute(sqlSipConfiguration, false, new SqlUtil.ResultSetHandler() {
			public void HandleResultSet(ResultSet rs) throws SQLException {
				while (rs.next()) {
					sipGroups.add(rs.getString(1));
				}
			}
		});
        return sipGroups;
    }

    private Map<Long, Long> syncTelephonyHostByPartition() throws Exception {
        final Map<Long, Long> telephonyHostByPartition = new HashMap<>();
        // Both joins are LEFT joins, so a partition with no domain or no telephony host still
        // yields a row whose host column is NULL.
        final String sqlPartitionHost = "SELECT pd.partition_fk, ds.host_fk FROM partition_domains pd left join domain d on pd.domain_fk=d.id left join domain_host ds on d.telephony_host_fk = ds.id";
        SqlUtil.execute(sqlPartitionHost, false, new SqlUtil.ResultSetHandler() {

            @Override
            public void HandleResultSet(ResultSet rs) throws SQLException {
                while(rs.next()) {
                    // A NULL host is stored as 0 because getLong returns 0 for NULL; a partition
                    // listed more than once keeps whichever row comes last, since the query has no
                    // ORDER BY.
                    telephonyHostByPartition.put(rs.getLong(1), rs.getLong(2));
                }
            }
        });

        return telephonyHostByPartition;
    }


}
