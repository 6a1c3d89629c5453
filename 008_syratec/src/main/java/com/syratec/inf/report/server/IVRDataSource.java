/*
 * Defines the IVR branch usage report source: the selectable fields, the filter criteria and the
 * FROM clause. That clause joins the branch, IVR detail, participant and session tables under the
 * aliases branchTable, ivr_details, ivr_part and session, which the field expressions use. The
 * superclass builds the query. This class steers it by mapping the time criterion onto
 * ivr_details.start_time, always grouping by campaign and branch, and swapping the count
 * expression in summary mode. Criteria are built once per class and shared, while each instance
 * builds its own field array.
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
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class IVRDataSource extends SimpleQueryReportDataSource {

    /**
     * Name of the time-period criterion. It has no column of its own, so getConditionSQL and
     * isFakeConditionOnlyField handle it.
     */
    final static String CREATE_TIME_CRITERIA = "create_timestamp";

    final static String CAMPAIGN_FIELDNAME   = "campaign";

    final static String BRANCH_NAME_FIELDNAME   = "branch";

    public final static String COUNT_NAME_FIELDNAME  = "count";
    public final static String TOTAL_TIME_NAME_FIELDNAME     = "totalTime";
    public final static String MAX_TIME_NAME_FIELDNAME     = "maxTime";
    public final static String MIN_TIME_NAME_FIELDNAME     = "minTime";
    public final static String AVG_TIME_NAME_FIELDNAME     = "avgTime";

    public static final String BRANCH_DURATION_NAME_FIELDNAME = "branch_duration";

    /**
     * Built once when the class loads and handed out as the same list by getDefCriteriaList and
     * getAvailableCriteria, so a change made through either is seen by every instance.
     */
    private static ArrayList<ReportCriteria> staticCriteriaList;

    public static final String NAME = "ivr";

    static {
        ArrayList<ReportCriteria> criteriaList = new ArrayList<>();

        // Time period over DATETIME values, keyed by create_timestamp; the filter itself is
        // applied to ivr_details.start_time.
        criteriaList.add(new ReportCriteria(ReportCriteriaGroup.TIME,
                                            "Time period",
                                            CriteriaType.TIME_PERIOD,
                                            RepFieldType.DATETIME,
                                            CREATE_TIME_CRITERIA,
                                            "Please specify time interval to run report for",
                                            null,
                                            null,
                                            true,
                                            false));
        // Campaign list; its prompt states that an empty selection reports all campaigns.
        criteriaList.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN,
                                            "Campaign",
                                            CriteriaType.VALUE_LIST,
                                            RepFieldType.CAMPAIGN_AUTODIAL_INBOUND,
                                            CAMPAIGN_FIELDNAME, 
                                            "Please specify campaigns to show data for. If no campaigns selected, data for all campaigns will be shown.",
                                            null,
                                            null,
                                            false,
                                            true));

        staticCriteriaList = criteriaList;
    }

    @Override
    public Release getRelease() {
        return Release.R74;
    }

    /**
     * Each definition gets a group, name, SQL expression, type, label and display text. The
     * aggregate fields are limited to SELECT and get a total-row function. It is called from the
     * constructor, so each instance holds fresh RepFieldDefImpl objects.
     */
    protected RepFieldDefImpl[] makeFieldList() {
        List<RepFieldDefImpl> list = new ArrayList<>();
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CAMPAIGN_FIELDNAME, "ivr_part.campaign_fk",
                RepFieldType.CAMPAIGN, "CAMPAIGN", "Campaign", "pd_campaign", "name", "id", "c")//
                                             .setAllowedAggregates());
        list.add(new RepFieldDefImpl(RepFieldGroup.BRANCH, BRANCH_NAME_FIELDNAME, "branchTable.name", RepFieldType.STRING, "BRANCH",
                                     "IVR branch name").setAllowedAggregates());

        // sum(1) adds one per joined row, giving the number of branch rows in each campaign and
        // branch group; getRepFieldDef replaces it in summary mode.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, COUNT_NAME_FIELDNAME, "sum(1)",
                RepFieldType.RECORD_COUNTER, "COUNT", "Count")
                                                                          .setTotalRowFunction(TotalRowFunction.SUM)
                                                                          .setAllowedActions(EnumSet.of(FieldAction.SELECT))
                                                                          .setAllowedAggregates(TotalRowFunction.NO_FUNCTION));
        // The four duration aggregates take the sum, max, min and average of branchTable.duration
        // per group. Their total rows use SUM, MAX, MIN and AVG respectively.
        list.add(new RepFieldDefImpl(RepFieldGroup.BRANCH, TOTAL_TIME_NAME_FIELDNAME, "sum(branchTable.duration)",
                RepFieldType.DURATION, "TOTAL TIME", "Total time")
                                                                               .setTotalRowFunction(TotalRowFunction.SUM)
                                                                               .setAllowedActions(EnumSet.of(FieldAction.SELECT))
                                                                               .setAllowedAggregates(TotalRowFunction.NO_FUNCTION));
        list.add(new RepFieldDefImpl(RepFieldGroup.BRANCH, MAX_TIME_NAME_FIELDNAME, "max(branchTable.duration)",
                RepFieldType.DURATION, "MAX TIME", "Max time")
                                                                             .setAllowedActions(EnumSet.of(FieldAction.SELECT))
                                                                             .setTotalRowFunction(TotalRowFunction.MAX)
                                                                             .setAllowedAggregates(TotalRowFunction.NO_FUNCTION));
        list.add(new RepFieldDefImpl(RepFieldGroup.BRANCH, MIN_TIME_NAME_FIELDNAME, "min(branchTable.duration)",
                RepFieldType.DURATION, "MIN TIME", "Min time")
                                                                             .setAllowedActions(EnumSet.of(FieldAction.SELECT))
                                                                             .setTotalRowFunction(TotalRowFunction.MIN)
                                                                             .setAllowedAggregates(TotalRowFunction.NO_FUNCTION));
        list.add(new RepFieldDefImpl(RepFieldGroup.BRANCH, AVG_TIME_NAME_FIELDNAME, "avg(branchTable.duration)",
                RepFieldType.DURATION, "AVERAGE TIME", "Average time")
                                                                             .setAllowedActions(EnumSet.of(FieldAction.SELECT))
                                                                             .setTotalRowFunction(TotalRowFunction.AVG)
                                                                             .setAllowedAggregates(TotalRowFunction.NO_FUNCTION));
        // Per-row duration without aggregation and with a summed total row. It shares the "TOTAL
        // TIME" label with totalTime but has its own name and display text.
        list.add(new RepFieldDefImpl(RepFieldGroup.BRANCH, BRANCH_DURATION_NAME_FIELDNAME, "branchTable.duration",
                RepFieldType.DURATION, "TOTAL TIME", "Total duration")
                                                                                   .setTotalRowFunction(TotalRowFunction.SUM));


        return list.toArray(new RepFieldDefImpl[0]);
    }

    @Override
    public String getStartTimeStampQuery() {
        // Earliest create_time in the session table, a different column from the
        // ivr_details.start_time that the time criterion filters on.
        return "select min(create_time) from "
               + context.getCDRSessionTableName();
    }

    @Override
    protected boolean isFakeConditionOnlyField(String fieldName) {
        return CREATE_TIME_CRITERIA.equals(fieldName);
    }

    static ArrayList<ReportCriteria> getDefCriteriaList() {
        return staticCriteriaList;
    }

    public IVRDataSource(ReportContext context) {
        this.context = context;
        fieldDefs = makeFieldList();
    }

    @Override
    public RepFieldDef[] getAllFields() {
        // The array copy keeps callers from replacing or reordering this source's entries, though
        // the RepFieldDefImpl objects are shared.
        return fieldDefs.clone();
    }

    @Override
    public ArrayList<ReportCriteria> getAvailableCriteria() {
        return staticCriteriaList;
    }

    @Override
    public String getDescription() {
        return "Provides information about IVR branch usage";
    }

    @Override
    public String getDisplay() {
        return "IVR - 7.4";
    }

    @Override
    public String getItemName() {
        return "branches";
    }

    @Override
    public String getName() {
        // Same text as NAME.
        return "ivr";
    }

    @Override
    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[] { DataSourceGroup.IVR };
    }

    @Override
    public String getMainTableName() throws SQLException {
        // Branch and IVR detail rows meet on participant_fk, which is the participant id, and the
        // participant points to its session. All joins are inner, so a branch row missing any of
        // these matches drops out.
        StringBuilder result = new StringBuilder(context.getCDRIVRBranchTableName()).append(" branchTable ")
        .append(" JOIN ").append(context.getCDRIVRTableName()).append(" ivr_details")
        .append(" ON branchTable.participant_fk=ivr_details.participant_fk ")
        .append(" JOIN ").append(context.getCDRParticipantTableName()).append(" ivr_part")
        .append(" ON branchTable.participant_fk=ivr_part.id ")
        .append(" JOIN ").append(context.getCDRSessionTableName()).append(" session")
        .append(" ON session.id=ivr_part.session_fk");

        return result.toString();
    }

    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        // Only the time criterion is rewritten, as ivr_details.start_time followed by the
        // condition's own SQL; other fields go to the superclass.
        if (CREATE_TIME_CRITERIA.equals(condition.field))
            return " ivr_details.start_time " + condition.getSQL();
        return super.getConditionSQL(condition, isCustom);
    }

    /**
     * The superclass takes an ArrayList, so the fixed-size Arrays.asList result is copied into
     * one.
     */
    @Override
    protected String makeGroupByList(ArrayList<String> fields) throws SQLException {
        // always grouped by campaign and branch, regardless of the requested fields
        return super.makeGroupByList(new ArrayList<>(Arrays.asList(CAMPAIGN_FIELDNAME, BRANCH_NAME_FIELDNAME)));
    }

    @Override
    protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) {
        // In summary mode the count field goes through dBFieldOverride with "1"; every other case
        // returns the definition unchanged.
        if (COUNT_NAME_FIELDNAME.equals(item.getName()) && isSummary())
            return dBFieldOverride(item, "1");
        return item;
    }

    @Override
    public String getTimestampFieldName() {
        // Returns the criterion name rather than a column name.
        return CREATE_TIME_CRITERIA;
    }

}
