/*
 * Describes one report column over a database field and turns it into SQL, Java and JDBC type
 * information, and merged row values. The constructors set the name, database expression and base
 * type, then derive the dynamic-SQL flag, the time-interval flag and the allowed actions. Chained
 * setters add lookup tables, an aggregate, an alternative SQL path or a formula. getFieldSQL and
 * the join builders then produce select and join fragments for a TranscriptContext, and
 * getValueFromResultSet reads the result back by the effective type. The aggregate is shared
 * state: it changes the alias, the effective type, the reported class and type names, and the SQL
 * wrapping.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepDefConst;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.TotalRowFunction;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Cloneable with a shallow clone; equality and hashing use the effective alias, which includes the
 * aggregate prefix.
 */
public class TranscriptFieldDefImpl implements Cloneable
{
    private static final long serialVersionUID = 1L;
    
    // i18n lookup table names
    private static final String textKeyTable = "text_key";
    /**
     * These two table names serve both as SQL table names and as alias prefixes: with
     * lookupTableAlias "a" the aliases become "text_key_a" and "translation_a".
     */
    private static final String translationTable = "translation";

    /**
     * isApplicableTo searches this list, and compact() sets it to null, so kind checks must happen
     * before compacting; setApplicableTo replaces it with a fixed-size list.
     */
    private List<ReportKinds> applicableTo = Arrays.asList(ReportKinds.values()); // by default, all report kinds
    private boolean visible = true;

    private String name;
    private String alias;
    /**
     * When the text contains "{0}" the main constructor marks the field as dynamic SQL, and a
     * trailing "*" makes isWildcard true.
     */
    private String dbfield;
    /**
     * getDBField(true) returns this even when useAltSQL is set, so the second join part takes
     * priority over the alternative field.
     */
    private String dbfield2;              // 2nd part of chained join
    /**
     * In the default aggregate branch of getFieldSQLNoAlias these follow the field expression as
     * extra arguments to aggregate.getSQL.
     */
    private String[] aggregateParameters; // extra parameters passed to the aggregate SQL after the field
    /**
     * Any non-null value makes isFormula true; this stops the expression from being wrapped in the
     * aggregate and strips the count or sum function from percent SQL.
     */
    private String formula;            // current custom field formula;
    private boolean dynamicSQL = false;

    /**
     * The base type never changes after construction; getType() derives the effective type from it
     * and the current aggregate.
     */
    private final TranscriptFieldType type;   //field DB type
    /**
     * When set, getCustomCriteriaType returns this instead of the base type.
     */
    private TranscriptFieldType criteriaType; // optional override for filter controller

    private String display;

    /**
     * Besides a width this also carries the codes WRAP_NOT_ALLOWED (-1) and WRAP_ALLOWED (-2) read
     * by isWordWrapAllowed.
     */
    private Integer prefferedWidth = 0;
    private int crmType=0;
    private TotalRowFunction defaultTotalFunction = TotalRowFunction.NO_FUNCTION;
    /**
     * Read directly by hasAggregatesOrSummary; getColumnTotalFunctions hands out a copy, while the
     * setter stores the caller's list as is.
     */
    @XmlElementWrapper(name = "columnTotalFunctions")
    
    public List<TotalRowFunction> columnTotalFunctions = null;

    private String description;
    private String fieldMaxString;


    /**
     * Null and NO_FUNCTION both leave the alias unprefixed, but doAggregation switches on this
     * value and needs it non-null.
     */
    protected TotalRowFunction aggregate = TotalRowFunction.NO_FUNCTION;

    // lookup table name
    private String lookupTableAlias;
    /**
     * A non-null lookup table makes getDBFieldWithLookup select lookupValue from the lookup alias
     * instead of the raw column; lookupKey is the column joined against dbfield.
     */
    private String lookupTable;
    private String lookupValue;
    private String lookupKey;
    /**
     * Holds an I18nObjectType name; together with a non-null lookupTableAlias it switches the
     * lookup value to a translation coalesce.
     */
    private String i18nType;
    
    // if pivot desired, this is non-null
    private Object pivotGroupValue;

    // allow for same field to be included multiple times in pivot report (pivot vs. default group).
    private TranscriptFieldDefImpl pivotFieldDef;


    /**
     * Denominator field for PERCENT_COLUMNS_RELATION; unlike the other reference fields, the copy
     * constructor copies it deeply.
     */
    private TranscriptFieldDefImpl percentColumnRelationFieldDef;

    // name of the base grouping field definition
    private String baseGroupingFieldDefName;
    
    // Sometimes field belongs to field group
    private String fieldGroupName;

    /**
     * When useAltSQL is true, getDBField returns altDBFieldName, getJoinString returns altJoinSQL
     * and getAdditionalJoinCondition returns null.
     */
    private String altDBFieldName;
    private String altJoinSQL;
    private String customFilterDescription;

    // set true if field go with alternative sql
    private boolean useAltSQL;

    /**
     * Starts as every action; setDefaultActions narrows it for numeric, time and media types.
     */
    private FieldAction[] allowedActions = FieldAction.ALL.toArray(new FieldAction[FieldAction.ALL.size()]);
    /**
     * A list of exactly one entry turns off display renaming in
     * isDisplayRenamingForAggregatesEnabled.
     */
    private TotalRowFunction[] allowedAggregates = null;

    // summary values for this field

    private Double summarySum;
    private Double summaryMin;
    private Double summaryMax;
    private int distinctCount;
    private int cntEntity = 0;
    private int cntItem = 0;


    // true for DURATION fields
    private boolean enableTimeInterval;

    private boolean isSummaryCount = false;
    private boolean calculateTotals = true;

    // aggregate columns
    private boolean useAggregateSql = false;
    private boolean useNoAggregateSql = false;

    // round millisecond timestamps to second accuracy
    // ms = (ms + 500) / 1000 * 1000

    public static final String roundingCorrection = "500";

    // Copy constructor
    public TranscriptFieldDefImpl(TranscriptFieldDefImpl other) {
        applicableTo = other.applicableTo;
        visible = other.visible;

        name = other.name;
        alias = other.alias;
        dbfield = other.dbfield;
        dbfield2 = other.dbfield2;
        aggregateParameters = other.aggregateParameters;
        formula = other.formula;            // current custom field formula;
        dynamicSQL = other.dynamicSQL;

        type = other.type;   //field DB type
        criteriaType = other.criteriaType; // optional override for filter controller

        display = other.display;

        prefferedWidth = other.prefferedWidth;
        crmType = other.crmType;
        defaultTotalFunction = other.defaultTotalFunction;
        columnTotalFunctions = other.columnTotalFunctions;

        description = other.description;
        fieldMaxString = other.fieldMaxString;

        aggregate = other.aggregate;

        // lookup table name
        lookupTableAlias = other.lookupTableAlias;
        lookupTable = other.lookupTable;
        lookupValue = other.lookupValue;
        lookupKey = other.lookupKey;
        i18nType = other.i18nType;

        // if pivot desired, this is non-null
        pivotGroupValue = other.pivotGroupValue;

        pivotFieldDef = other.pivotFieldDef;

        if (other.percentColumnRelationFieldDef!=null) {
            // Recursive copy: a whole chain of percent relation definitions is duplicated, so
            // changes to the copy's denominator do not reach the source.
            percentColumnRelationFieldDef = new TranscriptFieldDefImpl(other.percentColumnRelationFieldDef);
        }

        baseGroupingFieldDefName = other.baseGroupingFieldDefName;
        
        fieldGroupName = other.fieldGroupName;

        altDBFieldName = other.altDBFieldName;
        altJoinSQL = other.altJoinSQL;
        customFilterDescription = other.customFilterDescription;

        useAltSQL = other.useAltSQL;

        allowedActions = other.allowedActions;
        allowedAggregates = other.allowedAggregates;

        summarySum  = other.summarySum;
        summaryMin  = other.summaryMin;
        summaryMax  = other.summaryMax;
        distinctCount = other.distinctCount;
        cntEntity = other.cntEntity;
        cntItem = other.cntItem;

        enableTimeInterval = other.enableTimeInterval;
        isSummaryCount = other.isSummaryCount;
        calculateTotals = other.calculateTotals;

        useAggregateSql = other.useAggregateSql;
        useNoAggregateSql = other.useNoAggregateSql;
    }

    /**
     * Main constructor: the alias starts equal to the name, and the type must be set before
     * setEnableTimeInterval and setDefaultActions because both switch on it and a null type would
     * throw.
     */
    public TranscriptFieldDefImpl(TranscriptFieldGroup fieldCategory,
                   String name, String dbfield, TranscriptFieldType type, String display, String description)
    {
        this.name = name;
        this.alias = name;
        this.dbfield = dbfield;
        // A null dbfield skips the check and leaves dynamicSQL false.
        if(dbfield != null && dbfield.contains("{0}")) {
            dynamicSQL = true;
        }
        this.type = type;
        this.display = display;
        this.description = description;
        this.fieldMaxString = null;
        setEnableTimeInterval(type);
        setDefaultActions();
    }

    public TranscriptFieldDefImpl(TranscriptFieldGroup fieldCategory,
            String name, String dbfield, TranscriptFieldType type, String display)
    {
        // Passes the display text again, so the description equals the display.
        this(fieldCategory, name, dbfield, type, display, display);
    }

    public TranscriptFieldDefImpl(TranscriptFieldGroup fieldCategory,
            String name, TranscriptFieldType type, String display, String description) {
        // With no database column the field selects the literal "NULL" and is forced to dynamic
        // SQL even though that text holds no "{0}".
        this(fieldCategory, name, "NULL", type, display, description);
        this.dynamicSQL = true;
    }

    public TranscriptFieldDefImpl(TranscriptFieldGroup fieldCategory,
            String name, TranscriptFieldType type, String display)
    {
        // Same as above without a description, which then defaults to the display text.
        this(fieldCategory, name, "NULL", type, display);
        this.dynamicSQL = true;
    }

    public TranscriptFieldDefImpl(TranscriptFieldGroup fieldCategory,
            String name, String fieldGroup, String dbfield, TranscriptFieldType type, String display, String description)
    {
        // Runs the full constructor first so the group name is set on top of the derived flags.
        this(fieldCategory, name, dbfield, type, display, description);     // call full ctor
        this.fieldGroupName = fieldGroup;
    }

    public TranscriptFieldDefImpl(TranscriptFieldGroup fieldCategory,
                   String name, String fieldGroup, String dbfield, TranscriptFieldType type, String display)
    {
        this(fieldCategory, name, fieldGroup, dbfield, type, display, display);
    }

    public TranscriptFieldDefImpl(TranscriptFieldGroup fieldCategory,
            String name, String dbfield, TranscriptFieldType type, String display, String lookupTable, String lookupValue, String lookupKey, String lookupTableAlias)
    {
        // Lookup variant: the lookup settings are applied after the full constructor so
        // getDBFieldWithLookup and getJoinString can use them.
        this(fieldCategory, name, dbfield, type, display, display);
        this.lookupTable = lookupTable;
        this.lookupValue = lookupValue;
        this.lookupKey = lookupKey;
        this.lookupTableAlias = lookupTableAlias;
    }


    public TranscriptFieldDefImpl(TranscriptFieldGroup fieldCategory,
                   String name, String dbfield, TranscriptFieldType type, String display, String description, String lookupTable, String lookupValue, String lookupKey, String lookupTableAlias)
    {
        this(fieldCategory, name, dbfield, type, display, description);
        this.lookupTable = lookupTable;
        this.lookupValue = lookupValue;
        this.lookupKey = lookupKey;
        this.lookupTableAlias = lookupTableAlias;
    }

    public TranscriptFieldDefImpl(TranscriptFieldGroup fieldCategory,
                                  String name, String dbfield, TranscriptFieldType type, String display, String lookupTable, String lookupValue, String lookupKey, String lookupTableAlias, I18nObjectType i18nType)
    {
        // i18nType must be non-null here because its name() is taken; the name becomes the
        // object_type value in the text_key join.
        this(fieldCategory, name, dbfield, type, display, lookupTable, lookupValue, lookupKey, lookupTableAlias);
        this.i18nType = i18nType.name();
    }
    
    /**
     * Recomputed from a type argument rather than the field, so callers can pass any type.
     */
    void setEnableTimeInterval(TranscriptFieldType type)
    {
        switch(type){
            case DURATION:
                this.enableTimeInterval = true;
                break;

            default:
                this.enableTimeInterval = false;
                break;
        }
    }

    public boolean isEnableTimeInterval()
    {
        return enableTimeInterval;
    }

    void setSummaryCount(boolean value) {
        isSummaryCount = value;
    }

    /**
     * Only the listed types are narrowed to SEL_ORDER_CONDITION; every other type keeps the full
     * action list from the field initializer.
     */
    void setDefaultActions() {

        switch(type){

        case DURATION:
        case INTEGER:
        case DOUBLE:
        case RECORD_COUNTER:
        case DATETIME:
        case TIME:
        case PERCENT:
        case PERCENT_OF_GROUP:
        case RECORDING:
        case TRANSCRIPT:
            setAllowedActions(FieldAction.SEL_ORDER_CONDITION.toArray(new FieldAction[FieldAction.SEL_ORDER_CONDITION.size()]));
            break;

        default:
            break;
        }
    }

    @Override
    public String toString()
    {
        // Shows the base type and raw dbfield, not the aggregate or lookup expression.
        return "{" + name + " (" + dbfield + " " + type + ") " + display  + " (" + description + ") }";
    }

    /**
     * Returns a shallow copy. The catch turns an unexpected CloneNotSupportedException into an
     * Error.
     */
    @Override
    public Object clone()
    {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error("Pigs flying!");
        }
    }


    public Object getPivotGroupValue()
    {
        return pivotGroupValue;
    }

    /**
     * Setting a non-null value removes the /count(*) divisor from percent count SQL.
     */
    public void setPivotGroupValue(Object groupValue)
    {
        this.pivotGroupValue = groupValue;
    }

    public TranscriptFieldDefImpl getPivotFieldDef() {
        return pivotFieldDef;
    }

    /**
     * The copy constructor shares this reference instead of copying it.
     */
    public void setPivotFieldDef(TranscriptFieldDefImpl fieldDef) {
        this.pivotFieldDef = fieldDef;
    }

    public void setPercentColumnRelationFieldDef(TranscriptFieldDefImpl percentColumnRelationFieldDef) {
        this.percentColumnRelationFieldDef = percentColumnRelationFieldDef;
    }

    public TranscriptFieldDefImpl getPercentColumnRelationFieldDef() {
        return percentColumnRelationFieldDef;
    }
    
    public String getBaseGroupingFieldName() {
        return baseGroupingFieldDefName;
    }
    
    /**
     * Setters that return this can be chained after a constructor call.
     */
    public TranscriptFieldDefImpl setBaseGroupingFieldName(String baseGroupingField) {
        this.baseGroupingFieldDefName = baseGroupingField;
        return this;
    }

    public TranscriptFieldDefImpl setAllowedAggregates(TotalRowFunction... value) {
        this.allowedAggregates = value;
        return this;
    }

    /**
     * A null aggregate and NO_FUNCTION both count as no aggregate.
     */
    public boolean hasAggregate() {
        return aggregate!=null && aggregate!=TotalRowFunction.NO_FUNCTION;
    }

    /**
     * Returns true as soon as one requested function equals the column aggregate or any entry of
     * columnTotalFunctions; for example, asking for SUM and AVG with aggregate AVG is true on the
     * first match check of AVG. An empty argument list returns false.
     */
    protected boolean hasAggregatesOrSummary(TotalRowFunction... functions) {
        for(TotalRowFunction fn : functions){
            if(aggregate!=null && fn.equals(aggregate)){
                return true;
            }
            if(columnTotalFunctions!=null) {
                for(TotalRowFunction total : columnTotalFunctions){
                    if(fn.equals(total)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Digits by base type: 9 for INTEGER, RECORD_COUNTER and FLAG, 15 for DOUBLE and PERCENT, 19
     * for CRM_ID and LONG, and 0 for every other type through the listed cases or the default.
     */
    public int getPrecision()
    {
        switch(type){

        case DURATION:
        case DATETIME:
        case TIME:
        case RECORDING:
        case TRANSCRIPT:
        case STRING:
        case PHONE_NUMBER_COUNTRY:
        case PHONE_NUMBER_STATE:
        case PHONE_NUMBER:
        case PHONE_PREFIX:
        case DNIS:
        case DAY_OF_WEEK:
        case DATE_HOUR:
        case DATE_HALF_HOUR:
        case DATE_QUARTER_HOUR:
        case DAY_OF_MONTH:
        case HOUR_OF_DAY:
        case HOUR:
        case YEAR:
        case DATE:
        case WEEK:
        case MONTH_OF_YEAR:
        case TIME_INTERVAL:
        case AGENT:
        case AGENT_GROUP:
        case USER:
        case REASON:
        case BREAK_REASON:
        case LOGOUT_REASON:
        case SKILL:
        case IVR_MODULE_TYPE:
        case IVR_SCRIPT:
        case EMAIL:
        case CAMPAIGN:
        case CAMPAIGN_TYPE:
        case DISPOSITION:
        case TEXT_DISPOSITION:
        case LIST:
        case CDR_CALL_TYPE:
        case PARTICIPANT_TYPE:
        case CARRIER:
        case CALLTYPE_7X:
        case CALLTYPE:
        case MEDIATYPE:
        case IVRMEDIATYPE:
        case AUDIT_EVENT_TYPE_7X:
        case AUDIT_EVENT_TYPE:
        case SEGMENT_TYPE:
        case WORKSHEET:
        case NOTICE:
        case DOMAIN:
        case ROLE:
        case DOMAIN_HOST:
        case INTERACTION_TYPE:
        case WORK_ITEM_STATUS:
        case OUTREACH_IND:
            return 0;

        case INTEGER:
        case RECORD_COUNTER:
        case FLAG:
            return 9;

        case DOUBLE:
        case PERCENT:
            return 15;

        case CRM_ID:
            return 19;
            
        case LONG:
            return 19;

        default:
            return 0;
        }
    }

    /**
     * Uses the base type, so an aggregate such as COUNT does not change the reported size.
     */
    public int getSize()
    {
        return getSize(type);
    }

    /**
     * Display size per base type, from 4 for DAY_OF_MONTH, HOUR_OF_DAY and YEAR up to 255 for
     * text-like types; any type without a case returns 0.
     */
    public static int getSize(TranscriptFieldType type)
    {
        switch(type){

        case DURATION:
            return 12;

        case INTEGER:
        case RECORD_COUNTER:
        case FLAG:
            return 9;

        case DOUBLE:
        case PERCENT:
            return 15;

        case DATETIME:
            return 12;

        case TIME:
            return 16;

        case RECORDING:
        case TRANSCRIPT:
            return 255;

        case CRM_ID:
            return 19;

        case LONG:
            return 19;
            
        case STRING:
        case PHONE_NUMBER_COUNTRY:
        case PHONE_NUMBER_STATE:
        case PHONE_NUMBER:
        case PHONE_PREFIX:
        case DNIS:
        case MEDIA_AVAILABILITY:
            return 255;

        case DAY_OF_WEEK:
            return 12;

        case DATE_HOUR:
            return 12;

        case DATE_HALF_HOUR:
        case DATE_QUARTER_HOUR:
            return 5;

        case DAY_OF_MONTH:
        case HOUR_OF_DAY:
        case YEAR:
            return 4;

        case HOUR:
            return 5;

        case DATE:
            return 16;

        case WEEK:
            return 16;

        case MONTH_OF_YEAR:
            return 12;

        case TIME_INTERVAL:
            return 19;

        case AGENT:
        case AGENT_GROUP:
        case USER:
            return 255;

        case REASON:
        case BREAK_REASON:
        case LOGOUT_REASON:
        case SKILL:
        case IVR_MODULE_TYPE:
        case IVR_SCRIPT:
            return 255;

        case EMAIL:
            return 255;

        case CAMPAIGN:
        case CAMPAIGN_TYPE:
            return 255;

        case DISPOSITION:
        case TEXT_DISPOSITION:
            return 255;

        case LIST:
            return 255;

        case CDR_CALL_TYPE:
        case PARTICIPANT_TYPE:
        case CARRIER:
            return 14;
        case CALLTYPE_7X:
        case CALLTYPE:
        case MEDIATYPE:
        case IVRMEDIATYPE:
        case SEGMENT_TYPE:
            return 10;
        case AUDIT_EVENT_TYPE_7X:
            return 12;
        case AUDIT_EVENT_TYPE:
            return 12;

        case WORKSHEET:
            return 255;

        case NOTICE:
            return 255;

        case DOMAIN:
            return 255;

        case ROLE:
            return 255;

        case DOMAIN_HOST:
                return 255;

        case INTERACTION_TYPE:
        case WORK_ITEM_STATUS:
        case OUTREACH_IND:
            return 45;

        default:
            return 0;
        }
    }

    public String getClassName() {
        return getClassName(aggregate, type);
    }

    /**
     * COUNT and DISTINCT_COUNT always map to Integer, and AVG maps to Double except for DURATION;
     * other aggregates use the base type. Example: AVG on INTEGER gives java.lang.Double, AVG on
     * DURATION falls through to java.lang.Long.
     */
    public static String getClassName(TotalRowFunction aggregate, TranscriptFieldType type) {

        if(aggregate != null) {
            switch(aggregate) {
            case COUNT:
            case DISTINCT_COUNT:
                return "java.lang.Integer";

            case AVG:
                if (type == TranscriptFieldType.DURATION)
                    break;

                return "java.lang.Double";
            default :
                break;
            }
        }

        switch(type) {
        case DURATION: return "java.lang.Long";

        case INTEGER: 
        case RECORD_COUNTER:
        case FLAG:
            return "java.lang.Integer";

        case DOUBLE:
        case PERCENT:
        case PERCENT_OF_GROUP:
            return "java.lang.Double";

        case DATETIME: return "java.sql.Timestamp";

        case TIME: return "java.sql.Time";

        case RECORDING:
        case TRANSCRIPT:
            return "java.lang.String";

        case CRM_ID: return "java.lang.Long";
        case LONG: return "java.lang.Long";
        case STRING:
        case PHONE_NUMBER_COUNTRY:
        case PHONE_NUMBER_STATE:
        case MEDIA_AVAILABILITY: return "java.lang.String";
        case PHONE_NUMBER:
        case PHONE_PREFIX:
        case DNIS: return "java.lang.String";
        case DAY_OF_WEEK: return "java.sql.Timestamp";
        case DATE_HOUR: return "java.sql.Timestamp";
        case DATE_HALF_HOUR:
        case DATE_QUARTER_HOUR:
        case HOUR: return "java.lang.String";
        case DAY_OF_MONTH:
        case HOUR_OF_DAY:
        case YEAR:  return "java.lang.Integer";
        case DATE: return "java.sql.Date";
        case WEEK: return "java.sql.Date";
        case MONTH_OF_YEAR: return "java.sql.Timestamp";
        case TIME_INTERVAL: return "java.lang.Long";
        case AGENT:
        case AGENT_GROUP:
        case USER:
            return "java.lang.String";
        case REASON:
        case BREAK_REASON:
        case LOGOUT_REASON:
        case SKILL:
        case IVR_MODULE_TYPE:
        case IVR_SCRIPT:
            return "java.lang.String";
        case EMAIL:
            return "java.lang.String";
        case CAMPAIGN:
        case CAMPAIGN_TYPE:
            return "java.lang.String";
        case DISPOSITION: return "java.lang.String";
        case TEXT_DISPOSITION: return "java.lang.String";
        case LIST: return "java.lang.String";
        case CDR_CALL_TYPE:
        case PARTICIPANT_TYPE:
        case CARRIER:
        case CALLTYPE_7X:
        case CALLTYPE:
        case MEDIATYPE:
        case IVRMEDIATYPE:
        case SEGMENT_TYPE:
            return "java.lang.String";
        case AUDIT_EVENT_TYPE_7X:
        case AUDIT_EVENT_TYPE:
            return "java.lang.String";
        case WORKSHEET:
            return "java.lang.String";
        case NOTICE:
            return "java.lang.String";
        case DOMAIN:
            return "java.lang.String";
        case ROLE:
            return "java.lang.String";
        case DOMAIN_HOST:
            return "java.lang.String";
        case INTERACTION_TYPE:
        case WORK_ITEM_STATUS:
        case OUTREACH_IND:
            return "java.lang.String";
        }

        // Reached for types without a case, such as PERCENT_OF_REPORT.
        return null;
    }

    public String getDataTypeName() {
        return getDataTypeName(aggregate, type);
    }

    /**
     * Only COUNT and DISTINCT_COUNT override the base type here; AVG keeps it, so an averaged
     * INTEGER still reports "INTEGER" while getClassName reports Double.
     */
    public static String getDataTypeName(TotalRowFunction aggregate, TranscriptFieldType type) {
        if(aggregate != null) {
            if(aggregate == TotalRowFunction.COUNT ||
                    aggregate == TotalRowFunction.DISTINCT_COUNT){
                return "INTEGER";
            }
        }

        switch(type) {
            // Durations and all date-derived types report "DATETIME" even where the SQL expression
            // yields a formatted string or a number.
            case DURATION: return "DATETIME";
            
            case INTEGER: 
            case RECORD_COUNTER:
            case FLAG:
                return "INTEGER";
    
            case DOUBLE: 
            case PERCENT:
            case PERCENT_OF_GROUP:
                return "DOUBLE";
            
            case DATETIME: return "DATETIME";
    
            case TIME: return "DATETIME";
            case RECORDING:
            case TRANSCRIPT:
                return "VARCHAR";
                
            case CRM_ID: return "LONG";
            case LONG: return "BIGINT";
            
            case STRING: 
            case PHONE_NUMBER_COUNTRY:
            case PHONE_NUMBER_STATE:
            case PHONE_NUMBER:
            case PHONE_PREFIX:
            case DNIS:
            case MEDIA_AVAILABILITY:
                return "VARCHAR";
                
            case DAY_OF_WEEK: return "DATETIME";
            case DATE_HOUR: return "DATETIME";
            case DATE_HALF_HOUR:
            case DATE_QUARTER_HOUR:
            case HOUR: return "VARCHAR";
            case DAY_OF_MONTH: 
            case HOUR_OF_DAY:
            case YEAR: return "INTEGER";
            case DATE: return "DATETIME";
            case WEEK: return "DATETIME";
            case MONTH_OF_YEAR: return "DATETIME";
            case TIME_INTERVAL: return "BIGINT";
            case AGENT: 
            case AGENT_GROUP:
            case USER:
                return "VARCHAR";
            case REASON: 
            case BREAK_REASON:
            case LOGOUT_REASON:
            case SKILL:
            case IVR_MODULE_TYPE:
            case IVR_SCRIPT: return "VARCHAR";
            case EMAIL: return "VARCHAR";
            case CAMPAIGN: 
            case CAMPAIGN_TYPE:
                return "VARCHAR";
            case DISPOSITION: return "VARCHAR";
            case TEXT_DISPOSITION: return "VARCHAR";
            case LIST: return "VARCHAR";
            case CDR_CALL_TYPE:
            case PARTICIPANT_TYPE:
            case CARRIER:
            case CALLTYPE_7X:
            case CALLTYPE:
            case MEDIATYPE:
            case IVRMEDIATYPE:
            case SEGMENT_TYPE:
                return "VARCHAR";
            case AUDIT_EVENT_TYPE_7X:
            case AUDIT_EVENT_TYPE:
                return "VARCHAR";
            case WORKSHEET:
                return "VARCHAR";
            case NOTICE:
                return "VARCHAR";
            case DOMAIN:
                return "VARCHAR";
            case ROLE:
                return "VARCHAR";
            case DOMAIN_HOST:
                return "VARCHAR";
            case INTERACTION_TYPE:
            case WORK_ITEM_STATUS:
            case OUTREACH_IND:
                return "VARCHAR";
        }

        return null;
    }

    public int getDataType() {
        return getDataType(aggregate, type);
    }

    /**
     * Maps to java.sql.Types codes with the same COUNT and DISTINCT_COUNT override; DURATION maps
     * to Types.TIME, DATETIME and TIME to Types.DATE, and types without a case give 0.
     */
    public static int getDataType(TotalRowFunction aggregate, TranscriptFieldType type) {
        if(aggregate != null) {
            if(aggregate == TotalRowFunction.COUNT || 
                    aggregate == TotalRowFunction.DISTINCT_COUNT){
                    return Types.INTEGER;
            }
        }

        switch(type) {
            case DURATION: return Types.TIME;
            
            case INTEGER: 
            case RECORD_COUNTER:
            case FLAG:
                    return Types.INTEGER;
    
            case DOUBLE: 
            case PERCENT:
            case PERCENT_OF_GROUP:
                    return Types.DOUBLE;
    
            case DATETIME: return Types.DATE;
    
            case TIME: return Types.DATE;
            case RECORDING:
            case TRANSCRIPT:
                    return Types.VARCHAR;
            
            case CRM_ID: return Types.BIGINT;
            case LONG: return Types.BIGINT;
            case STRING: 
            case PHONE_NUMBER_COUNTRY:
            case PHONE_NUMBER_STATE:
            case PHONE_NUMBER:
            case PHONE_PREFIX:
            case DNIS:
            case MEDIA_AVAILABILITY:
                return Types.VARCHAR;
                
            case DAY_OF_WEEK: return Types.DATE;
            case DATE_HOUR: return Types.DATE;
            case DATE_HALF_HOUR:
            case DATE_QUARTER_HOUR:
            case HOUR: return Types.VARCHAR;
            case DAY_OF_MONTH: 
            case HOUR_OF_DAY:
            case YEAR: return Types.INTEGER;
            case DATE: return Types.DATE;
            case WEEK: return Types.DATE;
            case MONTH_OF_YEAR: return Types.DATE;
            case TIME_INTERVAL: return Types.BIGINT;
            case AGENT: 
            case AGENT_GROUP:
            case USER:
                return Types.VARCHAR;
            case REASON: 
            case BREAK_REASON:
            case LOGOUT_REASON:
            case SKILL:
            case IVR_MODULE_TYPE:
            case IVR_SCRIPT: return Types.VARCHAR;
            case EMAIL: return Types.VARCHAR;
            case CAMPAIGN: 
            case CAMPAIGN_TYPE:
                return Types.VARCHAR;
            case DISPOSITION: return Types.VARCHAR;
            case TEXT_DISPOSITION: return Types.VARCHAR;
            case LIST: return Types.VARCHAR;
            case CDR_CALL_TYPE:
            case PARTICIPANT_TYPE:
            case CARRIER:
            case CALLTYPE_7X:
            case CALLTYPE:
            case MEDIATYPE:
            case IVRMEDIATYPE:
            case SEGMENT_TYPE:
                return Types.VARCHAR;
            case AUDIT_EVENT_TYPE_7X:
            case AUDIT_EVENT_TYPE:
                return Types.VARCHAR;
            case WORKSHEET:
                return Types.VARCHAR;
            case NOTICE:
                return Types.VARCHAR;
            case DOMAIN:
                return Types.VARCHAR;
            case ROLE:
                return Types.VARCHAR;
            case DOMAIN_HOST:
                return Types.VARCHAR;
            case INTERACTION_TYPE:
            case WORK_ITEM_STATUS:
            case OUTREACH_IND:
                return Types.VARCHAR;
        }

        return 0;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getLookupTable(){
        return lookupTable;
    }

    /**
     * Falls back to the table name so SQL can qualify columns whether or not an alias was given.
     */
    public String getLookupTableAlias() {
        return lookupTableAlias != null ? lookupTableAlias : lookupTable;
    }

    /**
     * Uses the stored lookupTableAlias, not the fallback from getLookupTableAlias;
     * getDBFieldWithLookup only adds the translation expression when that alias is non-null.
     */
    public String getLookupTextKeyTableAlias() {
        return textKeyTable + "_" + lookupTableAlias;
    }

    public String getLookupTranslationTableAlias() {
        return translationTable + "_" + lookupTableAlias;
    }

    /**
     * Produces the FROM fragment, for example "agent a" with an alias or just "agent" without one.
     */
    public String getLookupTableSQL(){
        return lookupTable + (lookupTableAlias == null ? "" : " " + lookupTableAlias);
    }

    public String getLookupTextKeyTableSQL(){
        return textKeyTable + " " + getLookupTextKeyTableAlias();
    }

    public String getLookupTranslationTableSQL(){
        return translationTable + " " + getLookupTranslationTableAlias();
    }

    /**
     * Afterwards getDBFieldWithLookup and getJoinedKey fall back to the raw database field;
     * lookupValue and lookupKey are kept.
     */
    public void removeLookupTable() {
        this.lookupTable = null;
        this.lookupTableAlias = null;
    }

    public String getAltDBFieldName() {
        return altDBFieldName;
    }

    public void setAltDBFieldName(String altDBFieldName) {
        this.altDBFieldName = altDBFieldName;
    }

    public String getAltJoinSQL() {
        return altJoinSQL;
    }

    public void setAltJoinSQL(String altJoinSQL) {
        this.altJoinSQL = altJoinSQL;
    }

    /**
     * Example: dbfield "t.agent_id", table "agent", alias "a", key "id" gives " left join agent a
     * on t.agent_id=a.id"; showAllItems switches to a right join so every lookup row appears.
     */
    public String getJoinString(TranscriptContext cx, boolean showAllItems, boolean useSecondDbField)
    {
        if(useAltSQL) {
            return altJoinSQL;
        }

    	String condition = getDBField(useSecondDbField) + "=" + getLookupTableAlias() + "." + getLookupKey();
    	String joinType = showAllItems ? " right join " : " left join ";

        return joinType + getLookupTableSQL() + " on " + condition;
    }
    /**
     * Joins the text_key rows that hold the NAME of this object type in the context's domain,
     * matched on the field's id, as " left join text_key text_key_a on ..." for alias "a".
     */
    public String getJoinTextKeyString(TranscriptContext cx, boolean showAllItems, boolean useSecondDbField)
    {
        StringBuilder condition = new StringBuilder();
        condition.append(getLookupTextKeyTableAlias()+".object_field='NAME'");
        condition.append(" AND "+getLookupTextKeyTableAlias()+".object_type='"+getI18nType()+"'");
        condition.append(" AND "+getLookupTextKeyTableAlias()+".domain_settings_fk="+cx.getDomainId());
        condition.append(" AND " + getDBField(useSecondDbField) +"="+getLookupTextKeyTableAlias()+".object_id");

        String joinType = " left join ";
        return joinType + getLookupTextKeyTableSQL() + " on " + condition.toString();
    }
    /**
     * Joins translation rows in the context's language to the text_key alias, so this join must
     * follow getJoinTextKeyString in the FROM clause.
     */
    public String getJoinTranslationString(TranscriptContext cx, boolean showAllItems, boolean useSecondDbField)
    {
        StringBuilder condition = new StringBuilder();
        condition.append(getLookupTranslationTableAlias()+".text_key_fk="+getLookupTextKeyTableAlias()+".id");
        condition.append(" AND " + getLookupTranslationTableAlias()+".lang_fk="+cx.getLocaleId());
        String joinType = " left join ";
        return joinType + getLookupTranslationTableSQL() + " on " + condition.toString();
    }

    /**
     * The context builds any extra join condition from the lookup table, its alias and key.
     */
    public String getAdditionalJoinCondition(TranscriptContext cx)
    {
        if(useAltSQL) {
            return null;
        }
        return cx.getAdditionalJoinCondition(lookupTable, getLookupTableAlias(), getLookupKey());
    }

    public String getLookupValue() {
        return lookupValue;
    }

    public String getI18nType() {
        return i18nType;
    }

    /**
     * DATETIME sorts by the raw millisecond expression, text types by the alias with a collation
     * picked by isUTF8Storage, and DAY_OF_WEEK and MONTH_OF_YEAR by the day or month number in the
     * report time zone rather than the selected datetime; all others sort by the alias, which
     * carries any aggregate prefix.
     */
    public String getOrderBy(TranscriptContext context) {
        switch (type) {
            case DATETIME:
                return getDBFieldWithLookup();

            case STRING:
            case AGENT:
            case AGENT_GROUP:
            case REASON:
            case BREAK_REASON:
            case LOGOUT_REASON:
            case SKILL:
            case CAMPAIGN:
            case CAMPAIGN_TYPE:
            case DISPOSITION:
            case TEXT_DISPOSITION:
                return getAlias() + " COLLATE " + (context.isUTF8Storage() ? "utf8_unicode_ci " : "latin1_general_ci ");

            case DAY_OF_WEEK:
                return "dayofweek(" + convert_tz(from_unixTime(getDBFieldWithLookup()), context.getCalendar().getTimeZone().getID()) + ")";

            case MONTH_OF_YEAR:
                return "month(" + convert_tz(from_unixTime(getDBFieldWithLookup()), context.getCalendar().getTimeZone().getID()) + ")";

            default:
                return getAlias();
        }
    }

    /**
     * Turns a millisecond expression into seconds with integer division, so 1999 ms becomes 1 s,
     * before MySQL from_unixtime reads it.
     */
    private static String from_unixTime(String tsField) {
        return "from_unixtime((" + tsField + ") div 1000)";
    }

    // round millisecond timestamps to second accuracy
    // ms = (ms + 500) / 1000 * 1000
    public static String getRoundedTimeStamp(String tsField) {
        // Example: 2600 ms gives ((2600+500) div 1000)*1000 = 3000.
        return "((" + tsField + "+" + roundingCorrection + ") div 1000)*1000";
    }

    /**
     * Converts from the server's 'System' zone to the given zone ID.
     */
    public static String convert_tz(String ts, String tz)
    {
        // fall back to the unconverted value when convert_tz yields null
        return "ifnull(convert_tz(" + ts + ", 'System', '" + tz + "'), " + ts + ")";
    }

    public String getDateFieldSQLExpression(TranscriptContext cx, String ts, TranscriptFieldType type, boolean isCustomFilter) {
        return getDateFieldSQLExpressionStatic(cx, ts, type, isCustomFilter);
    }

    public static String getDateFieldSQLExpressionStatic(TranscriptContext cx, String ts, TranscriptFieldType type, boolean isCustomFilter) {
        return getDateFieldSQLExpressionStatic(cx.getCalendar().getTimeZone().getID(), ts, type, isCustomFilter);
    }

    /**
     * Builds the SQL for date-derived types from a millisecond expression; each case converts to
     * the destination zone. For DATE_HALF_HOUR the value is first floored to 1,800,000 ms steps,
     * so 45 minutes past an hour becomes the half-hour mark and is formatted as hours and minutes.
     */
    public static String getDateFieldSQLExpressionStatic(String destTimeZone, String ts, TranscriptFieldType type, boolean isCustomFilter) {
        String result = ts;

        switch (type){
        case DATETIME:
            result = convert_tz(from_unixTime(ts), destTimeZone);
            break;

        case TIME:
            result = "time(" + convert_tz(from_unixTime(ts), destTimeZone) + ")";
            break;

        case DAY_OF_WEEK:
            // Filters need the numeric day of week, while display keeps the full converted
            // datetime that getValueFromResultSet reads as a Timestamp.
            if (isCustomFilter){
                result = "dayofweek(" + convert_tz(from_unixTime(ts), destTimeZone) + ")";
            }else{
                result = convert_tz(from_unixTime(ts), destTimeZone);
            }
            break;

        case DATE_HOUR:
            // Flooring to whole hours happens on the millisecond value before the zone conversion.
            result = convert_tz(from_unixTime(ts + " div (1000*60*60) * (1000*60*60)"), destTimeZone);
            break;

        case DATE_HALF_HOUR:
            result = "date_format(" + convert_tz(from_unixTime(ts + " div (1000*60*30) * (1000*60*30)"), destTimeZone) + ",'%H:%i')";
            break;

        case DATE_QUARTER_HOUR:
            result = "date_format(" + convert_tz(from_unixTime(ts + " div (1000*60*15) * (1000*60*15)"), destTimeZone) + ",'%H:%i')";
            break;

        case DAY_OF_MONTH:
            result = "dayofmonth(" + convert_tz(from_unixTime(ts), destTimeZone) + ")";
            break;

        case HOUR_OF_DAY:
            result = "hour(" + convert_tz(from_unixTime(ts), destTimeZone) + ")";
            break;

        case HOUR:
            // Floored to the hour and shown as "HH:00" text, matching the String class reported
            // for HOUR.
            result = "date_format(" + convert_tz(from_unixTime(ts + " div (1000*60*60) * (1000*60*60)"), destTimeZone) + ",'%H:00')";
            break;

        case YEAR:
            result = "year(" + convert_tz(from_unixTime(ts), destTimeZone) + ")";
            break;

        case DATE:
            result = "date(" + convert_tz(from_unixTime(ts), destTimeZone) + ")";
            break;

        case WEEK:
            result = "date(" + convert_tz(from_unixTime(ts), destTimeZone) + ")";
            break;

        case MONTH_OF_YEAR:
            // As with DAY_OF_WEEK, a filter compares month numbers while display keeps the
            // datetime.
            if (isCustomFilter){
                result =  "month(" + convert_tz(from_unixTime(ts), destTimeZone) + ")";
            }else{
                result = convert_tz(from_unixTime(ts), destTimeZone);
            }
            break;

        // Other types are returned unchanged.
        default:
            break;
        }

        return result;
    }

    /**
     * Uses the primary database field.
     */
    public String getFieldSQLNoAlias(TranscriptContext cx, boolean isRightJoined) {
    	return getFieldSQLNoAlias(cx, isRightJoined, false);
    }

    /**
     * Runs in order: the two SQL overrides, special aggregate shortcuts for some types, type
     * decoration of the value, and finally the aggregate wrapping of the decorated value.
     */
    public String getFieldSQLNoAlias(TranscriptContext cx, boolean isRightJoined, boolean useSecondDbField)
    {
        String deleted = "deleted";

        // Computed before the overrides because useNoAggregateSql returns it as is.
        String dbfWithLookup = getDBFieldWithLookup(useSecondDbField);

        if (useAggregateSql) {
            // Returns the primary field even when useSecondDbField is requested.
            return getDBField();
        }

        if (useNoAggregateSql) {
            return dbfWithLookup;
        }

        // These shortcuts work on the raw id instead of the lookup name and return before the
        // general path; aggregates they do not handle fall through.
        if(aggregate != null){
            String pureDbField = getDBField(useSecondDbField);

            switch (type) {
                case FLAG:
                    switch(aggregate) {
                    case COUNT:
                        // Summing the flag column stands in for COUNT, so with 0/1 flags it counts
                        // rows whose flag is set.
                        return TotalRowFunction.SUM.getSQL(getDBFieldWithLookup());
                    case PERCENT_COUNT:
                        return  getPercentCountSQL(getDBFieldWithLookup());
                    }
                    break;

                case AGENT:
                case AGENT_GROUP:
                case USER:
                case CAMPAIGN:
                    // Maps a 0 or NULL id to 0 and any other id to 1, since NULL!=0 is not true in
                    // SQL; summing it counts rows with a real id.
                    String dbf2 = "IF(" + pureDbField + "!=0,1,0)";

                    switch(aggregate) {
                    case COUNT:
                        return TotalRowFunction.SUM.getSQL(dbf2);
                    case DISTINCT_COUNT:
                        // nullif turns the 0 id into NULL so it is not passed on as a distinct
                        // value.
                        String dbf3 = "nullif(" + pureDbField + ",0)";
                        return TotalRowFunction.DISTINCT_COUNT.getSQL(dbf3);
                    case PERCENT_COUNT:
                        return getPercentCountSQL(dbf2);
                    }

                    break;
                case REASON:
                case BREAK_REASON:
                case LOGOUT_REASON:
                case SKILL:
                case CAMPAIGN_TYPE:
                    switch(aggregate) {
                        case COUNT:
                        case DISTINCT_COUNT:
                            // These types aggregate the raw id column with the requested function.
                            return aggregate.getSQL(pureDbField);
                        case PERCENT_COUNT:
                            return getPercentCountSQL(pureDbField);
                    }
                    break;
            }
        }
        String dbfield = getDBField(useSecondDbField);

        // Under a right join, rows exist for lookup entries with no matching data, so the null
        // test reads the lookup key rather than the data column.
        String dbfJoined = isRightJoined ? getJoinedKey() : dbfield;

        switch (type) {
        case DURATION:
            // Duration ignores any lookup expression and selects the raw column rounded to whole
            // seconds through the overridable hook.
            dbfWithLookup = durationFieldOverride(dbfield);
            break;

        case DATETIME:
        case TIME:
        case DAY_OF_WEEK:
        case DATE_HOUR:
        case DATE_HALF_HOUR:
        case DATE_QUARTER_HOUR:
        case DAY_OF_MONTH:
        case HOUR_OF_DAY:
        case HOUR:
        case YEAR:
        case DATE:
        case WEEK:
        case MONTH_OF_YEAR:
            dbfWithLookup = getDateFieldSQLExpression(cx, dbfWithLookup, type, false);
            break;

        case AGENT: // handle "[none]" and "deleted" here
        case CAMPAIGN:
            // Example: a NULL id shows '[None]', an id whose lookup row is gone shows 'deleted',
            // otherwise the looked-up name.
            dbfWithLookup = "IF(" + dbfJoined + " IS NULL, '[None]', COALESCE(" + dbfWithLookup + ",'" + deleted + "'))";
            break;

        case USER:
        case SKILL:
            // Same pattern, but the empty value comes from RepDefConst.NULL for String.
            dbfWithLookup = "IF(" + dbfJoined + " IS NULL, '"+ RepDefConst.NULL.of(String.class) + "', COALESCE(" + dbfWithLookup + ",'" + deleted + "'))";
            break;

        case DISPOSITION:
        case TEXT_DISPOSITION:
        case NOTICE:
        case DOMAIN:
        case ROLE:
        case DOMAIN_HOST:
                // Last case, so no break is needed; a missing id stays SQL NULL while a missing
                // lookup row shows 'deleted'.
                dbfWithLookup = "IF(" + dbfJoined + " IS NULL, null, COALESCE(" + dbfWithLookup + ",'" + deleted + "'))";
        }

        if(aggregate != null){
            switch(aggregate) {
            case PERCENT_COUNT:
                // Wraps the decorated value, unlike the shortcut cases above that use the raw id.
                dbfWithLookup = getPercentCountSQL(dbfWithLookup);
                break;
            case NO_FUNCTION:
                break;
            // Example: "sum(a)/sum(b)" where b is the related field's SQL built with the same join
            // flag but its primary column; a formula side is only parenthesised. The related field
            // def must be set before using this aggregate.
            case PERCENT_COLUMNS_RELATION:
                String dbfAggr = "sum(%1$s)";
                String percColumnAggr = "sum(%1$s)";
                if (isFormula()) {
                    dbfAggr = "(%1$s)";
                }
                if (percentColumnRelationFieldDef.isFormula()) {
                    percColumnAggr = "(%1$s)";
                }

                dbfWithLookup = String.format(dbfAggr, dbfWithLookup) + "/" + String.format(percColumnAggr, percentColumnRelationFieldDef.getFieldSQLNoAlias(cx, isRightJoined));
                break;
            default:
                // Formula fields are left unwrapped; otherwise the parameters follow the
                // expression, so parameters {"x","y"} give getSQL(expr, "x", "y").
                if(!isFormula()) {
                    if(aggregateParameters == null){
                        dbfWithLookup = aggregate.getSQL(dbfWithLookup);
                    }
                    else {
                        Object[] params = new Object[1 + aggregateParameters.length];
                        params[0] = dbfWithLookup;
                        System.arraycopy(aggregateParameters, 0, params, 1, aggregateParameters.length);
                        dbfWithLookup = aggregate.getSQL(params);
                    }
                } 
            }
        }

        return dbfWithLookup;
    }

    /**
     * Protected so a subclass can change how durations are selected; the default rounds to
     * seconds.
     */
    protected String durationFieldOverride(String sqlDuration) {
        return getRoundedTimeStamp(sqlDuration);
    }

    /**
     * WORKSHEET and SKILL use count, other types sum; without a pivot the result is divided by
     * count(*), giving for example "sum(x) /count(*)". A formula drops the function and keeps only
     * the parentheses.
     */
    String getPercentCountSQL(String dbf) {

        String fn = ReportUtil.in(type, TranscriptFieldType.WORKSHEET, TranscriptFieldType.SKILL) ? "count" : "sum";
        String divisor = pivotGroupValue == null ? "/count(*)" : "";
        if (isFormula()) {
            fn = "";
        }
        return fn + "(" + dbf + ") " + divisor;
    }


    /**
     * The alias includes the aggregate prefix, so the same field with different aggregates gets
     * distinct column names.
     */
    public String getFieldSQL(TranscriptContext cx, boolean isRightJoined, boolean useSecondDbField) {
        return getFieldSQLNoAlias(cx, isRightJoined, useSecondDbField) + " as " + getAlias();
    }

    /**
     * A null description falls back to the display text.
     */
    public String getDescription() {
        if(description == null) {
            return display;
        }

        return description;
    }

    public TranscriptFieldDefImpl setDescription(String descr) {
        description = descr;
        return this;
    }


    public String getFieldMaxString() {
        return fieldMaxString;
    }

    public void setFieldMaxString(String value) {
        fieldMaxString = value;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Only a list with exactly one allowed aggregate disables renaming; null or longer lists allow
     * it.
     */
    public boolean isDisplayRenamingForAggregatesEnabled() {
        if(allowedAggregates != null && allowedAggregates.length == 1) {
            return false;
        }

        return true;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Unlike setName, this leaves the name alone; because equals and hashCode use the alias,
     * changing it while the field sits in a hash collection would hide the entry.
     */
    public TranscriptFieldDefImpl setAlias(String alias)
    {
        this.alias = alias;
        return this;
    }

    /**
     * Example: an aggregate whose prefix is "sum_" turns alias "calls" into "sum_calls"; changing
     * the aggregate therefore also changes equality and hash.
     */
    public String getAlias()
    {
        if(aggregate != null && aggregate != TotalRowFunction.NO_FUNCTION){
            return aggregate.getPrefix()+alias;
        }
        else {
            return alias;
        }
    }

    public String getDBField() {
        return getDBField(false);
    }

    /**
     * Asking for the second field returns dbfield2 even when it is null; otherwise the alternative
     * field wins when useAltSQL is set.
     */
    public String getDBField(boolean secondDbField) {
        if (secondDbField) {
            return dbfield2;
        }

        if (useAltSQL) {
            return altDBFieldName;
        }
        return dbfield;
    }

    public void setDBField(String value) {
        this.dbfield = value;
    }

    public String[] getAggregateParameters() {
        return aggregateParameters;
    }

    public TranscriptFieldDefImpl setAggregateParameters(String... aggParams) {
        this.aggregateParameters = aggParams;
        return this;
    }

    /**
     * Used by getFieldSQLNoAlias for the null test under a right join.
     */
    protected String getJoinedKey() {
        if (lookupTable == null) return getDBField();

        return getLookupTableAlias() + "." + lookupKey;
    }

    public String getDBFieldWithLookup() {
        return getDBFieldWithLookup(false);
    }

    /**
     * Example: lookupValue "name" with alias "a" gives "a.name", while a value that already
     * contains "a." is kept as written; lookupValue must be non-null when a lookup table is set.
     * With i18nType and an alias, the translation value is preferred and the lookup value is the
     * fallback.
     */
    public String getDBFieldWithLookup(boolean useSecondDbField) {

        String dbfWithLookup = (lookupTable == null) ? getDBField(useSecondDbField) : (lookupValue.contains(getLookupTableAlias() + '.') ? lookupValue : getLookupTableAlias() + "." + lookupValue);
        if(i18nType!=null && lookupTableAlias!=null) {
            return "coalesce("+getLookupTranslationTableAlias()+".value, "+dbfWithLookup+")";
        }
        return dbfWithLookup;
    }

    /**
     * Compares the base type, not the aggregate-adjusted type from getType.
     */
    public boolean typeIs(TranscriptFieldType type)
    {
        return this.type == type;
    }

    public TranscriptFieldType getCustomCriteriaType() {
        if(criteriaType != null) {
            return criteriaType;
        }

        return type;
    }

    public TranscriptFieldDefImpl setCustomCriteriaType(TranscriptFieldType type) {
        criteriaType = type;
        return this;
    }

    /**
     * Effective type: COUNT variants give INTEGER, AVG gives DOUBLE except PERCENT stays PERCENT
     * and DURATION falls to the base type, the percent aggregates give their percent types, and
     * others such as SUM keep the base type.
     */
    public TranscriptFieldType getType() {
        if(aggregate != null) {
            switch(aggregate) {
            case COUNT:
            case DISTINCT_COUNT:
                return TranscriptFieldType.INTEGER;

            case AVG:
                if(type == TranscriptFieldType.PERCENT) {
                    return type;
                }

                if(type != TranscriptFieldType.DURATION){
                    return TranscriptFieldType.DOUBLE;
                }
                break;

            case PERCENT_COUNT:
            case PERCENT_COLUMNS_RELATION:
                return TranscriptFieldType.PERCENT;

            case PERCENT_GROUP:
                return TranscriptFieldType.PERCENT_OF_GROUP;

            case PERCENT_REPORT:
                return TranscriptFieldType.PERCENT_OF_REPORT;
            }
        }

        return type;
    }

    public TotalRowFunction getAggregate()
    {
        return aggregate;
    }

    public TranscriptFieldDefImpl setAggregate(TotalRowFunction fn)
    {
        aggregate = fn;
        return this;
    }

    /**
     * Non-null values sort before null, dates use compareTo, numbers compare as double only when
     * the first is a Double and otherwise as longs, so Integer 3 against Double 2.5 compares 3
     * with 2. Anything else compares by text with the collation table; a date cast of a non-date
     * second value throws.
     */
    public static int compare(Object v1, Object v2)
    {
        if(v1 == null && v2 == null) {
            return 0;
        }

        if(v1 != null && v2 == null) {
            return -1;
        }

        if(v1 == null && v2 != null) {
            return 1;
        }

        if(v1 instanceof java.util.Date){
            return ((java.util.Date)v1).compareTo((java.util.Date)v2);
        }

        if(v1 instanceof java.sql.Time){
            return ((java.sql.Time)v1).compareTo((java.sql.Time)v2);
        }

        if(v1 instanceof java.sql.Date){
            return ((java.sql.Date)v1).compareTo((java.sql.Date)v2);
        }
        if (v1 instanceof Number && v2 instanceof Number) {
            if (v1 instanceof Double) {
                double d1 = ((Number)v1).doubleValue();
                double d2 = ((Number)v2).doubleValue();
                if (d1 > d2) return 1;
                if (d1 < d2) return -1;
                return 0;
            }
            long l1 = ((Number)v1).longValue();
            long l2 = ((Number)v2).longValue();
            if (l1 > l2)
                return 1;
            if (l1 < l2)
                return -1;
            return 0;
        } else {
            return compareByCollation(v1.toString(), v2.toString());
        }
    }

    /**
     * Compares position by position using each character's index in collateTable; characters not
     * in the table get -1 and sort before all listed ones, and two unlisted characters count as
     * equal. If one string is a prefix of the other, the shorter one is smaller, so "ab" comes
     * before "abc".
     */
    private static int compareByCollation(String v1, String v2) {
        for (int i=0; i<Math.min(v1.length(), v2.length()); i++)
        {
            int indexDiff = collateTable.indexOf(v1.charAt(i)) - collateTable.indexOf(v2.charAt(i));
            if (indexDiff == 0)  continue;
            if (indexDiff < 0) return -1;
            return 1;
        }
        if (v1.length() < v2.length()) return -1;
        if (v1.length() == v2.length()) return 0;
        return 1;
    }

    public Object doAggregation(Object v1, Object v2, long count1, long count2)
    {
        return doAggregation(getAggregate(), v1, v2, count1, count2);
    }

    /**
     * Merges two partial results for an aggregate. The sum-like group returns the other side when
     * one is null and it is a number, adds same-typed Double, Long or Integer values, and returns
     * null for mixed types. Aggregates without a case return null, and a null aggregate throws in
     * the switch.
     */
    public static Object doAggregation(TotalRowFunction aggregate, Object v1, Object v2, long count1, long count2)
    {
        switch(aggregate) {
        case COUNT:
        case DISTINCT_COUNT:
        case PERCENT_COUNT:
        case PERCENT_COLUMNS_RELATION:
        case PERCENT_GROUP:
        case PERCENT_REPORT:
        case SUM:
        case DISTINCT_SUM:
            if(v1 == null) {
               if( v2 instanceof Number)
                   return v2;
               else
                   return null;
            }

            if(v2 == null) {
                if( v1 instanceof Number)
                    return v1;
                else
                    return null;
             }
            if(v1 instanceof Double && v2 instanceof Double) {
                return (Double)v1 + (Double)v2;
            }
            if(v1 instanceof Long && v2 instanceof Long) {
                return (Long)v1 + (Long)v2;
            }
            if(v1 instanceof Integer && v2 instanceof Integer) {
                return (Integer)v1 + (Integer)v2;
            }
            return null;

        // Weighted mean by row counts: 2.0 over 3 rows and 4.0 over 1 row give (6+4)/4 = 2.5; Long
        // and Integer use integer division and need a nonzero count total, while Double gives NaN
        // for a zero total.
        case AVG:
            if(v1 == null) {
                return v2;
            }

            if(v2 == null) {
                return v1;
            }

            if(v1 instanceof Double){
                // The second value is cast to the first value's type, so both sides must share a
                // type.
                return new Double(
                        (((Double)v1).doubleValue() * count1
                        + ((Double)v2).doubleValue() * count2) / (count1+count2));
            }
            if(v1 instanceof Long) {
                return new Long(
                        (((Long)v1).longValue() * count1
                        + ((Long)v2).longValue() * count2) / (count1+count2));
            }
            if(v1 instanceof Integer) {
                return new Integer((int)(
                        (((Integer)v1).intValue() * count1
                        + ((Integer)v2).intValue() * count2) / (count1+count2)));
            }
            // An unknown value type yields an Integer 0.
            return 0;

        // Nulls are skipped before compare, so the other side wins; otherwise the larger value by
        // compare is kept.
        case MAX:
            if(v1 == null) {
                return v2;
            }

            if(v2 == null) {
                return v1;
            }

            if(compare(v1, v2) > 0){
                return v1;
            }

            return v2;

        // Mirror of MAX: on a tie compare returns 0 and the first value is kept.
        case MIN:
            if(v1 == null) {
                return v2;
            }

            if(v2 == null) {
                return v1;
            }

            if(compare(v1, v2) > 0){
                return v2;
            }

            return v1;
        }
        return null;
    }

    public void setPrefferedWidth(int prefferedWidth) {
        this.prefferedWidth = prefferedWidth;
    }

    /**
     * A nonzero calculated width overrides the preferred width.
     */
    public int getPrefferedWidth() {
        return this.calculatedWidth == 0 ? prefferedWidth : calculatedWidth;
    }

    // 0 always calculate
    // -1 never wordwrap
    // -2 always wordwrap
    public final static int WRAP_NOT_ALLOWED=-1;
    /**
     * Negative preferred widths are wrap codes rather than sizes: -1 forbids and -2 forces
     * wrapping, while 0 leaves it to the type.
     */
    public final static int WRAP_ALLOWED=-2;

    private boolean wrapWords = true;
    /**
     * Order: a null width uses wrapWords, the two codes decide directly, and any other width
     * defers to the effective type's rule; wrapWords is read only in the null case.
     */
    public boolean isWordWrapAllowed() {
        if(prefferedWidth == null){
            return wrapWords;
        }
        if(prefferedWidth == WRAP_NOT_ALLOWED) {
            return false;
        }

        if(prefferedWidth == WRAP_ALLOWED) {
            return true;
        }

        return getType().isWordWrapAllowed();
    }

    public TranscriptFieldDefImpl allowWordWrap(boolean wrap){
        wrapWords = wrap;
        return this;
    }

    /**
     * Zero means not calculated, so getPrefferedWidth falls back to the preferred width.
     */
    private int calculatedWidth = 0;

    public void setCalculatedWidth(int width){
        calculatedWidth = width;
    }

    public int getCalculatedWidth() {
        return calculatedWidth;
    }

    public TotalRowFunction getDefaultTotalFunction(){
        return defaultTotalFunction;
    }

    /**
     * Sets the default total function, not the aggregate.
     */
    public TranscriptFieldDefImpl setTotalRowFunction(TotalRowFunction defaultTotalFunction){
        this.defaultTotalFunction = defaultTotalFunction;
        return this;
    }

    /**
     * Resets the alias to the new name, discarding any alias set with setAlias.
     */
    public void setName(String name) {
        this.name = name;
        this.alias = name;
    }

    public String getFieldGroupName() {
        return fieldGroupName;
    }

    public void setFieldGroupName(String groupName) {
        fieldGroupName = groupName;
    }

    /**
     * Case-insensitive match; a field with no group is never in a group.
     */
    boolean isInGroup(String groupName) {
        return fieldGroupName != null && fieldGroupName.equalsIgnoreCase(groupName);
    }

    /**
     * Replaces the default of all report kinds with only the given ones.
     */
    public TranscriptFieldDefImpl setApplicableTo(ReportKinds... reportkinds) {
        this.applicableTo = Arrays.asList(reportkinds);
        return this;
    }

    public boolean isApplicableTo(ReportKinds kind){
        return applicableTo.contains(kind);
    }

    public boolean isDynamicSQL() {
        return dynamicSQL;
    }

    public boolean isFormula() {
        return formula != null;
    }

    /**
     * Reads the primary or alternative field, which must be non-null.
     */
    public boolean isWildcard() {
        return getDBField().endsWith("*");
    }

    public TranscriptFieldDefImpl setDynamic(){
        dynamicSQL = true;
        return this;
    }

    /**
     * Non-null formula text switches off aggregate wrapping in the SQL builders.
     */
    public String getFormula() {
        return formula;
    }

    public TranscriptFieldDefImpl setFormula(String formula) {
        this.formula = formula;
        return this;
    }

    public TranscriptFieldDefImpl setDbField2(String dbfield2) {
        this.dbfield2 = dbfield2;
        return this;
    }

    /**
     * Collation order for compareByCollation: a character placed earlier in this string sorts
     * first.
     */
    private static String collateTable = " $-.0123456789@Aa\u00c0\u00e0\u00c1\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c5\u00e5\u00c6\u00e6"
            +"BbCc\u00c7\u00e7Dd\u00d0\u00f0Ee\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00ebFfGgHhIi"
            +"\u00cc\u00ec\u00cd\u00ed\u00ce\u00ee\u00cf\u00efJjKkLlMmNn\u00d1\u00f1Oo\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00d6\u00f6\u00d8\u00f8PpQqRrSs"
            +"\u00dfTtUu\u00d9\u00f9\u00da\u00fa\u00db\u00fb\u00dc\u00fcVvWwXxYy\u00dd\u00fd\u00ffZz"
            +"\u00de\u00fe"
            +"_\u00d7\u00f7\u007f\u20ac\u0081\u201a\u0192\u201e\u2026\u2020\u2021\u02c6\u2030\u0160\u0152\u008d\u017d\u008f\u0090\u2018\u2019\u201c\u201d\u2022\u2013\u2014\u02dc\u2122\u0161\u0153\u009d\u017e\u0178\u00a0\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00a8\u00a9\u00aa\u00ab\u00ac\u00ad\u00ae\u00af\u00b0\u00b1\u00b2\u00b3\u00b5\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf";


    public int getCrmType() {
        return crmType;
    }

    public TranscriptFieldDefImpl setCrmType(int crmType) {
        this.crmType = crmType;
        return this;
    }

    /**
     * Always returns a new list, empty when none is set, so callers cannot change the stored
     * functions through it.
     */
    public List<TotalRowFunction> getColumnTotalFunctions() {
        if (columnTotalFunctions == null) {
            return new ArrayList<TotalRowFunction>(0);
        }
        return new ArrayList<TotalRowFunction>(columnTotalFunctions);
    }

    public void setColumnTotalFunctions(List<TotalRowFunction> columnTotalFunctions) {
        this.columnTotalFunctions = columnTotalFunctions;
    }

    public boolean isUseAltSQL() {
        return useAltSQL;
    }

    public void setUseAltSQL(boolean useAltSQL) {
        this.useAltSQL = useAltSQL;
    }

    public FieldAction[] getAllowedActions() {
        return allowedActions;
    }

    public TranscriptFieldDefImpl setAllowedActions(FieldAction... actions) {
        allowedActions = actions;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public TranscriptFieldDefImpl setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * A missing sum reads as 0.
     */
    public double getSum() {
        return ReportUtil.coalesce(summarySum, 0D);
    }

    public int getEntityCount() {
        return cntEntity;
    }

    public int getItemCount() {
        return cntItem;
    }

    public int getSummaryDistinctCount()
    {
        return distinctCount;
    }

    /**
     * Falls back to the base type's hint when no description was set.
     */
    public String getCustomFilterDescription()
    {
        return customFilterDescription == null ? type.getHintForCustomFilter() : customFilterDescription;
    }

    public TranscriptFieldDefImpl setCustomFilterDescription(String customFilterDescription)
    {
        this.customFilterDescription = customFilterDescription;
        return this;
    }

    public boolean getCalculateTotals()
    {
        return calculateTotals;
    }

    public TranscriptFieldDefImpl setCalculateTotals(boolean calculateTotals)
    {
        this.calculateTotals = calculateTotals;
        return this;
    }

    /**
     * Two field defs are equal when their effective aliases match, even if other settings differ.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof TranscriptFieldDefImpl)
            return getAlias().equals(((TranscriptFieldDefImpl)obj).getAlias());
        return false;
    }

    @Override
    public int hashCode()
    {
        return getAlias().hashCode();
    }

    public boolean needToRoundDuration() {
        return true;
    }

    /**
     * Clears the SQL and lookup configuration; afterwards getAlias, getType, equals and
     * getValueFromResultSet still work, but SQL builders that read these fields return nulls or
     * throw, and isApplicableTo throws.
     */
    public void compact() {
        applicableTo = null;
        dbfield = null;
        formula = null;
        lookupTableAlias = null;
        lookupTable = null;
        lookupValue = null;
        lookupKey = null;
        i18nType = null;
        fieldGroupName = null;
        altDBFieldName = null;
        altJoinSQL = null;
        customFilterDescription = null;
    }

    /**
     * Uses the effective type, so a COUNT column is read with getInt even for a text field.
     */
    public Object getValueFromResultSet(ResultSet rs, int i) throws SQLException {
        return getValueFromResultSet(getType(), rs, i);
    }

    /**
     * Numeric JDBC getters return 0 for SQL NULL, while string, date and time getters return null;
     * types without a case return null.
     */
    public static Object getValueFromResultSet(TranscriptFieldType type, ResultSet rs, int i) throws SQLException {
        switch (type) {
            case DURATION:
                return rs.getLong(i);

            case INTEGER:
            case RECORD_COUNTER:
            case FLAG:
                return rs.getInt(i);

            case DOUBLE:
            case PERCENT:
            case PERCENT_OF_GROUP:
            case PERCENT_OF_REPORT:
                return rs.getDouble(i);

            case DATETIME:
            case DATE_HOUR:
                return rs.getTimestamp(i);

            case TIME:
                return rs.getTime(i);

            case RECORDING:
            case TRANSCRIPT:
            case AGENT:
            case AGENT_GROUP:
            case USER:
            case REASON:
            case BREAK_REASON:
            case LOGOUT_REASON:
            case SKILL:
            case IVR_MODULE_TYPE:
            case IVR_SCRIPT:
            case EMAIL:
            case CAMPAIGN:
            case CAMPAIGN_TYPE:
            case DISPOSITION:
            case TEXT_DISPOSITION:
            case LIST:
            case NOTICE:
            case DOMAIN:
            case ROLE:
            case DOMAIN_HOST:
                return rs.getString(i);

            case CRM_ID:
            case LONG:
                return rs.getLong(i);

            case STRING:
            case PHONE_NUMBER_COUNTRY:
            case PHONE_NUMBER_STATE:
            case PHONE_NUMBER:
            case PHONE_PREFIX:
            case DNIS:
            case MEDIA_AVAILABILITY:
                return rs.getString(i);

            case DAY_OF_WEEK:
                return rs.getTimestamp(i);

            case DATE_HALF_HOUR:
            case DATE_QUARTER_HOUR:
            case HOUR:
                return rs.getString(i);

            case DAY_OF_MONTH:
                return rs.getLong(i);

            case HOUR_OF_DAY:
                return rs.getLong(i);

            // YEAR is read as text here.
            case YEAR:
                return rs.getString(i);

            case DATE:
                return rs.getDate(i);

            case WEEK:
                return rs.getDate(i);

            case MONTH_OF_YEAR:
                return rs.getTimestamp(i);

            case TIME_INTERVAL:
                return rs.getLong(i);

            case CDR_CALL_TYPE:
            case PARTICIPANT_TYPE:
            case CARRIER:
            case CALLTYPE_7X:
            case CALLTYPE:
            case MEDIATYPE:
            case IVRMEDIATYPE:
            case SEGMENT_TYPE:
                return rs.getString(i);
            case AUDIT_EVENT_TYPE_7X:
            case AUDIT_EVENT_TYPE:
                return rs.getString(i);
            case WORKSHEET:
                return rs.getString(i);
            case INTERACTION_TYPE:
            case WORK_ITEM_STATUS:
            case OUTREACH_IND:
                return rs.getString(i);
        }

        return null;
    }


    /**
     * When true, getFieldSQLNoAlias returns the bare primary field with no lookup, decoration or
     * aggregate.
     */
    public void useAggregateSql(boolean b) {
        this.useAggregateSql = b;
    }

    /**
     * When true, getFieldSQLNoAlias returns the lookup expression without decoration or aggregate,
     * unless useAggregateSql is also set.
     */
    public void useNoAggregateSql(boolean b) {
        this.useNoAggregateSql = b;
    }
}
