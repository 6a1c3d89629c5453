/*
 * Holds the numeric limits for the web-service operations as static constants. Each one is fixed
 * during class initialization by calling get() on a SystemPropertiesOrganizer.IntegerProperty
 * built from a key and a number. The rate limits come in per-day, per-hour and per-minute groups.
 * Their keys end in 86400, 3600 and 60, which are the window lengths in seconds that Timeout also
 * returns. The remaining constants cap record and line counts or give the bounds for report record
 * limits. NamedLimits reads these constants while its enum constants are built and exposes them as
 * default values.
 */
package com.syratec.ws.management.limits;

import com.syratec.util.SystemPropertiesOrganizer;

/**
 * Every field is static final and set while the class initializes, so each value stays fixed for
 * as long as the class is loaded. Anything get() would return after that point is not seen through
 * these fields.
 */
public class LimitsConstants {

    /**
     * Private so the class cannot be instantiated; everything is reached through the static
     * fields.
     */
    private LimitsConstants() {}

    /**
     * Defines per day limits
     */
    public static final int QUERY_DAY = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.QUERY.86400", 172800).get();
    public static final int MODIFY_DAY = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.MODIFY.86400", 172800).get();
    public static final int UPLOAD_DAY = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.UPLOAD.86400", 2000).get();
    /**
     * The number 172800 spread over the 86400 seconds of a day averages 2 per second. UPLOAD and
     * UPLOAD_SINGLE have separate keys and numbers, 2000 versus 172800 per day.
     */
    public static final int UPLOAD_SINGLE_DAY = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.UPLOAD_SINGLE.86400", 172800).get();
    public static final int REPORT_DAY = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.REPORT.86400", 800).get();
    public static final int ASYNC_UPLOAD_DAY = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.ASYNC_UPLOAD.86400", 2000).get();
    public static final int QUERY_STAT_DAY = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.QUERY_STAT.86400", 5000).get();
    public static final int QUERY_CHANGED_STAT_DAY = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.QUERY_CHANGED_STAT.86400", 345600).get();
    public static final int RETRIEVE_REPORT_DAY = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.RETRIEVE_REPORT.86400", 1000).get();
    public static final int W2C_UPLOAD_DAY = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.W2C_UPLOAD.86400", 300000).get();
    public static final int VIVR_CREATE_SESSION_DAY = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.VIVR_CREATE_SESSION.86400", 20000).get();


    /**
     * Defines per hour limits
     */
    public static final int QUERY_HOUR = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.QUERY.3600", 15000).get();
    /**
     * Hour keys end in 3600. MODIFY's 7200 per hour times 24 hours gives 172800, equal to its day
     * number. QUERY's 15000 per hour times 24 gives 360000, which is above its day number of
     * 172800.
     */
    public static final int MODIFY_HOUR = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.MODIFY.3600", 7200).get();
    public static final int UPLOAD_HOUR = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.UPLOAD.3600", 400).get();
    public static final int UPLOAD_SINGLE_HOUR = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.UPLOAD_SINGLE.3600", 7200).get();
    public static final int REPORT_HOUR = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.REPORT.3600", 120).get();
    public static final int ASYNC_UPLOAD_HOUR = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.ASYNC_UPLOAD.3600", 1000).get();
    public static final int QUERY_STAT_HOUR = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.QUERY_STAT.3600", 500).get();
    public static final int QUERY_CHANGED_STAT_HOUR = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.QUERY_CHANGED_STAT.3600", 14600).get();
    public static final int RETRIEVE_REPORT_HOUR = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.RETRIEVE_REPORT.3600", 200).get();
    public static final int W2C_UPLOAD_HOUR = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.W2C_UPLOAD.3600", 15000).get();
    public static final int VIVR_CREATE_SESSION_HOUR = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.VIVR_CREATE_SESSION.3600", 100).get();


    /**
     * Defines per minute limits
     */
    public static final int QUERY_MINUTE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.QUERY.60", 450).get();
    /**
     * Minute keys end in 60. MODIFY's 140 per minute times 60 minutes gives 8400, above its hour
     * number of 7200.
     */
    public static final int MODIFY_MINUTE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.MODIFY.60", 140).get();
    public static final int UPLOAD_MINUTE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.UPLOAD.60", 20).get();
    public static final int UPLOAD_SINGLE_MINUTE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.UPLOAD_SINGLE.60", 160).get();
    public static final int REPORT_MINUTE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.REPORT.60", 16).get();
    public static final int ASYNC_UPLOAD_MINUTE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.ASYNC_UPLOAD.60", 20).get();
    public static final int QUERY_STAT_MINUTE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.QUERY_STAT.60", 60).get();
    public static final int QUERY_CHANGED_STAT_MINUTE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.QUERY_CHANGED_STAT.60", 300).get();
    public static final int RETRIEVE_REPORT_MINUTE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.RETRIEVE_REPORT.60", 20).get();
    public static final int W2C_UPLOAD_MINUTE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.W2C_UPLOAD.60", 500).get();
    public static final int VIVR_CREATE_SESSION_MINUTE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.VIVR_CREATE_SESSION.60", 5).get();

    /**
     * This key has no seconds suffix, so it is not a rate limit. NamedLimits exposes it as
     * AsyncImmediateImportLinesLimit with the range 0 to Integer.MAX_VALUE.
     */
    public static final int ASYNC_IMMEDIATE_IMPORT_LINES = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.asyncImmediateImportLines", 100).get();

    // Defines maximum number of CRM result records
    public static final int CONTACTS_MAX_RESULT_RECORDS = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.contacts.maxResultRecords", 1000).get();

    // Defines maximum number of imported lines
    public static final int IMPORT_LINES = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.import.lines", 50000).get();

    /**
     * The report record caps come in XML/CSV pairs of 5000 and 50000. NamedLimits uses each one as
     * the default for a limit bounded by MIN_REPORT_VALUE and MAX_REPORT_VALUE.
     */
    public static final int REPORT_MAX_XML_RECORDS = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.report.maxXmlRecords", 5000).get();

    public static final int REPORT_MAX_CSV_RECORDS = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.report.maxCsvRecords", 50000).get();

    public static final int REPORT_AGENTAUDIT_MAX_XML_RECORDS = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.report.agentAudit.maxXmlRecords", 5000).get();

    public static final int REPORT_AGENTAUDIT_MAX_CSV_RECORDS = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.report.agentAudit.maxCsvRecords", 50000).get();

    public static final int REPORT_CALLLOG_MAX_XML_RECORDS = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.report.callLog.maxXmlRecords", 5000).get();

    public static final int REPORT_CALLLOG_MAX_CSV_RECORDS = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.report.callLog.maxCsvRecords", 50000).get();

    /**
     * MIN_REPORT_VALUE and MAX_REPORT_VALUE are the inclusive lower and upper bounds that
     * NamedLimits gives to all of its report record limits. With the numbers shown, 500 and
     * 200000, the defaults of 5000 and 50000 fall inside the range.
     */
    public static final int MIN_REPORT_VALUE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.report.min_report_value", 500).get();

    public static final int MAX_REPORT_VALUE = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.report.max_report_value", 200000).get();

    /**
     * NamedLimits exposes this as Web2CampaignParallelExecutionsLimit, bounded only by 0 and
     * Integer.MAX_VALUE.
     */
    public static final int W2C_PARALLEL_EXECUTIONS_COUNT = new SystemPropertiesOrganizer.IntegerProperty(
            "five9.ws.limits.web2CampaignParallelExecutionsCount", 100).get();
}
