/*
 * Caches billing rates per dial plan from the database and picks the rate that applies to a call.
 * updateFromDB fills the per-plan rate lists together with the shared area-code, prefix-map and
 * state-map caches that those rates point to. sync reloads every plan already cached.
 * getBillRateForNumber loads the plan on first use, then walks its rates in query order and
 * returns the first one whose type, number length, prefix, prefix-map or same-state rules match.
 * Lookups and loads lock on this instance; only the per-plan map allows the unlocked check in
 * updateFromDB.
 */
package com.syratec.inf.acct;

import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.PropUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.logging.Logger;

class BillRateMap {
    private static final Logger log = Logger.getLogger(BillRateMap.class);

    /**
     * System property key whose value replaces the rate group for the informational-number
     * override in getBillRateForNumber.
     */
    private static final String FIVE9_DIRASST_ROUTE = "five9.dirasst.route";
    /**
     * Dial plan id to its rates, ordered by type then idx, so list order is the match priority. A
     * ConcurrentHashMap so updateFromDB can test for a plan before taking the lock.
     */
    private Map<Long, ArrayList<BillRateDbValue>> billPlanMap = new ConcurrentHashMap<Long, ArrayList<BillRateDbValue>>();
    /**
     * Prefix-map table name to prefix to rate multiplier, filled by loadMapTable.
     */
    private Map<String, Map<String, Double>> prefixMap = new HashMap<String, Map<String, Double>>();
    /**
     * State-map table name to state to rate multiplier; stateGroupMap holds the matching
     * state-to-group overrides from the same table.
     */
    private Map<String, Map<String, Double>> stateRateMap = new HashMap<String, Map<String, Double>>();
    private Map<String, Map<String, String>> stateGroupMap = new HashMap<String, Map<String, String>>();
    /**
     * The three area-code maps share one key, the id column of area_code; stateMap holds "" for a
     * code with no state, so null means an unknown code.
     */
    private Map<String, String> stateMap = new HashMap<String, String>();
    private Map<String, Integer> gmtMap = new HashMap<String, Integer>();
    private Map<String, String> timeZoneMap = new HashMap<String, String>();

    public BillRateMap() {
    }

    /**
     * Synchronize all previously loaded bill plan data
     * @return
     */
    public boolean sync() {
        // Each reload runs even after an earlier one fails, because updateFromDB is evaluated
        // before res; a single failure makes the result false.
        boolean res = true;
        log.info("Force reload of all bill rates from DB");
        // Shared across all plans in this pass, so a prefix-map table used by several plans is
        // read only once per sync.
        Set<String> loadedPrefixMaps = new HashSet<String>();
        for (long dialPlanId : billPlanMap.keySet()) {
            // refresh all data
            res = updateFromDB(dialPlanId, true, loadedPrefixMaps) && res;
        }
        return res;
    }

    /**
     * Update bill rate map from DB
     *
	 * @param forceReload
     *            force reload even if this id is already loaded
	 * @return false if data was not loaded from DB (e.g. old data is returned
	 *         instead)
	 */
    public boolean updateFromDB(long dialPlanId, boolean forceReload, Set<String> loadedPrefixMaps) {
        // Fast path without the lock: a plan already cached is not reloaded unless forced.
        if (!forceReload && billPlanMap.containsKey(dialPlanId)) {
            return true;
        }
        boolean errorFound = false;
        log.info("Loading BillRateMap for dial plan " + dialPlanId + " from DB...");

        ArrayList<BillRateDbValue> rates = new ArrayList<BillRateDbValue>();
        long startMillis = System.currentTimeMillis();
        int billRecordCount = 0;
        int mappedRecordCount = 0;
        int areaCodesCount = 0;

        // Checked again under the lock so two threads missing the same plan don't both load it.
        synchronized (this) {
            // sanity check
            if (!forceReload && billPlanMap.containsKey(dialPlanId)) {
				return true;
			}

            // track loaded maps to avoid excessive reloading of the same tables
            // multiple times
            if (loadedPrefixMaps == null) {
				loadedPrefixMaps = new HashSet<String>();
			}

            try {
                PreparedStatement stmt = null;
                Connection conn = null;
                try {
                    conn = DBCon.getAppConnection(false);
                } catch (SQLException e) {
                    log.error("*** BILL RATE PREFIX MAP EXCEPTION ***", e);
                    throw new AccountException("Cannot get DB connection.");
                }
                try {
                    try {
                        // Reads as forceReload or (all three maps empty): area codes load on the
                        // first load and on every forced reload, not for each plan added later.
                        if (forceReload || gmtMap.size() == 0 && stateMap.size() == 0 && timeZoneMap.size() == 0) {
                            areaCodesCount = loadAreaCodes(conn);
                        }

                        // The host name picks host-specific call groups; COALESCE uses the
                        // host_callgroup group when a row exists for this host, otherwise the bill
                        // rate's own group.
                        String hostName = PropUtil.getThisHostName();

                        String sql = "SELECT br.id, br.name, br.idx, br.denied, br.authorize, br.type, "
                            + " br.length, br.prefix, br.prefix_map, br.prefix_map_len, "
                            + " COALESCE( hcg.grp, br.grp) as grp, br.minute_rate, "
                            + " br.sec_minimum, br.sec_increment, br.dial_plan_fk, br.surcharge, br.location_fk "
                            + " FROM bill_rate br "
                            + " LEFT JOIN host_callgroup hcg on (hcg.billrate_fk = br.id " + " and hcg.name = '"
                            + hostName + "') " + " WHERE br.dial_plan_fk = " + dialPlanId
                            + " ORDER BY br.dial_plan_fk, br.type, br.idx";

                        stmt = conn.prepareStatement(sql);
                        ResultSet rs = stmt.executeQuery();
                        while (rs.next()) {
                            // isStateTable runs for every row, but its cache limits schema queries
                            // to one per distinct table name.
                            BillRateDbValue br = new BillRateDbValue(new Long(rs.getLong("id")), rs.getString("name"), rs
                                .getInt("length"), rs.getString("prefix_map"), rs.getInt("prefix_map_len"),
                                isStateTable(conn, rs.getString("prefix_map")), rs.getInt("type"), rs.getString("prefix"),
                                rs.getDouble("minute_rate"), rs.getDouble("surcharge"), rs.getDouble("sec_minimum"), rs
                                    .getDouble("sec_increment"), rs.getString("grp"), rs.getBoolean("denied"), rs
                                    .getBoolean("authorize"), rs.getShort("location_fk"));
                            rates.add(br);
                            String prefixMapName = br.prefixMapTable;
                            // A map table loads only if it has a name, was not loaded earlier in
                            // this pass, and either the reload is forced or neither map cache has
                            // it yet.
                            if ((prefixMapName != null && prefixMapName.length() > 0)
                                && !loadedPrefixMaps.contains(prefixMapName)
                                && (forceReload || (!prefixMap.containsKey(prefixMapName) && !stateRateMap
                                    .containsKey(prefixMapName)))) {
                                if (br.stateCheckFlag) {
                                    mappedRecordCount += loadStateTable(conn, prefixMapName);
                                } else {
                                    mappedRecordCount += loadMapTable(conn, prefixMapName);
                                }
                                loadedPrefixMaps.add(prefixMapName);
                            }
                            billRecordCount++;
                        }
                        // Put only after every row was read, so a failure part way leaves the
                        // plan's previous list, if any, in place.
                        billPlanMap.put(new Long(dialPlanId), rates);

                    } catch (SQLException e) {
                        log.error("exception reading prefix map", e);
                        throw new AccountException("Could not synchronize billing plan.");
                    } finally {
                        if (stmt != null) {
                            stmt.close();
                        }
                    }
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            } catch (Exception e) {
                // Any failure, including no connection, is logged and reported as false rather
                // than thrown.
                errorFound = true;
                log.error("Exception while trying to load NANPA billing tables. Old value will be used.", e);
            }
        }

        log.info("BillRateMap "+dialPlanId+" loaded from DB. Time elapsed: " + (System.currentTimeMillis() - startMillis)
            + " ms. Bill rate records: " + billRecordCount + " Mapped rates: " + mappedRecordCount + " Area codes: "
            + areaCodesCount);

        return !errorFound;
    }

    /**
     * Reads prefix to rate-multiplier rows from the named table. On failure the map is not stored,
     * so a previous map for that table stays, while the returned count may still hold rows read
     * before the error.
     */
    private int loadMapTable(Connection conn, String mapTable) {
        HashMap<String, Double> map = new HashMap<String, Double>();
        int count = 0;
        PreparedStatement stmt = null;
        try {
            try {
                stmt = conn.prepareStatement("SELECT prefix, minute_rate FROM " + mapTable);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    map.put(rs.getString("prefix"), new Double(rs.getDouble("minute_rate")));
                    count++;
                }
            } finally {
                if (stmt != null) {
					stmt.close();
				}
            }
            prefixMap.put(mapTable, map);
        } catch (Exception e) {
            log.error("Exception while reading bill rate map table " + mapTable + " from DB", e);
        }
        return count;
    }

    /**
     * cache for table type
     */
    private Map<String, Boolean> prefixTableTypeCache = new HashMap<String, Boolean>();

    /**
     * A table with a state column is treated as a state-rate table, otherwise as a prefix table.
     * Empty or null names return false without a query.
     */
    private boolean isStateTable(Connection conn, String mapTable) {
        if ((mapTable == null) || (mapTable.length() == 0)) {
			return false;
		}

        Boolean stateColumnFound = prefixTableTypeCache.get(mapTable);
        if (stateColumnFound != null) {
			return stateColumnFound.booleanValue();
		}

        try {
            Statement stmt = conn.createStatement();
            // The column test uses the SHOW COLUMNS ... LIKE syntax; any returned row means the
            // table has a state column.
            ResultSet rs = stmt.executeQuery("show columns from " + mapTable + " like 'state'");
            stateColumnFound = rs.next();
            prefixTableTypeCache.put(mapTable, stateColumnFound);
            return stateColumnFound.booleanValue();
        } catch (Exception e) {
            log.error("Exception while reading table schema for " + mapTable, e);
            return false;
        }
    }

    /**
     * Reads state, multiplier and group rows from a state table. Unlike loadMapTable, both maps
     * are stored even if the query fails, so the table then has empty or partial maps.
     */
    private int loadStateTable(Connection conn, String mapTable) {
        Map<String, Double> ratemap = new HashMap<String, Double>();
        Map<String, String> grpmap = new HashMap<String, String>();

        int count = 0;
        PreparedStatement stmt = null;
        try {
            try {
                stmt = conn.prepareStatement("SELECT state, minute_rate, grp FROM " + mapTable);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    ratemap.put(rs.getString("state"), new Double(rs.getDouble("minute_rate")));
                    grpmap.put(rs.getString("state"), rs.getString("grp"));

                    count++;
                }
            } finally {
                if (stmt != null) {
					stmt.close();
				}
            }
        } catch (Exception e) {
            log.error("Exception while reading bill rate map table " + mapTable + " from DB", e);
        }

        stateRateMap.put(mapTable, ratemap);
        stateGroupMap.put(mapTable, grpmap);

        return count;

    }

    /**
     * Fills the GMT offset, time zone and state caches keyed by area code and returns the row
     * count. Rows add to or overwrite existing entries; codes no longer in the table stay cached.
     */
    private int loadAreaCodes(Connection conn) {
        int count = 0;
        PreparedStatement stmt = null;
        try {
            try {
                stmt = conn.prepareStatement("SELECT id, gmt_offset, time_zone, state FROM area_code");
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    gmtMap.put(rs.getString(1), new Integer(rs.getInt(2)));
                    timeZoneMap.put(rs.getString(1), rs.getString(3));
                    stateMap.put(rs.getString(1), rs.getString(4) != null ? rs.getString(4) : "");
                    count++;
                }
            } finally {
                if (stmt != null) {
					stmt.close();

				}
            }
        } catch (Exception e) {
            log.error("Exception while reading area codes table from DB.", e);
        }

        return count;
    }

    /**
     * Get default inbound bill rate.
     *
     * @param billPlanId
     * @return
     */
    public synchronized CallBillRate getDefaultInboundBillRate(Long billPlanId) {
        ArrayList<BillRateDbValue> billRates = billPlanMap.get(billPlanId);
        if (billRates == null) {
			return null;
		}

        Iterator<BillRateDbValue> i = billRates.iterator();
        while (i.hasNext()) {
            BillRateDbValue brv = i.next();
            if ((brv.type == 2) && ((brv.prefixMapTable == null) || (brv.prefixMapTable
                .length() == 0)) && ((brv.prefix == null) || (brv.prefix.length() == 0))) {
				// GMT offset is fixed at 0 and time zone at null; the group is passed as stored,
				// "" included.
				return new CallBillRate(brv.name, brv.minuteRate, brv.surcharge, brv.secMinimum, brv.secIncrement,
                    brv.group, 0, null, brv.denied, brv.authorize, brv.location);
			}
        }

        log.debug("Default inbound bill rate not found for billPlanId=" + billPlanId);
        return null;
    }

	/**
	 * Obtain bill rate for a number.
	 *
	 * @param calledNumber
	 * @param callingNumber
	 * @param billPlanId
	 * @param callType
	 * @return
	 */
	public CallBillRate getBillRateForNumber(String calledNumber, String callingNumber, Long billPlanId, int callType) {
        // Same lookup with debug logging for the override and missing-offset cases turned on.
        return this.getBillRateForNumber( calledNumber, callingNumber, billPlanId, callType, true);
    }

    /**
     * Obtain bill rate for a number.
     * 
     * @param calledNumber
     * @param callingNumber
     *            - extracted for state lookups
     * @param billPlanId
     * @param callType
	 * @param verboseLogging
     * @return
     */
    public synchronized CallBillRate getBillRateForNumber(String calledNumber, String callingNumber, Long billPlanId,
                                                          int callType, boolean verboseLogging) {
        long dialPlanId = billPlanId.longValue();
        // Loads the plan on first use; a failed load is not checked here, and a missing list below
        // yields null.
        updateFromDB(dialPlanId, false, null);

        int effectiveCallType = callType;
        // Types 5, 4 and 7 share the type 1 rates, e.g. a call of type 5 matches only rates whose
        // type is 1.
        if ((callType == 5) || (callType == 4) || (callType == 7)) {
            effectiveCallType = 1;
		}

        ArrayList<BillRateDbValue> billRates = billPlanMap.get(billPlanId);
        if (billRates == null) {
			return null;
		} 

        Iterator<BillRateDbValue> i = billRates.iterator();
        while (i.hasNext()) {

            BillRateDbValue brv = i.next();
            double rateMult = 1.0;

            String rateGroup = brv.group;

            if (brv.type != effectiveCallType) {
                continue; // skip rates of different type
            }

            // Type 8 matches any number and returns at once, without the informational override,
            // GMT offset or time zone.
            if (brv.type == 8) {
                // this rate type is just the default rate
                return new CallBillRate(brv.name, brv.minuteRate * rateMult, brv.surcharge, brv.secMinimum,
                    brv.secIncrement, rateGroup, 0, null, brv.denied, brv.authorize, brv.location);
            }

            // prefix and prefix map checks only apply to rates with a fixed number length
            if (brv.length != 0) {
                if (brv.length != calledNumber.length()) {
					continue; // number length does not match
				}

                String prefix = brv.prefix;
                String mapName = brv.prefixMapTable;
                // A prefix, even "", takes precedence over a map table; "" matches every number of
                // the right length.
                if (prefix != null) {
                    // check prefix
                    if (!( (prefix.length() <= calledNumber.length()) && calledNumber.startsWith(prefix))) {
						continue;
					}
                } else if (mapName != null) {
                    // check prefix map table
                    if ((calledNumber.length() < brv.prefixMapLen) || (mapName.length() == 0)) {
						continue; // not applicable
					}

                    if (brv.stateCheckFlag) {
                        // Assumes brv.length is at least 3 so the area code can be cut from the
                        // number.
                        String calledNumberState = stateMap.get(calledNumber.substring(0, 3));
                        if (calledNumberState == null) {
							continue; // skip - we could not determine state
						} // and thus could not check for matching state

                        String callingNumberState = null;
                        // The calling state is only looked up for a 10-digit calling number; any
                        // other length, or an area code mapped to "", skips this rate.
                        if (callingNumber != null && callingNumber.length() == 10) {
							callingNumberState = stateMap.get(callingNumber.substring(0, 3));
						}
                        if ((callingNumberState == null) || (callingNumberState.length() == 0)
							|| !calledNumberState.equals(callingNumberState)) {
							continue; // skip states are not equal
						}

                        // state matches

                        Map<String, Double> map = stateRateMap.get(mapName);
                        if (map == null) {
							continue; // skip rate map not found
						}

                        if (map.containsKey(calledNumberState)) {
                            // The state's value multiplies the base minute rate, and the table's
                            // group, when present, replaces the rate's own group.
                            rateMult = ( map.get(calledNumberState)).doubleValue();

                            Map<String, String> grpmap = stateGroupMap.get(mapName);
                            if ((grpmap != null) && (grpmap.get(calledNumberState) != null)) {
								rateGroup = (grpmap.get(calledNumberState)).toString();
							}
                        } else {
							continue; // skip rate map does
						} // not contain this state
                    } else {

                        Map<String, Double> map = prefixMap.get(mapName);
                        if (map == null) {
							continue; // skip - rate map not found
						}

                        // get actual map prefix length
                        prefix = calledNumber.substring(0, brv.prefixMapLen);
                        Double rate = map.get(prefix);
                        if (rate == null) {
							continue; // skip - rate not found in
						} // prefix map table
                        rateMult = rate.doubleValue();
                    }
                }
            }

            // All this crap should be coming from the DB, not hard coded!!!
            double minuteRate = brv.minuteRate * rateMult;
            double secMinimum = brv.secMinimum;
            double secIncrement = brv.secIncrement;
            // After a type 1 rate matches, a called number ending in that suffix gets a fixed
            // per-minute charge with 60-second minimum and increment, and a group taken from the
            // property when it is set.
            if ((effectiveCallType == 1) && (calledNumber.endsWith("5551212"))) {
                if (verboseLogging) { 
                log.debug("Bill rate for number "+calledNumber+" is overriden with Informational number charge.");
                }

                minuteRate = 1.32;
                secMinimum = 60;
                secIncrement = 60;
                rateGroup = PropUtil.getSystemPropertyString(FIVE9_DIRASST_ROUTE, rateGroup, log);
            }

            Integer gmtOffset = null;
            String ac = calledNumber;
            // Numbers shorter than three digits have no GMT offset, and the whole number is then
            // used as the time zone key.
            if (calledNumber.length() >= 3) {
                ac = calledNumber.substring(0, 3);
                gmtOffset = gmtMap.get( ac );
            }
            if (gmtOffset == null && verboseLogging) {
                log.debug("GMT offset for area code "+ac+" for number " + calledNumber + " is not found.");
            }

            String timeZone = timeZoneMap.get( ac );

            // An empty group is returned as null, so callers see one value for no group.
            if ((rateGroup != null) && (rateGroup.length() == 0)) {
                rateGroup = null;
            }

            return new CallBillRate(brv.name, minuteRate, brv.surcharge, secMinimum, secIncrement, rateGroup,
                gmtOffset, timeZone, brv.denied, brv.authorize, brv.location);
        }

        // No rate of the effective type matched.
        return null;
    }

    /**
     * Get cached US state for number's area code.
     * @param number
     * @return
     */
    public synchronized String getStateForNumber(String number) {
        // The number must have at least three characters or substring throws; unknown codes give
        // null, known codes without a state give "".
        return stateMap.get(number.substring(0, 3));
    }

    /**
     * Immutable snapshot of one bill_rate row as read by updateFromDB. prefixMapLen is the number
     * of leading digits used as the prefix-map key, and stateCheckFlag selects the state-table
     * path over the prefix-table path.
     */
    private class BillRateDbValue {
        public final Long id;
        public final String name;
        public final int length;
        public final String prefixMapTable;
        public final int prefixMapLen;
        public final boolean stateCheckFlag;
        public final int type;
        public final String prefix;
        public final double minuteRate;
        public final double surcharge;
        public final double secMinimum;
        public final double secIncrement;
        public final String group;
        public final boolean denied;
        public final boolean authorize;
        public final short location;

        BillRateDbValue(Long id, String name, int length, String prefixMapTable, int prefixMapLen,
                        boolean stateCheckFlag, int type, String prefix, double minuteRate, double surcharge,
                        double secMinimum, double secIncrement, String group, boolean denied, boolean authorize,
                        short location) {
            this.id = id;
            this.name = name;
            this.length = length;
            this.prefixMapTable = prefixMapTable;
            this.prefixMapLen = prefixMapLen;
            this.stateCheckFlag = stateCheckFlag;
            this.type = type;
            this.prefix = prefix;
            this.minuteRate = minuteRate;
            this.surcharge = surcharge;
            this.secMinimum = secMinimum;
            this.secIncrement = secIncrement;
            this.group = group;
            this.denied = denied;
            this.authorize = authorize;
            this.location = location;
        }
	}
}
