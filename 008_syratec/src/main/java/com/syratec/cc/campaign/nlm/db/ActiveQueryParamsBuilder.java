/*
 * Extends the parameter map built by PassiveQueryParamsBuilder: the listed time parameters are
 * scaled from milliseconds to seconds, and QT_GET_RECORDS queries also get uploadBase (when
 * useListId is set) and stepToFutureMinutes entries.
 */
package com.syratec.cc.campaign.nlm.db;

import java.util.Map;

public class ActiveQueryParamsBuilder {
	private final PassiveQueryParamsBuilder passiveBuilder;

    /**
     * Builds the map of query parameters.
     */
    Map<String, Object> buildWholeQueryParams(QueryType queryType, RestrictionsImpl restrictions, Object... params) {
        Map<String, Object> fullQueryParams = passiveBuilder.buildWholeQueryParams(queryType, restrictions, params);
        Integer stepToFutureMinutes = null;
        if (queryType.getParamsNames() != null) {
            // convert everything that is milliseconds to seconds
            for (String paramName : queryType.getParamsNames()) {
                if ("maxConsiderationTime".equals(paramName) || "minSkipTime".equals(paramName) || "considerationTime".equals(paramName)
                        || "considerationTimeToSet".equals(paramName) || "dispositionTimeToSet".equals(paramName)
                        || "afterTime".equals(paramName) || "beforeTime".equals(paramName)) {
                    // Non-negative values are divided by 1000 and narrowed to int, so 90500
                    // becomes 90, while negative values pass through unchanged. Each listed name
                    // among the query's parameters must map to a non-null Long.
                    Long time = (Long) fullQueryParams.get(paramName);
                    fullQueryParams.put(paramName, (int) (time >= 0 ? time / 1000 : time));
                }
            }
            if (queryType == QueryType.QT_GET_RECORDS) {
                Boolean useListId = (Boolean) fullQueryParams.get("useListId");
                // useListId must be present, because a null Boolean fails on unboxing; the
                // restrictions object derives uploadBase from listId.
                if (useListId) {
                    fullQueryParams.put("uploadBase", restrictions.calculateUploadBaseByListId(
                            (Long) fullQueryParams.get("listId")));
                }
                stepToFutureMinutes = 0;
                fullQueryParams.put("stepToFutureMinutes", stepToFutureMinutes);
            }
        }
        return fullQueryParams;
    }


	public ActiveQueryParamsBuilder(PassiveQueryParamsBuilder passiveBuilder) {
		this.passiveBuilder = passiveBuilder;
	}
	
	
}
