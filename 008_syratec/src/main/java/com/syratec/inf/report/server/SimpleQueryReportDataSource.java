/*
 * Turns a report request into one SQL SELECT statement and runs it, while subclasses name the main
 * table and supply the field definitions. prepare stores the selected fields, conditions,
 * grouping, ordering and pivot settings and works out which fields need an alternate join. It then
 * builds the session setup statements, cleanup statements and query text. execute or
 * executeListUpdate passes all of these to the report context, which feeds the rows into a data
 * storage or a list updater. The built statements are held in instance fields shared by these
 * calls, and execute clears them when it finishes, so a later execute needs a new prepare. The
 * protected helpers return field definitions and SQL fragments for agents, times, voicemails,
 * phone numbers, dispositions and service level, which subclasses combine into their own field
 * lists.
 */
package com.syratec.inf.report.server;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportResultColumnLimitException;
import com.syratec.inf.report.interfaces.ReportResultSizeLimitException;
import com.syratec.inf.report.interfaces.SQLSelFieldInfo;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.google.common.collect.ImmutableMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jboss.logging.Logger;

public abstract class SimpleQueryReportDataSource extends ReportDataSourceBase {
    
	/**
	 * Names accepted by getVoicemailsGroupFields; a subclass passes the ones it wants and gets a
	 * definition only for those.
	 */
	protected static final String VOICEMAILS_PROCESSED = "voicemails_count";
	protected static final String VOICEMAILS_HANDLED = "voicemails_handled";
    protected static final String VOICEMAILS_DECLINED = "voicemails_declined";
    protected static final String VOICEMAILS_RETURNED_CALL = "voicemails_returned_call";
    protected static final String VOICEMAILS_TRANSFERRED = "voicemails_transfered";
    protected static final String VOICEMAILS_DELETED = "voicemails_deleted";
	protected static final String VOICEMAILS_HANDLE_TIME = "voicemails_handle_time";

    protected static final String LEFT_JOIN = " LEFT JOIN ";
    protected static final String MEDIA_TYPE_COND_PREFIX = "if(t.media_type_fk=";
    protected static final String USER_CUST = "user_cust";
    protected static final String FROM = "from ";    

    /**
     * Used by execute and executeListUpdate to log timings and failures, and by cancelQuery when
     * it is given no query id.
     */
    private static final Logger log = Logger.getLogger(SimpleQueryReportDataSource.class);
    /**
     * Fallback country expression used by the one-argument phoneCountry for numbers with neither
     * an 011 nor a + prefix; COALESCE yields the literal region name whenever the subquery gives
     * NULL.
     */
    private static final String DEFAULT_COUNTRY = "(COALESCE((select country_name from country_code where id=''), 'North American Region'))";
    /**
     * Statements run before the query in the same call to context.executeQuery; null when none are
     * needed, and reset to null by cleanupAfterExecution.
     */
    private Collection<String> preparatoryStatements = null;
    private Map<String, String> preparatoryStatementsMacros = null;
    /**
     * Query text built by makeQuery during prepare; null before prepare and after
     * cleanupAfterExecution.
     */
    private String sql;
    private Collection<String> cleanupStatements = null;
    
    /**
     * Comma-joined ids of the inbound, outbound and internal voicemail call types, placed inside
     * SQL IN (...) lists to test whether a session is a voicemail call.
     */
    public static final String vmCallType = mergeValuesWithSeparator(",", false, CallType.INBOUND_VM.getId(), CallType.OUTBOUND_VM.getId(), CallType.INTERNAL_VM.getId());

    /**
     * Rounds a millisecond expression to the nearest whole second, with halves going up: 1499
     * becomes (1999 div 1000)*1000 = 1000, and 1500 becomes (2000 div 1000)*1000 = 2000.
     */
    public static String roundUpSeconds(String name) {
        return new StringBuilder().append("((").append(name).append("+ 500) div 1000 * 1000)").toString();
    }
    
    /**
     * Only the first definition with a matching name decides the result. A name that matches no
     * definition, including a null pivot name, gives false, because String.equals(null) is false.
     */
    private boolean isFieldRequiresAltJoin(String name) {
        for(RepFieldDefImpl def : fieldDefs) {
            if(def.getName().equals(name)) {
                return def.isInGroup("CRMN") || def.isInGroup("CRM") || def.isInGroup("WORKSHEET") || def.isInGroup("CCF");
            }
        }
        return false;
    }
    /**
     * Collects the names of fields in the CRM, CRMN, WORKSHEET or CCF groups that appear in either
     * condition list, in the grouping, or as the pivot field. The HashSet keeps a field used in
     * several places only once, and null lists are skipped.
     */
    public HashSet<String> getCrmFieldListToJoin(ArrayList<WhereCondition> whereConditions, ArrayList<WhereCondition> customConditions, ArrayList<String> groupByFields, String pivotFieldName) {
        HashSet<String> res = new HashSet<String>();
        if (whereConditions != null) {
            for(WhereCondition cond : whereConditions) {
                if(isFieldRequiresAltJoin(cond.field)) {
                    res.add(cond.field);
                }
            }
        }
        if (customConditions != null){
	        for(WhereCondition cond : customConditions) {
	            if(isFieldRequiresAltJoin(cond.field)) {
	                res.add(cond.field);
	            }
	        }
        }
        if(groupByFields != null) {
            for(String field : groupByFields) {
                if(isFieldRequiresAltJoin(field)) {
                    res.add(field);
                }
            }
        }
        if(isFieldRequiresAltJoin(pivotFieldName)) {
            res.add(pivotFieldName);
        }
        return res;
    }    
    
    @Override
    public void prepare(ArrayList<SQLSelFieldInfo> selFields,            
        ArrayList<WhereCondition> whereConditions,
        ArrayList<WhereCondition> customConditions,
        String expression,
        ArrayList<String> groupByFields,
        ArrayList<String> orderByFields,
        String pivotFieldName,
        boolean pivotCalcRowTotal) throws SQLException, ReportException
    {
        // Null lists are replaced with empty ones so that makeQuery and its helpers can iterate
        // them without null checks.
        this.fieldList = selFields;
        this.setPivotFieldName(pivotFieldName);
        this.setPivotCalcRowTotal(pivotCalcRowTotal);
        if(groupByFields != null) {
            this.groupByFields = groupByFields;
        } else {
            this.groupByFields = new ArrayList<String>();
        }
        if(orderByFields != null) {
            this.orderByFields = orderByFields;
        } else {
            this.orderByFields = new ArrayList<String>();
        }
        if(whereConditions != null) {
            this.whereConditions = whereConditions;
        } else {
            this.whereConditions = new ArrayList<WhereCondition>();
        }
        if(customConditions != null) {
            this.customConditions = customConditions;
        } else {
            this.customConditions = new ArrayList<WhereCondition>();
        }
        this.customConditionsExpression = expression;
        // Passed the raw arguments rather than the normalised fields, which works because
        // getCrmFieldListToJoin skips null lists itself; makeQuery runs after this, so the join
        // set is ready before the SQL is built.
        fieldsToUseJoin = getCrmFieldListToJoin(whereConditions, customConditions, groupByFields, pivotFieldName);
        
        // Setup, cleanup and macros are gathered before makeQuery. On either exception the partial
        // state is cleared so that no half-built statements are left for execute.
        try {
            preparatoryStatements = getPreparatoryStatements();
            cleanupStatements = getCleanupStatements();
            preparatoryStatementsMacros = getPreparatoryStatementsMacros();
            sql = makeQuery();
        } catch (SQLException e) {
            cleanupAfterExecution();
            throw e;
        } catch (ReportException e) {
            cleanupAfterExecution();
            throw e;
        }
    }
    
    @Override
    public void cleanupAfterExecution() {
        // The lists are emptied and dropped and the query text is nulled, so any execute after
        // this point needs a new prepare. The macros map is not reset here.
        if (preparatoryStatements != null) {
            preparatoryStatements.clear();
            preparatoryStatements = null;
        }
        if (cleanupStatements != null) {
            cleanupStatements.clear();
            cleanupStatements = null;
        }
        sql = null;
    }

    public Collection<String> getPreparatoryStatements() throws SQLException {
        // For CSV output, the current group_concat_max_len is saved in a session variable before
        // the session limit is raised to the context's value. getCleanupStatements restores it
        // from that variable, so both must run on the same connection and in that order.
        if (isCSVFormat()) {
            Collection<String> res = new ArrayList<String>();
            res.add("SET @old_group_concat_max_len = @@group_concat_max_len");
            res.add("SET SESSION group_concat_max_len =" + context.getSqlGroupConcatMaxLength());
            return res;
        }
        // Null means no setup; it is passed to context.executeQuery as is.
        return null;
    }

    public Collection<String> getCleanupStatements() {
        if (isCSVFormat()) {
            Collection<String> res = new ArrayList<String>();
            res.add("SET SESSION group_concat_max_len = @old_group_concat_max_len");
            return res;
        }
        return null;
    }
    
    /**
     * Default of no macros; subclasses override it to supply values for the preparatory
     * statements.
     */
    public Map<String, String> getPreparatoryStatementsMacros() {
        return null;
    }    

    public abstract String getMainTableName() throws SQLException;
    
    /**
     * Appends the sorted join clauses to the subclass's table expression, for example the table
     * followed by its LEFT JOIN clauses.
     */
    public String getMainTableName(JoinConditionList joinList) throws SQLException {
        return getMainTableName() + makeJoinList(joinList);
    }
    
    public String makeJoinList(JoinConditionList tables) {       
        // With no joins the table expression is used alone.
        if( tables == null || tables.isEmpty()) {
            return "";
        } else {
            // sort the join conditions, then build the joins
            tables.sort();
            return tables.buildJoinsSQL();
        }
    }
    
    /**
     * Get SQL for building query to database
     * @throws SQLException
     * @throws ReportException
     */
    public String makeQuery() throws SQLException, ReportException {
        // The join list is emptied first because the field, order, group and where builders
        // register the joins they need as they run. Stale joins from an earlier build would
        // otherwise leak into this query.
        joinList.clear();
        overrideDynamicFields();
        String selFields = makeFieldList(fieldList);
        String orderFields = makeOrderByList(orderByFields, fieldList);
        String groupFields = makeGroupByList(groupByFields);
        String whereCondition = makeWhereList(whereConditions, customConditions, customConditionsExpression);
        StringBuilder buf = new StringBuilder();
        buf.append("SELECT ");
        buf.append(selFields);
        buf.append(" FROM ");
        // The FROM clause is built only after all four lists, so every join they registered is
        // included.
        buf.append(getMainTableName(joinList));
        // Each clause is added only when its list is non-empty; a full result looks like SELECT a
        // FROM t WHERE x GROUP BY g ORDER BY o LIMIT 100.
        if(whereCondition.length() > 0) {
            buf.append(" WHERE ");
            buf.append(whereCondition);
        }
        if(groupFields.length() > 0) {
            buf.append(" GROUP BY ");
            buf.append(groupFields);
        }
        if(orderFields.length() > 0) {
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
     * Extra definitions passed to the data storage; null by default, and subclasses override it to
     * add columns.
     */
    protected RepFieldDefImpl[] getExtendedFields() throws ReportException {
        return null;
    }

    
    /**
     * Execute query, get and copy result to storage for future use
     */
    @Override
    public RepDataStorage execute(long queryId, int dataSizeLimit, int columnsLimitCount) throws SQLException, ReportException {
        RepDataStorageImpl storage = null;
        try {
            long start = System.currentTimeMillis();
            // The column check runs before any storage is created, so a refused report allocates
            // nothing.
            if (!checkColumnsLimit(columnsLimitCount)) {
                throw new ReportResultColumnLimitException("Exceeded the maximum report columns limit of " + columnsLimitCount, columnsLimitCount);
            }
            storage = RepDataStorageImpl.createDataStorage(resultFields,
                pivotFieldName,
                pivotCalcRowTotal,
                getExtendedFields(),
                context,
                dataSizeLimit,
                columnsLimitCount);
            // The context runs the setup statements, the query and the cleanup statements, filling
            // the storage with the rows.
            context.executeQuery(queryId, preparatoryStatements, preparatoryStatementsMacros, sql, cleanupStatements, resultFields, storage);

            long end = System.currentTimeMillis();

            if (log.isDebugEnabled()) {
                // Elapsed time is printed in seconds, for example 2350 ms prints as 2.35.
                log.debug("rows fetched: " + storage.getRowCount() + ", time elapsed: " + (end-start)/1000.0);
            }

            return storage;
        } catch (ReportResultSizeLimitException e) {
            if(storage != null) {
                storage.close();
            }
            log.warn("Report data size limit exceeded: ", e);
            throw e;
        } catch (ReportException e) {
            if(storage != null) {
                storage.close();
            }
            log.error("Exception while executing data source query", e);
            throw e;
        } catch (SQLException e) {
            if(storage != null) {
                storage.close();
            }
            log.error("Exception while executing data source query", e);
            // The SQL failure is rethrown as a new SQLException that carries only the message
            // text.
            throw new SQLException(e.getMessage());
        } finally {
            // Runs on success and on failure, so the prepared statements are used by only one
            // execute.
            cleanupAfterExecution();
        }
    }

    @Override
    public void cancelQuery(long queryId) {
        // An id of zero means there is no running query, so it is only logged.
        if(queryId != 0) {
            context.cancelStatement(queryId);
        } else {
            log.warn("Attempt to cancel null query");
        }
    }

    @Override
    public ListUpdater executeListUpdate(long queryId, CustomerInfo customerInfo, ListUpdateParameters listUpdateParameters) throws SQLException, ReportException {
        
        ListUpdater listUpdater = null;

        try {
            long start = System.currentTimeMillis();

            // Looks for the first result column typed CRM_ID; its index tells the ListUpdater
            // which column holds the CRM id in each row.
            int crmRow = -1;
            for (int i=0; i < resultFields.length; i++) {
                if (resultFields[i].typeIs(RepFieldType.CRM_ID)) {
                    crmRow = i;
                    break;
                }
            }
            // Without such a column no list can be updated, so the call fails with a localised
            // message before any query runs.
            if (crmRow == -1) {
                throw new ReportException("CRM_ID column is not found", context.getLocalizer().getValue(ReportKeys.ERROR_CRM_ID_COLUMN_IS_NOT_FOUND));
            }
            listUpdater = new ListUpdater(context, customerInfo, listUpdateParameters, crmRow);

            // Runs the same prepared statements as execute, but sends the rows to the list updater
            // instead of a storage. The prepared statements are not cleared here.
            context.executeQuery(queryId, preparatoryStatements, preparatoryStatementsMacros, sql, cleanupStatements, resultFields, listUpdater);

            long end = System.currentTimeMillis();

            if (log.isDebugEnabled()) {
                log.debug("rows fetched, time elapsed: " + (end-start)/1000.0);
            }

            return listUpdater;
        } catch (ReportException e) {
            if(listUpdater != null) {
                listUpdater.close();
            }
            log.error("Exception while executing data source query", e);
            throw e;
        } catch (SQLException e) {
            if(listUpdater != null) {
                listUpdater.close();
            }
            log.error("Exception while executing data source query", e);
            throw new SQLException(e.getMessage());
        }
    }

    protected StringBuilder getAgentGroupJoinSql(String agentGroupFieldName, String agentDbField, String agsAlias) {
        StringBuilder result = new StringBuilder();
        // When the report groups by agent group, a plain LEFT JOIN gives one row for each group an
        // agent supervises, so each group forms its own bucket.
        if(isGroupedByField(agentGroupFieldName)) {
            result.append(" LEFT JOIN agent_group_supervisors ")
            .append(agsAlias)
            .append(" ON ")
            .append(agsAlias)
            .append(".user_fk = ")
            .append(agentDbField);
        } else {
            // Otherwise a derived table reduces each user to one row holding the lowest agent
            // group id, so rows are not duplicated. With alias ags the inner alias becomes
            // ags_int.
            String innerAlias = agsAlias+"_int";
            String where = "";
            WhereCondition w = findWhereConditionByFieldName(agentGroupFieldName);
            // A where condition on the agent group field is applied inside the derived table, so
            // the lowest id is taken only among the groups that match.
            if (w!=null){
            	where = " where " + innerAlias + ".agent_group_fk" + w.getSQL();
            }
            
            result.append(" LEFT JOIN (")
            .append("select ")
            .append(innerAlias)
            .append(".user_fk, min(")
            .append(innerAlias)
            .append(".agent_group_fk) as agent_group_fk ")
            .append("from agent_group_supervisors ")
            .append(innerAlias)
            .append(" ")
            .append(where)
            .append(" group by ")
            .append(innerAlias)
            .append(".user_fk) ")
            .append(agsAlias)
            .append(" ON ")
            .append(agsAlias)
            .append(".user_fk = ")
            .append(agentDbField);
        }
        
        return result;
    }
    
    /**
     * Returns seven agent definitions that read the user table through userTableAlias, plus one
     * for the agent group through the agent_group table with the fixed alias ag. Every definition
     * after the first names agentFieldName as its base grouping field. The email, extension and
     * name field names are fieldNamePart followed by a fixed suffix.
     */
    protected List<RepFieldDefImpl> getAgentGroupFields(String fieldNamePart, String displayPart, String agentFieldName,
            String agentGroupFieldName, String agentDbField, String userTableAlias, String agentGroupDbField) {
        List<RepFieldDefImpl> list = new ArrayList<>();
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, agentFieldName, agentDbField, RepFieldType.AGENT, displayPart + "AGENT", USER_CUST, "name", "id", userTableAlias));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, agentGroupFieldName, agentGroupDbField, RepFieldType.AGENT_GROUP, "AGENT GROUP", "agent_group", "name", "id", "ag").setBaseGroupingFieldName(agentFieldName));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, fieldNamePart + "agent_email", agentDbField, RepFieldType.EMAIL, "AGENT EMAIL", USER_CUST, "email", "id", userTableAlias).setBaseGroupingFieldName(agentFieldName));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, fieldNamePart + "agent_extension", agentDbField, RepFieldType.STRING, "EXTENSION", USER_CUST, "extension", "id", userTableAlias).setBaseGroupingFieldName(agentFieldName));            
        // nullif turns empty first, last and full names into NULL, so blank values are treated the
        // same as missing ones.
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, fieldNamePart + "agent_first_name", agentDbField, RepFieldType.STRING, "AGENT FIRST NAME", USER_CUST, "nullif(" + userTableAlias + ".first_name,'')", "id", userTableAlias).setBaseGroupingFieldName(agentFieldName));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, fieldNamePart + "agent_last_name", agentDbField, RepFieldType.STRING, "AGENT LAST NAME", USER_CUST, "nullif(" + userTableAlias + ".last_name,'')", "id", userTableAlias).setBaseGroupingFieldName(agentFieldName));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, fieldNamePart + "agent_full_name", agentDbField, RepFieldType.STRING, "AGENT NAME", USER_CUST, "nullif(" + userTableAlias + ".full_name,'')", "id", userTableAlias).setBaseGroupingFieldName(agentFieldName));
        return list;
    }

    /**
     * Returns thirteen definitions over the same timestamp column that differ only in the field
     * type, which decides how the value is bucketed: date, hour, half hour, month, weekday and so
     * on. Only the first takes the caller's name; the other twelve use fixed names.
     */
    protected List<RepFieldDefImpl> getTimeGroupFields(String dbTimeField, String fieldDefName) {
        List<RepFieldDefImpl> list = new ArrayList<>();
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, fieldDefName, dbTimeField, RepFieldType.DATETIME, "TIMESTAMP", "Date and time when call has been created").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_datetime_ms", dbTimeField, RepFieldType.DATETIME_MS, "TIMESTAMP MILLISECOND", "Date and time when call has been created").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_date", dbTimeField, RepFieldType.DATE, "DATE", "Day when call has been created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_time", dbTimeField, RepFieldType.TIME, "TIME", "Time when call has been created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_month", dbTimeField, RepFieldType.MONTH_OF_YEAR, "MONTH", "Month when call has been created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_day_of_week", dbTimeField, RepFieldType.DAY_OF_WEEK, "DAY OF WEEK", "Day of week when call has been created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_day_of_month", dbTimeField, RepFieldType.DAY_OF_MONTH, "DAY OF MONTH", "Day of month when call has been created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_hour00", dbTimeField, RepFieldType.HOUR, "HOUR"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_half_hour", dbTimeField, RepFieldType.DATE_HALF_HOUR, "HALF HOUR", "Half hour aligned timestamp when call has been created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_quarter_hour", dbTimeField, RepFieldType.DATE_QUARTER_HOUR, "QUARTER HOUR", "Quarter hour aligned timestamp when call has been created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_hour_of_day", dbTimeField, RepFieldType.HOUR_OF_DAY, "HOUR OF DAY", "Hour of day when call has been created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_hour", dbTimeField, RepFieldType.DATE_HOUR, "DATE AND HOUR", "Hour aligned timestamp when call has been created"));            
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_year", dbTimeField, RepFieldType.YEAR, "YEAR", "Year when call has been created"));
        return list;
    }    
    
    protected List<RepFieldDefImpl> getVoicemailsGroupFields(String... fields) {
    	
        List<RepFieldDefImpl> list = new ArrayList<>();
        
        // Definitions are added in the fixed order below whatever the order of the arguments;
        // unknown names are ignored, and a name given twice still yields one definition.
        List<String> requestedFields = Arrays.asList(fields);

        if (requestedFields.contains(VOICEMAILS_PROCESSED)) {
	        // Counts a voicemail call as 1 and any other call as NULL, so COUNT or SUM over it
	        // counts only voicemail calls. The expression needs the query to have a session alias.
	        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, 
	        		VOICEMAILS_PROCESSED, 
	        		"IF(session.cdr_call_type_fk IN (" + vmCallType + "),1,NULL)", 
	        		RepFieldType.INTEGER, 
	        		"VOICEMAILS"));
        }

        if (requestedFields.contains(VOICEMAILS_HANDLED)) {
	        // Each flag field is 1 or 0 for voicemail calls, depending on one bit of
	        // agent_part.flags, and NULL for other calls, so non-voicemail rows do not affect the
	        // totals. The query must have an agent_part alias.
	        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, 
	        		VOICEMAILS_HANDLED,
	                "IF(session.cdr_call_type_fk IN (" + vmCallType + "), "
	                		+ "IF ( agent_part.flags&" + 65536 + ">0,1,0)"
	                		+ ",NULL)", 
	        		RepFieldType.FLAG, 
	        		"VOICEMAILS HANDLED"));
        }
        
        if (requestedFields.contains(VOICEMAILS_DECLINED)) {
	        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, 
	        		VOICEMAILS_DECLINED, 
	        		"IF(session.cdr_call_type_fk IN (" + vmCallType + ")"
	        		+ ",IF(agent_part.flags&" + 4194304 + ">0,1,0)"
	        		+ ",NULL)", 
	        		RepFieldType.FLAG, 
	        		"VOICEMAILS DECLINED"));
        }
        
        if (requestedFields.contains(VOICEMAILS_RETURNED_CALL)) {
	        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, 
	        		VOICEMAILS_RETURNED_CALL, 
	        		"IF(session.cdr_call_type_fk IN (" + vmCallType + ")"
	        		+ ",IF(agent_part.flags&" + 2048 + ">0,1,0)"
	        		+ ",NULL)", 
	        		RepFieldType.FLAG, 
	        		"VOICEMAILS RETURNED CALL"));
        }

        if (requestedFields.contains(VOICEMAILS_TRANSFERRED)) {
	        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, 
	        		VOICEMAILS_TRANSFERRED, 
	        		"IF(session.cdr_call_type_fk IN (" + vmCallType + ")"
	        		+ ",IF(agent_part.flags&" + 268435456 + ">0,1,0)"
	        		+ ",NULL)", 
	        		RepFieldType.FLAG, 
	        		"VOICEMAILS TRANSFERRED"));
        }

        if (requestedFields.contains(VOICEMAILS_DELETED)) {
	        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, 
	        		VOICEMAILS_DELETED, 
	        		"IF(session.cdr_call_type_fk IN (" + vmCallType + ")"
	        		+ ",IF(agent_part.flags&" + 1024 + ">0,1,0)"
	        		+ ",NULL)", 
	        		RepFieldType.FLAG, 
	        		"VOICEMAILS DELETED"));
        }
        
        return list;
    }
    
    /**
     * Uses the localised form by default.
     */
    protected static String getANIsql(ReportContext context, String sessionId, String callType, String pstnANI) {
    	return getANIsql(context, sessionId, callType, pstnANI, true);
    }
    /**
     * For inbound voicemail calls the caller number is replaced by the largest voicemail number
     * found for the session through the participant tables; for any other call type the given ANI
     * expression is used. The arguments are SQL expressions and are placed into the text as they
     * are.
     */
    protected static String getANIsql(ReportContext context, String sessionId, String callType, String pstnANI, boolean isLocalized) {
    	String vmNumber = isLocalized ? context.localizePhoneNumber("vm.number") : "vm.number";
    	String ani = isLocalized ? context.localizePhoneNumber(pstnANI) : pstnANI;
    	return "IF(" + callType + "=" + CallType.INBOUND_VM.getId() + ",(" + 
    	"select max(" + vmNumber + ") from " + context.getVoicemailTableName() + " vm" +
    	" join " + context.getCDRParticipantVMSTableName() + " vms on vm.id=vms.voicemail_fk" +
    	" join " + context.getCDRParticipantTableName() + " vmp on vmp.id=vms.participant_fk" +
    	" where vmp.session_fk=" + sessionId +
    	")," + ani + ")";

    }
    protected static String getDNISsql(ReportContext context, String sessionId, String callType, String pstnDNIS) {
    	return getDNISsql(context, sessionId, callType, pstnDNIS, true);
    }    
    /**
     * Mirrors getANIsql, but the voicemail number replaces the dialled number for outbound
     * voicemail calls instead of inbound ones.
     */
    protected static String getDNISsql(ReportContext context, String sessionId, String callType, String pstnDNIS, boolean isLocalized) {
    	String vmNumber = isLocalized ? context.localizePhoneNumber("vm.number") : "vm.number";
    	String dnis = isLocalized ? context.localizePhoneNumber(pstnDNIS) : pstnDNIS;
    	return "IF(" + callType + "=" + CallType.OUTBOUND_VM.getId() + ",(" + 
    	"select max(" + vmNumber + ") from " + context.getVoicemailTableName() + " vm" +
    	" join " + context.getCDRParticipantVMSTableName() + " vms on vm.id=vms.voicemail_fk" +
    	" join " + context.getCDRParticipantTableName() + " vmp on vmp.id=vms.participant_fk" +
    	" where vmp.session_fk=" + sessionId +
    	")," + dnis + ")";
    }

    /**
     * Yields NULL unless the value is digits with an optional leading +. For an 011 or + prefix,
     * the next one, two and three digits are tried as ids and the smallest one present in
     * country_code is taken. For example +4420... tries 4, 44 and 442. Numbers without either
     * prefix give 1.
     */
    protected static String phoneCountryCode(String phoneSql) {
        return ReportUtil.format(
                "if(%(phone) REGEXP '^\\\\+?[0-9]+$',case when left(%(phone),3)='011' then " +
                        "(select min(country_code.id) from country_code where country_code.id in " +
                        "(right(left(%(phone),4),1)," +
                        "right(left(%(phone),5),2)," +
                        "right(left(%(phone),6),3))) " +
                        "when left(%(phone),1)='+' then " +
                        "(select min(country_code.id) from country_code where country_code.id in " +
                        "(right(left(%(phone),2),1)," +
                        "right(left(%(phone),3),2)," +
                        "right(left(%(phone),4),3))) " +
                        "else '1' end,NULL)"
                , ImmutableMap.of("phone",phoneSql));
    }
    /**
     * After removing +1, a 10-character number gives its first three digits, so +14155550100
     * becomes 4155550100 and then 415. A 14-character number starting 0111 gives the first three
     * of its last ten digits, so 01114155550100 also gives 415. Any other shape gives NULL.
     */
    protected static String phoneAreaCode(String phoneSql) {
        return ReportUtil.format(
                "if(%(phone) REGEXP '^\\\\+?[0-9]+$', " +
                        "case when char_length(replace(%(phone),'+1',''))=10 then " +
                        "(select left(replace(%(phone),'+1',''),3)) " +
                        "when char_length(%(phone))=14 and left(%(phone),4)='0111' then " +
                        "(select left(right(%(phone),10),3)) " +
                        "else NULL end, NULL)"
                , ImmutableMap.of("phone",phoneSql));
    }
    /**
     * Matches numbers the same way as phoneAreaCode, then looks up the state of the three-digit
     * prefix in area_code; a prefix with no row gives NULL.
     */
    protected static String phoneState(String phoneSql) {
        return ReportUtil.format(
                "if(%(phone) REGEXP '^\\\\+?[0-9]+$', " +
                        "case when char_length(replace(%(phone),'+1',''))=10 then " +
                        "(select state from area_code where id=left(replace(%(phone),'+1',''),3)) " +
                        "when char_length(%(phone))=14 and left(%(phone),4)='0111' then " +
                        "(select state from area_code where id=left(right(%(phone),10),3)) " +
                        "else NULL end, NULL)"
                , ImmutableMap.of("phone",phoneSql));
    }
    
    /**
     * Returns the country name rather than the id and has no digits-only check. A non-null number
     * with no prefix and no dot gets the default country, while a NULL number matches no branch
     * and gives NULL.
     */
    protected static String phoneCountry(String phoneSql) {
        return ReportUtil.format(
            "case when left(%(phone),3)='011' then " +
            "(select country_code.country_name from country_code where country_code.id in " + 
            " (right(left(%(phone),4),1)," +
            "right(left(%(phone),5),2)," +
            "right(left(%(phone),6),3))) "+
            "when left(%(phone),1)='+' then " +
            "(select country_code.country_name from country_code where country_code.id in " + 
            " (right(left(%(phone),2),1)," +
            "right(left(%(phone),3),2)," +
            "right(left(%(phone),4),3))) " + 
            "when %(phone) is not null and %(phone) not like '%.%' then "+DEFAULT_COUNTRY+" end", 
            ImmutableMap.of("phone",phoneSql) );
    }

    /**
     * Localized form of phoneCountry. fieldName goes into the table aliases, so each call within
     * one query needs its own fieldName to keep the aliases unique. The WHERE filters on
     * country_code itself, so a country with no text_key row for this domain gives the plain
     * country_name. The fallback here is id 1, not DEFAULT_COUNTRY.
     */
    protected static String phoneCountry(String phoneSql, String fieldName, long domainId, long localeId) {
        // For example, fieldName ani_country yields the aliases translation_ani_country and
        // text_key_ani_country.
        String lookupTranslation = "translation_" + fieldName;
        String lookupTextKey =  "text_key_" + fieldName;

        return "(" +
                "select coalesce(" + lookupTranslation+".value, cc.country_name) " +
                "from country_code cc " +
                "left join text_key " + lookupTextKey + " on " +
                    lookupTextKey + ".object_field='NAME' AND " +
                    lookupTextKey + ".object_type='" + I18nObjectType.COUNTRY_NAME + "' AND " +
                    lookupTextKey + ".domain_settings_fk=" + domainId + " AND " +
                    lookupTextKey + ".object_id=cc.id " +
                "left join translation " + lookupTranslation + " on " +
                    lookupTranslation + ".text_key_fk=" + lookupTextKey + ".id AND " +
                    lookupTranslation + ".lang_fk=" + localeId + " " +
                "WHERE cc.id = " + ReportUtil.format("(case when left(%(phone),3)='011' then " +
                "(select country_code.id from country_code where country_code.id in " +
                "(right(left(%(phone),4),1)," +
                "right(left(%(phone),5),2)," +
                "right(left(%(phone),6),3))) "+
                "when left(%(phone),1)='+' then " +
                "(select country_code.id from country_code where country_code.id in " +
                "(right(left(%(phone),2),1)," +
                "right(left(%(phone),3),2)," +
                "right(left(%(phone),4),3))) " +
                "when %(phone) is not null and %(phone) not like '%.%' then 1 end)", ImmutableMap.of("phone",phoneSql)) +
                ")";
    }
    /**
     * The en-US locale uses the untranslated form; any other locale uses the translated lookup
     * with the context's domain and locale ids.
     */
    protected static String phoneCountry(String phoneSql, String fieldName, ReportContext context) {
        if (context.isEnUSLocale()) {
            return phoneCountry(phoneSql);
        } else {
            return phoneCountry(phoneSql, fieldName, context.getDomainId(), context.getLocaleId());
        }
    }
    protected RepFieldDefImpl getDispositionGroupField(String fieldName, String displayName, int groupIndex, String tableAlias) {
        return getDispositionGroupField(RepFieldGroup.CALLS, fieldName, displayName, groupIndex, tableAlias);
    }
    /**
     * The key column text carries the extra condition tableAlias.group_index=groupIndex after
     * session_fk, so that condition is included wherever the key is placed and each field reads a
     * single disposition group.
     */
    protected RepFieldDefImpl getDispositionGroupField(RepFieldGroup fieldGroup, String fieldName, String displayName, int groupIndex, String tableAlias) {
        return new RepFieldDefImpl(fieldGroup, fieldName, "session.id", RepFieldType.STRING, displayName,
            context.getCDRDispositionInfoTableName(), "group_value", "session_fk and " + tableAlias + ".group_index="+groupIndex, tableAlias);
    }
    protected String getServiceLevelTemplate(String waitTimeSql, String isAnsweredCond, String mainCond, String flagsSql) {
        // Rows with the given bit of flagsSql set, and preview calls, are left out as NULL; a NULL
        // call type still counts as not preview.
        String ifCond = flagsSql + "&" + 35184372088832L + "=0 AND (agent_details.cdr_call_type_fk IS NULL OR agent_details.cdr_call_type_fk != " + CallType.PREVIEW.getId() + ")";
        // For included rows: if the wait exceeds soa_minimum_time or the call was answered, the
        // result is 1 when the call was answered within sl_threshold and 0 otherwise; shorter
        // unanswered waits give NULL. With a minimum of 3 and a threshold of 20, an answered wait
        // of 5 gives 1, an answered wait of 25 gives 0, and an unanswered wait of 2 gives NULL.
        // The ${...} placeholders are left in the text unresolved here.
        String svSql = createIfSql(
                ifCond,
                createIfSql(waitTimeSql + " > ${soa_minimum_time} OR " + isAnsweredCond,
                            createIfSql(waitTimeSql + " <= ${sl_threshold} AND " + isAnsweredCond,
                                        "1",
                                        "0"),
                            "NULL"),
                "NULL");

        // A mainCond, when given, wraps the whole expression, so rows failing it are also NULL.
        return mainCond == null ? svSql : createIfSql(mainCond, svSql, "NULL");
    }
    protected String getSOATemplate(String waitTimeSql, String isAnsweredCond, String mainCond) {
        // Gives the wait time only for answered calls, so an average over it covers answered calls
        // only; other rows are NULL.
        String soaSql = createIfSql(isAnsweredCond, waitTimeSql, "NULL");
        return mainCond == null ? soaSql : createIfSql(mainCond, soaSql, "NULL");
    }
    /**
     * Returns the query built by the last prepare, or null before prepare and after
     * cleanupAfterExecution.
     */
    public String getSql() {
        return sql;
    }
}
