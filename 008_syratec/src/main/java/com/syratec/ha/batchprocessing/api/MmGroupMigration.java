/*
 * One maintenance group's migration request as JSON: the group id, announcement and maximum
 * switchover times in seconds, and optional board and maintenance farm ids. The timings are ints
 * and are always written; the two ids are Longs, so a null id is left out of the JSON and its
 * getter then returns null.
 */
package com.syratec.ha.batchprocessing.api;

import org.json.JSONObject;

public class MmGroupMigration extends JSONBase {
	
	private static final long serialVersionUID = 8761323949870460469L;
	
	private static final String MAINTENANCE_GROUP_ID = "maintenanceGroupId";
	
	private static final String ANNOUNCEMENT_TIME_SEC = "announcementTimeSec";
	
	private static final String MAX_SWITCHOVER_TIME = "maxSwitchoverTimeSec";
	
	private static final String BOARD_ID = "boardId";
	
	private static final String MAINTENANCE_FARM_ID = "maintenanceFarmId";
	
	public MmGroupMigration(long maintenanceGroupId, int announcementTimeSec,
		int maxSwitchoverTimeSec, Long boardId, Long maintenanceFarmId) {
		super(getJson(maintenanceGroupId, announcementTimeSec,
			maxSwitchoverTimeSec, boardId, maintenanceFarmId).toString());
	}
	
	private static JSONObject getJson(long maintenanceGroupId, int announcementTimeSec,
		int maxSwitchoverTimeSec, Long boardId, Long maintenanceFarmId) {
		JSONObject jsonObj = new JSONObject();
		
		wrapException(() -> {
			jsonObj.put(MAINTENANCE_GROUP_ID, maintenanceGroupId);
			jsonObj.put(ANNOUNCEMENT_TIME_SEC, announcementTimeSec);
			jsonObj.put(MAX_SWITCHOVER_TIME, maxSwitchoverTimeSec);
			// org.json removes a key when given a null value, so a null boardId means no boardId
			// key.
			jsonObj.put(BOARD_ID, boardId);
			jsonObj.put(MAINTENANCE_FARM_ID, maintenanceFarmId);
			return null;
		});
		
		return jsonObj;
	}
	
	public MmGroupMigration(String json) {
		super(json);
	}
	
	public long getMaintenanceGroupId() {
		return obj().optLong(MAINTENANCE_GROUP_ID);
	}
	
	public int getAnnouncementTimeSec() {
		// Reads 0 if the key is missing.
		return obj().optInt(ANNOUNCEMENT_TIME_SEC);
	}
	
	public int getMaxSwitchoverTimeSec() {
		return obj().optInt(MAX_SWITCHOVER_TIME);
	}
	
	public Long getBoardId() {
		// The presence check keeps null distinct from 0: {"boardId":12} gives 12, and no key gives
		// null.
		if (!obj().has(BOARD_ID)) {
			return null;
		}
		return obj().optLong(BOARD_ID);
	}
	
	public Long getMaintenanceFarmId() {
		if (!obj().has(MAINTENANCE_FARM_ID)) {
			return null;
		}
		return obj().optLong(MAINTENANCE_FARM_ID);
	}
}
