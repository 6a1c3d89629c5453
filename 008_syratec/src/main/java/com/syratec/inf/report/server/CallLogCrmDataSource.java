/*
 * Extends the call log data source with CRM contact data: the constructor copies the parent's
 * field definitions, appends a CRM id field, two fixed CRM entries and the field lists supplied by
 * the report context, then installs the longer array. Name, display text, description and the call
 * and CRM groups identify it.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class CallLogCrmDataSource extends CallLogReportDataSource {

    public final static String NAME = "calllog_crm";

    /**
     * Builds an instance only to return its definition; any exception, from the constructor or
     * from getDef, yields null instead of propagating.
     */
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
        try {
            CallLogCrmDataSource ds = new CallLogCrmDataSource(context);
            return ds.getDef();
        } catch (Exception ex) {
            return null;
        }
    }

    public CallLogCrmDataSource(ReportContext context) {
        super(context);
        this.context = context;
        // Starts from the parent's full field array so the call log fields keep their order ahead
        // of the CRM fields.
        ArrayList<RepFieldDefImpl> list = new ArrayList<>();
        Collections.addAll(list, super.fieldDefs);
        // The CRM id field allows only the SEL_ORDER_CONDITION action set.
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "crm_id", "session.crm_fk", RepFieldType.CRM_ID, "CRM ID")
                .setAllowedActions((FieldAction.SEL_ORDER_CONDITION)));

        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRMN*", "CRMN*", RepFieldType.PHONE_NUMBER, "(CRM numbers)"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRM*", "CRM*", RepFieldType.STRING, "(CRM fields)"));
        try {
            // Both lookups receive "CRM.id"; if either throws SQLException only its message is
            // logged, and the fixed CRM fields plus any fields added before the failure remain.
            list.addAll(context.getCRMFields("CRM.id"));
            list.addAll(context.getCRMNumberFields("CRM.id"));
        } catch (SQLException e) {
            log.error("Cannot retrieve CRM fields : " + e.getMessage());
        }
        // Replacing the inherited array after super(context) means later reads of fieldDefs see
        // the extended set.
        this.fieldDefs = list.toArray(new RepFieldDefImpl[]{});
    }

    @Override
    public String getDescription() {
        return "Records for all calls with CRM data";
    }

    @Override
    public String getDisplay() {
        return "Call Log with CRM";
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[]{DataSourceGroup.CALL, DataSourceGroup.CRM};
    }
}
