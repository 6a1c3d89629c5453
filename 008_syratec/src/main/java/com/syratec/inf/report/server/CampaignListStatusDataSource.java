/*
 * Defines a report data source that shows, for one outbound or autodial campaign, the dial status
 * of each CRM record. The constructor builds field definitions whose SQL reads a campaign state
 * table aliased t and three per-number-type state tables aliased n1, n2 and n3. getMainTableName
 * builds the FROM clause that supplies those aliases from the chosen campaign and optional lists,
 * and it caches the result per instance. The criteria list is built once in a static block and
 * shared by all instances. The campaign and list criteria choose the joined tables, so
 * getConditionSQL leaves them out of the WHERE clause.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.ejb.Release;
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
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.interfaces.WhereConditionType;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * report datasource for campaign list status
 *
 */
public class CampaignListStatusDataSource extends SimpleQueryReportDataSource {
    /**
     * These names tie each criterion to the where-condition looked up in getMainTableName and to
     * the field filtered in WHERE.
     */
    private final static String CAMPAIGN_FIELDNAME = "campaign";
    private final static String LIST_FIELDNAME = "list";
    private final static String LAST_DISPOSTITION_FIELDNAME = "last_disposition";
    private final static String NUMBER_CREATE_TIMESTAMP_FIELDNAME = "number_create_timestamp";

    /**
     * SQL expression to generate main table (join of campaign, crm and number states
     */
    private String main_table_sql;
    /**
     * Assigned once, by the static block, after every criterion has been added; all instances and
     * getDefCriteriaList return this same list.
     */
    private static CriteriaList staticCriteriaList;
    public final static String NAME = "campaign_list_status";

    static {
        final CriteriaList criteriaList = new CriteriaList();
        // Flagged DO_NOT_USE_IN_WHERE because the campaign id is spliced into the joined table
        // names instead of being filtered on.
        criteriaList.add(
                new ReportCriteria(
                        ReportCriteriaGroup.CAMPAIGN,
                        "Campaign",
                        CriteriaType.VALUE_LIST,
                        RepFieldType.CAMPAIGN_AUTODIAL_OUTBOUND,
                        CAMPAIGN_FIELDNAME,
                        "To show status please select single campaign!",
                        null,
                        null,
                        true, false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        // Also kept out of WHERE: the selected list ids become a UNION of per-list tables in
        // getMainTableName.
        criteriaList.add(
                new ReportCriteria(
                        ReportCriteriaGroup.CAMPAIGN,
                        "List",
                        CriteriaType.VALUE_LIST,
                        RepFieldType.LIST,
                        LIST_FIELDNAME,
                        "Please specify list(s) to filter records by. If no list selected," +
                                " all found state records will be shown.",
                        null,
                        null,
                        false, true) , CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);

        // Not flagged, so this criterion becomes an ordinary WHERE condition on the
        // last_disposition field defined in the constructor.
        criteriaList.add(
                new ReportCriteria(
                        ReportCriteriaGroup.DISPOSITION,
                        "Last Disposition",
                        CriteriaType.VALUE_LIST,
                        RepFieldType.DISPOSITION,
                        LAST_DISPOSTITION_FIELDNAME,
                        "Please specify last disposition(s) to filter records by."+
                                " If no disposition is selected," +
                                " all records will be shown.",
                        null,
                        null,
                        false, true));
        staticCriteriaList = criteriaList;
    }

    @Override
    public Release getRelease() {
        return Release.R74;
    }

    /**
     * Builds a SQL expression that yields the counter when it is positive and 0 otherwise; NULL
     * from a missing LEFT JOIN row also fails the test. For example, "n2.dial_attempt" gives
     * "IF(n2.dial_attempt>0,n2.dial_attempt,0)".
     */
    private String attemptCounterDBExpr(String field) {
        return "IF(" + field + ">0," + field + ",0)";
    }

    @Override
    protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) {
        // Only number_create_timestamp has its SQL replaced, with a date expression keyed on
        // CRM.id; every other field is returned unchanged.
        if (NUMBER_CREATE_TIMESTAMP_FIELDNAME.equals(item.getName())) {
            return dBFieldOverride(item, getSQLForNumberAddDate("CRM.id"));
        }
        return item;
    }

    @Override
    public String getStartTimeStampQuery() {
        // Rows with created_time 0 are excluded, so unset times cannot pull the start time down to
        // zero.
        return "select min(created_time) from " + context.getCrmTableName() + " where created_time>0";
    }

    public CampaignListStatusDataSource(ReportContext context) throws ReportException {
        super();
        this.context = context;
        try {
            ArrayList<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
            // The expression is the constant 1, so the SUM total row gives the number of records.
            list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "record_counter", "1", RepFieldType.RECORD_COUNTER,
                    "RECORD COUNTER", "Record counter")
                    .setTotalRowFunction(TotalRowFunction.SUM));

            // Each number type's last disposition time is scaled by 1000; COALESCE turns a missing
            // state row into 0 so the comparisons below always have a value.
            final String t1 = "COALESCE(n1.last_disposition_time*1000,0)";
            final String d1 = "n1.last_disposition";
            final String t2 = "COALESCE(n2.last_disposition_time*1000,0)";
            final String d2 = "n2.last_disposition";
            final String t3 = "COALESCE(n3.last_disposition_time*1000,0)";
            final String d3 = "n3.last_disposition";
            // m123 picks the disposition of the most recent of the three numbers. Because the
            // comparisons are strict, ties go to the higher type. Example: t1=5000, t2=9000,
            // t3=7000, so t1>t2 fails, m23 is used, and t2>t3 picks d2.
            final String m13 = "IF(" + t1 + ">" + t3 + "," + d1 + "," + d3 + ")";
            final String m23 = "IF(" + t2 + ">" + t3 + "," + d2 + "," + d3 + ")";
            final String m123 = "IF(" + t1 + ">" + t2 + "," + m13 + "," + m23 + ")";
            // mm123 makes the same choice but yields the type number 1, 2 or 3; it is used to
            // select the matching row from the CRM numbers table.
            final String mm13 = "IF(" + t1 + ">" + t3 + ",1,3)";
            final String mm23 = "IF(" + t2 + ">" + t3 + ",2,3)";
            final String mm123 = "IF(" + t1 + ">" + t2 + "," + mm13 + "," + mm23 + ")";
            // COALESCE is NULL only when all three times are NULL, meaning the record has no
            // number-state rows; the result is then NULL and not the fallback d3. The IF is left
            // open, so each user must append the closing parenthesis.
            final String emptyCond = "IF(COALESCE(n1.last_disposition_time*1000,n2.last_disposition_time*1000,n3.last_disposition_time*1000) IS NULL, null, ";
            // The first of the two closing parentheses ends the subquery and the second closes
            // emptyCond.
            final String n = emptyCond + "(SELECT " + context.localizePhoneNumber("number") + " FROM " + context.getCrmNumbersTableName() + " cn WHERE cn.crm_fk=CRM.id AND cn.type=" + mm123 + ") )";

            // Takes the latest of the three scaled times, with missing ones counted as 0, and is
            // NULL when the record was never dialed.
            final String maxt = emptyCond + "GREATEST(COALESCE(n1.last_disposition_time*1000,0),COALESCE(n2.last_disposition_time*1000,0),COALESCE(n3.last_disposition_time*1000,0)) )";

            list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "modified", "CRM.modified", RepFieldType.DATETIME,
                    "LAST MODIFIED TIME", "Timestamp when last modification was done for CRM record"));
            list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "last_number", n, RepFieldType.PHONE_NUMBER,
                    "LAST NUMBER", "Last dialed number for CRM record")
                    .setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
            // The trailing ")" closes emptyCond. The lookup alias d0 keeps this field apart from
            // the d1 to d3 aliases used by the per-number disposition fields below.
            list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "last_disposition", emptyCond + m123 + ")", RepFieldType.DISPOSITION,
                    "LAST DISPOSITION", "Last call disposition for CRM record", "pd_disposition", "name", "id", "d0")
                    .setAlias("last_disposition_col"));
            // The same maxt expression is offered as a full timestamp, as a day and as a time of
            // day.
            list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "last_disposition_timestamp", maxt, RepFieldType.DATETIME,
                    "LAST CALL TIMESTAMP", "Timestamp when last call to CRM record has occured"));
            list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "last_disposition_day", maxt,RepFieldType.DATE,
                    "LAST CALL DAY", "Day when last call to CRM record has occured")
                    .setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
            list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "last_disposition_time", maxt,RepFieldType.TIME,
                    "LAST CALL TIME", "Time when last call to CRM record has occured"));

            // Adds the attempt counts of the three number types, counting a missing number-state
            // row as 0.
            list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "redial_counter", "COALESCE(n1.dial_attempt, 0)+COALESCE(n2.dial_attempt, 0)+COALESCE(n3.dial_attempt, 0)", RepFieldType.INTEGER,
                    "DIAL ATTEMPTS", "Count of redials to CRM record"));
            // Gives 1 only when the campaign state is 8. A missing t row gives 0 through COALESCE,
            // and SUM in the total row counts finished records.
            list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "finally_dispositioned", "IF(COALESCE(t.state, 0)=8,1,0)", RepFieldType.FLAG,
                    "FINALLY DISPOSITIONED", "1 if call to CRM record is finally dispositioned, 0 if more calls are planned")
                    .setTotalRowFunction(TotalRowFunction.SUM));



            // Only CRM number fields of type 1 to 3 have matching n1 to n3 joins. Any other type
            // is skipped, and the number field itself is not added either.
            ArrayList<RepFieldDefImpl> numbers = context.getCRMNumberFields("CRM.id");
            for (RepFieldDefImpl number : numbers) {
                final String name = number.getDisplay();
                int t = number.getCrmType();
                if (t < 1 || t > 3)
                    continue;
                // The lookup alias d plus the type number keeps the disposition joins of the three
                // numbers apart.
                RepFieldDefImpl last_disp = new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "n" + t + "_last_disposition_field",
                        "n" + t + ".last_disposition", RepFieldType.DISPOSITION,
                        name + " Last Disposition", name + " last call disposition", "pd_disposition", "name", "id", "d" + t);
                // Yields NULL instead of 0 when no call has happened, so an empty time is not
                // shown as a real timestamp.
                RepFieldDefImpl disp_time = new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "n" + t + "_disposition_time_field",
                        "IF(n" + t + ".last_disposition_time>0,n" + t + ".last_disposition_time*1000,null)", RepFieldType.DATETIME,
                        name + " Last Call Time", "Timestamp when last call to " + name + " has occured");
                RepFieldDefImpl redials = new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "n" + t + "_redial_counter_field",
                        attemptCounterDBExpr("n" + t + ".dial_attempt"), RepFieldType.INTEGER,
                        name + " Dial Attempts ", "Count of dial attempts to " + name);
                // Each number field is followed directly by its three derived status fields, which
                // keeps them together in the field list.
                list.add(number);
                list.add(last_disp);
                list.add(disp_time);
                list.add(redials);
            }

            list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "crm_id", "CRM.id",
                    RepFieldType.CRM_ID, "CRM ID", "CRM id"));

            list.addAll(context.getCRMFields("CRM.id"));
            // Wildcard entries that stand for all CRM number fields and all CRM fields.
            list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRMN*", "CRMN*", RepFieldType.PHONE_NUMBER,
                    "(CRM numbers)", "All CRM Number fields"));
            list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRM*", "CRM*", RepFieldType.STRING,
                    "(CRM fields)", "All CRM fields"));


            fieldDefs = list.toArray(new RepFieldDefImpl[]{});
        } catch (Exception e) {
            // Any failure while building the field list is rethrown as a ReportException that
            // keeps only the original message.
            throw new ReportException("Cannot create field list: " + e.getMessage());
        }
    }

    @Override
    public String getMainTableName() throws SQLException {
        // Built on first call and then reused, so conditions changed later on the same instance do
        // not rebuild the FROM clause.
        if (main_table_sql == null) {
            // A missing value or more than one selected campaign both leave campaignId null, and
            // the report fails with an SQLException.
            final Long campaignId = findSingleSelectionWhereConditionValue(CAMPAIGN_FIELDNAME);
            if (campaignId == null)
                throw new SQLException("Single campaign should be specified!");
            WhereCondition condition = findWhereConditionByFieldName(LIST_FIELDNAME);
            if (condition != null) {
                // Only an IN condition is accepted for lists; any other condition type raises an
                // SQLException.
                if (condition.type == WhereConditionType.IN) {
                    // just prepare subquery for given lists
                    StringBuilder buf = new StringBuilder();
                    buf.append("(");
                    // value1 is expected to hold numeric list ids, and each id adds one UNION
                    // branch. The length test is false right after "(" so the first branch has no
                    // UNION. Example: lists 4 and 7 give "(select crm_fk from pd_list_4 UNION
                    // select crm_fk from pd_list_7) list_table ".
                    ArrayList<Object> list = (ArrayList<Object>) condition.value1;
                    for (Object obj : list) {
                        if (buf.length() > 1) {
                            buf.append(" UNION ");
                        }
                        buf.append("select crm_fk from pd_list_");
                        buf.append(((Number) obj).longValue());
                    }
                    buf.append(") list_table ");

                    // All joins key on list_table.crm_fk. The campaign state t is LEFT JOINed, so
                    // list records that have no campaign state still appear.
                    buf.append("JOIN " + context.getCrmTableName() + " CRM on " + " (list_table.crm_fk = CRM.id) ");
                    buf.append("LEFT JOIN pd_campaign_" + campaignId + "_number_state n1 on " + "list_table.crm_fk=n1.crm_fk and n1.type=1 ");
                    buf.append("LEFT JOIN pd_campaign_" + campaignId + "_number_state n2 on list_table.crm_fk=n2.crm_fk and n2.type=2 ");
                    buf.append("LEFT JOIN pd_campaign_" + campaignId + "_number_state n3 on list_table.crm_fk=n3.crm_fk and n3.type=3 ");
                    buf.append("LEFT JOIN pd_campaign_" + campaignId + "_state t on list_table.crm_fk=t.crm_fk ");
                    main_table_sql = buf.toString();
                } else throw new SQLException("Wrong list condition specified");
            } else {
                // no lists specified - just left join
                StringBuilder buf = new StringBuilder();
                // Without lists the campaign state table drives the query, so only records that
                // have a state row in this campaign are returned.
                buf.append(" pd_campaign_" + campaignId + "_state t ");
                buf.append("JOIN " + context.getCrmTableName() + " CRM on " + " (t.crm_fk = CRM.id) ");
                buf.append("LEFT JOIN pd_campaign_" + campaignId + "_number_state n1 on " + "t.crm_fk=n1.crm_fk and n1.type=1 ");
                buf.append("LEFT JOIN pd_campaign_" + campaignId + "_number_state n2 on t.crm_fk=n2.crm_fk and n2.type=2 ");
                buf.append("LEFT JOIN pd_campaign_" + campaignId + "_number_state n3 on t.crm_fk=n3.crm_fk and n3.type=3 ");
                main_table_sql = buf.toString();

            }
        }
        return main_table_sql;
    }


    @Override
    public RepFieldDef[] getAllFields() {
        return fieldDefs;
    }

    @Override
    public ArrayList<ReportCriteria> getAvailableCriteria() {
        return staticCriteriaList;
    }


    @Override
    public String getDescription() {
        return "Outbound or Autodial campaign status";
    }

    @Override
    public String getDisplay() {
        return "Campaign Status";
    }

    @Override
    public String getItemName() {
        return "RECORD(s)";
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[]{DataSourceGroup.CAMPAIGN, DataSourceGroup.LIST, DataSourceGroup.CRM};
    }

    // presence of fake field in layout requires this work to filter it out from SQL condition
    @Override
    protected boolean isFakeConditionOnlyField(String fieldName) {
        // True for the campaign and list field names, which are the criteria flagged
        // DO_NOT_USE_IN_WHERE.
        return staticCriteriaList.doNotUseInWhere(fieldName);
    }

    // criteria fields not used in WHERE produce no condition SQL
    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        if (isFakeConditionOnlyField(condition.field)) return null;
        return super.getConditionSQL(condition, isCustom);
    }

    /**
     * Builds a throwaway instance only to obtain its definition, and returns null when
     * construction or getDef fails.
     */
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
        try {
            ReportDataSourceBase ds = new CampaignListStatusDataSource(context);
            return ds.getDef();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Gives package-level access to the same shared static criteria list.
     */
    static ArrayList<ReportCriteria> getDefCriteriaList() {
        return staticCriteriaList;
    }

}
