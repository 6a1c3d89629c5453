/*
 * Describes one report field: the SQL column or expression it reads, an optional lookup join that
 * turns an id into a name (translated outside en-US), its declared type and chosen aggregate, the
 * actions and aggregates it allows, and its display settings. The constructors set the type once
 * and derive from it the time-interval flag and the default allowed actions. Most setters return
 * the instance, so definitions can be chained. The aggregate drives the alias, the effective type
 * and the JDBC class and type given for the column. Summary values are stored by initSummary and
 * read back through the getters.
 */
package com.syratec.inf.report.interfaces;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptFieldDefImpl;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptFieldType;
import com.syratec.inf.report.ReportUtil;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Definition of a report field: its SQL expression and lookup, type, display, allowed actions and
 * aggregates, and the summary values gathered while a report runs. The SQL around a report
 * context is built by the server's RepFieldDefUtil.
 */
public class RepFieldDefImpl implements RepFieldDef, Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    
    // i18n lookup table names
    private static final String textKeyTable = "text_key";
    /**
     * Both table names also prefix the per-field join aliases that the lookup helpers build, e.g.
     * translation_a for lookupTableAlias a.
     */
    private static final String translationTable = "translation";

    /**
     * isApplicableTo searches this list; setApplicableTo replaces it, and compact sets it to null.
     */
    private List<ReportKinds> applicableTo = Arrays.asList(ReportKinds.values()); // by default, all report kinds
    private boolean visible = true;

    private String name;
    private String alias;
    private String dbfield;
    private String dbfield2;              // 2nd part of chained join
    private String[] aggregateParameters; // extra parameters passed to the aggregate SQL after the field
    private String formula;            // current custom field formula;
    /**
     * Set when dbfield holds a {0} slot, or when a constructor without a column puts the SQL
     * literal NULL in dbfield; setDynamic can also turn it on.
     */
    private boolean dynamicSQL = false;

    /**
     * Final, so it is fixed at construction; getType derives the type shown from it and the
     * aggregate.
     */
    private final RepFieldType type;   //field DB type
    private RepFieldGroup uiBatch;     // group the field is listed under
    private int precision = 0;         // fraction digits of seconds kept in DURATION values
    private String distinctSumField;   // id column of DISTINCT_SUM aggregates
    private boolean emptyTotals = false;
    private String format;
    private RepFieldType criteriaType; // optional override for filter controller

    private String display;

    /**
     * 0 lets the width be calculated, and WRAP_NOT_ALLOWED and WRAP_ALLOWED store a word-wrap
     * choice here instead of a width. A nonzero calculatedWidth overrides it in getPrefferedWidth.
     */
    private Integer prefferedWidth = 0;
    private int crmType=0;
    private TotalRowFunction defaultTotalFunction = TotalRowFunction.NO_FUNCTION;
    /**
     * Public, and written to XML inside a columnTotalFunctions wrapper element; null means none,
     * in which case getColumnTotalFunctions returns an empty list.
     */
    @XmlElementWrapper(name = "columnTotalFunctions")
    
    public List<TotalRowFunction> columnTotalFunctions = null;

    private String description;
    private String fieldMaxString;


    /**
     * Protected, so subclasses can set it; both null and NO_FUNCTION mean no aggregate to
     * hasAggregate and getAlias.
     */
    protected TotalRowFunction aggregate = TotalRowFunction.NO_FUNCTION;

    // lookup table name
    private String lookupTableAlias;
    private String lookupTable;
    private String lookupValue;
    private String lookupKey;
    private String i18nType;
    
    // if pivot desired, this is non-null
    private Object pivotGroupValue;

    // allow for same field to be included multiple times in pivot report (pivot vs. default group).
    private RepFieldDefImpl pivotFieldDef;


    /**
     * Unlike pivotFieldDef, the copy constructor copies this definition in depth, so changing a
     * copy's definition leaves the original's alone.
     */
    private RepFieldDefImpl percentColumnRelationFieldDef;

    // name of the base grouping field definition
    private String baseGroupingFieldDefName;
    
    // Sometimes field belongs to field group
    private String fieldGroupName;

    /**
     * getDBField returns this in place of dbfield while useAltSQL is set.
     */
    private String altDBFieldName;
    private String altJoinSQL;
    private String customFilterDescription;

    // set true if field go with alternative sql
    private boolean useAltSQL;

    /**
     * Every action by default; setDefaultActions narrows this for numeric, time, percent,
     * recording and transcript types.
     */
    private FieldAction[] allowedActions = FieldAction.ALL.toArray(new FieldAction[FieldAction.ALL.size()]);
    /**
     * Null keeps display renaming for aggregates on; a single allowed aggregate switches it off in
     * isDisplayRenamingForAggregatesEnabled.
     */
    private TotalRowFunction[] allowedAggregates = null;

    // summary values for this field

    private Double summarySum;
    /**
     * The summary fields are set together, only by initSummary, and the copy constructor carries
     * them over; getSum reads a null summarySum as 0.
     */
    private Double summaryMin;
    private Double summaryMax;
    private int distinctCount;
    private int cntEntity = 0;
    private int cntItem = 0;


    // true for DURATION fields
    private boolean enableTimeInterval;

    /**
     * Changed only by setSummaryCount.
     */
    private boolean isSummaryCount = false;
    /**
     * On by default; setCalculateTotals switches totals off for the column.
     */
    private boolean calculateTotals = true;

    // aggregate columns
    private boolean useAggregateSql = false;
    private boolean useNoAggregateSql = false;

    // round millisecond timestamps to second accuracy
    // ms = (ms + 500) / 1000 * 1000

    public static final String roundingCorrection = TranscriptFieldDefImpl.roundingCorrection;

    /** Aggregates of fields whose values can be counted and compared but not added up. */
    public static final TotalRowFunction[] aggregatesNoArithmetics = { TotalRowFunction.COUNT,
            TotalRowFunction.DISTINCT_COUNT, TotalRowFunction.PERCENT_COUNT, TotalRowFunction.MIN, TotalRowFunction.MAX };

    /** Aggregates of fields that count records: they are added up, or shown as shares. */
    public static final TotalRowFunction[] aggregatesRecordCounter = { TotalRowFunction.SUM,
            TotalRowFunction.PERCENT_GROUP, TotalRowFunction.PERCENT_REPORT };

    // Copy constructor
    public RepFieldDefImpl(RepFieldDefImpl other) {
        // Lists and arrays (applicableTo, columnTotalFunctions, allowedActions, allowedAggregates,
        // aggregateParameters) are shared with the original, not copied, so changing their
        // contents affects both, while replacing one through a setter affects only one of the two.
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
        uiBatch = other.uiBatch;
        precision = other.precision;
        distinctSumField = other.distinctSumField;
        emptyTotals = other.emptyTotals;
        format = other.format;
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

        // pivotFieldDef is shared with the original, whereas percentColumnRelationFieldDef below
        // gets a copy of its own.
        pivotFieldDef = other.pivotFieldDef;

        if (other.percentColumnRelationFieldDef!=null) {
            percentColumnRelationFieldDef = new RepFieldDefImpl(other.percentColumnRelationFieldDef);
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

        // calculatedWidth and wrapWords are not copied, so the copy starts with their initial
        // values: width 0 (calculated) and wrapping on.
        useAggregateSql = other.useAggregateSql;
        useNoAggregateSql = other.useNoAggregateSql;
    }

    /**
     * The type must not be null: setEnableTimeInterval and setDefaultActions switch on it, and a
     * switch on a null enum throws NullPointerException. The alias starts equal to the name.
     */
    public RepFieldDefImpl(RepFieldGroup fieldCategory,
                   String name, String dbfield, RepFieldType type, String display, String description)
    {
        this.uiBatch = fieldCategory;
        this.name = name;
        this.alias = name;
        this.dbfield = dbfield;
        // A dbfield that holds {0} has a slot to fill in later, so it is flagged dynamic like the
        // fields built without a column.
        if(dbfield != null && dbfield.contains("{0}")) {
            dynamicSQL = true;
        }
        this.type = type;
        this.display = display;
        this.description = description;
        this.fieldMaxString = null;
        // Must follow the assignment of type, because both calls read it.
        setEnableTimeInterval(type);
        setDefaultActions();
    }

    public RepFieldDefImpl(RepFieldGroup fieldCategory,
            String name, String dbfield, RepFieldType type, String display)
    {
        this(fieldCategory, name, dbfield, type, display, display);
    }

    /**
     * For fields without a column of their own: dbfield becomes the SQL literal NULL and
     * dynamicSQL is forced on, since the chained constructor does not set it for "NULL".
     */
    public RepFieldDefImpl(RepFieldGroup fieldCategory,
            String name, RepFieldType type, String display, String description) {
        this(fieldCategory, name, "NULL", type, display, description);
        this.dynamicSQL = true;
    }

    public RepFieldDefImpl(RepFieldGroup fieldCategory,
            String name, RepFieldType type, String display)
    {
        this(fieldCategory, name, "NULL", type, display);
        this.dynamicSQL = true;
    }

    public RepFieldDefImpl(RepFieldGroup fieldCategory,
            String name, String fieldGroup, String dbfield, RepFieldType type, String display, String description)
    {
        this(fieldCategory, name, dbfield, type, display, description);     // call full ctor
        this.fieldGroupName = fieldGroup;
    }

    public RepFieldDefImpl(RepFieldGroup fieldCategory,
                   String name, String fieldGroup, String dbfield, RepFieldType type, String display)
    {
        this(fieldCategory, name, fieldGroup, dbfield, type, display, display);
    }

    /**
     * With a lookup table, getJoinedKey gives the alias plus lookupKey, and getDBFieldWithLookup
     * reads lookupValue through that alias.
     */
    public RepFieldDefImpl(RepFieldGroup fieldCategory,
            String name, String dbfield, RepFieldType type, String display, String lookupTable, String lookupValue, String lookupKey, String lookupTableAlias)
    {
        this(fieldCategory, name, dbfield, type, display, display);
        this.lookupTable = lookupTable;
        this.lookupValue = lookupValue;
        this.lookupKey = lookupKey;
        this.lookupTableAlias = lookupTableAlias;
    }


    public RepFieldDefImpl(RepFieldGroup fieldCategory,
                   String name, String dbfield, RepFieldType type, String display, String description, String lookupTable, String lookupValue, String lookupKey, String lookupTableAlias)
    {
        this(fieldCategory, name, dbfield, type, display, description);
        this.lookupTable = lookupTable;
        this.lookupValue = lookupValue;
        this.lookupKey = lookupKey;
        this.lookupTableAlias = lookupTableAlias;
    }

    /** A looked-up field whose looked-up names are translated as objects of the given i18n type. */
    public RepFieldDefImpl(RepFieldGroup fieldCategory,
            String name, String dbfield, String i18nType, RepFieldType type, String display, String lookupTable, String lookupValue, String lookupKey, String lookupTableAlias)
    {
        this(fieldCategory, name, dbfield, type, display, lookupTable, lookupValue, lookupKey, lookupTableAlias);
        this.i18nType = i18nType;
    }

    /**
     * Same as the String i18nType overload but stores the enum's name; a null i18nType throws
     * NullPointerException.
     */
    public RepFieldDefImpl(RepFieldGroup fieldCategory,
                                  String name, String dbfield, RepFieldType type, String display, String lookupTable, String lookupValue, String lookupKey, String lookupTableAlias, I18nObjectType i18nType)
    {
        this(fieldCategory, name, dbfield, type, display, lookupTable, lookupValue, lookupKey, lookupTableAlias);
        this.i18nType = i18nType.name();
    }
    
    /**
     * Only DURATION fields get time intervals; every other type clears the flag.
     */
    void setEnableTimeInterval(RepFieldType type)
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

    public void setSummaryCount(boolean value) {
        isSummaryCount = value;
    }

    /**
     * Other types keep the initial allowedActions, which allow every action.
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
            setAllowedActions(FieldAction.SEL_ORDER_CONDITION);
            break;

        default:
            break;
        }
    }

    @Override
    public String toString()
    {
        return "{" + name + " (" + dbfield + " " + type + ") " + display  + " (" + description + ") }";
    }

    @Override
    public Object clone()
    {
        try {
            // Object.clone copies field values only, so arrays, lists and the pivot and percent
            // definitions are shared with the clone, unlike in the copy constructor.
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
     * A non-null value makes getPercentCountSQL leave out its count(*) divisor.
     */
    public void setPivotGroupValue(Object groupValue)
    {
        this.pivotGroupValue = groupValue;
    }

    public RepFieldDefImpl getPivotFieldDef() {
        return pivotFieldDef;
    }

    public void setPivotFieldDef(RepFieldDefImpl fieldDef) {
        this.pivotFieldDef = fieldDef;
    }

    public void setPercentColumnRelationFieldDef(RepFieldDefImpl percentColumnRelationFieldDef) {
        this.percentColumnRelationFieldDef = percentColumnRelationFieldDef;
    }

    public RepFieldDefImpl getPercentColumnRelationFieldDef() {
        return percentColumnRelationFieldDef;
    }
    
    public String getBaseGroupingFieldName() {
        return baseGroupingFieldDefName;
    }
    
    public RepFieldDefImpl setBaseGroupingFieldName(String baseGroupingField) {
        this.baseGroupingFieldDefName = baseGroupingField;
        return this;
    }

    public RepFieldDefImpl setAllowedAggregates(TotalRowFunction... value) {
        this.allowedAggregates = value;
        return this;
    }

    public boolean hasAggregate() {
        return aggregate!=null && aggregate!=TotalRowFunction.NO_FUNCTION;
    }

    /**
     * True when any given function is the aggregate or one of columnTotalFunctions; with no
     * functions given it returns false.
     */
    public boolean hasAggregatesOrSummary(TotalRowFunction... functions) {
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

    /** Fraction digits of seconds kept in DURATION values: 0 rounds them to whole seconds. */
    public int getPrecision()
    {
        return precision;
    }

    public RepFieldDefImpl setPrecision(int precision)
    {
        this.precision = precision;
        return this;
    }

    public int getSize()
    {
        // 0 for report-only types, which have no transcript type.
        return type.transcriptType == null ? 0 : TranscriptFieldDefImpl.getSize(type.transcriptType);
    }

    public String getClassName() {
        if (type.transcriptType != null) {
            // Types backed by a transcript type delegate together with the aggregate; for
            // report-only types COUNT and DISTINCT_COUNT give java.lang.Integer, AVG gives
            // java.lang.Double, and anything else gives null.
            return TranscriptFieldDefImpl.getClassName(aggregate, type.transcriptType);
        }
        // a report-only type has a class only by a counting or averaging aggregate
        if (isCounted()) {
            return "java.lang.Integer";
        }
        return aggregate == TotalRowFunction.AVG ? "java.lang.Double" : null;
    }

    private boolean isCounted() {
        return aggregate == TotalRowFunction.COUNT || aggregate == TotalRowFunction.DISTINCT_COUNT;
    }

    public String getDataTypeName() {
        if (type.transcriptType != null) {
            return TranscriptFieldDefImpl.getDataTypeName(aggregate, type.transcriptType);
        }
        // For a report-only type, only a counted field has a type name; otherwise null.
        return isCounted() ? "INTEGER" : null;
    }

    public int getDataType() {
        if (type.transcriptType != null) {
            return TranscriptFieldDefImpl.getDataType(aggregate, type.transcriptType);
        }
        // Types.INTEGER for a counted report-only field, else 0.
        return isCounted() ? Types.INTEGER : 0;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getLookupTable(){
        return lookupTable;
    }

    public String getLookupTableAlias() {
        // Falls back to the table name, so SQL can qualify columns by it whether or not an alias
        // was given.
        return lookupTableAlias != null ? lookupTableAlias : lookupTable;
    }

    /**
     * Built from lookupTableAlias itself, not from the fallback, e.g. text_key_a for alias a.
     */
    public String getLookupTextKeyTableAlias() {
        return textKeyTable + "_" + lookupTableAlias;
    }

    public String getLookupTranslationTableAlias() {
        return translationTable + "_" + lookupTableAlias;
    }

    /**
     * E.g. "agent a" with alias a, or just "agent" without an alias.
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
     * From then on getJoinedKey and getDBFieldWithLookup use the plain dbfield.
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



    public String getLookupValue() {
        return lookupValue;
    }

    public String getI18nType() {
        return i18nType;
    }



    // round millisecond timestamps to second accuracy
    // ms = (ms + 500) / 1000 * 1000
    public static String getRoundedTimeStamp(String tsField) {
        return TranscriptFieldDefImpl.getRoundedTimeStamp(tsField);
    }

    /**
     * Rounds millisecond timestamps to the given number of fraction digits of a second: 0 to
     * whole seconds, 1 to tenths, 2 to hundredths; 3 or more keeps the milliseconds.
     */
    public static String getRoundedTimeStamp(String tsField, int precision) {
        if (precision >= 3) {
            return tsField;
        }
        if (precision <= 0) {
            // Whole seconds use the shared transcript rounding.
            return getRoundedTimeStamp(tsField);
        }
        // E.g. precision 1 gives unit 100 and ((ts+50) div 100)*100, so 1234 ms becomes 1200 and
        // 1250 becomes 1300. Precision 2 gives unit 10, so 1234 becomes 1230.
        long unit = precision == 1 ? 100 : 10;
        return "((" + tsField + "+" + (unit / 2) + ") div " + unit + ")*" + unit;
    }

    public String getDateFieldSQLExpression(TimeZone timeZone, String ts, RepFieldType type, boolean isCustomFilter) {
        return getDateFieldSQLExpressionStatic(timeZone, ts, type, isCustomFilter);
    }

    public static String getDateFieldSQLExpressionStatic(TimeZone timeZone, String ts, RepFieldType type, boolean isCustomFilter) {
        // Goes through the zone id, which the SQL conversion takes.
        return getDateFieldSQLExpressionStatic(timeZone.getID(), ts, type, isCustomFilter);
    }

    public static String getDateFieldSQLExpressionStatic(String destTimeZone, String ts, RepFieldType type, boolean isCustomFilter) {
        if (type == RepFieldType.DATETIME_MS) {
            // keeps the milliseconds: the division by 1000 is not an integer one here
            return TranscriptFieldDefImpl.convert_tz("from_unixtime((" + ts + ")/1000)", destTimeZone);
        }
        // Report-only types return the timestamp expression unchanged; the others are converted by
        // the transcript helper.
        return type.transcriptType == null ? ts
                : TranscriptFieldDefImpl.getDateFieldSQLExpressionStatic(destTimeZone, ts, type.transcriptType, isCustomFilter);
    }



    public String getPercentCountSQL(String dbf) {

        // Worksheet and skill values are counted, all others summed. E.g. dbf x on a SKILL field
        // outside a pivot gives "count(x) /count(*)", and inside a pivot "count(x) ". A formula
        // drops the function and gives "(x) /count(*)".
        String fn = ReportUtil.in(type, RepFieldType.WORKSHEET, RepFieldType.SKILL) ? "count" : "sum";
        String divisor = pivotGroupValue == null ? "/count(*)" : "";
        if (isFormula()) {
            fn = "";
        }
        return fn + "(" + dbf + ") " + divisor;
    }



    public String getDescription() {
        // Falls back to the display text when no description was given.
        if(description == null) {
            return display;
        }

        return description;
    }

    public RepFieldDefImpl setDescription(String descr) {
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

    public boolean isDisplayRenamingForAggregatesEnabled() {
        // Renaming is off only when exactly one aggregate is allowed; null or several allowed
        // aggregates keep it on.
        if(allowedAggregates != null && allowedAggregates.length == 1) {
            return false;
        }

        return true;
    }

    public String getName()
    {
        return name;
    }

    public RepFieldDefImpl setAlias(String alias)
    {
        // Changes only the alias; setName, by contrast, resets the alias to the name.
        this.alias = alias;
        return this;
    }

    public String getAliasWithoutAggPrefix()
    {
        return alias;
    }

    public String getAlias()
    {
        // Adds the aggregate's prefix, so one field used with different aggregates gets different
        // aliases; equals and hashCode depend on this.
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

    public String getDBField(Boolean secondDbField) {
        // A true flag returns dbfield2 even while useAltSQL is set; null counts as false.
        if (secondDbField != null && secondDbField) {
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

    public RepFieldDefImpl setAggregateParameters(String... aggParams) {
        this.aggregateParameters = aggParams;
        return this;
    }

    public String getJoinedKey() {
        // Without a lookup table this is the plain column (or the alternative one); with a table
        // it is the alias plus lookupKey.
        if (lookupTable == null) return getDBField();

        return getLookupTableAlias() + "." + lookupKey;
    }

    public String getDBFieldWithLookup(boolean isEnUSLocale) {
        return getDBFieldWithLookup(isEnUSLocale, false);
    }

    public String getDBFieldWithLookup(boolean isEnUSLocale, Boolean useSecondDbField) {

        // With a lookup table, lookupValue is used as is when it already names the table alias,
        // else it is prefixed with the alias. With i18nType and an explicit lookupTableAlias, the
        // translated value wins and the raw lookup value is the fallback; names in en-US are not
        // translated.
        String dbfWithLookup = (lookupTable == null) ? getDBField(useSecondDbField) : (lookupValue.contains(getLookupTableAlias() + '.') ? lookupValue : getLookupTableAlias() + "." + lookupValue);
        // E.g. table agent, alias a, lookupValue name gives a.name; outside en-US with an i18nType
        // this becomes coalesce(translation_a.value, a.name).
        if(!isEnUSLocale && i18nType!=null && lookupTableAlias!=null) {
            return "coalesce("+getLookupTranslationTableAlias()+".value, "+dbfWithLookup+")";
        }
        return dbfWithLookup;
    }

    public boolean typeIs(RepFieldType type)
    {
        return this.type == type;
    }

    public RepFieldType getCustomCriteriaType() {
        // An override set by setCustomCriteriaType picks the filter control; otherwise the
        // declared type does.
        if(criteriaType != null) {
            return criteriaType;
        }

        return type;
    }

    public RepFieldDefImpl setCustomCriteriaType(RepFieldType type) {
        criteriaType = type;
        return this;
    }

    /** The declared type, whatever the aggregate. */
    public RepFieldType getPlainType() {
        return type;
    }

    public RepFieldType getType() {
        // E.g. COUNT of a DURATION field gives INTEGER, AVG of a DURATION field reaches the break
        // and stays DURATION, and AVG of an INTEGER field gives DOUBLE. Aggregates not listed here
        // keep the declared type.
        if(aggregate != null) {
            switch(aggregate) {
            case COUNT:
            case DISTINCT_COUNT:
                return RepFieldType.INTEGER;

            case AVG:
                if(type == RepFieldType.PERCENT) {
                    return type;
                }

                if(type != RepFieldType.DURATION){
                    return RepFieldType.DOUBLE;
                }
                break;

            case PERCENT_COUNT:
            case PERCENT_COLUMNS_RELATION:
                return RepFieldType.PERCENT;

            case PERCENT_GROUP:
                return RepFieldType.PERCENT_OF_GROUP;

            case PERCENT_REPORT:
                return RepFieldType.PERCENT_OF_REPORT;
            }
        }

        return type;
    }

    public TotalRowFunction getAggregate()
    {
        return aggregate;
    }

    public RepFieldDefImpl setAggregate(TotalRowFunction fn)
    {
        aggregate = fn;
        return this;
    }

    public int compare(Object v1, Object v2)
    {
        return TranscriptFieldDefImpl.compare(v1, v2);
    }

    public Object doAggregation(Object v1, Object v2, long count1, long count2)
    {
        // Combines two partial values by the current aggregate, given the row counts behind each
        // value.
        return TranscriptFieldDefImpl.doAggregation(getAggregate(), v1, v2, count1, count2);
    }

    public void setPrefferedWidth(int prefferedWidth) {
        this.prefferedWidth = prefferedWidth;
    }

    public int getPrefferedWidth() {
        // A nonzero calculated width wins over the preferred one.
        return this.calculatedWidth == 0 ? prefferedWidth : calculatedWidth;
    }

    // 0 always calculate
    // -1 never wordwrap
    // -2 always wordwrap
    public final static int WRAP_NOT_ALLOWED=-1;
    public final static int WRAP_ALLOWED=-2;

    /**
     * Consulted only when prefferedWidth is null.
     */
    private boolean wrapWords = true;
    public boolean isWordWrapAllowed() {
        if(prefferedWidth == null){
            return wrapWords;
        }
        // -1 forbids wrapping and -2 forces it; any other width leaves the choice to the effective
        // type.
        if(prefferedWidth == WRAP_NOT_ALLOWED) {
            return false;
        }

        if(prefferedWidth == WRAP_ALLOWED) {
            return true;
        }

        return getType().isWordWrapAllowed();
    }

    public RepFieldDefImpl allowWordWrap(boolean wrap){
        wrapWords = wrap;
        return this;
    }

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

    public RepFieldDefImpl setTotalRowFunction(TotalRowFunction defaultTotalFunction){
        this.defaultTotalFunction = defaultTotalFunction;
        return this;
    }

    public void setName(String name) {
        // Also resets the alias, dropping any alias set before.
        this.name = name;
        this.alias = name;
    }

    public String getFieldGroupName() {
        return fieldGroupName;
    }

    public void setFieldGroupName(String groupName) {
        fieldGroupName = groupName;
    }

    public boolean isInGroup(String groupName) {
        // Compared without regard to case; a field with no group is in none.
        return fieldGroupName != null && fieldGroupName.equalsIgnoreCase(groupName);
    }

    public RepFieldDefImpl setApplicableTo(ReportKinds... reportkinds) {
        // Replaces the whole list; with no kinds given, the field applies to none.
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

    public boolean isWildcard() {
        // Goes through getDBField, so while useAltSQL is set the alternative column is the one
        // checked.
        return getDBField().endsWith("*");
    }

    public RepFieldDefImpl setDynamic(){
        dynamicSQL = true;
        return this;
    }

    public String getFormula() {
        return formula;
    }

    public RepFieldDefImpl setFormula(String formula) {
        this.formula = formula;
        return this;
    }

    public RepFieldDefImpl setDbField2(String dbfield2) {
        this.dbfield2 = dbfield2;
        return this;
    }

    public int getCrmType() {
        return crmType;
    }

    public RepFieldDefImpl setCrmType(int crmType) {
        this.crmType = crmType;
        return this;
    }

    public List<TotalRowFunction> getColumnTotalFunctions() {
        // Returns a new list each time, so callers' changes do not reach the field; the public
        // field can still be assigned directly.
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

    public RepFieldDefImpl setAllowedActions(FieldAction... actions) {
        allowedActions = actions;
        return this;
    }

    public RepFieldDefImpl setAllowedActions(Collection<FieldAction> actions) {
        return setAllowedActions(actions.toArray(new FieldAction[actions.size()]));
    }

    public boolean isVisible() {
        return visible;
    }

    public RepFieldDefImpl setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public double getSum() {
        // A null sum reads as 0.
        return ReportUtil.coalesce(summarySum, 0D);
    }

    public int getEntityCount() {
        return cntEntity;
    }

    public int getItemCount() {
        return cntItem;
    }

    public Double getSummarySum() {
        return summarySum;
    }

    public Double getSummaryMin() {
        return summaryMin;
    }

    public Double getSummaryMax() {
        return summaryMax;
    }

    /**
     * Sets all six summary values at once; no other method changes them.
     */
    public void initSummary(Double sum, Double min, Double max, int distinctCount, int cntEntity, int cntItem) {
        this.summarySum = sum;
        this.summaryMin = min;
        this.summaryMax = max;
        this.distinctCount = distinctCount;
        this.cntEntity = cntEntity;
        this.cntItem = cntItem;
    }

    public boolean isSummaryCount() {
        return isSummaryCount;
    }

    public int getSummaryDistinctCount()
    {
        return distinctCount;
    }

    public String getCustomFilterDescription()
    {
        // Falls back to the type's filter hint.
        return customFilterDescription == null ? type.getHintForCustomFilter() : customFilterDescription;
    }

    public RepFieldDefImpl setCustomFilterDescription(String customFilterDescription)
    {
        this.customFilterDescription = customFilterDescription;
        return this;
    }

    public boolean getCalculateTotals()
    {
        return calculateTotals;
    }

    public RepFieldDefImpl setCalculateTotals(boolean calculateTotals)
    {
        this.calculateTotals = calculateTotals;
        return this;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality and the hash follow getAlias, which includes the aggregate prefix, so changing
        // the alias, name or aggregate changes the hash. Do not change them while the object is a
        // key in a hash set or map.
        if (obj instanceof RepFieldDefImpl)
            return getAlias().equals(((RepFieldDefImpl)obj).getAlias());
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
     * Clears the SQL-building and lookup data but keeps names, types, aggregates and summaries.
     * Afterwards getDBField returns null, and isApplicableTo and isWildcard throw
     * NullPointerException.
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

    public Object getValueFromResultSet(ResultSet rs, int i) throws SQLException {
        // Uses the type after the aggregate, so counted or averaged columns are read by the type
        // they produce; report-only types give null.
        TranscriptFieldType effective = getType().transcriptType;
        return effective == null ? null : TranscriptFieldDefImpl.getValueFromResultSet(effective, rs, i);
    }


    public boolean isUseAggregateSql() {
        return useAggregateSql;
    }

    public boolean isUseNoAggregateSql() {
        return useNoAggregateSql;
    }

    public String getTextKeyTable() {
        return textKeyTable;
    }

    public RepFieldGroup getUIBatch() {
        return uiBatch;
    }

    public RepFieldDefImpl setUIBatch(RepFieldGroup uiBatch) {
        this.uiBatch = uiBatch;
        return this;
    }

    public String getDistinctSumField() {
        return distinctSumField;
    }

    public RepFieldDefImpl setDistinctSumField(String distinctSumField) {
        this.distinctSumField = distinctSumField;
        return this;
    }

    /** A column whose totals row stays empty, though it has total functions. */
    public boolean hasEmptyTotals() {
        return emptyTotals;
    }

    public RepFieldDefImpl setEmptyTotals(boolean emptyTotals) {
        this.emptyTotals = emptyTotals;
        return this;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /** Types whose values are ids of objects (agents, skills, campaigns...) shown by name. */
    public static boolean isObjectType(RepFieldType type) {
        switch (type) {
        case AGENT:
        case AGENT_GROUP:
        case USER:
        case SKILL:
        case CAMPAIGN:
        case CAMPAIGN_INBOUND:
        case CAMPAIGN_OUTBOUND:
        case CAMPAIGN_AUTODIAL:
        case CAMPAIGN_AUTODIAL_INBOUND:
        case CAMPAIGN_AUTODIAL_OUTBOUND:
        case DISPOSITION:
        case TEXT_DISPOSITION:
        case LIST:
        case REASON:
        case BREAK_REASON:
        case LOGOUT_REASON:
        case NOTICE:
        case DOMAIN:
        case DOMAIN_HOST:
        case ROLE:
            return true;
        default:
            return false;
        }
    }

    public static boolean isNumberType(RepFieldType type) {
        // Only INTEGER, LONG and DOUBLE; duration and percent types return false.
        return type == RepFieldType.INTEGER || type == RepFieldType.LONG || type == RepFieldType.DOUBLE;
    }

    public void useAggregateSql(boolean b) {
        // Read back by isUseAggregateSql; the copy constructor carries it over.
        this.useAggregateSql = b;
    }

    public void useNoAggregateSql(boolean b) {
        this.useNoAggregateSql = b;
    }
}
