/*
 * Rebuilds the routing_priority table from fixed data. Run deletes all rows, then inserts one row
 * per carrier group for each location in the map; a group's priority is its index in that
 * location's list. It then adds California rules for location 4 for each dial plan used by a bill
 * rate named New Intrastate. Each location and each dial plan is its own transaction, so a failure
 * rolls back only that batch, logs it and moves on. One prepared statement serves every insert and
 * is closed at the end.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.EJBService;
import com.syratec.inf.interfaces.IdFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RoutingPriorityInitialUpdater extends EJBService.CarrierGroupsAbstractUpdater {

	/**
	 * Maps a location id to carrier group names; array order is priority, with index 0 first.
	 * HashMap iteration means locations are processed in no fixed order.
	 */
	private final HashMap<Short, String[]> routesByLocation = new HashMap<>();

	private final String[] californiaIntrastateRoutes;

	RoutingPriorityInitialUpdater() {
		super();

		// carrier groups in priority order, keyed by location id
		routesByLocation.put((short) 1, new String[] {"toll-free", "ld_xl", "ld_sip_nova"});

		routesByLocation.put((short) 7, new String[] {"ld_nova", "ld_vzb_tx", "ld_qwest", "ld_att",
				"inbd_att", "ld_gx", "ld_xl", "ld_sip_nova"});

		routesByLocation.put((short) 2, new String[] {"ld_qwest", "ld_nova", "ld_vzb_tx", "ld_gx", "ld_xl",
				"ld_sip_nova"});
		
		routesByLocation.put((short) 5, new String[] {"ld_nova", "ld_vzb_tx", "ld_qwest", "ld_att",
				"inbd_att", "ld_gx", "ld_xl", "ld_sip_nova"});

		routesByLocation.put((short) 6, new String[] {"ld_nova", "ld_vzb_tx", "ld_qwest", "ld_att",
				"inbd_att", "ld_gx", "ld_xl", "ld_sip_nova"});

		routesByLocation.put((short) 3, new String[] {"ld_sip_nova2", "ld_nova", "ld_sip_vzb", "ld_nova_mg",
				"ld_gx", "ld_xl", "ld_vzb_tx", "ld_qwest", "ld_xl2", "ld_att", "inbd_att", "ld_sip_nova"});

		routesByLocation.put((short) 4, new String[] {"ld_sip_nova2","ld_att", "inbd_att", "ld_nova", "ld_sip_vzb", "ld_nova_mg",
				"ld_gx", "ld_xl", "ld_qwest", "ld_vzb_tx", "ld_xl2", "ld_sip_nova"});

		// intrastate California, that is in old California bill rate plan - "New Intrastate"
		californiaIntrastateRoutes = new String[]{"ld_vzb_tx", "ld_att", "inbd_att",
			"ld_nova", "ld_sip_vzb", "ld_nova_mg", "ld_gx", "ld_xl",
			"ld_qwest", "ld_xl2", "ld_sip_nova"};
	}

	@Override
	public void run() throws Exception {
		// Removes every existing rule, including any that the lists below do not recreate.
		mainStmt.executeUpdate("delete from routing_priority");

		String sql = "insert into routing_priority (id, location_fk, priority, source, destination, "
				+ "carrier_group_fk, dial_plan_fk, is_final)"
				+ "values (?, ?, ?, NULL, ?, ?, ?, 0)";
		PreparedStatement ps = mainConn.prepareStatement(sql);
		try {

			for (Map.Entry<Short, String[]> loc : routesByLocation.entrySet()) {
				short locationId = loc.getKey();
				String[] groups = loc.getValue();

				log.debug("Adding rules for location " + locationId);
				try {
					mainConn.setAutoCommit(false);

					// A byte counter suits setByte for the priority; the longest list here has 12
					// entries, far below the byte limit of 127.
					for (byte i = 0; i < groups.length; i ++) {
						long rpId = IdFactory.getIdFor("RoutingPriority");
						ps.setLong(1, rpId);
						ps.setShort(2, locationId);
						// For example, at location 1 toll-free gets priority 0, ld_xl gets 1 and
						// ld_sip_nova gets 2.
						ps.setByte(3, i);
						ps.setObject(4, null); // NULL
						ps.setShort(5, getCarrierGroupByName(groups[i]));
						ps.setObject(6, null);

						ps.execute();
					}

					mainConn.commit();
				} catch (Exception ex) {
					SqlUtil.rollback(mainConn);
					log.error("Cannot insert rules for location " + locationId, ex);
				} finally {
					// Autocommit is restored after every batch, whether it committed or rolled
					// back, so the next batch and the dial plan query start in the same state.
					SqlUtil.setAutoCommitTrue(mainConn);
				}
			}
			// intrastate California only
			Set<Long> oldPlans = new HashSet<>();
	        // DISTINCT means a dial plan used by several such bill rates gets just one set of
	        // California rules.
	        try (ResultSet rs = mainStmt.executeQuery("select distinct dial_plan_fk from bill_rate where name='New Intrastate'")) {
	            while(rs.next())
	                oldPlans.add(rs.getLong(1));
	        }
	        for (long dialPlanId : oldPlans) {
	            log.debug("Adding CA rules for dial plan " + dialPlanId);
                try {
                    mainConn.setAutoCommit(false);

                    for (byte i = 0; i < californiaIntrastateRoutes.length; i ++) {
                        long rpId = IdFactory.getIdFor("RoutingPriority");
                        ps.setLong(1, rpId);
                        // California rules always go to location 4 with destination CA and the
                        // dial plan set. Their priorities 0 to 10 overlap the general location 4
                        // rules, which have a NULL destination and dial plan.
                        ps.setShort(2, (short) 4);
                        ps.setByte(3, i);
                        ps.setString(4, "CA");
                        ps.setShort(5, getCarrierGroupByName(californiaIntrastateRoutes[i]));
                        ps.setObject(6, dialPlanId);

                        ps.execute();
                    }

                    mainConn.commit();
                } catch (Exception ex) {
                    SqlUtil.rollback(mainConn);
                    log.error("Cannot insert rules for new intrastate for dial plan " + dialPlanId);
                } finally {
                    SqlUtil.setAutoCommitTrue(mainConn);
                }
	        }
		} finally {
			// Closes the shared statement even when the dial plan query or a log call throws.
			SqlUtil.close(ps);
		}
	}
}
