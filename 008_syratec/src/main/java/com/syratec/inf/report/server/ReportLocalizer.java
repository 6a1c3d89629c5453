/*
 * Turns report metadata and cell values into display text for one domain and locale, looking up
 * translations in the reports resource bundle through a DomainLocalizer. Construction picks the
 * localizer and then reads the format patterns from resources, keeping the built-in patterns for
 * any it cannot read. Those pattern strings feed lazily built formatter fields that
 * formatCellValue, getFormat and getFormatter share. The getLocalized* methods build a resource
 * key from an object's name with getKeyFromString and a prefix, then write the translated text
 * back into the same object. A MissingResourceException from getValueForce means no translation,
 * and in that case the original text is kept.
 */
package com.syratec.inf.report.server;

import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.i18n.DomainLocalizer;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportDef;
import com.syratec.inf.report.interfaces.ReportFolderDef;
import com.syratec.inf.report.interfaces.ReportType;
import com.syratec.inf.report.interfaces.WhereConditionType;
import com.syratec.inf.report.pentahofunction.DayOfWeekDisplayFunction;
import com.syratec.inf.report.pentahofunction.HourOfDayDisplayFunction;
import com.syratec.inf.report.pentahofunction.MonthDisplayFunction;
import com.syratec.inf.report.pentahofunction.RecordingDisplayFunction;
import com.syratec.inf.report.pentahofunction.TimeDisplayFunction;
import com.syratec.inf.report.pentahofunction.TranscriptDisplayFunction;
import com.syratec.inf.report.server.charts.data.ChartDesc;
import com.syratec.inf.report.server.charts.data.ChartsContainer;
import com.syratec.util.ThreadSafeDecimalFormat;
import com.syratec.util.ThreadSafeSimpleDateFormat;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;

import org.jboss.logging.Logger;

/**
 * Localizes "displayed" report values (names, descriptions, formats) for a domain and locale.
 */
public class ReportLocalizer implements Serializable
{
    /**
     * Source for every key lookup and for the locale of every formatter. It is set once by the
     * constructor.
     */
    private DomainLocalizer localizer;

    /**
     * DecimalFormat multiplies percent values by 100 and keeps two fixed decimals, so 0.2134
     * prints as 21.34%.
     */
    public static final String DEFAULT_PERCENT_FORMAT = "#,##0.00%";
    /**
     * Keeps at least two and at most six decimals, so 3 prints as 3.00 and 3.14159265 prints as
     * 3.141593.
     */
    public static final String DEFAULT_DOUBLE_FORMAT = "0.00####";

    /**
     * These patterns start at built-in defaults and may be overwritten by initTypeFormats. They
     * must be settled before the matching lazy formatter is first built, because each formatter
     * reads its pattern only once.
     */
    private String percentStrFormat = DEFAULT_PERCENT_FORMAT; // 21.34%
    private String doubleStrFormat = DEFAULT_DOUBLE_FORMAT; // 3.14
    private String longStrFormat = "0"; // 3
    private String timeStrFormat = "HH:mm:ss"; // 12:13:14
    private String weekStrFormat = "d MMM yyyy"; // 3 Jan 2002
    private String dayStrFormat = "yyyy/MM/dd"; // 2002/01/03
    private String hourStrFormat = "EEE, d MMM yyyy HH:00"; // Tue, 18 Nov 2003 15:00
    private String dateTimeStrFormat = "EEE, d MMM yyyy HH:mm:ss"; // Tue, 18 Nov 2003 15:05:54
    private String dateTimeMsStrFormat = "EEE, d MMM yyyy HH:mm:ss.SSS"; // Tue, 18 Nov 2003 15:05:54.794
    private String dateAndTimeStrFormat = "yyyyMMdd HH:mm:ss"; // 20031118 15:05:54
    /**
     * Pattern for DURATION values, given to TimeDisplayFunction and to the time-period formatter.
     */
    private String timePeriodStrFormat = "hh:mm:ss";

    /**
     * Cached formatters stay null until their getter first runs, and that same instance is
     * returned on every later call.
     */
    private NumberFormat percentFormat;
    private NumberFormat doubleFormat;
    private NumberFormat longFormat;
    private DateFormat weekFormat;
    private DateFormat dayFormat;
    private DateFormat hourFormat;
    private DateFormat datetimeFormat;
    private DateFormat datetimeMsFormat;
    private DateFormat dateAndTimeFormat;
    private DateFormat timeFormat;
    private DateFormat timePeriodFormat;

    /**
     * Joins a data source name to a key prefix. For example, "calls" and "field_name." with field
     * "agent" give the key "calls.field_name.agent".
     */
    static final String SUBAPP_DELIMITER = ".";

    /**
     * These prefixes are placed after the data source name by getDataSourceResource.
     */
    static final String FIELD_DISPLAY_NAME_PREFIX = "field_name.";
    static final String FIELD_DESCRIPTION_PREFIX = "field_description.";
    static final String CRITERIA_NAME_PREFIX = "criteria_name.";
    static final String CRITERIA_DESCRIPTION_PREFIX = "criteria_description.";

    static final String GENERAL_KEY_PREFIX = "general.";
    static final String TIMEZONE_KEY_PREFIX = "timezone.";
    static final String ERROR_MESSAGE_KEY_PREFIX = "error.";
    static final String SCHEDULER_KEY_PREFIX = "scheduler.";
    static final String REPORT_EXPORT_KEY_PREFIX = "report_export.";
    static final String FORMATTING_KEY_PREFIX = "formatting.";

    /**
     * Each of these prefixes is followed by a WhereConditionType name after it passes through
     * getKeyFromString.
     */
    static final String CONDITION_TYPE_KEY_NAME_PREFIX = "condition_type.display.";
    static final String CONDITION_TYPE_KEY_DESCRIPTION_PREFIX = "condition_type.description.";

    static final String CHART_KEY_PREFIX = "chart_name.";
    static final String CHART_METRICS_PREFIX = "chart_metrics.";

    static final String SKIP_REASON_PREFIX = "skip_reason.";

    /**
     * Top-level prefixes used without a data source name, for folder and report definition keys.
     */
    static final String REPORT_FOLDER_NAME_PREFIX = "report_folder_name.";
    static final String REPORT_FOLDER_DESCRIPTION_PREFIX = "report_folder_description.";
    static final String REPORT_DEF_NAME_PREFIX = "report_def_name.";
    static final String REPORT_DEF_DESCRIPTION_PREFIX = "report_def_description.";

    static final String REPORT_NAME = "report_name";
    static final String REPORT_DESCRIPTION = "report_description";


    static final Logger log = Logger.getLogger(ReportLocalizer.class);

    /**
     * Uses the default REPORTS localizer, which is not bound to a domain; format patterns still
     * come from its resources.
     */
    public ReportLocalizer()
    {
        this.localizer = DomainLocalizer.getDefaultLocalizer(I18nAppName.REPORTS);
        initTypeFormats();
    }

    /**
     * initTypeFormats must come after the localizer is assigned, because it reads its patterns
     * through that localizer.
     */
    public ReportLocalizer(long domainId, Locale locale)
    {
        this.localizer = DomainLocalizer.getLocalizer(domainId, locale, I18nAppName.REPORTS);
        initTypeFormats();
    }

    /**
     * All eleven patterns are read in one try block, so the first missing key stops the rest.
     * Patterns read before it keep their resource values, and later ones keep their defaults. For
     * example, if FORMATTING_HOUR is missing, time, week and day come from resources, while hour
     * and every pattern after it stay at the built-in values.
     */
    private void initTypeFormats()
    {
        try
        {
            timeStrFormat = getValueForce(ReportKeys.FORMATTING_TIME);
            weekStrFormat = getValueForce(ReportKeys.FORMATTING_WEEK);
            dayStrFormat = getValueForce(ReportKeys.FORMATTING_DAY);
            hourStrFormat = getValueForce(ReportKeys.FORMATTING_HOUR);
            dateTimeStrFormat = getValueForce(ReportKeys.FORMATTING_DATETIME);
            dateTimeMsStrFormat = getValueForce(ReportKeys.FORMATTING_DATETIME_MS);
            dateAndTimeStrFormat = getValueForce(ReportKeys.FORMATTING_DATE_AND_TIME);
            timePeriodStrFormat = getValueForce(ReportKeys.FORMATTING_TIME_PERIOD);

            percentStrFormat = getValueForce(ReportKeys.FORMATTING_PERCENT);
            doubleStrFormat = getValueForce(ReportKeys.FORMATTING_DOUBLE);
            longStrFormat = getValueForce(ReportKeys.FORMATTING_LONG);
        }
        catch (MissingResourceException e)
        {
            log.warn("Cannot get type formats from resources. Using default values...");
        }
    }

    public Locale getLocale()
    {
        return localizer.getLocale();
    }

    /**
     * Returns localized RepFieldDefImpl from specified original RepFieldDefImpl from specified dataSourceName ID
     * Not localized fields no need to do something just returns them back
     */
    public RepFieldDefImpl getLocalizedFieldDef(String dsName, RepFieldDefImpl item, String label)
    {
        // A field is returned unchanged if its name contains any of these fragments anywhere
        // (indexOf), or if its data source is systemNotice.
        if (
            item.getName().indexOf("crm_data_") != -1 || item.getName().indexOf("crm_number_") != -1 ||
            item.getName().indexOf("CRM*") != -1 || item.getName().indexOf("CRMN*") != -1 ||
            item.getName().indexOf("ws_field_") != -1 || item.getName().indexOf("custom_call_field_") != -1||
            dsName.equals("systemNotice")
            )
            return item;
        try
        {
            // A non-null label is used as given. Otherwise the resource text is looked up and its
            // apostrophes are doubled by textEncode. If the lookup fails, the display text stays
            // unchanged and the description is still tried.
            item.setDisplay(label == null ? textEncode(getFieldDisplayName(dsName, item.getName())) : label);
        }
        catch (MissingResourceException e)
        {
            log.warn("Error while getLocalizedFieldDef(), ds=" + dsName + ", fieldName=" + item.getName());
        }

        // This try block is separate, so a missing description does not undo a display name that
        // was already set. Missing descriptions are logged only at trace level.
        try
        {
            item.setDescription(getFieldDescription(dsName, item.getName()));
        }
        catch (MissingResourceException e)
        {
            log.trace("Error while getting field description, ds=" + dsName + ", fieldName=" + item.getName());
        }
        return item;
    }

    /**
     * Doubles every apostrophe, so "Agent's" becomes "Agent''s". Null and empty input both give
     * "".
     */
    public static String textEncode(String text)
    {
        return text == null || "".equals(text) ? "" : text.replaceAll("'", "''");
    }


    public ReportCriteria getLocalizedReportCriteria(String dsName, ReportCriteria item)
    {
        // Criteria from systemNotice are not localized.
        if (dsName.equals("systemNotice"))
            return item;
        try
        {
            // The name, description and prompt share one try block. If the name lookup fails,
            // nothing changes. If only the description fails, the new name stays, and the warning
            // logs that translated name.
            item.setName(getCriteriaName(dsName, item.getFieldName()));
            item.setDescription(getCriteriaDescription(dsName, item.getFieldName()));

            // The prompt is set only for criteria that allow showing all items.
            if (item.allowShowAllItems())
                item.setShowAllItemsPrompt(getValueForce(ReportKeys.SHOW_USER_WITH_NO_DATA));
        }
        catch (MissingResourceException e)
        {
            log.warn("Error while getLocalizedReportCriteria for criteria=" + item.getName());
        }
        return item;
    }

    /**
     * Returns localized ReportFolderDef from specified original ReportFolderDef
     * Not localized fields no need to do something just returns them back
     */
    public ReportFolderDef getLocalizedReportFolderDef(ReportFolderDef item)
    {
        // The key comes from the current name, so "Call Logs" becomes "call_logs" and is looked up
        // as "report_folder_name.call_logs". The name is set before the description, so a missing
        // description still leaves the translated name in place.
        String key = getKeyFromString(item.getName());
        try
        {
            item.setName(getReportFolderName(key));
            item.setDescription(getReportFolderDescription(key));
        }
        catch (MissingResourceException e)
        {
            // no translation available, keep the original values
        }
        return item;
    }

    /**
     * Returns localized ReportDef from specified original ReportDef
     * Not localized fields no need to do something just returns them back
     */
    public ReportDef getLocalizedReportDef(ReportDef item)
    {
        // Custom reports keep their own names and descriptions untouched.
        if (item.getType() == ReportType.CustomReport)
            return item;

        // Works like folders: "Agent Report" becomes the key "report_def_name.agent_report".
        String key = getKeyFromString(item.getName());
        try
        {
            item.setName(getReportDefName(key));
            item.setDescription(getReportDefDescription(key));
        }
        catch (MissingResourceException e)
        {
            // no translation available, keep the original values
        }
        return item;
    }

    /**
     * Returns the translation for the reason after it is turned into a key, or defaultText when no
     * key exists. reason must not be null, because getKeyFromString calls toLowerCase on it.
     */
    public String getLocalizedSkipReason(String reason, String defaultText)
    {
        try
        {
            return getValueForce(ReportKeys.getSkipReasonKey(getKeyFromString(reason)));
        }
        catch (MissingResourceException e)
        {
            // no translation available, fall back to the default text
        }
        return defaultText;
    }

    /**
     * Translates both chart slots in place, skipping any slot that is null, and returns the same
     * container.
     */
    public ChartsContainer getLocalizedStandardChart(ChartsContainer charts)
    {
        if (charts.getChartdiv1() != null)
            translateChartDiv(charts.getChartdiv1());
        if (charts.getChartdiv2() != null)
            translateChartDiv(charts.getChartdiv2());
        return charts;
    }

    /**
     * The title and the axis labels are handled in separate try blocks, so a missing title key
     * does not stop the labels. The two labels share one block, though: if the x label key is
     * missing, the y label stays untranslated.
     */
    private void translateChartDiv(ChartDesc chartDesc)
    {
        // Translate chart name
        String title = chartDesc.getProperties().getChartTitle();
        try
        {
            final String translatedTitle = getValueForce(ReportKeys.getChartKey(getKeyFromString(title)));
            chartDesc.getProperties().setChartTitle(translatedTitle);
        }
        catch (MissingResourceException e)
        {
            log.warn("Error while translating of chart name " + title);
        }
        // Translate axis labels
        final String xAxisLabel = chartDesc.getProperties().getAdvanced().get("xAxisLabel");
        final String yAxisLabel = chartDesc.getProperties().getAdvanced().get("yAxisLabel");
        try
        {
            if (xAxisLabel != null && xAxisLabel.length() > 0)
            {
                chartDesc.getProperties().getAdvanced().put(
                        "xAxisLabel",
                        getValueForce(ReportKeys.getChartMetricsKey(getKeyFromString(xAxisLabel))));
            }
            if (yAxisLabel != null && yAxisLabel.length() > 0)
            {
                chartDesc.getProperties().getAdvanced().put(
                        "yAxisLabel",
                        getValueForce(ReportKeys.getChartMetricsKey(getKeyFromString(yAxisLabel))));
            }
        }
        catch (MissingResourceException e)
        {
            log.warn("Error while translating of chart metrics " + xAxisLabel + ", " + yAxisLabel);
        }
    }
    

    /**
     * Builds the key "<ds>.<prefix><key>". For example, ("calls", "agent_name", "field_name.")
     * gives "calls.field_name.agent_name". The key is used raw and does not pass through
     * getKeyFromString.
     */
    private String getDataSourceResource(String dsName, String key, String prefix) throws MissingResourceException
    {
        return getValueForce(dsName + SUBAPP_DELIMITER + prefix + key);
    }

    /**
     * Uses getValue rather than getValueForce, so a missing key is handled by DomainLocalizer and
     * does not throw here. A constant named NOT_EQUAL would give the key
     * "condition_type.display.not_equal".
     */
    public String getLocalizedConditionDisplayName(WhereConditionType type)
    {
        return getValue(CONDITION_TYPE_KEY_NAME_PREFIX + getKeyFromString(type.name()));
    }

    public String getLocalizedConditionDescription(WhereConditionType type)
    {
        return getValue(CONDITION_TYPE_KEY_DESCRIPTION_PREFIX + getKeyFromString(type.name()));
    }

    /**
     * Builds a new JDK medium-style formatter in the localizer's locale on each call; it is not
     * cached.
     */
    public DateFormat getMeduimDateTimeFormat()
    {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, localizer.getLocale());
    }

    /**
     * Built on the first call from percentStrFormat and the locale, then reused. Each getter below
     * follows the same pattern with its own pattern field.
     */
    public NumberFormat getPercentFormat()
    {
        if (percentFormat == null)
        {
            percentFormat = new ThreadSafeDecimalFormat(percentStrFormat, localizer.getLocale());
        }
        return percentFormat;
    }

    public NumberFormat getDoubleFormat()
    {
        if (doubleFormat == null)
        {
            doubleFormat = new ThreadSafeDecimalFormat(doubleStrFormat, localizer.getLocale());
        }
        return doubleFormat;
    }

    public NumberFormat getLongFormat()
    {
        if (longFormat == null)
        {
            longFormat = new ThreadSafeDecimalFormat(longStrFormat, localizer.getLocale());
        }
        return longFormat;
    }

    public DateFormat getWeekFormat()
    {
        if (weekFormat == null)
        {
            weekFormat = new ThreadSafeSimpleDateFormat(weekStrFormat, localizer.getLocale());
        }
        return weekFormat;
    }

    public DateFormat getDayFormat()
    {
        if (dayFormat == null)
        {
            dayFormat = new ThreadSafeSimpleDateFormat(dayStrFormat, localizer.getLocale());
        }
        return dayFormat;
    }

    public DateFormat getHourFormat()
    {
        if (hourFormat == null)
        {
            hourFormat = new ThreadSafeSimpleDateFormat(hourStrFormat, localizer.getLocale());
        }
        return hourFormat;
    }

    public DateFormat getDateTimeFormat()
    {
        if (datetimeFormat == null)
        {
            datetimeFormat = new ThreadSafeSimpleDateFormat(dateTimeStrFormat, localizer.getLocale());
        }
        return datetimeFormat;
    }
    
    public DateFormat getDateTimeMsFormat()
    {
        if (datetimeMsFormat == null)
        {
            datetimeMsFormat = new ThreadSafeSimpleDateFormat(dateTimeMsStrFormat, localizer.getLocale());
        }
        return datetimeMsFormat;
    }
    
    public DateFormat getDateAndTimeFormat()
    {
        if (dateAndTimeFormat == null)
        {
            dateAndTimeFormat = new ThreadSafeSimpleDateFormat(dateAndTimeStrFormat, localizer.getLocale());
        }
        return dateAndTimeFormat;
    }    
    
    public DateFormat getTimeFormat()
    {
        if (timeFormat == null)
        {
            timeFormat = new ThreadSafeSimpleDateFormat(timeStrFormat, localizer.getLocale());
        }
        return timeFormat;
    }    
    
    public DateFormat getTimePeriodFormat()
    {
        if (timePeriodFormat == null)
        {
            timePeriodFormat = new ThreadSafeSimpleDateFormat(timePeriodStrFormat, localizer.getLocale());
        }
        return timePeriodFormat;
    }    
    
    /**
     * Passes no forced pattern, so the field's own format or the type's default applies.
     */
    public String formatCellValue(Object value, RepFieldDef field, String nullValueString)
    {
        return formatCellValue(value, field, nullValueString, null);
    }



    public String formatCellValue(Object value, RepFieldDef field, String nullValueString, String forceFormat)
    {
        // A null value returns nullValueString before the field's type is even read.
        if (value == null)
        {
            return nullValueString;
        }
        // Pattern priority is forceFormat, then field.getFormat(). A null result means the cached
        // type formatter is used where one exists.
        String customizedFormat = forceFormat == null ? field.getFormat() : forceFormat;
        switch (field.getType())
        {
            case WEEK:
            case DATE:
            case DATE_HOUR:
            case DATETIME:
            case DATETIME_MS:
            case TIME:
                // Date types format only java.util.Date values. Any other object is returned as
                // its toString.
                if (!(value instanceof Date))
                    return value.toString();
                if (customizedFormat != null)
                    return new SimpleDateFormat(customizedFormat, localizer.getLocale()).format(value);
                else
                {
                    // With no pattern, the type's cached formatter is used. If getFormatter
                    // returns null, a new SimpleDateFormat built from getFormat is used instead.
                    Format fmt = getFormatter(field);
                    return fmt != null ? fmt.format(value) : new SimpleDateFormat(getFormat(field), localizer.getLocale()).format(value);
                }

            case MONTH_OF_YEAR:
                // Month and weekday text always uses the fixed "en-US" tag, not the localizer's
                // locale.
                return MonthDisplayFunction.getMonthValue(value, "en-US", getFormat(field));
            case DAY_OF_WEEK:
                return DayOfWeekDisplayFunction.getDayOfWeekValue(value, "en-US");
            case DURATION:
                // A Long value, or a Double truncated by longValue (90.9 becomes 90), is formatted
                // with the field's rounding flag. Any other value type breaks out to the generic
                // fallback at the end.
                String format = customizedFormat == null ? getFormat(field) : customizedFormat;
                if (value instanceof Long)
                    return TimeDisplayFunction.format((Long) value, format, field.needToRoundDuration());
                else if (value instanceof Double)
                    return TimeDisplayFunction.format(((Double) value).longValue(), format, field.needToRoundDuration());
                break;
            case TIME_INTERVAL:
                // The second argument is always 0L, and a Double value is truncated to whole units
                // before formatting.
                if (value instanceof Long)
                    return ReportUtil.formatTimeInterval((Long) value, 0L);
                else if (value instanceof Double)
                    return ReportUtil.formatTimeInterval(((Double) value).longValue(), 0L);
                break;
            case HOUR_OF_DAY:
                // The value is cut to an int hour, so 15.7 becomes 15.
                if (value instanceof Long)
                {
                    return HourOfDayDisplayFunction.format24HourClock(((Long) value).intValue());
                }
                else if (value instanceof Double)
                {
                    return HourOfDayDisplayFunction.format24HourClock(((Double) value).intValue());
                }
                break;

            case PERCENT:
            case DOUBLE:
                // A custom pattern builds a new formatter without the localizer's locale.
                // PERCENT_OF_GROUP and PERCENT_OF_REPORT are not listed in this case, so they
                // reach the generic Double/Long fallback below.
                if (customizedFormat != null)
                    return new ThreadSafeDecimalFormat(customizedFormat).format(value);
                else return getFormatter(field).format(value);
            case RECORDING:
                // Recording and transcript values are formatted for export from their toString
                // text.
                String rec = value.toString();
                return RecordingDisplayFunction.formatForExport(rec).toString();
            case TRANSCRIPT:
                String tra = value.toString();
                return TranscriptDisplayFunction.formatForExport(tra).toString();
        }
        // This fallback handles unlisted types and the cases that break. A Double uses
        // doubleStrFormat (2.5 prints as "2.50"), a Long uses longStrFormat (12345 stays "12345"),
        // and anything else, including Integer, uses toString.
        if (value instanceof Double)
        {
            return getDoubleFormat().format(value);
        }
        else if (value instanceof Long)
        {
            return getLongFormat().format(value);
        }
        return value.toString();
    }

    /**
     * Returns a pattern string: a CRM-typed field's own format as is, otherwise the field's format
     * if set, otherwise the type default. For example, a DATE field with no format gives
     * dayStrFormat, and an unlisted type gives "".
     */
    public String getFormat(RepFieldDef field)
    {
        if (field instanceof RepFieldDefForCRMType)
            return ((RepFieldDefForCRMType)field).getFormat();
        String format = field.getFormat();
        if (format != null)
            return format;

        switch (field.getType())
        {
            case WEEK:
                return weekStrFormat;
            case DATE:
                return dayStrFormat;
            case DATE_HOUR:
                return hourStrFormat;
            case DATETIME:
                return dateTimeStrFormat;
            case DATETIME_MS:
                return dateTimeMsStrFormat;
            case TIME:
                return timeStrFormat;
            case MONTH_OF_YEAR:
                return "MMMM";
            case DAY_OF_WEEK:
                return "EEEE";
            case DURATION:
                return timePeriodStrFormat;
            case PERCENT:
            case PERCENT_OF_GROUP:
            case PERCENT_OF_REPORT:
                return percentStrFormat;
            case DOUBLE:
                return doubleStrFormat;
            case LONG:
            case INTEGER:
            case CRM_ID:
            case RECORD_COUNTER:
            case FLAG:
                return "0";
        }
        return "";
    }

    /**
     * A single shared "0" pattern for integer types. Unlike getLongFormat, it reads neither
     * longStrFormat nor the locale.
     */
    private final static ThreadSafeDecimalFormat intFormat = new ThreadSafeDecimalFormat("0");

    /**
     * For CRM-typed fields, a new formatter is built from the field's own pattern on every call.
     * Date types and DURATION use SimpleDateFormat in the locale, and number types use
     * DecimalFormat without a locale. Other fields get the cached per-type formatters. In both
     * paths, unlisted types return null, so callers must handle a null result.
     */
    public Format getFormatter(RepFieldDef field)
    {
        if (field instanceof RepFieldDefForCRMType)
        {
            String format = ((RepFieldDefForCRMType)field).getFormat();
            switch (field.getType())
            {
                case WEEK:
                case DATE:
                case DATE_HOUR:
                case DATETIME:
                case DATETIME_MS:
                case TIME:
                case DURATION:
                    return new SimpleDateFormat(format, localizer.getLocale());
                case PERCENT:
                case DOUBLE:
                case PERCENT_OF_GROUP:
                case PERCENT_OF_REPORT:
                    return new DecimalFormat(format);
                case LONG:
                case INTEGER:
                case CRM_ID:
                case RECORD_COUNTER:
                case FLAG:
                    return new DecimalFormat(format);
                default:
                    return null;
            }

        }
        else switch (field.getType())
        {
            case WEEK:
                return getWeekFormat();
            case DATE:
                return getDayFormat();
            case DATE_HOUR:
                return getHourFormat();
            case DATETIME:
                return getDateTimeFormat();
            case DATETIME_MS:
                return getDateTimeMsFormat();
            case TIME:
                return getTimeFormat();
            case DURATION:
                return getTimePeriodFormat();
            case PERCENT:
            case PERCENT_OF_GROUP:
            case PERCENT_OF_REPORT:
                return getPercentFormat();
            case DOUBLE:
                return getDoubleFormat();
            case LONG:
            case INTEGER:
            case CRM_ID:
            case RECORD_COUNTER:
            case FLAG:
                return intFormat;
            default:
                return null;
        }
    }

    /**
     * Converts the getFormat pattern into Excel style. Every "0" is escaped first, so the zeros
     * produced later by the SSS step stay unescaped. For example, "EEE, d MMM yyyy HH:00" becomes
     * "ddd, d mmm yyyy hh:\\0\\0".
     */
    public String getExcelDateFormat(RepFieldDefImpl field)
    {
        return getFormat(field).replace("0", "\\\\0").replace("EEE", "ddd").replace("MMM", "mmm").replace("HH", "hh").replace("SSS", "000");
    }

    /**
     * Formats the pivot group value with the pivot's own field def. A RuntimeException is logged
     * and then rethrown unchanged.
     */
    public String getPivotGroupValue(RepFieldDefImpl field, String nullValueString)
    {
        try
        {
            return formatCellValue(field.getPivotGroupValue(), field.getPivotFieldDef(), nullValueString);
        }
        catch (RuntimeException e)
        {
            log.error("RuntimeException at getPivotGroupValue()", e);
            throw e;
        }
    }

    public String getValue(String key)
    {
        return localizer.getValue(key);
    }

    public String getValue(String key, String defaultValue)
    {
        return localizer.getValue(key, defaultValue);
    }

    /**
     * This is the throwing lookup that the getLocalized* methods use to tell that no translation
     * exists.
     */
    public String getValueForce(String key) throws MissingResourceException
    {
        return localizer.getValueForce(key);
    }

    public String getLocalizedTimezone(String timezone)
    {
        // Falls back to the timezone text itself when no translation exists. For example,
        // "America/New_York" is first turned into "america_new_york".
        return getValue(ReportKeys.getTimezoneKey(getKeyFromString(timezone)), timezone);
    }


    /**
     * Converts given string representation to suitable properties key string
     *
     * @param string string
     *
     * @return string key
     */
    public static String getKeyFromString(String string)
    {
        // Trace for "Calls / Day-Hour (Avg)": lowercasing gives "calls / day-hour (avg)".
        // Replacing "/" gives "calls _ day-hour (avg)". Replacing spaces and hyphens gives
        // "calls___day_hour_(avg)". Removing non-word characters gives "calls___day_hour_avg".
        // Null input is not accepted.
        return string.toLowerCase().replaceAll("/", "_").replaceAll(" |-", "_").replaceAll("\\W", "");
    }

    private String getFieldDisplayName(String dsName, String fieldName) throws MissingResourceException
    {
        return getDataSourceResource(dsName, fieldName, FIELD_DISPLAY_NAME_PREFIX);
    }

    private String getFieldDescription(String dsName, String fieldName) throws MissingResourceException
    {
        return getDataSourceResource(dsName, fieldName, FIELD_DESCRIPTION_PREFIX);
    }

    private String getCriteriaName(String dsName, String fieldName) throws MissingResourceException
    {
        return getDataSourceResource(dsName, fieldName, CRITERIA_NAME_PREFIX);
    }

    private String getCriteriaDescription(String dsName, String fieldName) throws MissingResourceException
    {
        return getDataSourceResource(dsName, fieldName, CRITERIA_DESCRIPTION_PREFIX);
    }

    private String getReportFolderName(String folderName) throws MissingResourceException
    {
        return getValueForce(REPORT_FOLDER_NAME_PREFIX + folderName);
    }

    private String getReportFolderDescription(String folderName) throws MissingResourceException
    {
        return getValueForce(REPORT_FOLDER_DESCRIPTION_PREFIX + folderName);
    }

    private String getReportDefName(String name) throws MissingResourceException
    {
        return getValueForce(REPORT_DEF_NAME_PREFIX + name);
    }

    private String getReportDefDescription(String name) throws MissingResourceException
    {
        return getValueForce(REPORT_DEF_DESCRIPTION_PREFIX + name);
    }
}
