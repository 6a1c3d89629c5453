/*
 * Holds shared string constants for report code: display labels for six call-statistic categories,
 * the field and criteria names for those categories, speed-of-answer field names, and other report
 * field names. The class is abstract and has only static members, so it is used through its name
 * rather than instantiated.
 */
package com.syratec.inf.report.interfaces;

public abstract class ReportConstants {
    /**
     * Display labels for long calls, long parks, long and short after call work, short calls and
     * long holds.
     */
    public final static String CN_LONG_CALLS = "Long Calls";
    public final static String CN_LONG_PARKS = "Long Parks";
    public final static String CN_LONG_AFTER_CALL_WORK = "Long After Call Work";
    public final static String CN_SHORT_CALLS = "Short Calls";
    public final static String CN_LONG_HOLDS = "Long Holds";
    public final static String CN_SHORT_AFTER_CALL_WORK = "Short After Call Work";

    /**
     * Field names for the same six categories, each value being the lowercase constant name
     * without the _FIELDNAME suffix, e.g. LONG_ACW_FIELDNAME gives long_acw.
     */
    public static final String LONG_CALLS_FIELDNAME = "long_calls";
    public static final String LONG_ACW_FIELDNAME = "long_acw";
    public static final String LONG_PARKS_FIELDNAME = "long_parks";
    public static final String LONG_HOLDS_FIELDNAME = "long_holds";
    public static final String SHORT_ACW_FIELDNAME = "short_acw";
    public static final String SHORT_CALLS_FIELDNAME = "short_calls";

    /**
     * Each value is its matching criteria value below plus a _fieldname suffix, e.g.
     * calls_stats_long_calls becomes calls_stats_long_calls_fieldname; the values begin with
     * calls_stats although the constants begin with CALL_STATS.
     */
    public final static String CALL_STATS_SHORT_CALLS_FIELDNAME = "calls_stats_short_calls_fieldname";
    public final static String CALL_STATS_LONG_CALLS_FIELDNAME = "calls_stats_long_calls_fieldname";
    public final static String CALL_STATS_LONG_PARKS_FIELDNAME = "calls_stats_long_parks_fieldname";
    public final static String CALL_STATS_LONG_HOLDS_FIELDNAME = "calls_stats_long_holds_fieldname";
    public final static String CALL_STATS_LONG_ACW_FIELDNAME = "calls_stats_long_acw_fieldname";
    public final static String CALL_STATS_SHORT_ACW_FIELDNAME = "calls_stats_short_acw_fieldname";

    /**
     * Criteria names for the six categories, sharing the calls_stats_ prefix with the field names
     * above.
     */
    public final static String CALL_STATS_SHORT_CALLS_CRITERIA = "calls_stats_short_calls";
    public final static String CALL_STATS_LONG_CALLS_CRITERIA = "calls_stats_long_calls";
    public final static String CALL_STATS_LONG_PARKS_CRITERIA = "calls_stats_long_parks";
    public final static String CALL_STATS_LONG_HOLDS_CRITERIA = "calls_stats_long_holds";
    public final static String CALL_STATS_LONG_ACW_CRITERIA = "calls_stats_long_acw";
    public final static String CALL_STATS_SHORT_ACW_CRITERIA = "calls_stats_short_acw";

    /**
     * Speed-of-answer field names; two of the three values carry the calls_ prefix.
     */
    public final static String SPEED_OF_ANSWER_FIELDNAME = "speed_of_answer";
    public final static String CALLS_SPEED_OF_ANSWER_FIELDNAME = "calls_speed_of_answer";
    public final static String SOA_MIN_THRESHOLD_FIELDNAME = "calls_soa_min_threshold";

    /**
     * Further field names for domains, hosts, notices, email status and campaign name, each value
     * being the lowercase constant name without _FIELDNAME.
     */
    public static final String ADDITIONAL_DOMAINS = "additional_domains";
    public static final String CORE_HOSTS = "core_hosts";
    public static final String CREATE_TIMESTAMP_FIELDNAME = "create_timestamp";
    public static final String DOMAIN_HOST_FIELDNAME = "domain_host";
    public static final String DOMAIN_FIELDNAME = "domain";
    public static final String NOTICE_ID_FIELDNAME = "notice_id";
    public static final String SENT_EMAIL_FIELDNAME = "sent_email";
    public static final String EMAIL_STATUS_FIELDNAME = "email_status";
    public static final String CAMPAIGN_NAME_FIELDNAME = "campaign_name";
    public static final String NOTICE_NAME_FIELDNAME = "notice_name";
    public static final String NOTICE_ROLE_FIELDNAME = "notice_role";

}
