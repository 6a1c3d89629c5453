/*
 * Decides which recordings of one call a file export rule applies to, and turns them into export
 * queue entries. process() runs filter(), which evaluates the rule's filter conditions for each
 * recording into a matched array that runs parallel to the recordings list. commit() then reads
 * that array and, for each pattern of the rule, builds entries according to the pattern's delivery
 * mode. Condition operands and the parts of remote file names come from call attached variables,
 * CRM fields, recording fields and configuration, all reached through the two extractors. The
 * exports list and the rule, match and error counters accumulate over every process() call on one
 * instance.
 */
package com.syratec.cc.rec;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.cc.interfaces.QueryCavFieldAlias;
import com.syratec.cc.interfaces.QueryRecordingFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.ui.admin.config.export.advancedrecordings.UploadRuleFilter;
import com.syratec.inf.SecureValue;
import com.syratec.inf.fileTransfer.core.pathPattern.CustomizablePathXMLConfig;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.inf.interfaces.FileExportRuleFlags;
import com.syratec.inf.recording.export.interfaces.CallVariable;
import com.syratec.inf.recording.export.interfaces.ContactField;
import com.syratec.inf.recording.export.interfaces.DeliveryType;
import com.syratec.inf.recording.export.interfaces.FilenamePattern;
import com.syratec.inf.recording.export.interfaces.FilenamePatternItem;
import com.syratec.inf.recording.export.interfaces.Literal;
import com.syratec.inf.recording.export.interfaces.PathSeparator;
import com.syratec.inf.recording.export.interfaces.RecordingVar;
import com.syratec.util.BooleanExpressionParser;
import com.syratec.util.CompareOperator;
import com.syratec.util.XMLConfig;
import com.google.common.base.Strings;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * For a rule: filter() the recordings of a call, then commit() the matched ones
 * as export queue entries according to the delivery mode of each pattern.
 * <p/>
 * Uses CRM, CAV and recording data to get values and compare.
 */
public class FileExportRuleAction {
    private static final Logger LOG = Logger.getLogger(FileExportRuleAction.class);
    /**
     * Recordings of the call, held by reference. Every matched array is indexed in this list's
     * iteration order, so the list must stay the same between filter() and commit().
     */
    private final List<RecordingValue> recordings;
    private FileExportCDRExtractor fileExportCDRExtractor;
    private FileExportConfigExtractor fileExportConfigExtractor;
    /**
     * Queue entries collected across all process() calls. commit() appends to this list, and
     * getExports() returns this same list rather than a copy.
     */
    final ArrayList<FileExportQueueValue> exports = new ArrayList<FileExportQueueValue>();
    /**
     * Incremented once per filter() call.
     */
    private int nRules = 0;
    /**
     * Running total of recordings matched over all filter() calls.
     */
    private int nFiltered = 0;
    /**
     * Counts failures that were logged and then swallowed: condition evaluation errors, grouping
     * expression errors and errors while building a queue entry's file name.
     */
    private int nErrors = 0;

    /**
     * The list and both extractors are stored as given. Every lookup below goes through these two
     * extractors.
     */
    public FileExportRuleAction(List<RecordingValue> recordings, FileExportCDRExtractor fileExportCDRExtractor, FileExportConfigExtractor fileExportConfigExtractor) {
        this.recordings = recordings;
        this.fileExportCDRExtractor = fileExportCDRExtractor;
        this.fileExportConfigExtractor = fileExportConfigExtractor;
    }

    public List<FileExportQueueValue> getExports() {
        return exports;
    }

    public int getnRules() {
        return nRules;
    }

    public int getnFiltered() {
        return nFiltered;
    }

    public int getnErrors() {
        return nErrors;
    }

    /**
     * Returns the number of matching recordings. commit() runs only when at least one recording
     * matched, so a rule that matches nothing adds no entries, even for delivery modes that export
     * the whole call.
     */
    public int process(FileExportRuleHolder rule) throws SQLException, NamingException, FinderException {
        boolean matched[] = new boolean[recordings.size()];  // from filter()
        int result = filter(rule, matched);
        if (result > 0) commit(rule, matched);
        return result;
    }

    /**
     * Resolves a call variable field into a comparable value. When the config has no definition
     * for the field id, the call's attached SecureValue is wrapped directly. Otherwise CRM-backed
     * fields are read by name from the call's CRM record, and other fields from the attached
     * variable's string; either value is null when its source is absent. TIME_PERIOD fields become
     * duration values and every other type becomes a string, each carrying the field's secure
     * flag.
     */
    protected FileExportVariable getQueryCavVariable(QueryCavFieldAlias queryCavFieldAlias) throws FinderException {
        String value = null;
        CAVFullValue cavFullValue = fileExportConfigExtractor.getCavFullValue(queryCavFieldAlias.getFieldId());
        if (cavFullValue == null) {
            return new FileExportVariableString(fileExportCDRExtractor.getCallAttachedVariable(queryCavFieldAlias.getFieldId()));
        }
        if (cavFullValue.isCRM()) {
            CRMRecordValue crmRecordValue = fileExportCDRExtractor.getCrmRecord();
            if (crmRecordValue != null) {
                value = crmRecordValue.getField(cavFullValue.getName());
            }
        } else {
            SecureValue secureValue = fileExportCDRExtractor.getCallAttachedVariable(queryCavFieldAlias.getFieldId());
            if (secureValue != null) {
                value = secureValue.getValue();
            }
        }
        switch (cavFullValue.getType()) {
            case TIME_PERIOD:
                return new FileExportVariableDuration(value, cavFullValue.isSecure());
            default:
                return new FileExportVariableString(value, cavFullValue.isSecure());
        }
    }

    /**
     * Maps the alias name onto a RecordingPathMatterId constant by exact, case-sensitive name,
     * then builds the value from the recording, the call's CDR data or the config. Returns null
     * for an unknown name and for Constant and DirectoryDelimiter, and getConditionResult treats a
     * null left operand as a false condition.
     */
    protected FileExportVariable getRecordingVariable(RecordingValue recording, QueryRecordingFieldAlias queryRecordingFieldAlias) throws FinderException, SQLException, NamingException {
        RecordingPathMatterId recordingPathMatterId;
        String recordingFieldName = queryRecordingFieldAlias.getName();
        recordingPathMatterId = null;
        for (RecordingPathMatterId recordingPathMatterIdWalk : RecordingPathMatterId.values()) {
            if (recordingPathMatterIdWalk.name().equals(recordingFieldName)) {
                recordingPathMatterId = recordingPathMatterIdWalk;
                break;
            }
        }
        if (recordingPathMatterId == null) {
            return null;
        } else {
            CRMRecordValue crmRecordValue;
            // Fetched once up front. The CRM cases yield a string variable holding null when the
            // call has no CRM record.
            crmRecordValue = fileExportCDRExtractor.getCrmRecord();
            switch (recordingPathMatterId) {
                case CRM_FirstName:
                    return new FileExportVariableString(crmRecordValue == null ? null : crmRecordValue.getField("first_name"), false);
                case CRM_LastName:
                    return new FileExportVariableString(crmRecordValue == null ? null : crmRecordValue.getField("last_name"), false);
                case CRM_Number1:
                    return new FileExportVariableString(crmRecordValue == null ? null : crmRecordValue.getField("number1"), false);
                case CRM_Number2:
                    return new FileExportVariableString(crmRecordValue == null ? null : crmRecordValue.getField("number2"), false);
                case CRM_Number3:
                    return new FileExportVariableString(crmRecordValue == null ? null : crmRecordValue.getField("number3"), false);
                case Call_DispositionName:
                    return new FileExportVariableString(fileExportConfigExtractor.getDispositionName(fileExportCDRExtractor.getDispositionId()), false);
                case Call_GUID:
                    return new FileExportVariableString(fileExportCDRExtractor.getUUID(), false);
                case Constant:
                    return null;
                case DirectoryDelimiter:
                    return null;
                case Recording_AgentName:
                    return new FileExportVariableString(fileExportConfigExtractor.getUserName(recording.getUserId()), false);
                case Recording_CampaignName:
                    return new FileExportVariableString(fileExportConfigExtractor.getCampaignName(recording.getCampaignId()), false);
                case Recording_Created_Date:
                    // Date and time are rendered in the config's default time zone, not in the
                    // destination time zone that pattern() uses for filenames.
                    return new FileExportVariableString(fileExportConfigExtractor.simpleDateFormat(recording.getCreated(), fileExportConfigExtractor.getDefaultTimeZone(), "yyyy-MM-dd"), false);
                case Recording_Created_Time:
                    return new FileExportVariableString(fileExportConfigExtractor.simpleDateFormat(recording.getCreated(), fileExportConfigExtractor.getDefaultTimeZone(), "HH:mm:ss.S"), false);
                case Recording_IVRModule:
                    return new FileExportVariableString(recording.getName(), false);
                case Recording_Length:
                    // The only recording field built as a duration; the primitive length is boxed
                    // to a Long first.
                    return new FileExportVariableDuration(Long.valueOf(recording.getLength()), false);
                case Recording_Number:
                    return new FileExportVariableString(recording.getNumber(), false);
                case Recording_Owner:
                    // A null or zero campaign id means the recording has no campaign, so the
                    // domain name is used as the owner.
                    if (recording.getCampaignId() != null && recording.getCampaignId() != 0L) {
                        return new FileExportVariableString(fileExportConfigExtractor.getCampaignName(recording.getCampaignId()), false);
                    } else {
                        return new FileExportVariableString(fileExportConfigExtractor.getDomainName(), false);
                    }
                case Recording_SessionId:
                    return new FileExportVariableString(String.valueOf(recording.getCallSessionFk()), false);
                case Recording_SkillName:
                    return new FileExportVariableString(fileExportConfigExtractor.getSkillName(recording.getUserGroupId()), false);
                case Recording__IVRModule:
                        // Prefixes the module name with an underscore, e.g. "Main" becomes
                        // "_Main". A null or empty name gives a null value instead of a lone "_".
                        return new FileExportVariableString(Strings.isNullOrEmpty(recording.getName()) ? null : "_" + recording.getName(), false);
                default:
                    return null;
            }
        }
    }

    /**
     * A missing scalar yields a string variable holding null rather than null itself, so the
     * caller's right == null check does not fire for it.
     */
    protected FileExportVariable getQueryScalarVariable(QueryScalar queryScalar) {
        if (queryScalar == null) {
            return new FileExportVariableString(null, false);
        } else {
            return new FileExportVariableString(queryScalar.getValue(), false);
        }
    }

    /**
     * Evaluates one condition for one recording. The left operand must be a CAV or recording field
     * alias and the right operand a QueryScalar, for every operator including IS_NULL and
     * IS_NOT_NULL. Any other operand shape, an unresolvable field or an exception during lookup or
     * comparison gives false.
     */
    protected boolean getConditionResult(RecordingValue recordingValue, CrmCriteriaCondition condition) {
        if (condition.leftValue == null || condition.rightValue == null) {
            return false;
        }
        // A LIKE against a bare "%" matches everything, so it returns true before any lookup, even
        // when the left field would resolve to nothing.
        if (CompareOperator.LIKE.equals(condition.operator)
                && condition.rightValue instanceof QueryScalar
                && "%".equals(((QueryScalar) condition.rightValue).getValue())) {
            return true;
        }
        FileExportVariable left = null;
        FileExportVariable right = null;
        try {
            if (condition.leftValue instanceof QueryCavFieldAlias) {
                left = getQueryCavVariable((QueryCavFieldAlias) condition.leftValue);
            } else if (condition.leftValue instanceof QueryRecordingFieldAlias) {
                left = getRecordingVariable(recordingValue, (QueryRecordingFieldAlias) condition.leftValue);
            }
            // Covers a left operand of any other type as well as an unknown recording field name.
            if (left == null) {
                return false;
            }
            if (condition.rightValue instanceof QueryScalar) {
                right = getQueryScalarVariable((QueryScalar) condition.rightValue);
            }
            if (right == null) {
                return false;
            }
            boolean conditionResult;
            switch (condition.operator) {
                case CONTAINS:
                    conditionResult = left.contains(right);
                    break;
                case DONT_CONTAINS:
                    conditionResult = !left.contains(right);
                    break;
                case ENDS_WITH:
                    conditionResult = left.endsWith(right);
                    break;
                case EQUALS:
                    // EQUALS and the four ordering operators all go through left.compareTo(right),
                    // so their behaviour follows the type of the left variable.
                    conditionResult = left.compareTo(right) == 0;
                    break;
                case GREATER_OR_EQUAL_THAN:
                    conditionResult = left.compareTo(right) >= 0;
                    break;
                case GREATER_THAN:
                    conditionResult = left.compareTo(right) > 0;
                    break;
                case IS_NOT_NULL:
                    conditionResult = !left.isNull();
                    break;
                case IS_NULL:
                    conditionResult = left.isNull();
                    break;
                case LESS_OR_EQUAL_THAN:
                    conditionResult = left.compareTo(right) <= 0;
                    break;
                case LESS_THAN:
                    conditionResult = left.compareTo(right) < 0;
                    break;
                case LIKE:
                    conditionResult = left.like(right);
                    break;
                case NOT_EQUAL_TO:
                    conditionResult = left.compareTo(right) != 0;
                    break;
                case STARTS_WITH:
                    conditionResult = left.startsWith(right);
                    break;
                default:
                    conditionResult = false;
                    break;
            }
            return conditionResult;
        } catch (NullPointerException | NumberFormatException | FinderException | SQLException | NamingException e) {
            LOG.warn("Exception in getConditionResult(" + condition + ") left = " + left + ", right = " + right, e);
            nErrors++;
            return false;
        }
    }

    /**
     * Combines the filter's condition results for one recording according to its grouping type.
     * ANY stops at the first true condition and ALL at the first false one. CUSTOM evaluates every
     * condition and passes the boolean array to the filter expression. With no conditions, ANY
     * gives false and ALL gives true; a grouping type not listed here falls through to false.
     */
    protected boolean getFilterResult(RecordingValue recordingValue, UploadRuleFilter filter) {
        List<CrmCriteriaCondition> conditions = filter.getConditions();
        boolean result;
        switch (filter.getGroupingType()) {
            case CUSTOM:
                // Filled in list order, so slot i holds condition i, and the whole array is handed
                // to the expression parser.
                boolean conditionResult[] = new boolean[conditions.size()];
                for (int i = 0; i < conditions.size(); i++) {
                    conditionResult[i] = getConditionResult(recordingValue, conditions.get(i));
                    LOG.debug("getConditionResult(...) condition = " + conditions.get(i) + " result = " + conditionResult[i]);
                }
                String grouping = filter.getFilterExpression();
                try {
                    result = (new BooleanExpressionParser(grouping)).execute(conditionResult);
                } catch (Exception e) {
                    LOG.error("Exception in filter() grouping=" + grouping + ", " + Arrays.toString(conditionResult), e);
                    nErrors++;
                    result = false;
                }
                return result;
            case ANY:
                for (int i = 0; i < conditions.size(); i++) {
                    if (getConditionResult(recordingValue, conditions.get(i))) {
                        return true;
                    }
                }
                return false;
            case ALL:
                for (int i = 0; i < conditions.size(); i++) {
                    if (!getConditionResult(recordingValue, conditions.get(i))) {
                        return false;
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Fills matched[i] for each recording i and returns how many slots are true; matched needs at
     * least as many slots as there are recordings. When the rule has no recording variables, only
     * the first recording is evaluated. For example, with three recordings where the first passes,
     * all three slots become true and the result is 3.
     */
    protected int filter(FileExportRuleHolder rule, boolean matched[]) {
        int result = 0;
        UploadRuleFilter filter = rule.getFilter();
        List<CrmCriteriaCondition> conditions = filter.getConditions();
        boolean lastResult = false;
        int i = 0;
        for (RecordingValue recordingValue : recordings) {
            if (i == 0 || rule.isHasRecordingVariables()) { // without recording variables the first result applies to every recording
                lastResult = getFilterResult(recordingValue, filter);
            }
            matched[i++] = lastResult;
            if (lastResult) {
                result += 1;
            }
        }
        // Counters are updated once per call, after the loop.
        nRules += 1;
        nFiltered += result;
        LOG.debug("filter() conditions=" + conditions + ", result = " + result);
        return result;
    }

    /**
     * Builds a fresh FileExportGenericPath for each item, set to the given time zone, and resolves
     * one recording variable. getFilenamePatternItem always passes null as constantValue.
     */
    protected String getGenericPatternItem(RecordingPathMatterId recordingPathMatterId, String constantValue, RecordingValue recording, TimeZone tz) throws NamingException, FinderException, SQLException {
        return new FileExportGenericPath(fileExportConfigExtractor).
                setTimeZone(tz).getGenericPatternItem1(recordingPathMatterId, constantValue, recording, fileExportCDRExtractor);
    }

    // invalid date/time call variable values are logged and yield null instead of an exception
    protected String getCallVariablePatternItem(CallVariable callVariable, TimeZone timeZone) throws FinderException {
        // A pattern item whose variable is gone renders as the marker "[Deleted]" instead of
        // failing.
        if (callVariable.getVariable() == null) {
            return "[Deleted]";
        }
        SecureValue secureValue = fileExportCDRExtractor.getCallAttachedVariable(callVariable.getVariable().getId());
        // Secure values, and variables not attached to the call, contribute nothing to the
        // filename; pattern() turns the null into an empty string.
        if (secureValue == null || secureValue.isSecure()) {
            return null;
        }
        Object gmtTime;
        switch (callVariable.getVariable().getType()) {
            case DATE:
            case TIME:
            case DATE_TIME:
                // Date and time variables are parsed from their stored form and re-rendered in the
                // given time zone. The formatter is built for the variable's type and field
                // restrictions.
                Formatter localTzFormatter = getCallVariableFormatter(callVariable, timeZone);
                try {
                    gmtTime = localTzFormatter.convertFromDB(secureValue.getValue());
                } catch (ValidateException ex) {
                    LOG.error("Wrong Call Variable format", ex);
                    return null;
                }
                return localTzFormatter.formatToUI(gmtTime);

            default:
                return secureValue.getValue();
        }
    }

    /**
     * Creates a new formatter on every call, from the variable's type, its field restrictions and
     * the given time zone.
     */
    protected Formatter getCallVariableFormatter(CallVariable callVariable, TimeZone timeZone) {
        return FormatterFactory.create(callVariable.getVariable().getType(),
                callVariable.getVariable().getFieldRestrictions(), timeZone);
    }

    /**
     * Reads the contact field by name from the call's CRM record, giving null when the call has
     * none.
     */
    protected String getContactFieldPatternItem(ContactField contactField) {
        CRMFieldInfoLight crmFieldInfoLight = contactField.getVariable();
        CRMRecordValue crmRecordValue = fileExportCDRExtractor.getCrmRecord();
        if (crmRecordValue == null) {
            return null;
        } else {
            return crmRecordValue.getField(crmFieldInfoLight.getName());
        }
    }

    /**
     * Same as the four-argument form with no segments, so ___Sum_Recording_Length yields this
     * recording's own length.
     */
    protected String getLiteralPatternItem(String literal, RecordingValue recording, TimeZone tz) {
        return getLiteralPatternItem(literal, recording, tz, null);
    }

    /**
     * Expands the reserved literal tokens from the recording and passes any other literal through
     * unchanged. Matching is exact and case-sensitive, except for ___Sum_Recording_Length, which
     * ignores case.
     */
    protected String getLiteralPatternItem(String literal, RecordingValue recording, TimeZone tz, List<RecordingValue> segments) {
        if (literal == null) {
            return null;
        } else if ("___Recording_Agent_Extension".equals(literal)) {
            try {
                return fileExportConfigExtractor.getUserExtension(recording.getUserId());
            } catch (Exception e) {
                LOG.warn("getLiteralPatternItem ___Recording_Agent_Extension", e);
                // When the extension lookup fails, the user id is used with a '#' prefix, e.g.
                // user 42 gives "#42".
                return "#" + recording.getUserId();
            }
        } else if ("___Recording_Agent_Id".equals(literal)) {
            return String.valueOf(recording.getUserId());
        } else if ("___Recording_Date_Epoch".equals(literal)) {
            try {
                // Formats the creation time as a day in tz and parses it back, which truncates it
                // to the start of that day in tz; the result is in seconds. In UTC, a creation
                // time of 90,061,000 ms is one day plus 3,661 seconds and gives "86400".
                DateFormat tf = new SimpleDateFormat("yyyy-MM-dd");
                tf.setCalendar(Calendar.getInstance(tz));
                return String.valueOf(tf.parse(tf.format(new Date(recording.getCreated()))).getTime() / 1000);
            } catch (Exception e) {
                LOG.warn("getLiteralPatternItem ___Recording_Date_Epoch", e);
                // On failure, falls back to the creation time in whole seconds, without truncating
                // to the day.
                return String.valueOf(recording.getCreated() / 1000);
            }
        } else if ("___Recording_Created_Epoch".equals(literal)) {
            // Integer division drops the milliseconds, e.g. 1,999 ms gives "1".
            return String.valueOf(recording.getCreated() / 1000);
        } else if ("___Recording_Created_Millis".equals(literal)) {
            return String.valueOf(recording.getCreated());
        } else if (literal.startsWith("___Recording_Created_")) {
            try {
                return fileExportConfigExtractor.simpleDateFormat(recording.getCreated(), tz, literal.substring("___Recording_Created_".length()));
            } catch (Exception e) {
                LOG.warn("getLiteralPatternItem ___Recording_Created_", e);
                // An unusable format leaves the literal text itself in the filename.
                return literal;
            }
        } else if ("___Sum_Recording_Length".equalsIgnoreCase(literal)) {
            // Sums segment lengths only when there are two or more segments, e.g. lengths 10, 20
            // and 30 give "60". Otherwise this recording's own length is used.
            if (segments == null || segments.size() <= 1) {
                return Long.toString(recording.getLength());
            } else {
                long l = 0;
                for (RecordingValue v : segments) {
                    l += v.getLength();
                }

                return Long.toString(l);
            }
        } else {
            return literal;
        }
    }

    protected String getFilenamePatternItem(FilenamePatternItem filenamePatternItem, RecordingValue recording, TimeZone tz) throws NamingException, FinderException, SQLException {
        return getFilenamePatternItem(filenamePatternItem, recording, tz, null);
    }

    /**
     * Resolves one pattern item to text according to its concrete type. Call variables and contact
     * fields may yield null, a PathSeparator is always "/", and an unrecognised item type
     * contributes an empty string. Only Literal items use the segments list.
     */
    protected String getFilenamePatternItem(FilenamePatternItem filenamePatternItem, RecordingValue recording, TimeZone tz, List<RecordingValue> segments) throws NamingException, FinderException, SQLException {
        if (filenamePatternItem instanceof CallVariable) {
            return getCallVariablePatternItem((CallVariable) filenamePatternItem, tz);
        } else if (filenamePatternItem instanceof ContactField) {
            return getContactFieldPatternItem((ContactField) filenamePatternItem);
        } else if (filenamePatternItem instanceof Literal) {
            return getLiteralPatternItem(((Literal) filenamePatternItem).getValue(), recording, tz, segments);
        } else if (filenamePatternItem instanceof PathSeparator) {
            return "/";
        } else if (filenamePatternItem instanceof RecordingVar) {
            return getGenericPatternItem(((RecordingVar) filenamePatternItem).getVariable(), null, recording, tz);
        } else {
            return "";
        }
    }

    /**
     * Returns the first non-null argument, or null when all are null or none are given.
     */
    protected Object ifnull(Object... obj) {
        for (int i = 0; i < obj.length; i++) {
            if (obj[i] != null) {
                return obj[i];
            }
        }
        return null;
    }

    protected String pattern(FilenamePattern filenamePattern, RecordingValue recording, long ftpDestinationId) throws FinderException, NamingException, SQLException, CustomizablePathXMLConfig.UnknownXMLElementException, XMLConfig.XMLConfigException {
        return pattern(filenamePattern, recording, ftpDestinationId, null);
    }

    /**
     * Builds the remote file path for a recording. The time zone is the FTP destination's when it
     * has one, and otherwise the zone of the config's recording path pattern. A null filename
     * pattern hands the whole path to FileExportGenericPath. Otherwise each item is resolved and
     * appended in order, with null items appended as empty strings, so an item that cannot be
     * resolved shortens the path instead of failing.
     */
    protected String pattern(FilenamePattern filenamePattern, RecordingValue recording, long ftpDestinationId, List<RecordingValue> segments) throws FinderException, NamingException, SQLException {
        StringBuilder sb;
        TimeZone tz;

        sb = new StringBuilder();
        tz = null;
        FTPDestinationValue ftpDestinationValue = fileExportConfigExtractor.getFTPDestinationValue(ftpDestinationId);
        if (ftpDestinationValue != null) {
            tz = ftpDestinationValue.getTimeZone();
        }
        if (tz == null) {
            tz = fileExportConfigExtractor.getRecordingPathPattern().getTimeZone();
        }
        if (filenamePattern == null) {
            return new FileExportGenericPath(fileExportConfigExtractor).setTimeZone(tz).pattern1(recording, fileExportCDRExtractor);
        } else {
            for (FilenamePatternItem item : filenamePattern.getItems()) {
                sb.append(ifnull(getFilenamePatternItem(item, recording, tz, segments), ""));
            }
            return sb.toString();
        }
    }

    /**
     * Takes the rule id, destination and filename pattern from the holders, with no segments. Like
     * the other overloads, it leaves the recording ids unset; callers set them afterwards.
     */
    protected FileExportQueueValue generateFileExportQueueValue(FileExportRuleHolder rule, FileExportPatternHolder pattern, RecordingValue recording) {
        return generateFileExportQueueValue(rule.getId(), pattern.getFtpDestinationId(), pattern.getFilenamePattern(), recording, null);
    }

    /**
     * Segment-aware variant used by the combining delivery modes. The segments reach Literal items
     * such as ___Sum_Recording_Length.
     */
    protected FileExportQueueValue generateFileExportQueueValue(FileExportRuleHolder rule, FileExportPatternHolder pattern, RecordingValue recording, List<RecordingValue> segments) {
        return generateFileExportQueueValue(rule.getId(), pattern.getFtpDestinationId(), pattern.getFilenamePattern(), recording, segments);
    }

    /**
     * Builds an entry for a single recording. With no segments, ___Sum_Recording_Length is that
     * recording's length, and the recording id list holds only its id.
     */
    protected FileExportQueueValue generateFileExportQueueValueOneRecording(long ruleId, long ftpDestinationId, FilenamePattern filenamePattern, RecordingValue recording) {
        FileExportQueueValue fileExportQueueValue = generateFileExportQueueValue(ruleId, ftpDestinationId, filenamePattern, recording, null);
        fileExportQueueValue.setRecordingIds(Arrays.asList(recording.getId()));
        return fileExportQueueValue;
    }

    /**
     * A path of 10240 characters or more is logged and cut to its first 10240, e.g. 12000
     * characters become 10240. Null passes through unchanged.
     */
    protected String trimRemoteFile(String remoteFile) {
        if (remoteFile != null && remoteFile.length() >= 10240) {
            LOG.warn("WARN97500 remote_file truncated");
            return remoteFile.substring(0, 10240);
        }
        return remoteFile;
    }

    /**
     * Computes only the trimmed remote file name, without creating a queue entry. If pattern
     * resolution throws, it logs and returns null, and this failure is not counted in nErrors.
     */
    public String generateRemoteFilename(long ftpDestinationId, FilenamePattern filenamePattern, RecordingValue recording) {
        String remoteFilename = null;
        try {
            remoteFilename = trimRemoteFile(pattern(filenamePattern, recording, ftpDestinationId));
        } catch (Exception e) {
            LOG.error("Exception in generateFileExportQueueValue(), ftpDestinationId = " + ftpDestinationId + ", filenamePattern = " + filenamePattern + ", recording = " + recording, e);
        }
        return remoteFilename;
    }

    protected FileExportQueueValue generateFileExportQueueValue(long ruleId, long ftpDestinationId, FilenamePattern filenamePattern, RecordingValue recording) {
        return generateFileExportQueueValue(ruleId, ftpDestinationId, filenamePattern, recording, null);
    }

    /**
     * Creates the queue entry with the rule and destination ids and the generated remote file. A
     * failure while building the path does not drop the entry. The entry is still returned,
     * without a remote file, stamped with the error time and message, with nextAttemptTs set to
     * Long.MAX_VALUE, and the failure is counted in nErrors.
     */
    protected FileExportQueueValue generateFileExportQueueValue(long ruleId, long ftpDestinationId, FilenamePattern filenamePattern, RecordingValue recording, List<RecordingValue> segments) {
        FileExportQueueValue fileExportQueueValue = new FileExportQueueValue();
        fileExportQueueValue.setFileExportRuleId(ruleId);
        fileExportQueueValue.setFtpDestinationId(ftpDestinationId);
        try {
            fileExportQueueValue.setRemoteFile(trimRemoteFile(pattern(filenamePattern, recording, ftpDestinationId, segments)));
        } catch (Exception e) {
            LOG.error("Exception in generateFileExportQueueValue() ruleId = " + ruleId + ", ftpDestinationId = " + ftpDestinationId + ", filenamePattern = " + filenamePattern + ", recording = " + recording, e);
            fileExportQueueValue.setLastErrorTs(System.currentTimeMillis());
            fileExportQueueValue.setLastErrorMessage(e.toString());
            fileExportQueueValue.setNextAttemptTs(Long.MAX_VALUE);
            nErrors++;
        }
        return fileExportQueueValue;
    }

    /**
     * Adds one entry per recording of the call, whatever the matched array says. It only runs from
     * commit(), after at least one recording matched.
     */
    protected void individualRecordingsEntireCall(FileExportRuleHolder rule, boolean matched[], FileExportPatternHolder pattern, ArrayList<FileExportQueueValue> result) {
        for (RecordingValue recording : recordings) {
            result.add(generateFileExportQueueValueOneRecording(rule.getId(), pattern.getFtpDestinationId(), pattern.getFilenamePattern(), recording));
        }
    }

    protected void individualRecordingsMatchFilter(FileExportRuleHolder rule, boolean matched[], FileExportPatternHolder pattern, ArrayList<FileExportQueueValue> result) {
        int i = 0;
        for (RecordingValue recording : recordings) {
            // i advances for every recording, skipped or not, so it stays aligned with matched.
            if (!matched[i++]) {
                continue;
            }
            result.add(generateFileExportQueueValueOneRecording(rule.getId(), pattern.getFtpDestinationId(), pattern.getFilenamePattern(), recording));
        }
    }

    /**
     * Builds a single entry for all matched recordings. The first matched recording drives the
     * filename, and the matched recordings become the segments, e.g. for ___Sum_Recording_Length.
     * File type 1 is set only when more than one recording is combined, and no match adds nothing.
     */
    protected void oneRecordingMatchFilter(FileExportRuleHolder rule, boolean matched[], FileExportPatternHolder pattern, ArrayList<FileExportQueueValue> result) {
        ArrayList<Long> recordingIds = new ArrayList<Long>();
        ArrayList<RecordingValue> segments = new ArrayList<RecordingValue>();
        FileExportQueueValue fileExportQueueValue = null;
        RecordingValue firstRecording = null;
        int i = 0;
        for (RecordingValue recording : recordings) {
            if (!matched[i++]) {
                continue;
            }
            recordingIds.add(recording.getId());
            if (firstRecording == null) {
                firstRecording = recording;
            }
            segments.add(recording);
        }
        if (firstRecording != null) {
            fileExportQueueValue = generateFileExportQueueValue(rule, pattern, firstRecording, segments);
            fileExportQueueValue.setRecordingIds(recordingIds);
            if (recordingIds.size() > 1) {
                fileExportQueueValue.setFileType(1);
            }
            result.add(fileExportQueueValue);
        }
    }

    /**
     * Works like the match-filter combination, but over every recording in the call and ignoring
     * matched. The first recording drives the filename.
     */
    protected void oneRecordingPerCall(FileExportRuleHolder rule, boolean matched[], FileExportPatternHolder pattern, ArrayList<FileExportQueueValue> result) {
        ArrayList<Long> recordingIds = new ArrayList<Long>();
        ArrayList<RecordingValue> segments = new ArrayList<RecordingValue>();
        FileExportQueueValue fileExportQueueValue = null;
        RecordingValue firstRecording = null;
        for (RecordingValue recording : recordings) {
            recordingIds.add(recording.getId());
            if (firstRecording == null) {
                firstRecording = recording;
            }
            segments.add(recording);
        }
        if (firstRecording != null) {
            fileExportQueueValue = generateFileExportQueueValue(rule, pattern, firstRecording, segments);
            fileExportQueueValue.setRecordingIds(recordingIds);
            if (recordingIds.size() > 1) {
                fileExportQueueValue.setFileType(1);
            }
            result.add(fileExportQueueValue);
        }
    }

    /**
     * Groups all recordings of the call by user id, with a null id grouped under 0, and adds one
     * entry per group. Each entry gets file type 2, even for a single recording, and matched is
     * not consulted. Entries come out in HashMap iteration order, not in order of first
     * appearance.
     */
    protected void oneRecordingPerAgent(FileExportRuleHolder rule, boolean matched[], FileExportPatternHolder pattern, ArrayList<FileExportQueueValue> result) {
        HashMap<Long, ArrayList<RecordingValue>> segPerAgent = new HashMap<Long, ArrayList<RecordingValue>>();
        FileExportQueueValue fileExportQueueValue = null;
        ArrayList<RecordingValue> segments = null;
        Long userId = null;
        for (RecordingValue recording : recordings) {
            userId = recording.getUserId();
            if (userId == null) {
                userId = 0L;
            }
            segments = segPerAgent.get(userId);
            if (segments == null) {
                segments = new ArrayList<RecordingValue>();
                segPerAgent.put(userId, segments);
            }
            segments.add(recording);
        }
        for (ArrayList<RecordingValue> agentSegments: segPerAgent.values()) {
            // The group's first recording, in call order, drives the filename, and all of the
            // group's recordings become the segments.
            fileExportQueueValue = generateFileExportQueueValue(rule, pattern, agentSegments.get(0), agentSegments);
            ArrayList<Long> recordingIds = new ArrayList<Long>();
            for (RecordingValue recording : agentSegments) {
                recordingIds.add(recording.getId());
            }

            fileExportQueueValue.setRecordingIds(recordingIds);
            fileExportQueueValue.setFileType(2);
            result.add(fileExportQueueValue);
        }
    }

    /**
     * Turns the matched array into queue entries for every pattern of the rule; a rule without
     * patterns adds nothing. Each pattern's delivery mode comes from its flags, and several
     * patterns can each add entries for the same recordings.
     */
    protected void commit(FileExportRuleHolder rule, boolean matched[]) throws SQLException, NamingException, FinderException {
        ArrayList<FileExportQueueValue> result = new ArrayList<FileExportQueueValue>();
        List<FileExportPatternHolder> patterns = rule.getFileExportPatterns();
        if (patterns == null || patterns.isEmpty()) {
            return;
        }
        int deliveryMode = 0;
        for (FileExportPatternHolder pattern: patterns) {
            // The flags yield an int, which is compared with each DeliveryType's ordinal in turn.
            deliveryMode = FileExportRuleFlags.getDeliveryMode((pattern.getFlags()));
            if (deliveryMode == DeliveryType.INDIVIDUAL_RECORDINGS_ENTIRE_CALL.getOrdinal()) {
                individualRecordingsEntireCall(rule, matched, pattern, result);
            } else if (deliveryMode == DeliveryType.INDIVIDUAL_RECORDINGS_MATCH_FILTER.getOrdinal()) {
                individualRecordingsMatchFilter(rule, matched, pattern, result);
            } else if (deliveryMode == DeliveryType.COMBINED_RECORDING_MATCH_FILTER.getOrdinal()) {
                oneRecordingMatchFilter(rule, matched, pattern, result);
            } else if (deliveryMode == DeliveryType.COMBINED_RECORDING_PER_CALL.getOrdinal()) {
                oneRecordingPerCall(rule, matched, pattern, result);
            } else if (deliveryMode == DeliveryType.COMBINED_RECORDING_PER_AGENT.getOrdinal()) {
                oneRecordingPerAgent(rule, matched, pattern, result);
            } else { // at least should be something
                individualRecordingsMatchFilter(rule, matched, pattern, result);
            }
        }
        // Entries are appended to exports only after every pattern has been handled.
        exports.addAll(result);

    }
}
