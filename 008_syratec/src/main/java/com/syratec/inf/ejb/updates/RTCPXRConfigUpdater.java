/*
 * Builds a composite schema update that adds the rtcp_xr_config and rtcp_xr_period columns to
 * data_center on construction, and to any other table passed to the public addRTCPXRConfigColumns.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.RTCPXRConfig;

/**
 * Adds rtcp-xr related columns:
 * <ul>
 * <li>rtcp_xr_config - an enum
 * <li>rtcp_xr_period - in seconds
 * </ul>
 */
public class RTCPXRConfigUpdater extends CompositeUpdater {

    public static final int DEFAULT_RTCPXR_PERIOD_SEC = 60;

    public RTCPXRConfigUpdater() {
        addRTCPXRConfigColumns("data_center", 0L, DEFAULT_RTCPXR_PERIOD_SEC, AllowNull.NO);
    }

    public RTCPXRConfigUpdater addRTCPXRConfigColumns(String tableName) {
        // Other tables default the config to the inherited id and leave the period nullable with
        // no default, unlike data_center's 0 and 60 seconds.
        return addRTCPXRConfigColumns(tableName, RTCPXRConfig.INHERITED.getId(), null, AllowNull.YES);
    }

    private RTCPXRConfigUpdater addRTCPXRConfigColumns(String tableName, Long rtcpxrConfig, Integer rtcpxrPeriod, AllowNull isNullable) {
        add(new ColumnUpdater(tableName, "rtcp_xr_config", ColType.LONG, AllowNull.NO, rtcpxrConfig));
        add(new ColumnUpdater(tableName, "rtcp_xr_period", ColType.INT, isNullable, rtcpxrPeriod));
        return this;
    }
}
