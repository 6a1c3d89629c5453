/*
 * Defines a report data source with one row per DNC table entry, joined to any contact whose
 * stored numbers match that entry's number. The constructor builds the field definitions and
 * criteria for a given context. Field SQL uses the aliases t, contact_crm_numbers and CRM declared
 * by getMainTableName. Every time field, the time criterion's dnc_timestamp and
 * getStartTimeStampQuery all rest on the modified column.
 */
package com.syratec.inf.report.server.datasources;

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
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;

import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

public class DNCDataSource extends SimpleQueryReportDataSource {
    private static final Logger log = Logger.getLogger(DNCDataSource.class);

    private static final String DNC_TIMESTAMP_FIELDNAME = "dnc_timestamp";
    private static final String DNC_NUMBER_FIELDNAME = "dnc_number";
    public static final String NAME = "dnc_ds";

    /**
     * context is set first because makeFieldList asks it for table names, phone localisation and
     * CRM columns.
     */
    public DNCDataSource(ReportContext context) {
        super();
        this.context = context;
        this.fieldDefs = makeFieldList();
        this.criteriaList = makeCriteriaList();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[]{DataSourceGroup.DNC};
    }

    @Override
    public RepFieldDef[] getAllFields() {
        return fieldDefs.clone();
    }

    @Override
    public String getItemName() {
        return "dnc(s)";
    }

    @Override
    public String getMainTableName() {
        // The LEFT JOINs keep DNC numbers with no matching contact, with contact fields left null.
        // A number stored on two contacts yields two rows.
        StringBuilder result = new StringBuilder(context.getDNCTableName()).append(" t ");
        result.append(" LEFT JOIN " + context.getCrmNumbersTableName() + " contact_crm_numbers on contact_crm_numbers.number=t.number");
        result.append(" LEFT JOIN " + context.getCrmTableName() + " CRM on CRM.id=contact_crm_numbers.crm_fk");
        return result.toString();
    }

    @Override
    public String getStartTimeStampQuery() {
        return "select min(modified) from " + context.getDNCTableName();
    }

    protected RepFieldDefImpl[] makeFieldList() {
        List<RepFieldDefImpl> list = new ArrayList<>();
        // All eleven TIME-group fields read t.modified and differ only in RepFieldType, which
        // selects how the value is bucketed or formatted.
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "dnc_day", "t.modified", RepFieldType.DATE, "DATE", "Day when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "dnc_hour", "t.modified", RepFieldType.DATE_HOUR, "DATE AND HOUR", "Date and hour when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "dnc_day_of_month", "t.modified", RepFieldType.DAY_OF_MONTH, "DAY OF MONTH", "Day of month when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "dnc_day_of_week", "t.modified", RepFieldType.DAY_OF_WEEK, "DAY OF WEEK", "Day of week when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "dnc_hour_of_day00", "t.modified", RepFieldType.HOUR, "HOUR", "Hour when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "dnc_hour_of_day", "t.modified", RepFieldType.HOUR_OF_DAY, "HOUR OF DAY", "Hour of day when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "dnc_month", "t.modified", RepFieldType.MONTH_OF_YEAR, "MONTH", "Month when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "dnc_time", "t.modified", RepFieldType.TIME, "TIME", "Time when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "dnc_timestamp", "t.modified", RepFieldType.DATETIME, "TIMESTAMP", "Date and time when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "dnc_timestamp_ms", "t.modified", RepFieldType.DATETIME_MS, "TIMESTAMP MILLISECOND", "Date and time when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "dnc_year", "t.modified", RepFieldType.YEAR, "YEAR", "Year when event has occured"));
        // 1 per row with a modified time; the SUM total row therefore gives the row count.
        list.add(new RepFieldDefImpl(RepFieldGroup.DNC, "record_counter", "IF(t.modified is null,null,1)", RepFieldType.RECORD_COUNTER, "RECORD COUNTER", "Record counter").setTotalRowFunction(TotalRowFunction.SUM));
        // The raw column is wrapped by the context's phone localisation before it is used as the
        // field expression.
        list.add(new RepFieldDefImpl(RepFieldGroup.DNC, DNC_NUMBER_FIELDNAME, context.localizePhoneNumber("t.number"), RepFieldType.PHONE_NUMBER, "DNC NUMBER", "DNC Number"));
        // Joins the matched contact's crm_data values of types 1 and 2, ordered by type and
        // separated by a space; for example, "Ann" and "Lee" become "Ann Lee". The value is null
        // when no contact matched.
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "customer_name", "(select group_concat(crm_data.data order by crm_data.type separator ' ') from " + context.getCrmDataTableName() + " crm_data where crm_data.type IN (1,2) AND contact_crm_numbers.crm_fk=crm_data.crm_fk)", RepFieldType.STRING, "CUSTOMER NAME", "customer name"));
        // Limited to the SEL_ORDER_CONDITION action set instead of the default.
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "contact_id", "contact_crm_numbers.crm_fk", RepFieldType.CRM_ID, "CONTACT ID", "Contact id").setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
        // Both wildcard entries use the same pattern as name and expression, and are built with
        // the shorter constructor that has no description.
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRMN*", "CRMN*", RepFieldType.PHONE_NUMBER, "(CONTACT NUMBERS)"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRM*", "CRM*", RepFieldType.STRING, "(CONTACT DATA)"));

        // If the context fails to supply CRM columns, the error is logged and the report keeps
        // only the fixed fields above instead of failing.
        try {
            list.addAll(context.getCRMNumberFields("contact_crm_numbers.crm_fk"));
            list.addAll(context.getCRMFields("contact_crm_numbers.crm_fk"));
        } catch (Exception e) {
            log.error("Failed to retrieve CRM columns for the report: ", e);
        }
        return list.toArray(new RepFieldDefImpl[0]);
    }

    /**
     * Static because the criteria depend only on field names, not on the context.
     */
    private static CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();
        list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME, DNC_TIMESTAMP_FIELDNAME, "Please specify time interval to run report for", null, null, true, false));
        // Filters dnc_number by a free-text value and is not required, unlike the time period.
        list.add(new ReportCriteria(ReportCriteriaGroup.DNC, "Number", CriteriaType.STRING, RepFieldType.PHONE_NUMBER, DNC_NUMBER_FIELDNAME, "Please specify number to filter DNC numbers by, leave empty to show DNC with any number", null, null, false, true));
        return list;
    }

    @Override
    public String getTimestampFieldName() {
        return DNC_TIMESTAMP_FIELDNAME;
    }
}
