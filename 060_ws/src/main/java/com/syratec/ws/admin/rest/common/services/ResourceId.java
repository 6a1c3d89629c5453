package com.syratec.ws.admin.rest.common.services;

/**
 * The REST resources other objects refer to, with the path of their collection below the API's
 * base URI.
 */
public enum ResourceId {
    CALL_LIST("lists"),
    CAMPAIGN("campaigns"),
    CAMPAIGN_PROFILE("campaign-profiles"),
    /**
     * This is the only path with the parent placeholder. Refer to it through the UriService
     * overload that takes a parent id; otherwise the URI keeps the literal "{parentId}".
     */
    CAMPAIGN_SCHEDULE_CSS("campaigns/" + ResourceId.PARENT_ID + "/schedules/css"),
    CAV("call-variables"),
    CONNECTOR("connectors"),
    DISPOSITION("dispositions"),
    DNIS("dnises"),
    DOMAIN_SCHEDULE("domain-schedules"),
    LOCALES("locales"),
    PROMPT("prompts"),
    SCRIPT("ivr-scripts"),
    SKILL("skills"),
    USERS("users"),
    USER_PROFILE("user-profiles");

    /** Stands in a path for the id of the parent object. */
    public static final String PARENT_ID = "{parentId}";

    /**
     * A relative path with no leading or trailing slash, because UriService adds the slashes
     * around it.
     */
    private final String path;

    ResourceId(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
