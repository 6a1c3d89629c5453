/*
 * Integer codes for audited events, grouped by thousands: 1000s for agent sessions and breaks,
 * 2000s for monitor sessions, 3000s for campaign control, 4000s for connection loss and password
 * change.
 */
package com.syratec.cc.interfaces;

public interface AuditableEvents {

    public static final int AGENT_LOGIN = 1000;
    public static final int AGENT_LOGOUT = 1001;
    public static final int AGENT_ONBREAK = 1002;
    public static final int AGENT_OFFBREAK = 1003;

    public static final int MONITOR_LOGIN = 2000;
    public static final int MONITOR_LOGOUT = 2001;

    public static final int CAMPAIGN_START = 3000;
    public static final int CAMPAIGN_STOP = 3001;
    public static final int CAMPAIGN_RESET = 3002;

    public static final int CONNECTION_DIED = 4001;
    public static final int PASSWORD_CHANGE = 4002;

}
