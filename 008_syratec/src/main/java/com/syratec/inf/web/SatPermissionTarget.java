/*
 * Defines the fixed catalogue of permission targets, each pairing a display label with the ordered
 * list of actions that may be granted on it. Each constant's constructor builds a read-only action
 * list and an EnumSet for hasAction, then registers the constant under its name in a shared map.
 * getByDbValue reads that map, so a stored constant name resolves back to its target. Because the
 * key is name(), renaming a constant changes which stored values it matches, while the label can
 * change freely.
 */
package com.syratec.inf.web;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every constant lists GRANT and VIEW first, and most add CREATE, DELETE and UPDATE. The argument
 * order is the order getActions returns, so reordering arguments changes what callers iterate over
 * but not hasAction results.
 */
public enum SatPermissionTarget {

    DB_SERVER("DB Servers", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    DB_REPLICATION("DB Replications", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    DATA_SOURCE("Data Sources", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    REPLICATION_CONTROL("Replication Control", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    FARM_HEALTH_MONITOR("Farm Health Monitors", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    FARM("Farms", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    CLUSTER("Clusters", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    /**
     * MANAGE is given only to this target, SERVER, BOARD, TELEPHONY_SERVER_MANAGEMENT, DOMAIN,
     * GEO_REDUNDANCY_PANEL, MAINTENANCE_GROUP and MIGRATION_BATCH. For any other constant, such as
     * CLUSTER, hasAction(MANAGE) returns false.
     */
    CLUSTER_MEMBER("Cluster Members", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE, SatPermissionAction.MANAGE),

    LOAD_BALANCER("Load Balancers", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    REGION("Regions", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    LOGGING_PROJECT("Logging Projects", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    /**
     * The lookup key and the label differ here. Stored values must hold "DATA_CENTER", and only
     * the UI shows "Service Centers". DNIS with "Phone Numbers" and USER with "SAT Users" work the
     * same way.
     */
    DATA_CENTER("Service Centers", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    PROVIDER("Providers", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    SERVER("Servers", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE, SatPermissionAction.MANAGE),

    CARRIER("Carriers", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    CARRIER_GROUP("Carrier Groups", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    BOARD("Boards", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE, SatPermissionAction.MANAGE),

    REGISTER_GROUP("Register Groups", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    /**
     * This target has no CREATE, DELETE or UPDATE, so hasAction(CREATE) is false and getActions
     * yields GRANT, VIEW, MANAGE in that order.
     */
    TELEPHONY_SERVER_MANAGEMENT("Telephony Server Management", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.MANAGE),

    TTS_LANGUAGE("TTS Languages", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    TTS_VOICE("TTS Voices", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    TTS_SERVER("TTS Servers", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    NAS("NAS", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    VERINT_ENV("Verint Environments", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    TEST_ANI("Test ANIs", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    WEB_SERVICE_LIMIT("Web Service Limits", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    TRUSTED_ORIGIN("Trusted Origins", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    UNIFIED_COMMUNICATION("Unified Communications", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    SIP_PROVIDER("SIP Providers", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    SIP_REGISTRATION("SIP Registrations", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    SIP_ENTITY("SIP Entities", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    SBC_ENTITY("SBCs", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    NOVATEL_SIP_TRUNK_GROUP("Novatel SIP Trunk Groups", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    ACCOUNT_PROFILE("Account Profiles", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    RATE_PLAN("Rate Plans", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    INTERNATIONAL_RATE("International Rates", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    PREFIX_MAP("Prefix Maps", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    LOCATION("Locations", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    ROUTING_RULE("Routing Rules", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    COUNTRY_CODE("Country Codes", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    AREA_CODE("Area Codes", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    ZIP_CODE("Zip Codes", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    ACCOUNT_GROUP("Account Groups", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    ACCOUNT("Accounts", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    DOMAIN("Domains", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE, SatPermissionAction.MANAGE),

    DOMAIN_TYPE("Domain Types", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    DNIS("Phone Numbers", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    STATION_GROUP("Station Groups", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    STATION("Stations", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    MAINTENANCE_NOTICE("Maintenance Notices", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    USER("SAT Users", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    CUSTOMER_USER("Customer Users", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
            SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    BLACKLIST_PASSWORD("Blacklisted Passwords", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

    GEO_REDUNDANCY_PANEL("Geo Redundancy Panel", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.MANAGE),

    MAINTENANCE_GROUP("Maintenance Groups", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE, SatPermissionAction.MANAGE),

    FILE_REPLICATION("File Replications", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),
    
    GEO_DATASET("Geo Datasets", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
            SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

	/**
	 * Beyond GRANT and VIEW, only UPDATE is allowed, so CREATE and DELETE checks on this target
	 * return false.
	 */
	MIGRATION_CONFIG("Migration Config", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
			SatPermissionAction.UPDATE),

	/**
	 * This target and AUDIT carry only GRANT and VIEW, the shortest action lists in the enum.
	 */
	CONFIG_CONSISTENCY("Check Consistency", SatPermissionAction.GRANT, SatPermissionAction.VIEW),

	AUDIT("Audit", SatPermissionAction.GRANT, SatPermissionAction.VIEW),

	COMPANY("Company", SatPermissionAction.GRANT, SatPermissionAction.VIEW, SatPermissionAction.CREATE,
			SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

	COMPANY_PROPERTIES("Company Properties", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
			SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

	VCC_CONFIG_ENTRIES("VCC Config Entries", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
			SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

	CLOUD_ENV("Cloud Environments", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
			SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

	DATA_FILTER("Data Filters", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
			SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE),

	MIGRATION_BATCH("Migration Batches", SatPermissionAction.GRANT, SatPermissionAction.VIEW,
			SatPermissionAction.CREATE, SatPermissionAction.DELETE, SatPermissionAction.UPDATE, SatPermissionAction.MANAGE);


    /**
     * Instance field initializers run before the constructor body, so this is already set when the
     * constructor registers the constant. The registration never uses a null key.
     */
    private final String dbValue = name();
    /**
     * This is the human-readable label. Lookups never use it; only dbValue is used as the map key.
     */
    private final String uiValue;
    /**
     * The list keeps declaration order for display. A duplicated argument would appear twice here
     * but only once in actionsSet.
     */
    private final List<SatPermissionAction> actions;
    /**
     * This holds the same actions as an EnumSet, so hasAction is a bit test that does not depend
     * on order or duplicates.
     */
    private final Set<SatPermissionAction> actionsSet;

    private SatPermissionTarget(String uiValue, SatPermissionAction... actions) {
        this.uiValue = uiValue;
        // Arrays.asList wraps the varargs array made for this call. The unmodifiable wrapper makes
        // add or remove on the list returned by getActions throw UnsupportedOperationException.
        this.actions = Collections.unmodifiableList(Arrays.asList(actions));
        actionsSet = EnumSet.noneOf(SatPermissionAction.class);
        actionsSet.addAll(this.actions);

        // Each constant enters the map while it is being built. The first constructor call touches
        // Mapper, which runs Mapper's class initialization, so the map exists before any put. A
        // non-constant static map declared directly in this enum could not be referenced from the
        // constructor, and it would not be initialized until after all constants.
        Mapper.DBVALUE_TO_TARGET.put(dbValue, this);
    }

    public String getDbValue() {
        return dbValue;
    }

    public String getUiValue() {
        return uiValue;
    }

    public List<SatPermissionAction> getActions() {
        return actions;
    }

    /**
     * For example, AUDIT.hasAction(UPDATE) is false, while SERVER.hasAction(MANAGE) is true.
     */
    public boolean hasAction(SatPermissionAction action) {
        return actionsSet.contains(action);
    }

    /**
     * This holder class has its own static initialization, triggered by the first constant's
     * constructor. The map is written only while the enum itself is being initialized, and
     * getByDbValue only reads it afterwards.
     */
    private static final class Mapper {
        private static final Map<String, SatPermissionTarget> DBVALUE_TO_TARGET = new HashMap<>();
    }

    /**
     * The match is exact and case-sensitive on the constant name. getByDbValue("AUDIT") returns
     * AUDIT, while "audit", an unknown string or null returns null instead of throwing.
     */
    public static SatPermissionTarget getByDbValue(String dbValue) {
        return Mapper.DBVALUE_TO_TARGET.get(dbValue);
    }

}
