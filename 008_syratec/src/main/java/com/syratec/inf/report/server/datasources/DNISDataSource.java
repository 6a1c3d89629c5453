/*
 * Serves report rows for the DNIS entries of the current partition. Each entry is left-joined to
 * its campaign links, so an entry with no campaign still appears, with an empty campaign. The
 * constructor builds the field definitions and the criteria once and stores them in inherited
 * fields. The base query code then uses those fields, adds the partition restriction from
 * getHardcodedConditionsSQL, and sends conditions through getConditionSQL, which makes DNIS
 * filters match on the numeric id.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SerializationUtils;

public class DNISDataSource extends SimpleQueryReportDataSource {
	public static final String DNIS_FIELDNAME = "dnis";	
	public static final String CAMPAIGN_FIELDNAME = "campaign";
    public static final String NAME = "dnis_ds";
		

	/**
	 * Both lists are built before any query method runs, so getAllFields and findFieldByName
	 * always see filled definitions.
	 */
	public DNISDataSource(ReportContext context) {
		this.context = context;		
		this.fieldDefs = makeFieldList();
		this.criteriaList = makeCriteriaList();
	}

    @Override
    public String getName() {
        return NAME;
    }





    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[]{DataSourceGroup.DNIS};
    }
	
	/**
	 * Returns a shallow copy of the array, so callers can reorder or replace its entries without
	 * touching the stored array, though the definitions themselves are shared.
	 */
	public RepFieldDef[] getAllFields() {
		return fieldDefs.clone();
	}
	
	public String getItemName() {
		return "dnis(es)";
	}
	
	/**
	 * None of the fields here is time-based, and no time zone criterion is required, so a constant
	 * is returned instead of a query on a table.
	 */
	public String getStartTimeStampQuery() {
		return "0";
	}
	
	public boolean isTimeZoneCriteriaRequired() {
		return false;
	}
	
	/**
	 * A DNIS linked to several campaigns yields one row per link, and one with no link yields a
	 * single row whose cd columns are null.
	 */
	public String getMainTableName() {
		return "dnis d LEFT JOIN pd_campaign_dnis cd ON cd.dnis_fk=d.id";
	}	
	
	@Override
	protected String getHardcodedConditionsSQL() {
		// The partition id is written straight into the SQL, so every query is limited to the
		// caller's partition.
		return "d.partition_fk=" + context.getPartitionId();
	}
	
	protected static RepFieldDefImpl[] makeFieldList() {
		List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
		
		list.add(new RepFieldDefImpl(RepFieldGroup.DNIS, 
				DNIS_FIELDNAME, "d.name", RepFieldType.PHONE_NUMBER, "DNIS"));
		list.add(new RepFieldDefImpl(RepFieldGroup.DNIS, 
				CAMPAIGN_FIELDNAME, "cd.pd_campaign_fk", 
				RepFieldType.CAMPAIGN, "CAMPAIGN", "pd_campaign", "name", "id", "campaign"));

		// The constant 1 per row lets a sum of this column give the number of joined rows.
		list.add(new RepFieldDefImpl(RepFieldGroup.DNIS, 
				"dnis_count", "1", RepFieldType.RECORD_COUNTER, "COUNT"));
				
		return list.toArray(new RepFieldDefImpl[0]);
	}
	
	private static CriteriaList makeCriteriaList() {
		CriteriaList list = new CriteriaList();
		list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "DNIS", CriteriaType.VALUE_LIST, 
				RepFieldType.DNIS, DNIS_FIELDNAME, "Select DNISes for report filter", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST, 
				RepFieldType.CAMPAIGN, CAMPAIGN_FIELDNAME, "Select campaigns for report filter", null, null, false, true));		
		return list;
	}

    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        if (DNIS_FIELDNAME.equals(condition.field) && !isCustom) {
            // DNIS filter values are ids, so match on d.id instead of the displayed name
            RepFieldDefImpl field = (RepFieldDefImpl) SerializationUtils.clone(findFieldByName(DNIS_FIELDNAME));
            field.setDBField("d.id");
            return getConditionSQL(condition, isCustom, field);
        } else {
            return super.getConditionSQL(condition, isCustom);
        }
    }
}
