/*
 * Names each configurable limit as an enum constant that carries a lookup name, a display name, a
 * default value taken from LimitsConstants, and an inclusive range of accepted values. Operation
 * rate limits are built from an OperationType and a Timeout by a three-argument constructor. That
 * constructor derives both names and delegates to the plain three-argument constructor, which sets
 * the range 0 to Integer.MAX_VALUE. Other limits give their names directly, and the report record
 * limits also pass explicit bounds. Callers resolve a string with getByName or the isValid checks,
 * then test a candidate value with isValidValue.
 */
package com.syratec.ws.management.limits;

import org.apache.commons.lang.WordUtils;

public enum NamedLimits
{
    DayGetLimit(OperationType.QUERY, Timeout.Day, LimitsConstants.QUERY_DAY),
    DaySetLimit(OperationType.MODIFY, Timeout.Day, LimitsConstants.MODIFY_DAY),
    DayImportLimit(OperationType.UPLOAD, Timeout.Day, LimitsConstants.UPLOAD_DAY),
    DaySingleImportLimit(OperationType.UPLOAD_SINGLE, Timeout.Day, LimitsConstants.UPLOAD_SINGLE_DAY),
    DayReportLimit(OperationType.REPORT, Timeout.Day, LimitsConstants.REPORT_DAY),
    DayAsyncImportLimit(OperationType.ASYNC_UPLOAD, Timeout.Day, LimitsConstants.ASYNC_UPLOAD_DAY),
    DayStatLimit(OperationType.QUERY_STAT, Timeout.Day, LimitsConstants.QUERY_STAT_DAY),
    DayChangedStatLimit(OperationType.QUERY_CHANGED_STAT, Timeout.Day, LimitsConstants.QUERY_CHANGED_STAT_DAY),
    DayRetrieveReport(OperationType.RETRIEVE_REPORT, Timeout.Day, LimitsConstants.RETRIEVE_REPORT_DAY),
    DayW2CUpload(OperationType.W2C_UPLOAD, Timeout.Day, LimitsConstants.W2C_UPLOAD_DAY),
    DayVIVRCreateSession(OperationType.VIVR_CREATE_SESSION, Timeout.Day, LimitsConstants.VIVR_CREATE_SESSION_DAY),

    HourGetLimit(OperationType.QUERY, Timeout.Hour, LimitsConstants.QUERY_HOUR),
    HourSetLimit(OperationType.MODIFY, Timeout.Hour, LimitsConstants.MODIFY_HOUR),
    HourImportLimit(OperationType.UPLOAD, Timeout.Hour, LimitsConstants.UPLOAD_HOUR),
    HourSingleImportLimit(OperationType.UPLOAD_SINGLE, Timeout.Hour, LimitsConstants.UPLOAD_SINGLE_HOUR),
    HourReportLimit(OperationType.REPORT, Timeout.Hour, LimitsConstants.REPORT_HOUR),
    HourAsyncImportLimit(OperationType.ASYNC_UPLOAD, Timeout.Hour, LimitsConstants.ASYNC_UPLOAD_HOUR),
    HourStatLimit(OperationType.QUERY_STAT, Timeout.Hour, LimitsConstants.QUERY_STAT_HOUR),
    HourChangedStatLimit(OperationType.QUERY_CHANGED_STAT, Timeout.Hour, LimitsConstants.QUERY_CHANGED_STAT_HOUR),
    HourRetrieveReport(OperationType.RETRIEVE_REPORT, Timeout.Hour, LimitsConstants.RETRIEVE_REPORT_HOUR),
    HourW2CUpload(OperationType.W2C_UPLOAD, Timeout.Hour, LimitsConstants.W2C_UPLOAD_HOUR),
    HourVIVRCreateSession(OperationType.VIVR_CREATE_SESSION, Timeout.Hour, LimitsConstants.VIVR_CREATE_SESSION_HOUR),

    MinuteGetLimit(OperationType.QUERY, Timeout.Minute, LimitsConstants.QUERY_MINUTE),
    MinuteSetLimit(OperationType.MODIFY, Timeout.Minute, LimitsConstants.MODIFY_MINUTE),
    MinuteImportLimit(OperationType.UPLOAD, Timeout.Minute, LimitsConstants.UPLOAD_MINUTE),
    MinuteSingleImportLimit(OperationType.UPLOAD_SINGLE, Timeout.Minute, LimitsConstants.UPLOAD_SINGLE_MINUTE),
    MinuteReportLimit(OperationType.REPORT, Timeout.Minute, LimitsConstants.REPORT_MINUTE),
    MinuteAsyncImportLimit(OperationType.ASYNC_UPLOAD, Timeout.Minute, LimitsConstants.ASYNC_UPLOAD_MINUTE),
    MinuteStatLimit(OperationType.QUERY_STAT, Timeout.Minute, LimitsConstants.QUERY_STAT_MINUTE),
    MinuteChangedStatLimit(OperationType.QUERY_CHANGED_STAT, Timeout.Minute, LimitsConstants.QUERY_CHANGED_STAT_MINUTE),
    MinuteRetrieveReport(OperationType.RETRIEVE_REPORT, Timeout.Minute, LimitsConstants.RETRIEVE_REPORT_MINUTE),
    MinuteW2CUpload(OperationType.W2C_UPLOAD, Timeout.Minute, LimitsConstants.W2C_UPLOAD_MINUTE),
    MinuteVIVRCreateSession(OperationType.VIVR_CREATE_SESSION, Timeout.Minute, LimitsConstants.VIVR_CREATE_SESSION_MINUTE),

    /**
     * Plain-named limits carry no leading '@', which is how isValidCommonLimit tells them apart
     * from operation limits. This one's default is the literal 1 rather than a LimitsConstants
     * value.
     */
    AccessAllowed("access.allowed", "Access Allowed", 1),
    
    AsyncImmediateImportLinesLimit("asyncImmediateImportLines", "Async Immediate Import Lines Limit", LimitsConstants.ASYNC_IMMEDIATE_IMPORT_LINES),

    CrmRecordsAtOnceLimit("contacts.maxResultRecords", "CRM Records at Once Limit", LimitsConstants.CONTACTS_MAX_RESULT_RECORDS),

    ImportLinesLimit("import.lines", "Import Lines Limit", LimitsConstants.IMPORT_LINES),

    /**
     * Accepts only values from MIN_REPORT_VALUE to MAX_REPORT_VALUE inclusive, which is 500 to
     * 200000 with the numbers given in LimitsConstants.
     */
    ReportRecordsLimit("report.maxXmlRecords", "Report XML Records Limit", LimitsConstants.REPORT_MAX_XML_RECORDS, LimitsConstants.MIN_REPORT_VALUE, LimitsConstants.MAX_REPORT_VALUE),

    ReportCsvRecordsLimit("report.maxCsvRecords", "Report CSV Records Limit", LimitsConstants.REPORT_MAX_CSV_RECORDS, LimitsConstants.MIN_REPORT_VALUE, LimitsConstants.MAX_REPORT_VALUE),
    
    AgentAuditReportRecordsLimit("report.agentAudit.maxXmlRecords", "Agent Audit Report XML Records Limit", LimitsConstants.REPORT_AGENTAUDIT_MAX_XML_RECORDS, LimitsConstants.MIN_REPORT_VALUE, LimitsConstants.MAX_REPORT_VALUE),

    AgentAuditReportCsvRecordsLimit("report.agentAudit.maxCsvRecords", "Agent Audit Report CSV Records Limit", LimitsConstants.REPORT_AGENTAUDIT_MAX_CSV_RECORDS, LimitsConstants.MIN_REPORT_VALUE, LimitsConstants.MAX_REPORT_VALUE),

    CallLogReportRecordsLimit("report.callLog.maxXmlRecords", "Call Log Report XML Records Limit", LimitsConstants.REPORT_CALLLOG_MAX_XML_RECORDS, LimitsConstants.MIN_REPORT_VALUE, LimitsConstants.MAX_REPORT_VALUE),

    CallLogReportCsvRecordsLimit("report.callLog.maxCsvRecords", "Call Log Report CSV Records Limit", LimitsConstants.REPORT_CALLLOG_MAX_CSV_RECORDS, LimitsConstants.MIN_REPORT_VALUE, LimitsConstants.MAX_REPORT_VALUE),
    
    Web2CampaignParallelExecutionsLimit("web2CampaignParallelExecutionsCount", "Web2Campaign Parallel Executions Limit", LimitsConstants.W2C_PARALLEL_EXECUTIONS_COUNT),

    /**
     * Has its own lookup name, 'report.maxRecords', but shares the default and bounds of
     * ReportRecordsLimit, so getByName still resolves it.
     */
    ReportRecordsLimit_Deprecated_DoNotUse("report.maxRecords", "DEPRECATED: is not used, remove ASAP", LimitsConstants.REPORT_MAX_XML_RECORDS, LimitsConstants.MIN_REPORT_VALUE, LimitsConstants.MAX_REPORT_VALUE);


    /**
     * The lookup key, which getByName matches exactly, case included.
     */
    private final String name;
    private final String humanName;
    private final int value;
    /**
     * The inclusive bounds checked by isValidValue. They are 0 and Integer.MAX_VALUE unless a
     * constructor passes others.
     */
    private final int max;
    private final int min;

    // Operation limits are named "@<operation>.<seconds>"
    private NamedLimits(OperationType operationType, Timeout timeout, int value)
    {
        // The %s takes the OperationType constant's name, since OperationType does not override
        // toString, and the %d takes the long seconds from Timeout, so QUERY with Hour gives
        // '@QUERY.3600'. The display name capitalizes each word of humanName and appends the
        // Timeout constant's name, for example 'Query (Hour)'.
        this(String.format("@%s.%d", operationType, timeout.getValue()),
                String.format("%s (%s)", WordUtils.capitalize(operationType.humanName), timeout.name()), value);
    }

    /**
     * Arguments come in the order value, min, max, which matches the order used by the report
     * constants above.
     */
    private NamedLimits(String name, String humanName, int value, int min, int max)
    {
        this.name = name;
        this.humanName = humanName;
        this.value = value;
        this.max = max;
        this.min = min;
    }

    private NamedLimits(String name, String humanName, int value)
    {
        // Sets the range to 0 through Integer.MAX_VALUE, so isValidValue then rejects only
        // negative numbers.
        this(name, humanName, value, 0, Integer.MAX_VALUE);
    }

    public String getName()
    {
        return name;
    }

    public String getHumanName()
    {
        return humanName;
    }

    /**
     * Returns the LimitsConstants number captured when the constant was built. It is not checked
     * against min and max.
     */
    public int getDefaultValue()
    {
        return value;
    }

    /**
     * Scans every constant in declaration order using case-sensitive equals, with no trimming. All
     * names are distinct, so at most one can match. An unknown name or null returns null instead
     * of throwing, because equals(null) is false.
     */
    public static NamedLimits getByName(String name)
    {
        for (NamedLimits limit : values()) {
            if (limit.getName().equals(name)) {
                return limit;
            }
        }

        return null;
    }

    public static boolean isValidLimit(String name)
    {
        return getByName(name) != null;
    }

    public static boolean isValidCommonLimit(String name)
    {
        name = name.trim();

        if (name.startsWith("@")) {
            return false;
        } else {
            return isValidLimit(name);
        }
    }
    
    public static boolean isValidOperationLimit(String name)
    {
        name = name.trim();

        return name.startsWith("@") && name.split("\\.").length == 2;
    }
    
    /**
     * Inclusive at both ends: for ReportRecordsLimit, 499 fails while 500 and 200000 pass.
     */
    public boolean isValidValue(int value){
        return value >= min && value <= max;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }
}
