/*
 * The kinds of resource a notification can describe, looked up by exact name.
 */
package com.syratec.inf.dc;

public enum ResourceType {
    CRM,
    DIAL_LIST,
    CAMPAIGN_STATE,
    DNC,
    SUM_SCHEDULE, 
    DIALING_RULES, 
    CRM_RECORDS;

    /**
     * Case-sensitive match against each constant's toString; returns null for unknown names or
     * null.
     */
    public static ResourceType getTypeByName(String name) {
        for(ResourceType rt: values()) {
            if(rt.toString().equals(name)) {
                return rt;
            }
        }
        return null;
    }
}
