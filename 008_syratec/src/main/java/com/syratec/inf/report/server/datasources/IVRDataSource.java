/*
 * Defines the IVR report data source: the catalogue of selectable report fields and filter
 * criteria over IVR call-detail tables, and the SQL generation that turns a report request into
 * one nested query. prepare scans the requested fields and sets flags that choose the driving
 * table (module, branch or IVR rows) and the CRM join. makeQuery then builds three layers: an
 * inner select over getMainTableName, a middle msq layer that re-exposes its columns, and an outer
 * ssq layer that applies formatting, aggregates, lookup joins, grouping, ordering and the row
 * limit. The five IVR path fields are never selected directly; the inner layer carries packed
 * module ids and the participant id, msq turns them into one combined path string, and ssq splits
 * it again. When agent groups are used without grouping by them, the join reads AGS_TEMPORARY, so
 * the statements from getPreparatoryStatements must run before the query and getCleanupStatements
 * after it.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.SQLSelFieldInfo;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.RepDataSourceDefImpl;
import com.syratec.inf.report.server.RepFieldDefUtil;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.SerializationUtils;
import org.jboss.logging.Logger;

/**
 * IVR report data source
 *
 */
public class IVRDataSource extends SimpleQueryReportDataSource {
    private static final Logger log = Logger.getLogger(IVRDataSource.class);
    /**
     * Names of report fields, used both when the field definitions are built and when conditions,
     * criteria and join checks look fields up by name.
     */
    static final String CAMPAIGN_FIELDNAME = "calls_campaign";
    static final String CAMPAIGN_TYPE_FIELDNAME = "calls_campaign_type";
    static final String CREATE_TIMESTAMP_FIELDNAME = "time_create_timestamp";
    static final String AGENT_GROUP_FIELDNAME = "agent_group";
    static final String AGENT_FIELDNAME = "agent_name";
    static final String CALLS_FIELDNAME = "calls_record_counter";
    static final String ANI_FIELDNAME = "calls_ani";
    static final String DNIS_FIELDNAME = "calls_dnis";
    static final String DISPOSITION_FIELDNAME = "calls_disposition";
    static final String CALL_TYPE_FIELDNAME = "calls_type";
    static final String MEDIA_TYPE_FIELDNAME = "media_type";
    static final String IS_VOICE_MEDIA_TYPE_FIELDNAME = "media_type_voice";
    static final String IS_VISUAL_MEDIA_TYPE_FIELDNAME = "media_type_visual";
    static final String IVR_SCRIPT_FIELDNAME = "ivr_script";
    static final String IVR_MODULE_TYPE_FIELDNAME = "ivr_module_type";
    static final String IVR_MODULE_FIELDNAME = "ivr_module";
    static final String COMPLETED_IN_IVR_FIELDNAME = "ivr_completed_in_ivr";
    static final String DISCONNECTED_IN_IVR_FIELDNAME = "ivr_disconnected_in_ivr";
    static final String ABANDONED_IN_QUEUE_FIELDNAME = "ivr_abandoned_in_queue";
    static final String IVR_RATE_FIELDNAME = "calls_ivr_minute_rate";
    static final String IVR_AMOUNT_FIELDNAME = "calls_ivr_amount";
    static final String BRANCH_MODULE_EXIT_FIELDNAME = "branch_module_exit";
    static final String CALL_SURVEY_RESULT_FIELDNAME = "call_survey_result";

    /**
     * SQL column holding the agent's user id; getMainTableName passes it to getAgentGroupJoinSql
     * as the join key for the agent-group tables.
     */
    static final String AGENT_DB_FIELD = "agent_details.user_fk";
    /**
     * The five path fields that makeQuery does not select directly; isIvrPathField recognises
     * exactly these names, and getIvrPathSql derives each one from the combined ivr_paths column.
     */
    static final String IVR_PATH_TO_ABANDON = "ivr_path_to_abandon";
    static final String IVR_PATH_TO_AGENT = "ivr_path_to_agent";
    static final String IVR_PATH_TO_AGENT_TRANSFER = "ivr_path_to_agent_transfer";
    static final String IVR_PATH_TO_NO_MATCH = "ivr_path_to_no_match";
    static final String IVR_PATH_TO_SKILL = "ivr_path_to_skill";
    /**
     * Alias of the combined path column built in the msq layer; it holds the five paths in the
     * order abandon, agent, agent transfer, no match, skill, joined by '::||::'.
     */
    static final String IVR_PATHS = "ivr_paths";
    static final String MODULE_COUNTER = "module_counter";
    static final String CALLS_CONTACT_ID = "calls_contact_id";
    /**
     * Helper fields the inner select carries in place of path fields: IDS_GROUP packs five
     * module-id cutoffs into fixed 25-character slots, and IVR_PART_ID is the IVR participant id
     * that the path subquery correlates on.
     */
    static final String IDS_GROUP = "m_ids_group";
    static final String IVR_PART_ID = "ivr_part_id";
    /**
     * Alias of the outermost derived table; ssq-level field expressions are written as
     * ssq.<alias>, and addJoinToSsqList looks for this text to decide which joins belong to the
     * outer layer.
     */
    static final String SSQ_TABLE = "ssq";
    /**
     * Joins needed by the outer ssq layer, keyed by lookup or translation table alias so each
     * alias yields one join; being a HashMap, the order in which they appear in the query is not
     * fixed.
     */
    private Map<String, String> ssqJoinList = new HashMap<>();
    /**
     * Set by makeQuery from hasAggregates(resultFields); decides whether ssq runs getFieldSQL on
     * every field, whether msq adds the percent base column, and how setUseAggregateSQL flags
     * field definitions.
     */
    boolean isSummaryReport = false;
    
    /**
     * Builds a throwaway instance only to obtain its definition; the constructor already builds
     * the fields and criteria, so nothing beyond the context is needed.
     */
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
        IVRDataSource ds = new IVRDataSource(context); 
        return ds.getDef();
    }

    /**
     * Join flags filled by prepare through checkRequiredJoinsForField; getMainTableName uses them
     * to choose the driving table and the CRM join, and getRepFieldDef uses them to rewrite the
     * billing and exit expressions, so they must be set before the query is built.
     */
    boolean isModuleRequired = false;
    boolean isBranchRequired = false;
    boolean isCRMRequired = false;
    public static final String NAME = "ivr_ds";

    /*
     *	 Findout which joins are required outside of main table list 
     */
    @Override
    public void prepare(ArrayList<SQLSelFieldInfo> selFields, ArrayList<WhereCondition> whereConditions, ArrayList<WhereCondition> customConditions, String expression,
            ArrayList<String> groupByFields, ArrayList<String> orderByFields, String pivotFieldName, boolean pivotCalcRowTotal) throws SQLException, ReportException {
        // make list of field to be checked
        Set<String> fieldsToCheck = new HashSet<String>();
        // The time interval field and the percent-of-row base field also need their tables joined;
        // either may be unset, and the resulting null is removed so it is not looked up.
        fieldsToCheck.add(timeIntervalRelatedField);
        fieldsToCheck.add(percentOfRowField);
        fieldsToCheck.remove(null);

        // Selected fields, filtered fields and custom-filtered fields all count, because a field
        // used only in a condition still needs its tables joined.
        for (SQLSelFieldInfo s : selFields) {
            fieldsToCheck.add(s.name);
        }
        for (WhereCondition cond : whereConditions) {
            fieldsToCheck.add(cond.field);
        }
        for (WhereCondition cond : customConditions) {
            fieldsToCheck.add(cond.field);
        }
        // Each distinct name is checked once; a MODULE field wins in getMainTableName even if
        // CONTACT fields are also present, and module rows already include their branch.
        for (String s : fieldsToCheck) {
            RepFieldDefImpl f = findFieldByName(s);
            checkRequiredJoinsForField(f);
        }
        super.prepare(selFields, whereConditions, customConditions, expression, groupByFields, orderByFields, pivotFieldName, pivotCalcRowTotal);
    }
    
    @Override
    protected StringBuilder getAgentGroupJoinSql(String agentGroupFieldName, String agentDbField, String agsAlias) {
        // When the report groups by agent group, every membership row of agent_group_supervisors
        // is joined, so an agent appears under each of its groups; otherwise AGS_TEMPORARY holds
        // at most one group per user (user_fk is its primary key), so joining it never multiplies
        // rows.
        StringBuilder result = new StringBuilder();
        if (isGroupedByField(agentGroupFieldName)) {
            result.append(" LEFT JOIN ").append("agent_group_supervisors").append(" ").append(agsAlias)
                    .append(" ON ").append(agsAlias).append(".user_fk = ").append(agentDbField);
        } else {
            // one agent group per agent - mapping table is created in getPreparatoryStatements
            result.append(" LEFT JOIN ").append("AGS_TEMPORARY").append(" ").append(agsAlias)
                .append(" ON ").append(agsAlias).append(".user_fk = ").append(agentDbField);
        }
        return result;
    }
    
    @Override
    public Collection<String> getPreparatoryStatements() throws SQLException {
        // Order matters: the drop lets the create succeed when the connection still has the
        // temporary table from an earlier run, and the insert needs the table to exist.
        ArrayList<String> stmts = new ArrayList<String>();
        stmts.add("drop table if exists AGS_TEMPORARY");
        stmts.add("CREATE TEMPORARY TABLE AGS_TEMPORARY(  "
                + "user_fk bigint PRIMARY KEY,  "
                + "agent_group_fk bigint "
                + ") ENGINE=InnoDB");
        // Example: an agent in groups 3 and 7 with the report filtered to group 7 gets the row
        // (agent, 7); without the filter, min picks (agent, 3).
        WhereCondition w = findWhereConditionByFieldName(AGENT_GROUP_FIELDNAME);
        String where = "";
        if (w != null) { //if already was reduced by agent groups - we need to reduce temp table too
            where = " where ags_int.agent_group_fk " + w.getSQL();
        }
        // Grouping by user_fk with min(agent_group_fk) yields exactly one row per agent, which the
        // primary key on user_fk requires.
        stmts.add("insert into AGS_TEMPORARY  (user_fk, agent_group_fk)  "
                + "select ags_int.user_fk,    min(ags_int.agent_group_fk) as agent_group_fk  "
                + "from agent_group_supervisors ags_int  " + where + " group by ags_int.user_fk");
        return stmts;
    }
    
    @Override
    public Collection<String> getCleanupStatements() {
        // Undoes getPreparatoryStatements; with if exists it does nothing when the table was never
        // created.
        ArrayList<String> stmts = new ArrayList<String>();
        stmts.add("drop table if exists AGS_TEMPORARY");
        return stmts;
    }

    /**
     * Sets at most one flag per field, chosen by its UI group; fields of other groups need no
     * extra join. Flags are only ever set to true here.
     */
    private void checkRequiredJoinsForField(RepFieldDefImpl f) {
        if (RepFieldGroup.MODULE.equals(f.getUIBatch())) {
			isModuleRequired = true;
		} else if (RepFieldGroup.BRANCH.equals(f.getUIBatch())) {
			isBranchRequired = true;
		} else if (RepFieldGroup.CONTACT.equals(f.getUIBatch())) {
			isCRMRequired = true;
		}
    }

    /**
     * Returns independent copies made through serialization, so makeQuery can rewrite db fields
     * and aliases on one set and restore from a snapshot. Each field is serialized alone, so its
     * percent-relation definition becomes a separate copy that is not in the new array; when the
     * second argument is true those references are re-pointed by name. An unknown name is logged,
     * and the fields after it keep their separate copy.
     */
    private RepFieldDefImpl[] deepCopy(RepFieldDefImpl[] fields, boolean fixPercentColumnRelation) {
        List<RepFieldDefImpl> newFields = new ArrayList<>();
        for (RepFieldDefImpl f : fields) {
            newFields.add((RepFieldDefImpl) SerializationUtils.clone(f));
        }
        if (fixPercentColumnRelation) {
            try {
                fixPercentColumnRelation(newFields);
            } catch (SQLException e) {
                log.warn(e.getMessage());
            }
        }
        return newFields.toArray(new RepFieldDefImpl[newFields.size()]);
    }

    /**
     * Replaces each percent relation with the element of the same list that has the same name; the
     * first unknown name throws and ends the loop.
     */
    private void fixPercentColumnRelation(List<RepFieldDefImpl> fields) throws SQLException {
        for (RepFieldDefImpl field : fields) {
            if (field.getPercentColumnRelationFieldDef() != null) {
                field.setPercentColumnRelationFieldDef(findFieldByName(field.getPercentColumnRelationFieldDef().getName(), fields));
            }
        }
    }

    /**
     * Linear search by exact name; the first match wins, and a missing name throws SQLException
     * instead of returning null.
     */
    private RepFieldDefImpl findFieldByName(String name, List<RepFieldDefImpl> fields) throws SQLException {
        for (RepFieldDefImpl field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new SQLException("Unknown field " + name);
    }

    /**
     * Return SQL query
     *
     * @return
     * @throws SQLException
     * @throws ReportException
     */
    @Override
    public String makeQuery() throws SQLException, ReportException {
        // These run first so that resultFields reflects the current select list before any
        // snapshot is taken.
        overrideDynamicFields();
        setSelectFields(fieldList);

        // Snapshots taken before getSsqListFields rewrites db fields and aliases into their ssq
        // form; the middle and inner layers are built from these untouched copies. fieldList is
        // only held by reference, because the calls below replace it with new lists rather than
        // changing it.
        RepFieldDefImpl[] originalResultFields = deepCopy(resultFields, false);
        RepFieldDefImpl[] originalFieldDefs = deepCopy(fieldDefs, false);
        ArrayList<SQLSelFieldInfo> originalFieldList = fieldList;

        // Any aggregate among the selected fields makes this a summary report, which changes what
        // each of the three layers emits.
        isSummaryReport = hasAggregates(resultFields);
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT ");
        // The outer layer is built first because it renames aliases and registers the ssq joins;
        // the ORDER BY and GROUP BY lists are built right after, while the definitions still carry
        // their ssq-level expressions and aliases.
        buf.append(getSsqListFields());

        String orderFields = makeOrderByList(orderByFields, fieldList);
        String groupFields = makeGroupByList(groupByFields);
        // Restores clean definitions for the msq and inner layers; copying again leaves the
        // snapshots themselves unmodified for the later restore.
        resultFields = deepCopy(originalResultFields, false);
        fieldDefs = deepCopy(originalFieldDefs, false);
        buf.append(" FROM (SELECT ");
        buf.append(getMsqListFields(resultFields));

        buf.append(" FROM (");
        // Path fields are swapped for IDS_GROUP and IVR_PART_ID, then the list is rebuilt with
        // duplicates removed; that rebuild also flags each definition through setUseAggregateSQL.
        fieldList = getSelFields(fieldList);
        fieldList = getDefaultFieldList();
        
        // Both strings are built while fieldList holds the inner-layer entries; makeFieldList also
        // resets resultFields through setSelectFields.
        String selFields = makeFieldList(fieldList);
        String whereCondition = makeWhereList(whereConditions, customConditions, customConditionsExpression);
        
        // Puts back the caller's field list and gives resultFields copies whose percent relations
        // point back into the same array.
        fieldList = originalFieldList;
        resultFields = deepCopy(originalResultFields, true);

        buf.append("SELECT ");
        buf.append(selFields);
        buf.append(" FROM ");
        buf.append(getMainTableName());
        buf.append(makeJoinList(joinList));
        // An empty condition string leaves out WHERE entirely.
        if (whereCondition.length() > 0) {
            buf.append(" WHERE ");
            buf.append(whereCondition);
        }

        // Closes the inner select as msq and the middle one as ssq; the joins collected for lookup
        // and translation tables attach to ssq so they act on outer-level values.
        buf.append(") as msq) as ssq");
        for(String join : ssqJoinList.values()) {
            buf.append(" ").append(join);
        }

        if (groupFields.length() > 0) {
            buf.append(" GROUP BY ");
            buf.append(groupFields);
        }
        if (orderFields.length() > 0) {
            buf.append(" ORDER BY ");
            buf.append(orderFields);
        }

        // A rowsLimit of zero means no LIMIT clause.
        if (rowsLimit != 0) {
            buf.append(" LIMIT ").append(rowsLimit);
        }

        return buf.toString();
    }

    /**
     * Builds the outer select list and, as side effects, rewrites every result field (and its
     * entry in fieldDefs) to read from ssq under a new alias and registers its lookup joins.
     */
    private String getSsqListFields() {
        StringBuilder buf = new StringBuilder();
        // Every field with a percent relation is pointed at one shared clone of the first relation
        // encountered, and that clone is converted to its ssq expression only once.
        RepFieldDefImpl percentColumnRelation = null;
        for (RepFieldDefImpl field : resultFields) {
            if (field.getPercentColumnRelationFieldDef() != null) {
                if (percentColumnRelation == null) {
                    percentColumnRelation = (RepFieldDefImpl) SerializationUtils.clone(field.getPercentColumnRelationFieldDef());
                    updateSsqFieldDBField(percentColumnRelation);
                }
                field.setPercentColumnRelationFieldDef(percentColumnRelation);
            }

        }
        for (RepFieldDefImpl field : resultFields) {
            if (buf.length() > 0) {
                buf.append(", ");
            }
            
            // The db field must be computed before the alias is renamed, because it reads the
            // inner alias. Example: a field named ivr_script with alias a1 becomes ssq.a1 as
            // ivr_script_ssq.
            String dbField = updateSsqFieldDBField(field);
            updateSsqFieldAlias(field);
            
            // Summary and datetime fields go through getFieldSQL, which works on the rewritten db
            // field and alias; any other field is emitted as its plain column plus alias.
            if (isSummaryReport || field.typeIs(RepFieldType.DATETIME)) {
                buf.append(getFieldSQL(field));
            } else {
                buf.append(dbField + " as " + field.getAlias());
            }
            // Lookup joins are registered here at the outer level; since the db field now contains
            // ssq, updateJoinsFor also records them in ssqJoinList.
            if(field.getLookupTable() != null) {
                updateJoinsFor(field);
            }
            
        }
        // The row count column comes after all fields, using the same rule that makeFieldList
        // applies to the inner layer.
        if (hasAggregates(resultFields)) {
            buf.append(", count(*)");
        }
        return buf.toString();
    }

    /**
     * Path fields get their slice of ssq.ivr_paths; every other field reads the ssq column named
     * by its current alias. The same expression is written into fieldDefs so group-by and order-by
     * building find it; a field missing there is only logged.
     */
    private String updateSsqFieldDBField(RepFieldDefImpl field) {
        String dbField;
        if (isIvrPathField(field.getName())) {
            dbField = getIvrPathSql(field.getName());
        } else {
            dbField = SSQ_TABLE + "." + field.getAlias();
        }
        
        field.setDBField(dbField);
        try {
            findFieldByName(field.getName()).setDBField(dbField);
        } catch (SQLException e) {
            log.warn("Could not find the field " + field.getName());
        }
        return dbField;
    }
    
    /**
     * Renaming to <name>_ssq keeps outer aliases distinct from the inner column names; fieldDefs
     * gets the same alias.
     */
    private void updateSsqFieldAlias(RepFieldDefImpl field) {
        String alias = field.getName() + "_" + SSQ_TABLE;
        field.setAlias(alias);
        try {
            findFieldByName(field.getName()).setAlias(alias);
        } catch (SQLException e) {
            log.warn("Could not find the field " + field.getName());
        }
    }

    /**
     * Builds the middle select list from the restored definitions, reading each inner column by
     * field name and exposing it under the field's alias, which the ssq layer then reads.
     */
    private String getMsqListFields(RepFieldDefImpl[] fields) {
        StringBuilder buf = new StringBuilder();
        boolean requiredIvrPathsField = false;
        List<RepFieldDefImpl> fullFieldList = new ArrayList<>(Arrays.asList(fields));
        // In a summary report only the first field carrying a percent relation is examined; if its
        // base field is not among the selected fields it is appended, so the base column reaches
        // the outer layer.
        if (isSummaryReport) {
            for (RepFieldDefImpl f : fields) {
                if (f.getPercentColumnRelationFieldDef() != null) {
                    boolean isFieldInList = false;
                    for (RepFieldDefImpl field : fullFieldList) {
                        if (f.getPercentColumnRelationFieldDef().equals(field)) {
                            isFieldInList = true;
                            break;
                        }
                    }
                    if (!isFieldInList) {
                        fullFieldList.add(f.getPercentColumnRelationFieldDef());
                    }
                    break;
                }
            }
        }
        
        // Path fields emit nothing here themselves; one shared ivr_paths column stands in for all
        // of them, so selecting three path fields still adds a single subquery.
        for (RepFieldDefImpl field : fullFieldList) {
            if (isIvrPathField(field.getName())) {
                requiredIvrPathsField = true;
            } else {
                if (buf.length() > 0) {
                    buf.append(", ");
                }
                buf.append(getMsqFieldSQL("msq", field.getAlias(), field.getName()));
            }
        }
        if (requiredIvrPathsField) {
            if (buf.length() > 0) {
                buf.append(", ");
            }
            buf.append(getIvrPathSql(IVR_PATHS) + " as " + IVR_PATHS);
        }
        return buf.toString();
    }

    private boolean isIvrPathField(String fieldName) {
        return fieldName.equals(IVR_PATH_TO_ABANDON) || 
               fieldName.equals(IVR_PATH_TO_AGENT) ||
               fieldName.equals(IVR_PATH_TO_AGENT_TRANSFER) ||
               fieldName.equals(IVR_PATH_TO_NO_MATCH) || 
               fieldName.equals(IVR_PATH_TO_SKILL);
    }

    /**
     * Example: ("msq", "a1", "ivr_script") gives msq.ivr_script as a1.
     */
    private String getMsqFieldSQL(String tableAlias, String fieldAlias, String fieldName) {
        return tableAlias + "." + fieldName + " as " + fieldAlias;
    }

    /**
     * Path fields are dropped from the inner select because their values are computed in the msq
     * layer; when any was present, the two inputs that computation needs are added once at the
     * end.
     */
    private ArrayList<SQLSelFieldInfo> getSelFields(List<SQLSelFieldInfo> selFields) {
        boolean requiredIvrPathsField = false;
        ArrayList<SQLSelFieldInfo> newSelFields = new ArrayList<>();
        for (SQLSelFieldInfo field : selFields) {
            if (isIvrPathField(field.name)) {
                requiredIvrPathsField = true;
            } else {
                newSelFields.add(field);
            }
        }
        if (requiredIvrPathsField) {
            newSelFields.add(getNewFieldInfo(IDS_GROUP));
            newSelFields.add(getNewFieldInfo(IVR_PART_ID));
        }
        return newSelFields;
    }

    /**
     * Starts with an empty columnTotalFunctions list instead of leaving it unset.
     */
    private SQLSelFieldInfo getNewFieldInfo(String name) {
        SQLSelFieldInfo fieldInfo = new SQLSelFieldInfo(name);
        fieldInfo.columnTotalFunctions = new ArrayList<>();
        return fieldInfo;
    }

    /**
     * Cuts one segment out of ssq.ivr_paths, whose segments follow the IDS_GROUP slot order:
     * abandon, agent, agent transfer, no match, skill. Example with
     * 'A:B::||::A:B:C::||::::||::A::||::A:B': abandon is 'A:B', agent 'A:B:C', agent transfer is
     * the empty third segment that nullif turns into NULL, no match 'A', skill 'A:B'. Names it
     * does not handle give an empty string.
     */
    private String getIvrPathSql(String fieldName) {
        if (fieldName.equals(IVR_PATH_TO_ABANDON)){
            return "nullif(substring_index(" + SSQ_TABLE + "." + IVR_PATHS + ", '::||::', 1),'')";
        }
        if (fieldName.equals(IVR_PATH_TO_AGENT)) {
            return "nullif(substring_index(substring_index(" + SSQ_TABLE + "." + IVR_PATHS + ", '::||::', 2), '::||::', -1),'')";
        }
        if (fieldName.equals(IVR_PATH_TO_AGENT_TRANSFER)) {
            return "nullif(substring_index(substring_index(" + SSQ_TABLE + "." + IVR_PATHS + ", '::||::', 3), '::||::', -1),'')";
        }  
        if (fieldName.equals(IVR_PATH_TO_NO_MATCH)) {
            return "nullif(substring_index(substring_index(" + SSQ_TABLE + "." + IVR_PATHS + ", '::||::', 4), '::||::', -1),'')";
        }
        if (fieldName.equals(IVR_PATH_TO_SKILL)) {
            return "nullif(substring_index(" + SSQ_TABLE + "." + IVR_PATHS + ", '::||::', -1),'')";
        }
        // Correlated subquery run for each msq row: it splits msq.m_ids_group into five
        // 25-character slots (characters 1-25, 26-50, 51-75, 76-100 and the last 25), trims the
        // padding, turns a blank slot into NULL and casts it to a number. Each segment lists, in
        // id order and joined by ':', the names of the participant's modules whose id is at most
        // that cutoff; a NULL cutoff matches nothing and coalesce yields ''.
        if (fieldName.equals(IVR_PATHS)) {
            return "(select concat("
                +    "coalesce(group_concat("
                +        "case when m.id <= "
                +            "cast(nullif(ltrim(left(msq." + IDS_GROUP + ", 25)), '') as signed) "
                +        "then m.name else null end "
                +        "order by m.id separator ':'), ''), "
                +    "'::||::', "
                +    "coalesce(group_concat("
                +        "case when m.id <= "
                +            "cast(nullif(ltrim(substring(msq." + IDS_GROUP + ", 26, 25)), '') as signed) "
                +        "then m.name else null end "
                +        "order by m.id separator ':'), ''), "
                +    "'::||::', "
                +    "coalesce(group_concat("
                +        "case when m.id <= "
                +            "cast(nullif(ltrim(substring(msq." + IDS_GROUP + ", 51, 25)), '') as signed) "
                +        "then m.name else null end "
                +        "order by m.id separator ':'), ''), "
                +    "'::||::', "
                +    "coalesce(group_concat("
                +        "case when m.id <= "
                +            "cast(nullif(ltrim(substring(msq." + IDS_GROUP + ", 76, 25)), '') as signed) "
                +        "then m.name else null end "
                +        "order by m.id separator ':'), ''), "
                +    "'::||::', "
                +    "coalesce(group_concat("
                +        "case when m.id <= "
                +            "cast(nullif(ltrim(right(msq." + IDS_GROUP + ", 25)), '') as signed) "
                +        "then m.name else null end "
                +        "order by m.id separator ':'), '') "
                + ") from "
                    + context.getCDRIVRModuleTableName() + " m "
                + "inner join " + context.getCDRIVRBranchTableName() + " b "
                    + "ON b.id = m.cdr_ivr_branch_fk "
                + "where b.participant_fk = msq." + IVR_PART_ID
                + " ) ";
        }
        return "";
    }

    /**
     * Rebuilds the inner select list from fieldList: each name is kept once (first occurrence
     * wins), and only the name and a copy of the column total functions are carried over, so other
     * settings of an entry do not reach the inner select. setUseAggregateSQL still reads the
     * original entry.
     */
    private ArrayList<SQLSelFieldInfo> getDefaultFieldList() {
        ArrayList<SQLSelFieldInfo> defFields = new ArrayList<SQLSelFieldInfo>();
        Set<String> selectedFieldNames = new HashSet<String>();
        
        for (SQLSelFieldInfo field : fieldList) {
            if(selectedFieldNames.contains(field.name)) {
                continue;
            }
            SQLSelFieldInfo newField = new SQLSelFieldInfo(field.name);
            if(field.columnTotalFunctions != null) {
                newField.columnTotalFunctions = new ArrayList<>(field.columnTotalFunctions);
            }
            defFields.add(newField);
            selectedFieldNames.add(field.name);
            setUseAggregateSQL(field);
        }
        
        // A summary report also needs the percent-of-row base column in the inner select when it
        // was not chosen explicitly.
        if(isSummaryReport 
                && percentOfRowField != null 
                && !selectedFieldNames.contains(percentOfRowField)) {
            SQLSelFieldInfo field = getNewFieldInfo(percentOfRowField);
            defFields.add(field);
            setUseAggregateSQL(field);
        }
        return defFields;
    }

    /**
     * Flags the field definition from the entry's aggregate: a real aggregate sets
     * useAggregateSql, no aggregate in a summary report sets useNoAggregateSql, and a non-summary
     * field without an aggregate is left alone. Unknown names are only logged.
     */
    private void setUseAggregateSQL(SQLSelFieldInfo field) {
        try {
            RepFieldDefImpl f = findFieldByName(field.name);
            if(field.aggregate != null && field.aggregate != TotalRowFunction.NO_FUNCTION){
                f.useAggregateSql(true);
            } else if(isSummaryReport) {
                f.useNoAggregateSql(true);
            }
        } catch (SQLException e) {
            log.warn("Could not find the field " + field.name);
        }
    }

    /**
     * The driving table goes by precedence: module, then branch, then plain IVR. Each of the
     * larger bases already includes ivr_details under that alias, so the fixed joins below work in
     * all three cases. The choice sets what one base row is: a module, a branch or an IVR record.
     */
    @Override
    public String getMainTableName() {
        StringBuilder result = new StringBuilder();
        if (isModuleRequired) {
            result.append(getMainTableNameModule());
        } else if (isBranchRequired) {
            result.append(getMainTableNameBranch());
        } else {
            result.append(getMainTableNameIVR());
        }

        // Joins every query gets: the IVR participant and its session, the session's initial PSTN
        // participant with its details, and the agent participants whose flags have bit value 32
        // set, with their agent details; the outer joins keep IVR rows that lack these.
        result.append(" JOIN ").append(context.getCDRParticipantTableName()).append(" ivr_part").append(
                " ON ivr_details.participant_fk=ivr_part.id ").append(" JOIN ").append(context.getCDRSessionTableName()).append(" session").append(
                " ON session.id=ivr_part.session_fk").append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" pstn_part").append(
                " ON pstn_part.session_fk=session.id and pstn_part.is_initial=1 and pstn_part.participant_type_fk=").append(
                ParticipantType.PSTN.getId()).append(" LEFT JOIN ").append(context.getCDRPSTNTableName()).append(" pstn_details").append(
                " ON pstn_details.participant_fk=pstn_part.id").append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" agent_part").append(
                " ON session.id=agent_part.session_fk AND (agent_part.flags&").append(32).append(")>0").append(" LEFT JOIN ").append(
                context.getCDRAgentTableName()).append(" agent_details").append(" ON agent_details.participant_fk = agent_part.id");

        // Optional joins are added only when a field that needs them is used; the ags, survey and
        // ivr_billing aliases are the ones referenced by field expressions in makeFieldList.
        if (isFieldUsed(AGENT_GROUP_FIELDNAME)) {
            result.append(getAgentGroupJoinSql(AGENT_GROUP_FIELDNAME, AGENT_DB_FIELD, "ags"));
        }

        if (isFieldUsed(CALL_SURVEY_RESULT_FIELDNAME)) {
            result.append(" LEFT JOIN ").append(context.getCallSurveyTableName()).append(" survey").append(
                    " ON session.id=survey.session_fk");
        }

        if (isFieldUsed(IVR_AMOUNT_FIELDNAME, IVR_RATE_FIELDNAME)) {
            result.append(" LEFT JOIN ").append(context.getCDRBillingTableName()).append(" ivr_billing").append(
                    " ON ivr_part.id=ivr_billing.participant_fk");
        }

        // Driven by the CONTACT flag from prepare rather than by isFieldUsed; it supplies the CRM
        // alias read by the contact timestamp fields.
        if (isCRMRequired) {
			result.append(" LEFT JOIN ").append(context.getCrmTableName()).append(" CRM ").append(" ON session.crm_fk = CRM.id ");
		}
        
        return result.toString();
    }

    /**
     * Module-level base: each module row reaches its branch and, through the branch's participant,
     * the IVR details row.
     */
    public String getMainTableNameModule() {
        StringBuilder result = new StringBuilder(context.getCDRIVRModuleTableName()).append(" module ").append(" JOIN ").append(
                context.getCDRIVRBranchTableName()).append(" branch ").append("ON module.cdr_ivr_branch_fk=branch.id ").append(" JOIN ").append(
                context.getCDRIVRTableName()).append(" ivr_details ").append("ON branch.participant_fk=ivr_details.participant_fk ");
        return result.toString();
    }

    /**
     * Branch-level base: each branch row reaches the IVR details row of its participant.
     */
    public String getMainTableNameBranch() {
        StringBuilder result = new StringBuilder(context.getCDRIVRBranchTableName()).append(" branch ").append(" JOIN ").append(context.getCDRIVRTableName()).append(" ivr_details ").append(
                "ON branch.participant_fk=ivr_details.participant_fk ");
        return result.toString();
    }

    public String getMainTableNameIVR() {
        StringBuilder result = new StringBuilder(context.getCDRIVRTableName()).append(" ivr_details ");
        return result.toString();
    }

    /**
     * The default rate and amount expressions read module.module_type_fk, which exists only in the
     * module-level base, so without module rows they are rewritten. At IVR level they read
     * ivr_details directly; at branch level the value appears only on the row with the
     * participant's lowest branch id, so a sum over branches counts it once. Example: branches 5
     * and 8 of one participant carry the amount on branch 5 only.
     */
    @Override
    protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) {
        String itemName = item.getName();
        if (IVR_RATE_FIELDNAME.equals(itemName)) {
            if (!isModuleRequired && !isBranchRequired) {
                item = dBFieldOverride(item, "ivr_details.minute_rate");
            } else if (!isModuleRequired && isBranchRequired) {
                item = dBFieldOverride(item, "if(branch.id=(select min(b1.id) from " + context.getCDRIVRBranchTableName() + " b1 where b1.participant_fk=branch.participant_fk),ivr_details.minute_rate,NULL)");
            }
        } else if (IVR_AMOUNT_FIELDNAME.equals(itemName)) {
            if (!isModuleRequired && !isBranchRequired) {
                item = dBFieldOverride(item, "ivr_details.amount");
            } else if (!isModuleRequired && isBranchRequired) {
                item = dBFieldOverride(item, "if(branch.id=(select min(b1.id) from " + context.getCDRIVRBranchTableName() + " b1 where b1.participant_fk=branch.participant_fk),ivr_details.amount,NULL)");
            }
        } else if (BRANCH_MODULE_EXIT_FIELDNAME.equals(itemName)) {
            // At IVR level there is no branch to inspect, so the exit is NULL; at branch level it
            // is the user_input of the branch's highest-id module that has input. With module rows
            // the definition is left unchanged.
            if (!isModuleRequired && !isBranchRequired) {
                item = dBFieldOverride(item, "NULL");
            } else if (!isModuleRequired && isBranchRequired) {
                item = dBFieldOverride(item, "(select b1.user_input from " +
                        context.getCDRIVRModuleTableName() + " b1 where b1.cdr_ivr_branch_fk=branch.id and b1.id=(select max(b2.id) from " +
                        context.getCDRIVRModuleTableName() + " b2 where b2.cdr_ivr_branch_fk=branch.id and b2.user_input is not null))");
            }
        }

        return item;
    }

    /**
     * Earliest session creation time over the whole session table, with no report conditions
     * applied.
     */
    @Override
    public String getStartTimeStampQuery() {
        return "select min(create_time) from " + context.getCDRSessionTableName();
    }

    /**
     * context must be assigned first, since makeFieldList reads table names, CRM columns,
     * localized labels and the time zone from it.
     */
    public IVRDataSource(ReportContext context) {
        this.context = context;
        fieldDefs = makeFieldList();
        criteriaList = makeCriteriaList();
    }

    /**
     * Returns a new array, so callers cannot replace entries in fieldDefs; the definitions
     * themselves are shared.
     */
    @Override
    public RepFieldDef[] getAllFields() {
        return fieldDefs.clone();
    }

    @Override
    public String getName() {
        return IVRDataSource.NAME;
    }

    @Override
    public String getItemName() {
        return "record(s)";
    }

    @Override
    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[] { DataSourceGroup.CALL };
    }

    /**
     * Campaign type conditions are rendered by getCampaignTypeConditionSQL against the IVR
     * participant's campaign; every other field uses the standard rendering.
     */
    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        if (CAMPAIGN_TYPE_FIELDNAME.equals(condition.field)) {
            return getCampaignTypeConditionSQL(condition, "ivr_part.campaign_fk");
        } else {
            return super.getConditionSQL(condition, isCustom);
        }
    }

    /**
     * Builds the field catalogue. Expressions refer to aliases joined by getMainTableName
     * (ivr_details, ivr_part, session, pstn_details, agent_details, module, branch, CRM, survey,
     * ivr_billing), and membership in the MODULE and CONTACT groups is what prepare reads to add
     * those joins.
     */
    protected RepFieldDefImpl[] makeFieldList() {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

        list.add(new RepFieldDefImpl(null, MODULE_COUNTER, "1", RepFieldType.RECORD_COUNTER, "(record counter)").setApplicableTo(new ReportKinds[0]));

        list.addAll(getAgentGroupFields("", "", AGENT_FIELDNAME, AGENT_GROUP_FIELDNAME, AGENT_DB_FIELD, "u",
                "ags.agent_group_fk"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, CALLS_CONTACT_ID, "session.crm_fk", RepFieldType.CRM_ID,
            "CONTACT ID").setAllowedActions(FieldAction.SEL_ORDER_CONDITION));

        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "contact_create_timestamp", "nullif(CRM.created_time,0)",
            RepFieldType.DATETIME, "CONTACT CREATE TIMESTAMP", "Date and time when contact has been created"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "contact_modified_timestamp", "CRM.modified", RepFieldType.DATETIME,
            "CONTACT MODIFIED TIMESTAMP", "Date and time when contact has been modified"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRMN*", "CRMN*", RepFieldType.PHONE_NUMBER, "(CONTACT NUMBERS)"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRM*", "CRM*", RepFieldType.STRING, "(CONTACT DATA)"));

        // A failure to read the CRM columns is logged, and the catalogue is built without them
        // instead of failing.
        try {
            list.addAll(context.getCRMNumberFields("session.crm_fk"));
            list.addAll(context.getCRMFields("session.crm_fk"));
        } catch (Exception e) {
            log.error("Failed to retrieve CRM columns for the report:", e);
        }

        // Time grouping fields are based on the IVR start time, under the name that
        // getTimestampFieldName and the time criterion use.
        list.addAll(getTimeGroupFields("ivr_details.start_time", CREATE_TIMESTAMP_FIELDNAME));
        addTimeIntervalField(list);

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, CALLS_FIELDNAME, "ivr_details.participant_fk",
                RepFieldType.LONG, "IVR SESSION ID").setTotalRowFunction(TotalRowFunction.COUNT).setAllowedActions(
                FieldAction.SEL_ORDER_CONDITION).setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, IVR_SCRIPT_FIELDNAME, "ivr_details.ivr_script_fk", RepFieldType.IVR_SCRIPT, "IVR SCRIPT",
                "ivr_script", "name", "id", "ivr_script"));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, MEDIA_TYPE_FIELDNAME, "ivr_part.media_type", I18nObjectType.MEDIA_TYPE.name(),
                RepFieldType.IVRMEDIATYPE, "MEDIA TYPE", "cdr_media_type", "name", "id", "cmt"));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, IS_VOICE_MEDIA_TYPE_FIELDNAME, "if(ivr_part.media_type=" + MediaType.VOICE.getId() + ", 1, 0)",
                RepFieldType.FLAG, "VOICE IVR").setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, IS_VISUAL_MEDIA_TYPE_FIELDNAME, "if(ivr_part.media_type=" + MediaType.VISUAL.getId()
                + ", 1, 0)", RepFieldType.FLAG, "VISUAL IVR").setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_duration", "ivr_details.duration+499", RepFieldType.DURATION, "IVR TIME",
                "IVR duration"));

        // IVR Amount, Rate
        if (context.getIVRAmountFieldsVisible()) {
            list.add(new RepFieldDefImpl(RepFieldGroup.IVR, IVR_RATE_FIELDNAME,
                    "if(module.module_type_fk=10, coalesce(ivr_billing.minute_rate, ivr_details.minute_rate), NULL)",
                    RepFieldType.DOUBLE, "IVR RATE", "IVR Minute rate"));

            list.add(new RepFieldDefImpl(RepFieldGroup.IVR, IVR_AMOUNT_FIELDNAME,
                    "if(module.module_type_fk=10, coalesce(ivr_billing.amount, ivr_details.amount), NULL)",
                    RepFieldType.DOUBLE, "IVR COST", "IVR cost"));
        }

        // Only for participants with bit value 16 set: the earliest end (start plus duration) of a
        // module flagged the same way, minus the IVR start; otherwise NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_time_to_abandon", "if( (ivr_part.flags&16"
                + ") > 0 , (select min(m.start_time+m.duration) from " + context.getCDRIVRModuleTableName() + " m join " + context.getCDRIVRBranchTableName()
                + " b ON b.id=m.cdr_ivr_branch_fk where b.participant_fk=ivr_details.participant_fk and (m.flags&16)>0 ) - ivr_details.start_time, NULL)",
                RepFieldType.DURATION, "IVR TIME TO ABANDON").setTotalRowFunction(TotalRowFunction.SUM));

        // min over no matching module is NULL, so the subtraction also gives NULL when no module
        // has bit value 4 set.
        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_time_to_first_prompt", "(select min(m.start_time) from "
                + context.getCDRIVRModuleTableName() + " m join " + context.getCDRIVRBranchTableName()
                + " b ON b.id=m.cdr_ivr_branch_fk where b.participant_fk=ivr_details.participant_fk and m.flags&4"
                + ">0 ) - ivr_details.start_time", RepFieldType.DURATION, "IVR TIME TO FIRST PROMPT").setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_time_to_first_queue", "(select min(m.start_time) from "
                + context.getCDRIVRModuleTableName() + " m join " + context.getCDRIVRBranchTableName() + " b ON b.id=m.cdr_ivr_branch_fk where b.participant_fk=ivr_details.participant_fk and m.module_type_fk in("
                + mergeValuesWithSeparator(", ", false, (byte) 1, 
                        (byte) 5, (byte) 17) 
                + ") ) - ivr_details.start_time", RepFieldType.DURATION, "IVR TIME TO FIRST QUEUE").setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, COMPLETED_IN_IVR_FIELDNAME, "if( (ivr_part.flags & 4"
                + ") > 0 , 1, 0)", RepFieldType.FLAG, "CALLS COMPLETED IN IVR").setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, DISCONNECTED_IN_IVR_FIELDNAME, "if( (ivr_part.flags & 16"
                + ") > 0 , 1, 0)", RepFieldType.FLAG, "CALLS DISCONNECTED IN IVR").setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, ABANDONED_IN_QUEUE_FIELDNAME, "if( (ivr_part.flags & 2"
                + ") > 0, 1, 0)", RepFieldType.FLAG, "CALLS ABANDONED IN QUEUE").setTotalRowFunction(TotalRowFunction.SUM));

        // 1 when the session has any agent-type participant, else 0; a correlated count, so it
        // does not depend on the agent_part join.
        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_transferred_to_agent", "(select if(count(a.id)>0,1,0) from " +
                    context.getCDRParticipantTableName() + " a  where a.participant_type_fk=" + ParticipantType.AGENT.getId()
                    + " and a.session_fk=session.id)", RepFieldType.FLAG, "CALLS TRANSFERRED TO AGENT").setTotalRowFunction(TotalRowFunction.SUM));

        // All module names of this IVR participant, in id order and joined by ':'; NULL when there
        // are none.
        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_path", "(select group_concat( m.name order by m.id separator ':') from "
                + context.getCDRIVRModuleTableName() + " m join " + context.getCDRIVRBranchTableName()
                + " b ON b.id=m.cdr_ivr_branch_fk where b.participant_fk=ivr_details.participant_fk)", RepFieldType.STRING, "IVR PATH")
                .allowWordWrap(true));

        // Each path field lists module names up to and including the first module passing its test
        // (the last one for agent transfer); with no match the cutoff is NULL, no module passes
        // and the result is NULL. When selected, makeQuery uses the IDS_GROUP cutoffs, which apply
        // the same tests, instead of these expressions.
        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_path_to_skill",
                        "(select group_concat( m1.name order by m1.id separator ':')"
                        + " from " + context.getCDRIVRModuleTableName() + " m1 join " + context.getCDRIVRBranchTableName() + " b1 ON b1.id=m1.cdr_ivr_branch_fk where b1.participant_fk=ivr_part.id and m1.id <="
                        + " (select min(m2.id) from " + context.getCDRIVRModuleTableName() + " m2 join " + context.getCDRIVRBranchTableName() + " b2 ON b2.id=m2.cdr_ivr_branch_fk where b2.participant_fk=ivr_part.id and m2.module_type_fk="
                        + 17 + " ))", RepFieldType.STRING, "PATH TO SKILL").allowWordWrap(true));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_path_to_agent",
                        "(select group_concat( m1.name order by m1.id separator ':')"
                        + " from " + context.getCDRIVRModuleTableName() + " m1 join " + context.getCDRIVRBranchTableName() + " b1 ON b1.id=m1.cdr_ivr_branch_fk where b1.participant_fk=ivr_part.id AND m1.id <="
                        + " (select min(m2.id) from " + context.getCDRIVRModuleTableName() + " m2 join " + context.getCDRIVRBranchTableName() + " b2 ON b2.id=m2.cdr_ivr_branch_fk where b2.participant_fk=ivr_part.id and m2.module_type_fk in ("
                        + mergeValuesWithSeparator(", ", false, (byte) 1, 
                                (byte) 17, (byte) 5) + ") ) )", 
                                RepFieldType.STRING, "PATH TO AGENT").allowWordWrap(true));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_path_to_abandon",
                        "(select group_concat( m1.name order by m1.id separator ':')"
                        + " from " + context.getCDRIVRModuleTableName() + " m1 join " + context.getCDRIVRBranchTableName() + " b1 ON b1.id=m1.cdr_ivr_branch_fk where b1.participant_fk=ivr_part.id AND m1.id <="
                        + " (select min(m2.id) from " + context.getCDRIVRModuleTableName() + " m2 join " + context.getCDRIVRBranchTableName() + " b2 ON b2.id=m2.cdr_ivr_branch_fk where b2.participant_fk=ivr_part.id and"
                        + " (m2.flags &16)>0 ))", 
                        RepFieldType.STRING, "PATH TO ABANDON").allowWordWrap(true));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_path_to_no_match",
                        "(select group_concat( m1.name order by m1.id separator ':')"
                        + " from " + context.getCDRIVRModuleTableName() + " m1 join " + context.getCDRIVRBranchTableName() + " b1 ON b1.id=m1.cdr_ivr_branch_fk where b1.participant_fk=ivr_part.id AND m1.id <="
                        + " (select min(m2.id) from " + context.getCDRIVRModuleTableName() + " m2 join " + context.getCDRIVRBranchTableName() + " b2 ON b2.id=m2.cdr_ivr_branch_fk where b2.participant_fk=ivr_part.id and"
                        + " (m2.flags &128)>0 ))", 
                        RepFieldType.STRING, "PATH TO NO MATCH").allowWordWrap(true));

        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_path_to_agent_transfer",
                        "(select group_concat( m1.name order by m1.id separator ':')"
                        + " from " + context.getCDRIVRModuleTableName() + " m1 join " + context.getCDRIVRBranchTableName() + " b1 ON b1.id=m1.cdr_ivr_branch_fk where b1.participant_fk=ivr_part.id and m1.id <="
                        + " (select max(m2.id) from " + context.getCDRIVRModuleTableName() + " m2 join " + context.getCDRIVRBranchTableName() + " b2 ON b2.id=m2.cdr_ivr_branch_fk where b2.participant_fk=ivr_part.id and m2.module_type_fk="
                        + 1 + " ) )", RepFieldType.STRING, "PATH TO AGENT TRANSFER").allowWordWrap(true));

        // Lists all of the participant's module names only when the session's first agent
        // participant (lowest id) comes after this IVR participant and has any bit of the mask set
        // in its flags; otherwise the subquery gives NULL, the comparison is not true and the
        // result is NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_path_with_max_agent_transfer",
                        "(select group_concat(m1.name order by m1.id separator ':')"
                        + " from " + context.getCDRIVRModuleTableName() + " m1 join " + context.getCDRIVRBranchTableName() + " b1 on b1.id=m1.cdr_ivr_branch_fk where b1.participant_fk=ivr_part.id and (select max(a.flags & "
                        + 68719505408L + ") from " + context.getCDRParticipantTableName() + " a where a.session_fk=session.id"
                        + " and a.participant_type_fk=" + ParticipantType.AGENT.getId() + " and a.id > ivr_part.id and a.id=(select min(id) "
                        + " from " + context.getCDRParticipantTableName() + " where session_fk=session.id and participant_type_fk=" + ParticipantType.AGENT.getId() 
                        + " ) ) != 0)",
                        RepFieldType.STRING, "PATH WITH MAX AGENT TRANSFER").allowWordWrap(true));

        // Packs five cutoffs, each left-padded with spaces to 25 characters so getIvrPathSql can
        // cut them by position: first module with bit value 16, first of types 1, 17 or 5, last of
        // type 1, first with bit value 128, first of type 17, which are the tests of the abandon,
        // agent, agent transfer, no match and skill path fields. A missing cutoff becomes 25
        // spaces; cutoff 12 becomes 23 spaces then '12'.
        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, IDS_GROUP,
                        "(select concat("
                        + "lpad(coalesce(min(case when m.flags & 16 > 0 then m.id else null end), ''), 25, ' '), "
                        + "lpad(coalesce(min(case m.module_type_fk when 1 then m.id when 17 then m.id when 5 then m.id else null end), ''), 25, ' '), "
                        + "lpad(coalesce(max(case m.module_type_fk when 1 then m.id else null end), ''), 25, ' '), "
                        + "lpad(coalesce(min(case when m.flags & 128 > 0 then m.id else null end), ''), 25, ' '), "
                        + "lpad(coalesce(min(case m.module_type_fk when 17 then m.id else null end), ''), 25, ' ') "
                        + ") from "
                            + context.getCDRIVRModuleTableName() + " m "
                        + "inner join " + context.getCDRIVRBranchTableName() + " b "
                            + "ON b.id = m.cdr_ivr_branch_fk "
                        + "where b.participant_fk = ivr_part.id "
                        + ")", 
                        RepFieldType.STRING, "IDS GROUP").setApplicableTo(new ReportKinds[0]));
        
        // Carries the IVR participant id that the ivr_paths subquery correlates on.
        list.add(new RepFieldDefImpl(RepFieldGroup.IVR, IVR_PART_ID, "ivr_part.id", RepFieldType.LONG, "IVR PART ID").setApplicableTo(new ReportKinds[0]));
    
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_call_id", "session.id", RepFieldType.LONG, "CALL ID", "Call session ID").setTotalRowFunction(
                TotalRowFunction.COUNT).setAllowedActions(FieldAction.SEL_ORDER_CONDITION).setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CALL_TYPE_FIELDNAME, "session.cdr_call_type_fk", I18nObjectType.CALL_TYPE.name(),
                RepFieldType.CALLTYPE, "CALL TYPE", "cdr_call_type", "name", "id", "ct"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, ANI_FIELDNAME, getANIsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", "pstn_details.ani"), RepFieldType.PHONE_NUMBER, "ANI"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DNIS_FIELDNAME, getDNISsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", "pstn_details.dnis"), RepFieldType.PHONE_NUMBER, "DNIS"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_handle_time", createNullIfLE0Sql("pstn_details.talk_duration+pstn_details.hold_duration+pstn_details.park_duration+pstn_details.consult_duration+pstn_details.acw_duration"), 
                RepFieldType.DURATION, "HANDLE TIME", "Call Handle Time including ACW and holds time")
                .setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_duration", "pstn_details.bill_end_time-pstn_details.bill_start_time+499", RepFieldType.DURATION, "CALL TIME", "Call duration")
                .setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CAMPAIGN_FIELDNAME, "ivr_part.campaign_fk", I18nObjectType.CAMPAIGN.name(),
                RepFieldType.CAMPAIGN, "CAMPAIGN", "pd_campaign", "name", "id", "campaign"));

        // The type label comes from the campaign's flags checked in a fixed order, so a campaign
        // with several of these bits gets the first matching localized label; none matching yields
        // NULL.
        list
                .add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_campaign_type", "ivr_part.campaign_fk", RepFieldType.CAMPAIGN_TYPE,
                        "CAMPAIGN TYPE", "pd_campaign", "(case when (campaign.flags & " + 524288 + ") then '" +
                        context.getLocalizer().getValue(ReportKeys.INBOUND) + "' " + "when (campaign.flags & " + 268435456
                        + ") then '" + context.getLocalizer().getValue(ReportKeys.AUTODIAL) + "' "
                        + "when (campaign.flags & " + 134217728 + ") then '"
                        + context.getLocalizer().getValue(ReportKeys.OUTBOUND) + "' end) ", "id", "campaign"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DISPOSITION_FIELDNAME, "session.disposition_fk", I18nObjectType.DISPOSITION.name(),
                RepFieldType.DISPOSITION, "DISPOSITION", "pd_disposition", "name", "id", "d"));

        // The three disposition group fields differ only in index 0, 1 or 2 and in their lookup
        // alias.
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "calls_disposition_group_a", "DISPOSITION GROUP A", 0, "dga"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "calls_disposition_group_b", "DISPOSITION GROUP B", 1, "dgb"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "calls_disposition_group_c", "DISPOSITION GROUP C", 2, "dgc"));

        // The session's disposition group values, ordered by group index and joined by ':'.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_disposition_path", "(select group_concat(dg.group_value order by dg.group_index separator ':') from "
                + context.getCDRDispositionInfoTableName() + " dg where dg.session_fk=session.id)", RepFieldType.STRING, "DISPOSITION PATH"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CALL_SURVEY_RESULT_FIELDNAME, "survey.disposition_fk", I18nObjectType.DISPOSITION.name(),
                RepFieldType.DISPOSITION, "CALL SURVEY RESULT", "pd_disposition", "name", "id", "sd"));

        // Module fields need module rows; their MODULE group makes prepare switch the base to
        // module level.
        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, IVR_MODULE_FIELDNAME, "module.name", RepFieldType.STRING, "MODULE"));

        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, IVR_MODULE_TYPE_FIELDNAME, "module.module_type_fk", I18nObjectType.IVR_MODULE_TYPE
                .name(), RepFieldType.IVR_MODULE_TYPE, "MODULE TYPE", "ivr_module_types", "typename", "id", "module_type"));

        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_time", "module.duration", RepFieldType.DURATION, "MODULE TIME").setTotalRowFunction(
                TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_start_timestamp", "module.start_time", RepFieldType.DATETIME, "MODULE START TIMESTAMP"));

        // Names of this participant's modules up to and including the current module row, in id
        // order.
        list.add(new RepFieldDefImpl(
                        RepFieldGroup.MODULE,
                        "module_path_to_module",
                        "(select group_concat( m1.name order by m1.id separator ':')"
                        + " from " + context.getCDRIVRModuleTableName() + " m1 join " + context.getCDRIVRBranchTableName() + " b1 ON b1.id=m1.cdr_ivr_branch_fk where b1.participant_fk=ivr_part.id"
                        + " AND m1.id <= module.id)",
                        RepFieldType.STRING, "PATH TO MODULE").allowWordWrap(true));

        // Clamped at zero so a module start earlier than the IVR start never gives a negative
        // time.
        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_time_to_module", "greatest(module.start_time-ivr_details.start_time,0)",
                RepFieldType.DURATION, "IVR TIME TO MODULE"));

        // Type 14 modules keep a number in user_input that module_query_latency reads, so this
        // field shows NULL for them.
        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_user_input", "if(module.module_type_fk<>"
                + 14 + ",module.user_input,NULL)", RepFieldType.STRING, "USER INPUT"));

        // One 'id,time,length,campaign' entry per non-deleted recording of this module, separated
        // by ';'; created is divided by 1000 for from_unixtime and converted from the system zone
        // to the report calendar's zone. Only modules of types 23, 21 and 22 can have entries, and
        // an empty result becomes NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_recordings", "(select nullif(group_concat(concat_ws(',', r.id, time(convert_tz(from_unixtime(r.created div 1000), 'System', '" 
                + context.getCalendar().getTimeZone().getID() + "')), r.length, r.pd_campaign_fk) separator ';'), '')" 
                + " from " + context.getRecordingsTableName() + " r where r.session_fk=session.id and r.deleted=0 AND r.module_fk=module.id AND module.module_type_fk in ("
                + mergeValuesWithSeparator(", ", false, (byte) 23, (byte) 21, (byte) 22)
                + "))", RepFieldType.RECORDING, "RECORDING").setAllowedActions(FieldAction.SEL_CONDITION));

        /* END Module tabular report-specific fields.*/

        /* START Query Summary tabular report-specific fields.*/
        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_query_latency", "if(module.module_type_fk=" + 14
                + ", coalesce(cast(module.user_input as unsigned),0), NULL)", RepFieldType.DURATION, "QUERY MODULE LATENCY")
                .setTotalRowFunction(TotalRowFunction.SUM));

        // Bit value 256 counts as a query timeout for type 14 modules here and as an input timeout
        // for other types in module_input_timeouts, so each module counts in at most one of the
        // two.
        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_query_timeout", "if(module.module_type_fk=" + 14
                + ", if(module.flags&" + 256 + ">0,1,0), NULL)", RepFieldType.FLAG, "QUERY MODULE TIMEOUT")
                .setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_query_error", "if(module.module_type_fk=" + 14
                + ", module.error_code_fk, NULL)", RepFieldType.STRING, "QUERY MODULE ERROR", "ivr_error_codes", "ivr_error.description", "code",
                "ivr_error"));

        /* END Query Summary tabular report-specific fields.*/

        /* Module time-based summary report specific fields.*/
        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_input_timeouts", 
                "if(module.module_type_fk<>" + 14 
                    + " AND module.flags&" + 256 + ">0,1,0)", 
                RepFieldType.FLAG, "INPUT TIMEOUTS").setTotalRowFunction(TotalRowFunction.SUM));

        // Shift-and-mask reads one bit as 0 or 1. Example: flags 1536 (512+1024) gives silence 1,
        // speech 1, DTMF 0 and termination 0.
        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_silence_timeouts", "(module.flags >> 9) & 1", RepFieldType.FLAG,
                "SILENCE TIMEOUTS").setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_input_attempts", "module.number_of_attempts", RepFieldType.INTEGER,
                "INPUT ATTEMPTS").setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_speech_inputs", "(module.flags >> 10) & 1", RepFieldType.FLAG,
                "SPEECH INPUTS").setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_dtmf_inputs", "(module.flags >> 11) & 1", RepFieldType.FLAG,
                "DTMF INPUTS").setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.MODULE, "module_terminations", "(module.flags >> 12) & 1", RepFieldType.FLAG,
                "TERMINATIONS").setTotalRowFunction(TotalRowFunction.SUM));

        /*END Module summary report-specific fields.*/
        return list.toArray(new RepFieldDefImpl[0]);
    }

    /**
     * Static, fixed list of the filters offered for this data source, each bound to a field name
     * from the constants above; the time period filter uses the same create timestamp field that
     * getTimestampFieldName returns.
     */
    private static CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();
        list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME,
                CREATE_TIMESTAMP_FIELDNAME, "Select time interval for report", null, null, true, false));

        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent group", CriteriaType.VALUE_LIST, RepFieldType.AGENT_GROUP,
                AGENT_GROUP_FIELDNAME, "Select agent groups for report", null, null, false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent", CriteriaType.VALUE_LIST, RepFieldType.AGENT, AGENT_FIELDNAME,
                "Select agents for report", null, null, false, true, Boolean.FALSE));

        list.add((new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN,
                CAMPAIGN_FIELDNAME, "Select campaigns for report", null, null, false, true)).setUseByDefault(true));

        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign Type", CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN_TYPE,
                CAMPAIGN_TYPE_FIELDNAME, "Select campaign types for report", null, null, false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Disposition", CriteriaType.VALUE_LIST, RepFieldType.DISPOSITION,
                DISPOSITION_FIELDNAME, "Select dispositions for report", null, null, false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.CALL, "Call type", CriteriaType.VALUE_LIST, RepFieldType.CALLTYPE, CALL_TYPE_FIELDNAME,
                "Select call types for report", null, null, false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.IVR, "Media Type", CriteriaType.VALUE_LIST, RepFieldType.IVRMEDIATYPE,
                MEDIA_TYPE_FIELDNAME, "Select IVR media types for report", null, null, false, false));

        list.add(new ReportCriteria(ReportCriteriaGroup.IVR, "Module", CriteriaType.STRING, RepFieldType.STRING, IVR_MODULE_FIELDNAME,
                "Select module names for report", "", "", false, false));

        list.add(new ReportCriteria(ReportCriteriaGroup.IVR, "IVR Script", CriteriaType.VALUE_LIST, RepFieldType.IVR_SCRIPT, IVR_SCRIPT_FIELDNAME,
                "Select IVR scripts for report", null, null, false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.IVR, "Module Type", CriteriaType.VALUE_LIST, RepFieldType.IVR_MODULE_TYPE,
                IVR_MODULE_TYPE_FIELDNAME, "Select module types to report on", null, null, false, true));

        return list;
    }

    /**
     * Builds the inner select list. setSelectFields rebuilds resultFields for the given entries
     * first, and checkForAltSQL runs on each item before its SQL is written.
     */
    @Override
    protected String makeFieldList(ArrayList<SQLSelFieldInfo> fields) throws SQLException {
        if (fields == null) {
			return "";
		}
        setSelectFields(fields);

        StringBuilder buf = new StringBuilder();
        for (RepFieldDefImpl item : resultFields) {
            if (buf.length() > 0) {
				buf.append(", ");
			}
            checkForAltSQL(item);
            // Datetime fields, and in summary reports lookup and crm_data_ fields, are passed on
            // as raw expressions with their alias; the ssq layer applies getFieldSQL to datetime
            // fields and to every field of a summary report, and joins lookups there. All other
            // fields get applyFormula and getFieldSQL here.
            if (item.typeIs(RepFieldType.DATETIME)
                || (isSummaryReport && (item.getLookupTable() != null
                    || item.getName().startsWith("crm_data_")))) {
                buf.append(item.getDBField() + " as " + item.getAlias());
            } else {
                buf.append(getFieldSQL(applyFormula(item)));
            }
        }

        // Same count(*) rule as the outer layer, so both layers add the count column under the
        // same condition.
        if (hasAggregates(resultFields)) {
            buf.append(", count(*)");
        }

        return buf.toString();
    }

    /**
     * Records each join in joinList and, for fields already rewritten to read from ssq, also in
     * ssqJoinList.
     */
    @Override
    protected void updateJoinsFor(RepFieldDefImpl field) {
        
        // translation joins are added only if locale is not en_US
        if (field.getI18nType() != null && !context.isEnUSLocale()) {
            // The text-key join and the translation join are added as a pair, and the ssq copy
            // keeps them together under the translation table alias.
            String joinTextKeyStr = RepFieldDefUtil.getJoinTextKeyString(field, context, false, useSecondDbField);
            String joinStr = RepFieldDefUtil.getJoinTranslationString(field, context, false, useSecondDbField);

            joinList.add(joinTextKeyStr);
            joinList.add(joinStr);

            addJoinToSsqList(field, joinTextKeyStr + " " + joinStr, field.getLookupTranslationTableAlias());
        }

        if (field.getLookupTable() != null) {
            // When the lookup table should show all its items, isRightJoinForTable selects that
            // join form and any extra condition from getAdditionalJoinCondition is ANDed on; a
            // null join string adds nothing.
            boolean showAllItems = isRightJoinForTable(field.getLookupTableAlias());
            String joinStr = RepFieldDefUtil.getJoinString(field, context, showAllItems, useSecondDbField);
            if (joinStr != null) {
                if (showAllItems) {
                    String addJoinStr = RepFieldDefUtil.getAdditionalJoinCondition(field, context);
                    if (addJoinStr != null) {
                        joinStr = joinStr + " AND " + addJoinStr;
                    }
                }
                joinList.add(joinStr);
                addJoinToSsqList(field, joinStr, field.getLookupTableAlias());
            }
        }
    }
    
    private void addJoinToSsqList(RepFieldDefImpl field, String join, String lookupTable) {
        // Only fields whose db field contains the ssq alias text, set by updateSsqFieldDBField,
        // are registered; a later join for the same alias replaces the earlier one.
        if(field.getDBField().contains(SSQ_TABLE)) {
            ssqJoinList.put(lookupTable, join);
        }
    }
    
    @Override
    public String getTimestampFieldName() {
        // Same field as the time period criterion, so the time filter and the timestamp field
        // always agree.
        return CREATE_TIMESTAMP_FIELDNAME;
    }
}
