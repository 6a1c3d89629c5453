/*
 * Builds the list-records report: each list record is joined with its contact, its phone numbers
 * and its per-campaign dialing state. getPreparatoryStatements first picks campaign ids
 * (getCampaignIds) and then list ids (getListIds). It emits SQL that fills the temporary tables
 * LR_LISTS and LR_CAMPAIGNS from the per-list and per-campaign tables, in id-range batches.
 * getMainTableName then joins those tables with the CRM, number, list-state and campaign tables,
 * and getCleanupStatements drops them. getCampaignIds stores auto-selected ids in
 * autoSelectedCampaignIds and may shrink the list condition, and the later steps read both.
 * Campaign and list limits come from a system property, then a global config value, then a
 * per-domain config value, each falling back to the one before.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.campaign.nlm.db.RecordSkipReason;
import com.syratec.cc.campaign.nlm.db.RecordState;
import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.RepVelocityTemplates;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.ReportExecutionCancelledException;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.RepDataSourceDefImpl;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportVelocityDriver;
import com.syratec.inf.report.server.ResourceSemaphore;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;
import com.syratec.inf.report.server.StringSwapCollection;
import com.syratec.util.VccConfigUtils;
import com.google.common.collect.ImmutableMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class ListDataSource extends SimpleQueryReportDataSource {

    /**
     * Field names whose SQL is not set in makeFieldList; getRepFieldDef supplies it from a
     * Velocity template keyed by these names.
     */
    private static final String FINAL_LIST_RECORDS_FIELDNAME = "final_list_records";
    private static final String PROFILE_DISABLED_NUMBERS_FIELDNAME = "profile_disabled_numbers";
    private static final String DND_LIST_RECORDS_FIELDNAME = "dnd_list_records";
    private static final String DNC_LIST_RECORDS_FIELDNAME = "dnc_list_records";
    private static final String UNREACHABLE_LIST_RECORDS_FIELDNAME = "unreachable_list_records";
    private static final String IN_PROGRESS_LIST_RECORDS_FIELDNAME = "in_progress_list_records";
    private static final String NEW_LIST_RECORDS_FIELDNAME = "new_list_records";
    private static final String CAMPAIGN_STATUS_FIELDNAME = "campaign_status";

    /**
     * Class-wide logger for batching progress, semaphore statistics and the failures that are
     * caught and logged in this class.
     */
    private static final Logger log = Logger.getLogger(ListDataSource.class); 

    /**
     * Name used both as a report field and as a criterion; getCampaignIds and getListIds read the
     * where condition stored under it.
     */
    public static final String CAMPAIGN_FIELDNAME = "campaign_name";
    static final String LAST_AGENT_GROUP_FIELDNAME = "last_agent_group";
    static final String LAST_AGENT_FIELDNAME = "agent_name";
    public static final String CAMPAIGN_TYPE_FIELDNAME = "campaign_type";

    public static final String LIST_NAME_FIELDNAME = "list_name";
    static final String LAST_DISPOSITION_FIELDNAME = "last_disposition";
    /**
     * Used alone as the overall max-attempts flag and as a prefix: makeFieldList appends each
     * number field's name to build the per-number max-attempts flags.
     */
    static final String MAX_ATTEMPTS_REACHED_FIELDNAME = "max_attempts_";
    /**
     * Criterion only, flagged DO_NOT_USE_IN_WHERE in makeCriteriaList; getConditionSQL expands it
     * into an OR over the three crm_number fields.
     */
    static final String PHONE_NUMBER_CRITERIA = "phone_number";

    /**
     * Serves as the timestamp field and the time-period criterion; its condition also filters
     * which rows are copied into LR_LISTS.
     */
    static final String TIME_ADDED_FIELDNAME = "record_added_time";

    /**
     * Qualified with the alias "list" of the main query; getPreparatoryStatements strips this
     * prefix so the same condition can run against pd_list_<id> directly.
     */
    private static String TIME_ADDED_DB_FIELD = "list.time_added";
    /**
     * Refers to the LR_CAMPAIGNS alias campaign_state that getMainTableName sets up.
     */
    private static String LAST_AGENT_DB_FIELD = "campaign_state.last_agent_id";
    
    /**
     * The plain, date and date-and-hour consideration fields share one template in getRepFieldDef;
     * the N1 to N3 names map to per-number templates.
     */
    static final String CONSIDERATION_TIME_FIELDNAME = "consideration_time"; 
    static final String CONSIDERATION_TIME_DATE_FIELDNAME = "consideration_time_date"; 
    static final String CONSIDERATION_TIME_DATE_AND_HOUR_FIELDNAME = "consideration_time_date_and_hour"; 
    /**
     * These names match the per-number fields that makeFieldList builds as
     * consideration_time_for_<name> when the number fields are named crm_number_1 to crm_number_3,
     * the names getConditionSQL looks up.
     */
    static final String CONSIDERATION_TIME_N1_FIELDNAME = "consideration_time_for_crm_number_1";
    static final String CONSIDERATION_TIME_N2_FIELDNAME = "consideration_time_for_crm_number_2";
    static final String CONSIDERATION_TIME_N3_FIELDNAME = "consideration_time_for_crm_number_3";

    /**
     * Created on first use by the synchronized getVeloDriver, bound to the context's partition.
     */
    private ReportVelocityDriver veloDriver = null;
    /**
     * Stays null unless getCampaignIds had to pick campaigns itself; when non-empty,
     * getMainTableName limits the pd_list_state join to these campaigns.
     */
    private Set<Long> autoSelectedCampaignIds;

    /**
     * Resolved once per instance for the context's domain in the constructor; a value of 0 turns
     * the limit off wherever the code checks it.
     */
    private final int campaignsNumLimit;
    private final int listsNumLimit;

    /**
     * Fallback limits used when the system property is absent or invalid.
     */
    public final static Integer CAMPAIGNS_NUM_LIMIT_DEFAULT = 5;
    public final static Integer LISTS_NUM_LIMIT_DEFAULT = 5;
    
    /**
     * First level of the limit chain: the system property as an Integer is turned back into a
     * string so getCorrectNumLimit can validate it the same way as the config values.
     */
    public final static int CAMPAIGNS_NUM_LIMIT_PROPS  = getCorrectNumLimit(PropUtil.getSystemPropertyInt("five9.inf.report.server.datasources.ListDataSource.CAMPAIGNS_NUM_LIMIT", CAMPAIGNS_NUM_LIMIT_DEFAULT).toString(), CAMPAIGNS_NUM_LIMIT_DEFAULT);
    public final static int LISTS_NUM_LIMIT_PROPS      = getCorrectNumLimit(PropUtil.getSystemPropertyInt("five9.inf.report.server.datasources.ListDataSource.LISTS_NUM_LIMIT", LISTS_NUM_LIMIT_DEFAULT).toString(), LISTS_NUM_LIMIT_DEFAULT);

    /**
     * Second level: the global config value; its default argument is the property-level limit, so
     * a missing key and an invalid value both yield CAMPAIGNS_NUM_LIMIT_PROPS.
     */
    public final static int CAMPAIGNS_NUM_LIMIT_GLOBAL = getCorrectNumLimit(VccConfigUtils.getPropertyValue("com.syratec.inf.report.server.datasources.campaigns_num_limit.global", Integer.toString(CAMPAIGNS_NUM_LIMIT_PROPS)), CAMPAIGNS_NUM_LIMIT_PROPS);
    public final static int LISTS_NUM_LIMIT_GLOBAL = getCorrectNumLimit(VccConfigUtils.getPropertyValue("com.syratec.inf.report.server.datasources.lists_num_limit.global", Integer.toString(LISTS_NUM_LIMIT_PROPS)), LISTS_NUM_LIMIT_PROPS);

    /**
     * Key prefixes; the domain id is appended to read a per-domain override.
     */
    private final static String CAMPAIGNS_NUM_LIMIT_DOMAIN = "com.syratec.inf.report.server.datasources.campaigns_num_limit.domain.";
    private final static String LISTS_NUM_LIMIT_DOMAIN = "com.syratec.inf.report.server.datasources.lists_num_limit.domain.";

    /**
     * Accepts only strings made entirely of digits, so signs, spaces, blanks and null all give
     * defaultValue. Values above 10000 are rejected as well. For example "250" gives 250, "20000"
     * gives the default, "-3" gives the default, and "0" gives 0, which callers treat as no limit.
     */
    public static int getCorrectNumLimit(String value, int defaultValue) {
        if (value != null && value.matches("\\d+")) {
            int limit = Integer.parseInt(value);
            return limit > 10000 ? defaultValue : limit;
        }
        return defaultValue;
    }
    
    /**
     * Third level: for domain 42 it reads the campaigns prefix followed by "42", falling back to
     * CAMPAIGNS_NUM_LIMIT_GLOBAL when the key is missing or invalid.
     */
    public static int getCampaignsNumLimit(long domainId) {
        return getCorrectNumLimit(VccConfigUtils.getPropertyValue(CAMPAIGNS_NUM_LIMIT_DOMAIN+domainId, Integer.toString(CAMPAIGNS_NUM_LIMIT_GLOBAL)), CAMPAIGNS_NUM_LIMIT_GLOBAL);
    }

    /**
     * Same lookup for lists, falling back to LISTS_NUM_LIMIT_GLOBAL.
     */
    public static int getListsNumLimit(long domainId) {
        return getCorrectNumLimit(VccConfigUtils.getPropertyValue(LISTS_NUM_LIMIT_DOMAIN+domainId, Integer.toString(LISTS_NUM_LIMIT_GLOBAL)), LISTS_NUM_LIMIT_GLOBAL);
    }

    
    /**
     * Builds a full instance only to return its definition, so the constructor's field and
     * criteria lookups through the context run here as well.
     */
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
        ListDataSource ds = new ListDataSource(context);
        return ds.getDef();
    }    
    
    /**
     * Unbatched path: each id fills every %1$d of the pattern, and each insert is followed by its
     * own COMMIT, so the copy is committed one table at a time.
     */
    public static void composeQueries(Collection<String> result, Collection<Long> ids, String pattern) {
        for(Long id : ids) {
            result.add(String.format(pattern, id));
            result.add("COMMIT");
        }
    }

    static final public String NAME = "ListDS";

    @Override 
    public Map<String,String> getPreparatoryStatementsMacros() {
        HashMap<String, String> res = new HashMap<String, String>();
        res.put("${campaignCopySQL}", " "+
	      "a.crm_fk crm_fk, state, redial_attempt, last_call_id, last_agent_id, nullif(skip_time*1000,0) skip_time, skip_reason, "+
	      "nullif(create_time*1000,0) camp_create_time, nullif(consideration_time*1000,0) consideration_time, "+
	      "nullif(n1.last_disposition_time*1000,0) n1_last_disposition_time, nullif(n2.last_disposition_time*1000,0) n2_last_disposition_time, nullif(n3.last_disposition_time*1000,0) n3_last_disposition_time, "+
	      "n1.last_disposition n1_last_disposition, n2.last_disposition n2_last_disposition, n3.last_disposition n3_last_disposition, "+
	      "nullif(n1.last_reset_time*1000,0) n1_reset_time, nullif(n2.last_reset_time*1000,0) n2_reset_time, nullif(n3.last_reset_time*1000,0) n3_reset_time, "+
	      "n1.dial_attempt n1_dial_counter, n2.dial_attempt n2_dial_counter, n3.dial_attempt n3_dial_counter, "+
	      "n1.reset_counter n1_reset_counter, n2.reset_counter n2_reset_counter, n3.reset_counter n3_reset_counter, "+
	      "if(crm_n1.number is not null, nullif(n1.next_dial_time*1000,0), null) n1_next_dial_time, "+
	      "if(crm_n2.number is not null, nullif(n2.next_dial_time*1000,0), null) n2_next_dial_time, "+
	      "if(crm_n3.number is not null, nullif(n3.next_dial_time*1000,0), null) n3_next_dial_time, "+
	      "coalesce(n1.dial_attempt,0)+coalesce(n2.dial_attempt,0)+coalesce(n3.dial_attempt,0) dial_attempt ");
	return res;
    }

    /**
     * Id bounds and row count of one merged batch that readIdRanges returns.
     */
    private static class IdRange {
        public long minId;
        public long maxId;
        public long count;
    }

    // merges consecutive id buckets into ranges holding at most 'batch' rows
    private static Collection<IdRange> readIdRanges(Statement stmt, String sql, long batch) throws SQLException {
        // Reads columns 2 to 4 as min id, max id and count, and ignores the bucket key in column
        // 1. A row is added to the current range only while the total stays within batch;
        // otherwise it opens a new range. With batch 100000 and bucket counts 60000, 30000 and
        // 50000, the first two merge into one range of 90000 rows, and the third starts a second
        // range.
        ArrayList<IdRange> result = new ArrayList<IdRange>();
        IdRange lastItem = null;
        try (ResultSet rs = stmt.executeQuery(sql)) {
            while(rs.next()) {
                long minId = rs.getLong(2);
                long maxId = rs.getLong(3);
                long count = rs.getLong(4);
                // The first row always opens a range, because lastItem is still null at that
                // point.
                if(lastItem!=null && lastItem.count+count<=batch) {
                    lastItem.count += count;
                    if(lastItem.minId>minId) {
                        lastItem.minId = minId;
                    }
                    if(lastItem.maxId<maxId) {
                        lastItem.maxId = maxId;
                    }
                } else {
                    lastItem = new IdRange();
                    lastItem.minId = minId;
                    lastItem.maxId = maxId;
                    lastItem.count = count;
                    result.add(lastItem);
                }
            }
        }    
        return result;
    }

    @Override
    public Collection<String> getPreparatoryStatements() throws SQLException {
        // Campaigns must be resolved before lists: getCampaignIds may shrink the list condition's
        // values and sets autoSelectedCampaignIds, and both affect getListIds and
        // getMainTableName.
        Set<Long> campaignIds = getCampaignIds();
        Set<Long> listIds = getListIds(campaignIds);
        String timeAddedCondition = null;
        // Only the first time-added condition is used; the loop breaks after it, even when
        // getConditionSQL returned null.
        for (WhereCondition cond : whereConditions) {        
            if (!TIME_ADDED_FIELDNAME.equals(cond.field)) continue;

            timeAddedCondition = getConditionSQL(cond, false);
            if (timeAddedCondition != null) {
                // Replaces "list.time_added" with the bare column name so the condition can be
                // placed inside "select ... from pd_list_<id>", where the alias "list" does not
                // exist.
                timeAddedCondition = timeAddedCondition.replaceAll(TIME_ADDED_DB_FIELD, "time_added");
            } 
            break;
        }

        Collection<String> stmts = new StringSwapCollection(2000);
        // Dropping first lets a leftover table from an earlier run on the same connection be
        // replaced instead of making CREATE fail.
        stmts.add("drop table if exists LR_LISTS");
        stmts.add("drop table if exists LR_CAMPAIGNS");

        // The primary key on list_fk and id keeps one row per record and list; the indexes serve
        // the time-added filter and the crm_fk joins in getMainTableName.
        stmts.add( 
            "CREATE TEMPORARY TABLE LR_LISTS(" +
                " `list_fk` bigint NOT NULL," +
                " `id` bigint NOT NULL," +
                " `crm_fk` bigint not null," + 
                " `time_added` bigint NULL," +
                " PRIMARY KEY(`list_fk`,`id`)," +
                " INDEX time_added_index(`time_added`)," +
                " INDEX crm_fk_index(`crm_fk`)" +
                ") ENGINE=InnoDB");

        // The column order here must match the order of the select list in the ${campaignCopySQL}
        // macro, because the inserts copy by position.
        stmts.add( 
            "CREATE TEMPORARY TABLE LR_CAMPAIGNS(" + 
              " `campaign_fk` bigint not null, " +
              " `crm_fk` bigint not null, " +
              " `state` tinyint not null, " +
              " `redial_attempt` tinyint not null, " +
              " `last_call_id` bigint null, " +
              " `last_agent_id` bigint null, " +
              " `skip_time` bigint null, " +
              " `skip_reason` tinyint not null, " +
              " `camp_create_time` bigint null, " +
              " `consideration_time` bigint null, " +
              " `n1_last_disposition_time` bigint null, " +
              " `n2_last_disposition_time` bigint null, " +
              " `n3_last_disposition_time` bigint null, " +
              " `n1_last_disposition` bigint null, " +
              " `n2_last_disposition` bigint null, " +
              " `n3_last_disposition` bigint null, " +
              " `n1_reset_time` bigint null, " +
              " `n2_reset_time` bigint null, " +
              " `n3_reset_time` bigint null, " +
              " `n1_dial_counter` int unsigned null, " +
              " `n2_dial_counter` int unsigned null, " +
              " `n3_dial_counter` int unsigned null, " +
              " `n1_reset_counter` tinyint null, " +
              " `n2_reset_counter` tinyint null, " +
              " `n3_reset_counter` tinyint null, " +
              " `n1_next_dial_time` bigint null, " +
              " `n2_next_dial_time` bigint null, " +
              " `n3_next_dial_time` bigint null, " +
              " `dial_attempt` int unsigned not null, " + 
              " PRIMARY KEY(`campaign_fk`, `crm_fk`)" +
         ") ENGINE=InnoDB");

        // Rows per copy statement, defaulting to 100000; a value of 0 or less switches to one
        // unbatched insert per list and per campaign.
        long batch = PropUtil.getSystemPropertyLong("five9.inf.report.server.datasources.ListDataSource.LR_CAMPAIGNS_batch", 100*1000L);
        // Empty when there is no time condition; otherwise the same filter is used both for
        // counting ids and for copying rows, so the ranges match what gets inserted.
        String timeFilterWhere = (timeAddedCondition != null) ? (" where ( " + timeAddedCondition + " ) ") : "";
        // %1$d is the list id, used both as the constant list_fk value and in the source table
        // name pd_list_<id>.
        String listQueryTemplate = "insert into LR_LISTS select %1$d list_fk, id, crm_fk, time_added from pd_list_%1$d" + timeFilterWhere;

	// Joins the campaign's per-type number state (types 1 to 3) to fill the n1 to n3 columns, and
	// the CRM number rows by type, which the macro's crm_nX checks use.
	String campaignQueryTemplate = "insert into LR_CAMPAIGNS " +
	    "select %1$d campaign_fk,${campaignCopySQL}" +
	    "from pd_campaign_%1$d_state a " +
	    "Left Join pd_campaign_%1$d_number_state n1 on a.crm_fk=n1.crm_fk and n1.type=1 " +
	    "Left Join pd_campaign_%1$d_number_state n2 on a.crm_fk=n2.crm_fk and n2.type=2 " +
	    "Left Join pd_campaign_%1$d_number_state n3 on a.crm_fk=n3.crm_fk and n3.type=3 " +
            "left join " + context.getCrmNumbersTableName() + " crm_n1 on a.crm_fk=crm_n1.crm_fk and crm_n1.type=1 " +
            "left join " + context.getCrmNumbersTableName() + " crm_n2 on a.crm_fk=crm_n2.crm_fk and crm_n2.type=2 " +
            "left join " + context.getCrmNumbersTableName() + " crm_n3 on a.crm_fk=crm_n3.crm_fk and crm_n3.type=3"
	    ;

        // split the copy statements into id-range batches
        if( batch > 0 ) {
            // Batching needs a live connection to measure id distributions before any copy
            // statement is built.
            log.debug("LR_CAMPAIGNS batch="+batch);
            // synchronize report execution per data source
            ResourceSemaphore.SemaphoreHandle semaphore = null;

            Connection conn = null;
            Statement stmt = null;
            try {
                // Uses the report data source name, or "MainDB" when none is set, as the semaphore
                // key. The semaphore is acquired before the connection opens, so these bucket
                // queries are throttled together with other report runs on that database.
                String repDsName = context.getDBInfo() != null && context.getDBInfo().repDsName != null ? context.getDBInfo().repDsName : "MainDB";
                semaphore = ReportContext.dataSourceSemaphores.acquire(repDsName);

                conn = DBCon.getRepCustomerConnection(context.getDBInfo());

                // One forward-only, read-only statement with the report query timeout is reused
                // for every bucket query below.
                stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                stmt.setQueryTimeout(DBCon.REPORT_QUERY_TIMEOUT);
                long ts;
             
                {
                    for(Long listId : listIds) {
                        ts = System.currentTimeMillis();
                        // Groups ids into buckets of batch consecutive ids; with batch 100000, id
                        // 250123 falls in bucket 2. readIdRanges then merges neighbouring buckets
                        // into ranges of at most batch rows.
                        String q = "SELECT id div "+batch+", min(id), max(id), count(id) FROM pd_list_"+listId+timeFilterWhere+" GROUP BY 1";
                        Collection<IdRange> ranges = readIdRanges(stmt, q, batch);
                        for(IdRange range : ranges) {
                            // listQueryTemplate already ends in WHERE when a time filter exists,
                            // so the id range is joined with AND. Without a filter the range opens
                            // its own WHERE, giving for list 7: "... from pd_list_7 WHERE id
                            // BETWEEN 1 AND 99999".
                            stmts.add(
                                String.format(listQueryTemplate,listId) +
                                ((timeAddedCondition != null) ? " AND " : " WHERE ") +
                                " id BETWEEN "+range.minId+" AND "+range.maxId);
                            stmts.add("COMMIT"); 
                        }
                        log.debug("LR_LISTS "+ranges.size()+" statements were generated for list.id="+listId+" in "+ (System.currentTimeMillis() - ts)+" ms");
                    }
                }
                for(Long campaignId : campaignIds) {
                  ts = System.currentTimeMillis();
                  // Campaign state is bucketed by crm_fk and not time-filtered, because time_added
                  // exists only on list rows.
                  String q = "SELECT (crm_fk div "+batch+") r, min(crm_fk), max(crm_fk), count(crm_fk) FROM pd_campaign_"+campaignId+"_state GROUP BY r";
                  Collection<IdRange> ranges = readIdRanges(stmt, q, batch);
                  for(IdRange range : ranges) {
                    // The range applies to a.crm_fk, qualified because the joined number tables
                    // also have crm_fk columns.
                    stmts.add(
                        String.format(campaignQueryTemplate,campaignId) +
                        " WHERE a.crm_fk BETWEEN "+range.minId+" AND "+range.maxId);
                    stmts.add("COMMIT"); 
                  }
                  log.debug("LR_CAMPAIGNS "+ranges.size()+" statements were generated for campaign.id="+campaignId+" in "+ (System.currentTimeMillis() - ts)+" ms");
                }

            } catch (NamingException e) {
                // On either caught exception the method logs and falls through, returning the
                // statements added before the failure.
                log.error("getPreparatoryStatements(): LR_CAMPAIGNS error obtaining RepCustomerConnection");
            } catch( ReportExecutionCancelledException ee ) {
                log.error("getPreparatoryStatements(): ReportExecutionCancelledException "+ee);
            } finally {
                // The statement and connection are closed, and the semaphore is released only if
                // it was acquired, whether the batching succeeded or not.
                SqlUtil.close(stmt);
                SqlUtil.close(conn);

                if(semaphore != null) {
                    semaphore.release();
                    log.debug("DS Semaphore : " + semaphore.toString() + "  stats: " + semaphore.getStats().toString());
                }
            }
          
        } else {
            // Whole-table copies: one insert and COMMIT per list, then per campaign.
            composeQueries(stmts, listIds, listQueryTemplate);
            composeQueries(stmts, campaignIds, campaignQueryTemplate);
        }

        return stmts;
    }

    @Override
    public Collection<String> getCleanupStatements() {
        // Drops both temporary tables created by getPreparatoryStatements.
        ArrayList<String> stmts = new ArrayList<String>();
        stmts.add("drop table if exists LR_LISTS");
        stmts.add("drop table if exists LR_CAMPAIGNS");
        return stmts;
    } 

    @Override
    public String getMainTableName() {
        // The CRM join is inner, so list rows without a contact drop out. The three number tables
        // are left-joined per type as nm1 to nm3. The pd_list_state join yields one output row per
        // list record and per matching list-state row.
        StringBuilder sb = new StringBuilder()
            .append("LR_LISTS as list")
            .append(" inner join ").append(context.getCrmTableName()).append(" CRM on CRM.id = list.crm_fk")
            .append(" left join ").append(context.getCrmNumbersTableName()).append(" nm1 ON nm1.crm_fk=list.crm_fk and nm1.type=1")
            .append(" left join ").append(context.getCrmNumbersTableName()).append(" nm2 ON nm2.crm_fk=list.crm_fk and nm2.type=2")
            .append(" left join ").append(context.getCrmNumbersTableName()).append(" nm3 ON nm3.crm_fk=list.crm_fk and nm3.type=3")
            .append(" left join pd_list_state pdliststate ON list.list_fk = pdliststate.pd_list_fk");

        // The filter sits in the left join's ON clause rather than in WHERE, so list records whose
        // list states fall outside the auto-selected campaigns stay in the result, with NULL
        // campaign columns.
        if( autoSelectedCampaignIds != null && autoSelectedCampaignIds.size() > 0 ) {
            sb.append(" and pdliststate.pd_campaign_fk in (")
                .append(mergeValuesWithSeparator(",", false, autoSelectedCampaignIds.toArray()))
                .append(") ");
        }

        // Campaign state matches on both contact and campaign. The cls row may match through
        // either the LR_CAMPAIGNS campaign or the list-state campaign, which still joins when no
        // LR_CAMPAIGNS row exists.
        sb.append(" left join LR_CAMPAIGNS campaign_state on list.crm_fk = campaign_state.crm_fk and pdliststate.pd_campaign_fk = campaign_state.campaign_fk")
            .append(" left join ").append(context.getCrmCampaignListStateTableName()).append(" cls on  cls.crm_fk = CRM.id and cls.list_fk = list.list_fk and (cls.campaign_fk = campaign_state.campaign_fk OR "
            + "     pdliststate.pd_campaign_fk = cls.campaign_fk)")
            .append(" left join pd_campaign campaign on campaign.id = pdliststate.pd_campaign_fk ")
            .append(" left join dial_profile on dial_profile.id = campaign.profile_fk");

            // The agent-group join is added only when that field is used, and it supplies the ags
            // alias referenced by the agent-group fields.
            if (isFieldUsed(LAST_AGENT_GROUP_FIELDNAME)) {
                sb.append(getAgentGroupJoinSql(LAST_AGENT_GROUP_FIELDNAME, LAST_AGENT_DB_FIELD, "ags"));
            }
      
        return sb.toString();
    }

    @Override
    public String getStartTimeStampQuery() {
        // Earliest contact creation time, skipping rows where created_time is 0.
        return "select min(created_time) from " + context.getCrmTableName() + " where created_time>0";
    }
    
    /**
     * Synchronized so concurrent callers on one instance share a single driver.
     */
    public synchronized ReportVelocityDriver getVeloDriver() {
        if (veloDriver == null) {
            veloDriver = new ReportVelocityDriver(context.getPartitionId());
        }
        return veloDriver;
    }

    @Override
    protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) throws SQLException {
        Map<String,RepVelocityTemplates> field2Tmpl = ImmutableMap.<String,RepVelocityTemplates> builder()
                .put(CAMPAIGN_STATUS_FIELDNAME, RepVelocityTemplates.RECORD_STATE)
                .put(NEW_LIST_RECORDS_FIELDNAME, RepVelocityTemplates.NEW_RECORD)
                .put(IN_PROGRESS_LIST_RECORDS_FIELDNAME, RepVelocityTemplates.IN_PROGRESS_RECORD)
                .put(UNREACHABLE_LIST_RECORDS_FIELDNAME, RepVelocityTemplates.UNREACHABLE_RECORD)
                .put(DNC_LIST_RECORDS_FIELDNAME, RepVelocityTemplates.DNC_RECORD)
                .put(DND_LIST_RECORDS_FIELDNAME, RepVelocityTemplates.DND_RECORD)
                .put(MAX_ATTEMPTS_REACHED_FIELDNAME, RepVelocityTemplates.UNR_MAX_ATTEMPTS_RECORD)
                .put(PROFILE_DISABLED_NUMBERS_FIELDNAME, RepVelocityTemplates.UNR_PROFILE_RECORD)
                .put(FINAL_LIST_RECORDS_FIELDNAME, RepVelocityTemplates.FINAL_RECORD)

                .put(CONSIDERATION_TIME_FIELDNAME,          RepVelocityTemplates.CONSIDERATION_TIME)
                .put(CONSIDERATION_TIME_DATE_FIELDNAME,          RepVelocityTemplates.CONSIDERATION_TIME)
                .put(CONSIDERATION_TIME_DATE_AND_HOUR_FIELDNAME, RepVelocityTemplates.CONSIDERATION_TIME)
                .put(CONSIDERATION_TIME_N1_FIELDNAME,       RepVelocityTemplates.CONSIDERATION_TIME_N1)
                .put(CONSIDERATION_TIME_N2_FIELDNAME,       RepVelocityTemplates.CONSIDERATION_TIME_N2)
                .put(CONSIDERATION_TIME_N3_FIELDNAME,       RepVelocityTemplates.CONSIDERATION_TIME_N3)
            .build();
        
        String fieldName = item.getName();
        if (field2Tmpl.containsKey(fieldName)) {
            RepVelocityTemplates tmpl = field2Tmpl.get(fieldName);
            String sql = convert2latin1(fieldName,getVeloDriver().getSql(tmpl));
            if (fieldName.equals(CAMPAIGN_STATUS_FIELDNAME)) {
                sql = MessageFormat.format(sql,
                    context.getLocalizer().getValue(ReportKeys.LIST_STATUS_FINAL),
                    context.getLocalizer().getValue(ReportKeys.LIST_STATUS_NEW),
                    context.getLocalizer().getValue(ReportKeys.LIST_STATUS_IN_PROGRESS),
                    context.getLocalizer().getValue(ReportKeys.LIST_STATUS_UNR_DNC),
                    context.getLocalizer().getValue(ReportKeys.LIST_STATUS_UNR_DND),
                    context.getLocalizer().getValue(ReportKeys.LIST_STATUS_UNR_MAX_ATTEMPTS),
                    context.getLocalizer().getValue(ReportKeys.LIST_STATUS_UNR_PROFILE),
                    context.getLocalizer().getValue(ReportKeys.LIST_STATUS_UNDEFINED)
                );
            }
            // The template SQL replaces the item's database expression before the field is
            // returned.
            return dBFieldOverride(item, sql);
        } else {
            return super.getRepFieldDef(item);
        }
    }

    /**
     * Applies only to fields used in ORDER BY and only when the storage is not UTF-8; for example
     * "x" becomes "convert(x using latin1)". Every other case returns the SQL unchanged.
     */
    private String convert2latin1(String fieldName,String sql) {
        if( !getOrderByFields().contains(fieldName)) {
            return sql;
        }
            
        if(context.isUTF8Storage()) {
            return sql;   
        } 
            
        return "convert("+sql+" using latin1)";
    }
    
    /**
     * The context must be set first: the limits, field list and criteria all read it. The limits
     * are computed before makeCriteriaList because that method sets the multiselect caps from
     * them.
     */
    public ListDataSource(ReportContext context) {
        this.context = context;
        this.campaignsNumLimit = getCampaignsNumLimit(context.getDomainId());
        this.listsNumLimit = getListsNumLimit(context.getDomainId());
        fieldDefs = makeFieldList();
        criteriaList = makeCriteriaList();
    }    
    
    @Override
    public RepFieldDef[] getAllFields() {
        // Returns a copy of the array, so callers cannot replace this instance's entries.
        return fieldDefs.clone();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getItemName() {
        return "record(s)";
    }

    @Override
    public DataSourceGroup[] getGroups() {
        // Grouped with the call data sources.
        return new DataSourceGroup[]{DataSourceGroup.CALL};
    }

    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {            
        // A non-custom list-name condition produces no SQL: list selection is applied through
        // which lists getListIds copies into LR_LISTS.
        if (LIST_NAME_FIELDNAME.equals(condition.field) && !isCustom)  {
            return null;
        } else 
        if (PHONE_NUMBER_CRITERIA.equals(condition.field)) {
            // Builds "(f1 LIKE 'v' OR f2 LIKE 'v' OR f3 LIKE 'v')" over crm_number_1 to
            // crm_number_3, which must all exist in the field list. The value is passed through
            // PhoneUtils.Dnis.filterDigits with the context's number format, and '%' in the input
            // stays usable as a wildcard.
            StringBuilder sb = new StringBuilder("(");
            for( int i=1; i<=3; ++i ) {
                RepFieldDefImpl phone = findFieldByName("crm_number_"+i);
                if(sb.length()>1) {
                    sb.append(" OR ");
                }
                sb.append(phone.getDBField()).append(" LIKE '")
                    .append(PhoneUtils.Dnis.filterDigits(condition.getValue1SQL(),context.getNumberFormat()))
                    .append("'");
            }
            sb.append(")");            
            return sb.toString();
        } else 
        if (CAMPAIGN_TYPE_FIELDNAME.equals(condition.field)) {
                // Campaign type is matched against the list-state campaign column.
                return getCampaignTypeConditionSQL(condition,"pdliststate.pd_campaign_fk");
        }

        return super.getConditionSQL(condition,isCustom);
    }

    @SuppressWarnings("unchecked")
    Set<Long> getCampaignIds() {
        Set<Long> result = new HashSet<Long>();
        final WhereCondition cond = findWhereConditionByFieldName(CAMPAIGN_FIELDNAME);
        if( cond != null && cond.value1 != null ) {
            result.addAll((Collection<? extends Long>)cond.value1);
        } else {
            // Collecting campaigns from pd_list_state
            try {
                String sql = null;

                final WhereCondition listCond = findWhereConditionByFieldName(LIST_NAME_FIELDNAME);
                if (listCond != null && listCond.value1 != null) {
                    //if list criterion presents and campaign not, then auto-selected campaigns must correspond to specified lists
                    //limit number of lists as well
                                      
                    List<Long> listIds = new ArrayList<Long>((Collection<? extends Long>)(listCond.value1));
                    // With listsNumLimit 5 and eight lists selected, only five lists are kept,
                    // chosen by the same active-then-recent order. The shrunken list is written
                    // back into the condition, so getListIds and later query building see it too.
                    if (listsNumLimit != 0 && listIds.size() > listsNumLimit) {
                        // calculate list of lists to search by
                        Set<Long> proposedLists  = context.getColumnValues("select distinct pd_list_fk " +
                            " from pd_list_state ls " +
                            " join pd_campaign c on c.id=ls.pd_campaign_fk and c.domain_fk="+context.getDomainId() +
                            " where pd_list_fk in (" + mergeValuesWithSeparator(",", false, listIds.toArray(new Long[] {}))+") " +
                            " order by c.state=1 desc, c.state_since_time desc " +
                            " limit "+listsNumLimit);

                        listIds = new ArrayList<Long>(proposedLists);
                        listCond.value1 = listIds;
                        log.debug("Reducing number of lists in criterian according to US8167 to " + listsNumLimit + " lists. Auto-selected list ids: " + listIds.toString());
                    }

                    sql = new StringBuilder()
                        .append("select distinct pd_campaign_fk ")
                        .append(" from pd_list_state ls ")
                        .append(" join pd_campaign c on c.id=ls.pd_campaign_fk and c.domain_fk=")
                        .append( context.getDomainId() )
                        .append( " where pd_list_fk in (" )
                        .append( mergeValuesWithSeparator(",", false, listIds.toArray(new Long[] {})) )
                        .append( ") " )
                        .append(" order by c.state=1 desc, c.state_since_time desc")
                    .toString();
                } else {
                    sql = new StringBuilder()
                        .append("select distinct pd_campaign_fk ")
                        .append(" from pd_list_state ls ")
                        .append(" join pd_campaign c on c.id=ls.pd_campaign_fk and c.domain_fk=")
                        .append( context.getDomainId() )
                        .append(" order by c.state=1 desc, c.state_since_time desc")
                    .toString();
                }

                // The cap applies to both lookup queries; 0 means no cap.
                if( campaignsNumLimit != 0 ) {
                    sql=sql + " limit " + campaignsNumLimit;
                }
                // Stored so getMainTableName can restrict the list-state join to these campaigns.
                autoSelectedCampaignIds = context.getColumnValues(sql);
                result.addAll(autoSelectedCampaignIds);
            } catch (SQLException e) {
                log.error("Failed to obtain campaigns from pd_list_state");
            }
        }
        return result;
    }

    /**
     * Keeps only the criterion campaigns that are also in campaignIds, then returns every list
     * attached to those campaigns.
     */
    Set<Long> getListIdsForCampaigns(Set<Long> campaignIds, Collection<Long> campaignsFromCondition) throws SQLException {
        final Set<Long> cleanedCampaignIds = new HashSet<Long>(campaignsFromCondition);
        cleanedCampaignIds.retainAll(campaignIds);
        if (cleanedCampaignIds.isEmpty()) {
            log.debug("Specified campaigns do not have specified lists. Report is going to be empty");                
        }
        
        return context.getColumnValues("select distinct pd_list_fk from pd_list_state where pd_campaign_fk in ("+mergeValuesWithSeparator(",", false, cleanedCampaignIds.toArray())+")");
    }
    
    @SuppressWarnings("unchecked")
    Set<Long> getListIds(Set<Long> campaignIds) {
        Set<Long> result = new HashSet<Long>();
        final WhereCondition campaignCond = findWhereConditionByFieldName(CAMPAIGN_FIELDNAME);
        final WhereCondition listCond = findWhereConditionByFieldName(LIST_NAME_FIELDNAME);

        try {
            final boolean listConditionPresent = (listCond != null && listCond.value1 != null);
            final boolean campaignConditionPresent = (campaignCond != null && campaignCond.value1 != null);
            if (!listConditionPresent && !campaignConditionPresent) {
                // No list or campaign criterion: auto-select lists,
                // limited by listsNumLimit when it is set
                String sql = null;

                if (listsNumLimit != 0) {
                    sql = "select distinct pd_list_fk  from pd_list_state ls " 
                            + " join pd_campaign c on c.id=ls.pd_campaign_fk and c.domain_fk=" + context.getDomainId();
                    if( !campaignIds.isEmpty() ) {
                        sql = sql +" where c.id in ("+mergeValuesWithSeparator(",", false, campaignIds.toArray())+") ";
                    }

                    sql = sql + " order by c.state=1 desc, c.state_since_time desc"
                            + " limit " + listsNumLimit;
                } else {
                    sql = "select distinct pd_list_fk  from pd_list_state ls " 
                            + " join pd_campaign c on c.id=ls.pd_campaign_fk and c.domain_fk=" + context.getDomainId();
                }
                result.addAll(context.getColumnValues(sql));
            } else {
                if (listConditionPresent) {
                    result.addAll((Collection<? extends Long>)(listCond.value1));
                }
                if (campaignConditionPresent) {
                    Collection<Long> campaignsFromCondition = (Collection<Long>)(campaignCond.value1);
                    Set<Long> listsForCampaigns = getListIdsForCampaigns(campaignIds,campaignsFromCondition);
                    
                    if( result.isEmpty() ) {
                        result.addAll(listsForCampaigns);
                    } else {
                        result.retainAll(listsForCampaigns);
                    }
                }
            }
        } catch (SQLException e) {
            log.error("Failed to obtain lists from pd_list_state");
        }
        return result;
    }
    
    /**
     * A missing per-number counter reads as 0, for example when the record has no LR_CAMPAIGNS
     * row.
     */
    protected String dialCounterSql(int idx) {
        return "COALESCE(campaign_state.n"+idx+"_dial_counter, 0)";
    }

    /**
     * Timestamp of the most recently dispositioned number, with 0 turned into NULL.
     */
    private String getLastCallTsSQL() {
        return getValueForLastCallSQL("nullif(campaign_state.n%1$d_last_disposition_time,0)");
    }

    private String getLastDispositionSQL() {
        return getValueForLastCallSQL("campaign_state.n%1$d_last_disposition");
    }

    // picks the value of the number with the latest last_disposition_time
    private String getValueForLastCallSQL(String value) {
        // value must contain %1$d, which is filled with 1, 2 or 3. NULL times compare as 0, and
        // the strict comparisons settle ties. Equal times of 0 pick number 1. With t1=5, t2=5 and
        // t3=0, number 2 is picked. With t1=0, t2=3 and t3=3, t3>t1 holds, so number 3 is picked.
        return  "IF("+

                  "coalesce(campaign_state.n1_last_disposition_time,0) > "+
                  "coalesce(campaign_state.n2_last_disposition_time,0), "+

                    "IF(coalesce(campaign_state.n1_last_disposition_time,0) > "+
                    "coalesce(campaign_state.n3_last_disposition_time,0), "+

                      String.format(value,1)+
                      ",IF(coalesce(campaign_state.n2_last_disposition_time,0) > "+
                      "coalesce(campaign_state.n3_last_disposition_time,0),"+
                      String.format(value,2)+","+
                      String.format(value,3)+" )"+

                    "),IF(coalesce(campaign_state.n2_last_disposition_time,0) > "+
                    "coalesce(campaign_state.n3_last_disposition_time,0),"+
                    String.format(value,2)+","+
                    "IF(coalesce(campaign_state.n3_last_disposition_time,0) > "+
                    "coalesce(campaign_state.n1_last_disposition_time,0),"+
                    String.format(value,3)+","+
                    String.format(value,1)+"))"+

                  ")";
    }

    /**
     * Yields the first non-NULL of the three per-number values, so the result is NULL only when
     * all three are NULL.
     */
    private String getCoalesceFields(String field) {
        return "coalesce("+ String.format(field,1)+", "+
                            String.format(field,2)+", "+
                            String.format(field,3)+")";
    }

    /**
     * Failures while loading CRM or number fields are logged, and the report is built without
     * those fields.
     */
    protected RepFieldDefImpl[] makeFieldList() {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        
        list.addAll(getTimeGroupFields(TIME_ADDED_DB_FIELD, TIME_ADDED_FIELDNAME));
        addTimeIntervalField(list);

        // Contact ----------------------------------------------
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "contact_id", "list.crm_fk", RepFieldType.CRM_ID, "CONTACT ID")
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION));

        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "contact_create_timestamp", "nullif(CRM.created_time,0)", RepFieldType.DATETIME, "CONTACT CREATE TIMESTAMP",
            "Date and time when contact has been created"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "contact_modified_timestamp",
            "CRM.modified", RepFieldType.DATETIME, "CONTACT MODIFIED TIMESTAMP",
            "Date and time when contact has been modified"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, 
                                     "CRM*", 
                                     "CRM*",
                                     RepFieldType.STRING, "(CONTACT DATA)"));

        try {
            list.addAll(context.getCRMFields("CRM.id"));
        } catch (Exception e) {
            log.error("Failed to retrieve CRM columns for list report:", e);
        }  

        // List Records ----------------------------------------------
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, "list_record", "1", RepFieldType.RECORD_COUNTER, "LIST RECORDS"));

        // The stored value is the list id, shown through the pd_list name lookup under the alias
        // pdlist.
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, LIST_NAME_FIELDNAME,
                                     "list.list_fk", 
                                     I18nObjectType.LIST.name(), 
                                     RepFieldType.STRING, "LIST NAME","pd_list", "name", "id", "pdlist"));


        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, CAMPAIGN_FIELDNAME,
                                     "pdliststate.pd_campaign_fk", 
                                     I18nObjectType.CAMPAIGN.name(),
                                     RepFieldType.CAMPAIGN,"CAMPAIGN", "pd_campaign", "name", "id", "cmpgn"));

        // The bit tests run in order, so the first matching flag decides the localized label; a
        // campaign with neither bit set gets NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, CAMPAIGN_TYPE_FIELDNAME,
                                       "pdliststate.pd_campaign_fk", 
                                       RepFieldType.CAMPAIGN_TYPE, "CAMPAIGN TYPE", "pd_campaign",
                                        "(case "+
                                          "when (cmpgn.flags & "+268435456+") then '"+context.getLocalizer().getValue(ReportKeys.AUTODIAL)+"' "+
                                          "when (cmpgn.flags & "+134217728+") then '"+context.getLocalizer().getValue(ReportKeys.OUTBOUND)+"' end) ",
                                          "id", "cmpgn")
                                     .setCustomCriteriaType(RepFieldType.CAMPAIGN_TYPE_AUTODIAL_OUTBOUND_CRITERIA));

        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, "list_record_id", "list.id", 
                         RepFieldType.LONG, "LIST RECORD ID")
                         .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                         .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));


        // The status and the flags below it have no database expression here; getRepFieldDef fills
        // them in from templates.
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, CAMPAIGN_STATUS_FIELDNAME,  RepFieldType.STRING, "STATUS"));

        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, NEW_LIST_RECORDS_FIELDNAME, RepFieldType.FLAG, "NEW"));

            
        // For the most recently dispositioned number, a disposition of 0 or more becomes 1, while
        // a negative one is kept. The flag is 1 when that value is in the set: disposition 57 maps
        // to 1 and counts, -17 counts, -5 does not.
        String contactedFormat = "IF("+getValueForLastCallSQL("IF(campaign_state.n%1$d_last_disposition>=0,1,campaign_state.n%1$d_last_disposition)")
                                        + " IN( "+mergeValuesWithSeparator(",", false, new Integer[]{1, -17, -23, -9, -8, -33})+ "),1,0)";
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, "contacted_list_records", contactedFormat, RepFieldType.FLAG, "CONTACTED"));

        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, IN_PROGRESS_LIST_RECORDS_FIELDNAME,RepFieldType.FLAG, "IN PROGRESS"));

        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, UNREACHABLE_LIST_RECORDS_FIELDNAME,RepFieldType.FLAG, "UNREACHABLE"));

        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, DNC_LIST_RECORDS_FIELDNAME,RepFieldType.FLAG, "UNREACHABLE - DNC"));

        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, DND_LIST_RECORDS_FIELDNAME,RepFieldType.FLAG, "UNREACHABLE - DO NOT DIAL"));

        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD,MAX_ATTEMPTS_REACHED_FIELDNAME, RepFieldType.FLAG, "UNREACHABLE - MAX ATTEMPTS"));                       
        
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, PROFILE_DISABLED_NUMBERS_FIELDNAME, RepFieldType.FLAG, "PROFILE DISABLED NUMBER"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, FINAL_LIST_RECORDS_FIELDNAME, RepFieldType.FLAG, "FINAL"));
        
        // NULL last_call_id, including records with no LR_CAMPAIGNS row, gives 0.
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, "dialed_list_records", 
                                               "if(campaign_state.last_call_id is null,0,1)",
                                               RepFieldType.FLAG, "DIALED RECORDS"));

        // first_contact_ts is multiplied by 1000 to match CRM.created_time; for example 1000 and
        // 999000 give 1000. A created_time of 0 turns into NULL, so the duration becomes NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, "time_to_first_contact",
                        "IF(cls.first_contact_ts is not null, cls.first_contact_ts*1000-nullif(CRM.created_time,0),null)",
                        RepFieldType.DURATION, "TIME TO FIRST CONTACT"));
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, "attempts_to_first_contact",
                        "cls.calls_before_first_contact",
                        RepFieldType.INTEGER, "ATTEMPTS TO FIRST CONTACT"));
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, "first_contact_ts",
                        "cls.first_contact_ts*1000",
                        RepFieldType.DATETIME, "FIRST CONTACT TIMESTAMP"));

        // Correlated subquery: it takes the number whose type equals the index of the
        // latest-dispositioned number. The coalesce condition yields no row, and so NULL, when no
        // number has a disposition time at all.
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, "last_attempt_phone_num", 
                String.format("(select "+context.localizePhoneNumber("number")+" from %1$s nm where nm.crm_fk=campaign_state.crm_fk and %2$s=nm.type and %3$s is not null)", context.getCrmNumbersTableName(), getValueForLastCallSQL("%1$d"), getCoalesceFields("campaign_state.n%1$d_last_disposition_time")),
                RepFieldType.PHONE_NUMBER, "LAST ATTEMPT PHONE NUMBER"));
        
        // One WHEN per RecordSkipReason value and no ELSE, so an id outside the enum yields NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, "last_skipped_reason", "case "+getRecordSkipCase()+"end",
             RepFieldType.STRING, "LAST SKIPPED REASON"));

        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, "last_skipped_ts", "campaign_state.skip_time",
              RepFieldType.DATETIME, "LAST SKIPPED TIMESTAMP"));
         
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, "last_attempt_call_id", "campaign_state.last_call_id",
              RepFieldType.LONG, "LAST ATTEMPT CALL ID")
              .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
        	  .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));

        // Disposition id of the latest-dispositioned number, shown through pd_disposition under
        // the alias d.
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, LAST_DISPOSITION_FIELDNAME,
                                     getLastDispositionSQL(),
                                     I18nObjectType.DISPOSITION.name(), 
                                     RepFieldType.DISPOSITION, "LAST DISPOSITION","pd_disposition","name", "id", "d"));

        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD,"last_call_timestamp", getLastCallTsSQL(), RepFieldType.DATETIME, "LAST CALL TIMESTAMP"));
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD,"last_call_day", getLastCallTsSQL(), RepFieldType.DATE, "LAST CALL DAY"));
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD,"last_call_time", getLastCallTsSQL(), RepFieldType.TIME, "LAST CALL TIME"));
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD,"dial_attempts", "campaign_state.dial_attempt",RepFieldType.INTEGER, "DIAL ATTEMPTS"));

        // Filled only when the record state equals the FINAL state id; otherwise NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD,
                                     "finaldisposition_timestamp",
                                     String.format("IF ( campaign_state.state!=%1$d,NULL,%2$s) ", RecordState.FINAL.getId(), getLastCallTsSQL()),
                                     RepFieldType.DATETIME, "FINAL DISPOSITION TIMESTAMP"));

        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, 
                                     "final_disposition",
                                     String.format("IF ( campaign_state.state!=%1$d,NULL,%2$s) ", RecordState.FINAL.getId(), getLastDispositionSQL()),
                                     I18nObjectType.DISPOSITION.name(),
                                     RepFieldType.DISPOSITION, "FINAL DISPOSITION","pd_disposition","name", "id", "fd"));

          // 1 when the record state equals the ASAP state id, otherwise 0.
          list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD,
                                     "asap_flag",
                                     createIfSql("campaign_state.state="+RecordState.ASAP.getId(),"1","0"),
                                     RepFieldType.FLAG, "ASAP FLAG"));

        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, CONSIDERATION_TIME_FIELDNAME, RepFieldType.DATETIME, "CONSIDERATION TIME"));
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, CONSIDERATION_TIME_DATE_FIELDNAME, RepFieldType.DATE, "CONSIDERATION TIME (DATE)"));
        list.add(new RepFieldDefImpl(RepFieldGroup.LIST_RECORD, CONSIDERATION_TIME_DATE_AND_HOUR_FIELDNAME, RepFieldType.DATE_HOUR, "CONSIDERATION TIME (DATE AND HOUR)"));
        
        // The group values come from the ags alias, which getMainTableName joins only when the
        // last-agent-group field is used.
        list.addAll(getAgentGroupFields("last_",
                                        "LAST ",
                                        LAST_AGENT_FIELDNAME,
                                        LAST_AGENT_GROUP_FIELDNAME,
                                        LAST_AGENT_DB_FIELD,
                                        "lu", "ags.agent_group_fk"));    

        // Each number field carries its CRM type, which selects the n<type> columns of
        // LR_CAMPAIGNS; that table defines them for types 1 to 3.
        List<RepFieldDefImpl> numberFields = new ArrayList<RepFieldDefImpl>();

        try {
            numberFields.addAll(context.getCRMNumberFields("CRM.id"));
        } catch (Exception e) {
            log.error("Failed to retrieve numbers for the report:", e);
        }
        
        // Adds nine fields per number: the number itself and eight derived fields. Each is named
        // from the number field's name and tagged with its CRM type.
        for (RepFieldDefImpl numberField : numberFields) {
            int numberType = numberField.getCrmType();
            
            list.add(numberField.setUIBatch(RepFieldGroup.LIST_DETAILS));
            
            // Uses the same expression as the last-disposition timestamp field below, which is
            // also marked dynamic.
            list.add(new RepFieldDefImpl(RepFieldGroup.LIST_DETAILS, "last_call_timestamp_"+numberField.getName(),
                "campaign_state.n" + numberType + "_last_disposition_time",
                RepFieldType.DATETIME, 
                numberField.getDisplay() + " " + context.getLocalizer().getValue(ReportKeys.LIST_LAST_CALL_TIMESTAMP_SUFFIX))
                .setCrmType(numberType));

            // Shows the disposition name translated for the context locale, falling back to the
            // pd_disposition name when no translation exists.
            list.add(new RepFieldDefImpl(RepFieldGroup.LIST_DETAILS, "disposition_for"+numberField.getName(),
                "(select coalesce(tr.value, ld.name) from pd_disposition ld "+
                "left join text_key tk on tk.object_field='NAME' AND tk.object_type='"+I18nObjectType.DISPOSITION.name()+"' AND tk.domain_settings_fk="+context.getDomainId()+" AND ld.id=tk.object_id "+
		"left join translation tr on tr.text_key_fk=tk.id AND tr.lang_fk="+context.getLocaleId()+" "+
                "where ld.id=campaign_state.n"+numberType+"_last_disposition)",
                RepFieldType.STRING,
                numberField.getDisplay() + " " + context.getLocalizer().getValue(ReportKeys.LIST_LAST_DISPOSITION_SUFFIX))
                .setCrmType(numberType));
            
            list.add(new RepFieldDefImpl(RepFieldGroup.LIST_DETAILS, "last_disposition_timestamp_"+numberField.getName(),
                "campaign_state.n" + numberType + "_last_disposition_time",
                RepFieldType.DATETIME, 
                numberField.getDisplay() + " " + context.getLocalizer().getValue(ReportKeys.LIST_LAST_DISPOSITION_TIMESTAMP_SUFFIX))
                .setDynamic()
                .setCrmType(numberType));

            list.add(new RepFieldDefImpl(RepFieldGroup.LIST_DETAILS, "last_update_timestamp_"+numberField.getName(),
                                     "campaign_state.n" + numberType + "_reset_time",
                                     RepFieldType.DATETIME,
                                    numberField.getDisplay() + " " + context.getLocalizer().getValue(ReportKeys.LIST_LAST_UPDATE_TIMESTAMP_SUFFIX))
                                    .setCrmType(numberType));
            
            list.add(new RepFieldDefImpl(RepFieldGroup.LIST_DETAILS, "dial_attemps_for_"+numberField.getName(),
                                         dialCounterSql(numberType), 
                                         RepFieldType.INTEGER,numberField.getDisplay() + " " + context.getLocalizer().getValue(ReportKeys.LIST_DIAL_ATTEMPTS_SUFFIX))
                                       .setCrmType(numberType));
            
            // The flag is 1 only when the counter equals the ceiling: 5 in mode 0, and in mode 1
            // max_redials when positive, else 10000000. In mode 1 with max_redials 3, a counter of
            // 3 gives 1 and 4 gives 0. Any other mode leaves the CASE NULL, which gives 0.
            list.add(new RepFieldDefImpl(RepFieldGroup.LIST_DETAILS, MAX_ATTEMPTS_REACHED_FIELDNAME+numberField.getName(), 
                                            "IF("+dialCounterSql(numberType)+"="+
                                                "case when campaign.mode="+0+" then " + 5 + " "+
                                                       "when campaign.mode="+1+" then IF(dial_profile.max_redials > 0, dial_profile.max_redials, "+10000000 + ") end,1,0)", RepFieldType.FLAG,
                                            numberField.getDisplay() + " " + context.getLocalizer().getValue(ReportKeys.LIST_MAX_DIAL_ATTEMPTS_REACHED_SUFFIX))
                                       .setCrmType(numberType));

            list.add(new RepFieldDefImpl(RepFieldGroup.LIST_DETAILS, "reset_count_for_" + numberField.getName(),
                                    "campaign_state.n" + numberType + "_reset_counter",
                                     RepFieldType.INTEGER, 
                                     numberField.getDisplay() + " " + context.getLocalizer().getValue(ReportKeys.LIST_RESET_COUNT_SUFFIX))
                                     .setCrmType(numberType));
            
            // Has no expression here; getRepFieldDef resolves it only when the built name matches
            // one of the per-number consideration keys.
            list.add(new RepFieldDefImpl(RepFieldGroup.LIST_DETAILS, CONSIDERATION_TIME_FIELDNAME+"_for_"+numberField.getName(), RepFieldType.DATETIME, 
                    numberField.getDisplay() + " " + context.getLocalizer().getValue(ReportKeys.LIST_CONSIDERATION_TIME_SUFFIX))
                    .setCrmType(numberType));
        }
        
        return list.toArray(new RepFieldDefImpl[0]);
    }
    
    /**
     * Needs the limits already set, since the campaign and list criteria take their multiselect
     * caps from them.
     */
    private CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();
        // The time-period criterion on the record-added time; the same condition also filters the
        // LR_LISTS copy.
        list.add(new ReportCriteria(ReportCriteriaGroup.TIME,
                                    "Time period",
                                    CriteriaType.TIME_PERIOD,
                                    RepFieldType.DATETIME, 
                                    TIME_ADDED_FIELDNAME,
                                    "Select time interval for report",
                                    null,
                                    null, 
                                    true,
                                    false));
        
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT,
                                    "Agent", 
                                    CriteriaType.VALUE_LIST, 
                                    RepFieldType.AGENT, 
                                    LAST_AGENT_FIELDNAME, 
                                    "Select agents for report", 
                                    null, 
                                    null, 
                                    false, 
                                    true,
                                    Boolean.FALSE));

        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT,
                "Agent group",
                CriteriaType.VALUE_LIST,
                RepFieldType.AGENT_GROUP,
                LAST_AGENT_GROUP_FIELDNAME,
                "Select agent groups for report",
                null,
                null,
                false,
                true
        ));

        // Capped at campaignsNumLimit selections when that limit is not 0.
        ReportCriteria campaignCriterian = new ReportCriteria(ReportCriteriaGroup.CAMPAIGN,
                "Campaign",
                CriteriaType.VALUE_LIST,
                RepFieldType.CAMPAIGN_AUTODIAL_OUTBOUND,
                CAMPAIGN_FIELDNAME,
                "Select campaigns for report",
                null,
                null,
                false,
                true
        );
        if( campaignsNumLimit != 0 ) {
            campaignCriterian.setMultiselectLimit(campaignsNumLimit);
        }
        list.add( campaignCriterian );

        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN,
                "Campaign Type",
                CriteriaType.VALUE_LIST,
				RepFieldType.CAMPAIGN_TYPE_AUTODIAL_OUTBOUND_CRITERIA,
                CAMPAIGN_TYPE_FIELDNAME,
                "Select campaign types for report",
                null,
                null,
                false,
                true
        ));

        // Capped at listsNumLimit selections when that limit is not 0; getCampaignIds also cuts
        // longer selections down to that size.
        ReportCriteria listCriterian = new ReportCriteria(ReportCriteriaGroup.CAMPAIGN,
                "List name",
                CriteriaType.VALUE_LIST,
                RepFieldType.LIST,
                LIST_NAME_FIELDNAME,
                "Select lists for report",
                null,
                null,
                true,
                true
        );
        if( listsNumLimit != 0 ) {
            listCriterian.setMultiselectLimit(listsNumLimit);
        }
        list.add( listCriterian );

        // last disposition criterion
        list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, 
                                    "Disposition",
                                    CriteriaType.VALUE_LIST, 
                                    RepFieldType.DISPOSITION, 
                                    LAST_DISPOSITION_FIELDNAME, 
                                    "Select dispositions for report", 
                                    null, 
                                    null, 
                                    false,
                                    true));

         // Phone Number
        list.add(new ReportCriteria(ReportCriteriaGroup.CONTACT, 
                                    "Phone Number", 
                                    CriteriaType.STRING, 
                                    RepFieldType.PHONE_NUMBER, 
                                    PHONE_NUMBER_CRITERIA, 
                                    "Enter phone number for report filter. Use '%' as wildcard", 
                                    "", 
                                    "", 
                                    false, 
                                    false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);

        return list;
    }

    /**
     * Builds the WHEN branches only, such as "when campaign_state.skip_reason=<id> then
     * '<localized text>' "; the caller wraps them in case ... end.
     */
    public String getRecordSkipCase() {
        StringBuilder builder = new StringBuilder();
        for (RecordSkipReason recordSkip : RecordSkipReason.values()) {
            builder.append("when campaign_state.skip_reason="+recordSkip.getId()+" then '"+context.getLocalizer().getLocalizedSkipReason(recordSkip.name(), recordSkip.getSkipReasonText())+"' ");
        }
        return builder.toString();
    }

    @Override
    public String getTimestampFieldName() {
        return TIME_ADDED_FIELDNAME;
    }
}
