/*
 * Extends the CRM call log source with session worksheet data. getMainTableName appends a LEFT
 * JOIN to the worksheet table onto the parent's table expression, narrowed to the single selected
 * campaign when one can be read. The constructor adds one worksheet field to the inherited CRM
 * fields. Worksheet campaigns come from that same single "campaign" selection and fail when it is
 * missing. The criteria offered come from a static list built once at class load and shared by all
 * instances.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallLogCrmSessionDataSource extends CallLogCrmDataSource {

    public final static String NAME = "calllog_crm_session";

    public final static String CRM_SESSION_WORKSHEET_FIELD = "crmsession_worksheet";

    /**
     * Unlike the parent's factory, this one catches nothing, so a failure while constructing or
     * building the definition reaches the caller.
     */
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
        CallLogCrmSessionDataSource ds = new CallLogCrmSessionDataSource(context);
        return ds.getDef();
    }

    @Override
    public String getMainTableName() {
        String stringToReturn = "";

        try {
            // If this lookup throws, the warning is logged and stringToReturn stays empty, so the
            // join is kept without a campaign condition.
            Long campaign = findSingleSelectionWhereConditionValue("campaign");
            stringToReturn = " AND t.campaign_fk=" + campaign;
        } catch (Exception e) {
            log.warn("Error while giving the single campaign from criteria: ", e);
        }

        // The campaign condition follows the ON clause directly, so with campaign 42 the result
        // ends in "LEFT JOIN <worksheet table> t ON session.id=t.session_fk AND t.campaign_fk=42",
        // which limits which worksheet rows join rather than which sessions appear.
        StringBuilder mainTableNamePlusWorksheet =  new StringBuilder(super.getMainTableName())
                .append(" LEFT JOIN " + context.getSessionWorksheetTableName() + " t ON session.id=t.session_fk")
                .append(stringToReturn);

        return mainTableNamePlusWorksheet.toString();
    }

    public CallLogCrmSessionDataSource(ReportContext context) {
        // super(context) has already built the call log and CRM field array, which this
        // constructor extends.
        super(context);

        ArrayList<RepFieldDefImpl> list = new ArrayList<>();
        Collections.addAll(list, this.fieldDefs);
        try {
            // A failure here is only logged, and the field array is still replaced by the copy
            // without the worksheet field.
            list.add(new RepFieldDefImpl(RepFieldGroup.WORKSHEET, CRM_SESSION_WORKSHEET_FIELD, RepFieldType.WORKSHEET, "WORKSHEET", "Worksheet"));
        } catch (Exception e) {
            log.error("Failed to retrieve Worksheet columns for the report: ", e);
        }
        this.fieldDefs = list.toArray(new RepFieldDefImpl[]{});
    }

    @Override
    protected List<Long> getCampaignsCriteriaForWorksheet() throws SQLException {
        // The worksheet needs exactly one selected campaign; a null selection becomes an
        // SQLException with a message meant for the user.
        Long campaign = findSingleSelectionWhereConditionValue("campaign");
        if (campaign == null) throw new SQLException("To show worksheet it's necessary to select single campaign!");

        // Returns a one-element list holding that campaign id.
        List<Long> campaigns = new ArrayList<>();
        campaigns.add(campaign);
        return campaigns;
    }

    @Override
    public String getDescription() {
        return "Records for all calls with Contact and worksheet data";
    }

    @Override
    public String getDisplay() {
        return "Call Log with Contact and Worksheet";
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[]{DataSourceGroup.CALL, DataSourceGroup.CRM};
    }

    @Override
    public ArrayList<ReportCriteria> getAvailableCriteria() {
        // Passes this class's shared static list, not the parent's, to the inherited
        // getAvailableCriteria.
        return getAvailableCriteria(staticCriteriaList);
    }

    /**
     * Typed as ArrayList but filled through CriteriaList, which therefore is an ArrayList of
     * ReportCriteria that also takes per-criterion flags.
     */
    private final static ArrayList<ReportCriteria> staticCriteriaList;

    static {
        // Built once when the class loads; the order of add calls is the order of the list.
        CriteriaList list = new CriteriaList();

        list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME, "create_timestamp", "Please specify time interval to run report for", null, null, true,
                false));
        // The key "campaign" is the one getMainTableName and getCampaignsCriteriaForWorksheet look
        // up, so renaming it breaks the worksheet join and the worksheet campaign lookup.
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN, "campaign", "Please specify campaigns to show calls for. " +
                "If no campaigns selected, calls for all campaigns will be shown.", null, null, true, false));
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Users", CriteriaType.VALUE_LIST, RepFieldType.AGENT, "agent", "Please specify agents to filter calls by. " +
                "If no agents selected, calls handled by any agent will be shown.", null, null, false, true));
        // The list, service level and speed-of-answer criteria carry the DO_NOT_USE_IN_WHERE flag;
        // every other criterion is added without a flag.
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "List", CriteriaType.VALUE_LIST, RepFieldType.LIST, "list",
                "Please specify list(s) to filter calls by. If no list selected, no filtering by list will be made.", null, null, false, true), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Dispositions", CriteriaType.VALUE_LIST, RepFieldType.DISPOSITION, "disposition",
                "Please specify dispositions to filter calls by. If no dispositions selected, calls with any disposition will be shown.", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.CALL, "Call types", CriteriaType.VALUE_LIST, RepFieldType.CALLTYPE_7X, "type", "Please specify call types to filter calls by. If no call types " +
                "selected, calls of any type will be shown.", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.SKILL, "Skill group", CriteriaType.VALUE_LIST, RepFieldType.SKILL, "skill", "Please specify skill to filter calls by. If no skills selected, " +
                "calls with any skill will be shown.", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.CALL, "ANI", CriteriaType.STRING, RepFieldType.PHONE_NUMBER, "ani", "Please specify ANI value to filter calls by, leave empty to show " +
                "records with any ANI", "", "", false, false));
        list.add(new ReportCriteria(ReportCriteriaGroup.CALL, "DNIS", CriteriaType.STRING, RepFieldType.PHONE_NUMBER, "dnis", "Please specify DNIS value to filter calls by, leave empty to show " +
                "records with any DNIS", "", "", false, false));
        list.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Service Level", CriteriaType.STRING, RepFieldType.INTEGER, "service_level", "Please specify Service Level parameter (in seconds)", null, null, false, false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Speed of answer minimum time", CriteriaType.STRING, RepFieldType.INTEGER, "sa_minumum_time", "Please specify threshold for " +
                "Speed of answer calculations (in seconds)", null, null, false, false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        staticCriteriaList = list;
    }

    /**
     * Returns the shared instance itself, so any change a caller makes to it is seen by every data
     * source of this class.
     */
    static ArrayList<ReportCriteria> getDefCriteriaList() {
        return staticCriteriaList;
    }
}
