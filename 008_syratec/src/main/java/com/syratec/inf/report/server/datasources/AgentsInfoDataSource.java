/*
 * Describes agent records from the user_cust table, aliased u, as a report data source. The
 * constructor builds the field definitions and an empty criteria list once, storing them in
 * inherited fields, and the getters hand them out. Each field pairs an SQL expression over u with
 * a report type and a label. Some expressions use the context: the localized none text and the
 * video agent count are written into the SQL as literals when the data source is built.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;

import java.util.ArrayList;
import java.util.List;

public class AgentsInfoDataSource extends SimpleQueryReportDataSource {
     private static final String START_DATE_SQL = "u.start_date";

	public static final String NAME = "agents_info";

	/**
	 * context must be assigned first, because makeFieldList reads the localizer and the video
	 * agent count from it.
	 */
	public AgentsInfoDataSource(ReportContext context) {
		this.context = context;
		fieldDefs = makeFieldList();
		criteriaList = makeCriteriaList();
	} 
	
	 @Override
	    public String getName() {
	      return NAME;
	    }
	 
	@Override
	public DataSourceGroup[] getGroups() {
		return new DataSourceGroup[] { DataSourceGroup.AGENTS };
	}
 

	/**
	 * Array clone is shallow: callers get their own array to reorder, but the RepFieldDefImpl
	 * objects are shared.
	 */
	@Override
	public RepFieldDef[] getAllFields() {
		return (RepFieldDef[])fieldDefs.clone();
	}
	    
	@Override
	public String getItemName() {
		return "agents";
	}
	    

	/**
	 * A constant 0 is returned instead of a timestamp column.
	 */
	@Override
	public String getStartTimeStampQuery() {
		return "0";
	} 



	@Override
	public boolean isTimeZoneCriteriaRequired() {
		return false;
	}
	
	@Override
	public String getMainTableName() {
		return "user_cust u";
	}
	
	/**
	 * The context supplies the extra condition for this table, given the table name, its alias u
	 * and the id column.
	 */
	@Override
	protected String getHardcodedConditionsSQL() {
		return context.getAdditionalJoinCondition("user_cust", "u", "id");
	}

	/**
	 * None of these expressions adds a join, so each row of user_cust stays one agent.
	 */
	protected RepFieldDefImpl[] makeFieldList() {
		List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
		// This localized text replaces a null u.name in the agent column.
		String none = context.getLocalizer().getValue(ReportKeys.NONE);
		
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, 
				"agents_agent", 
				"IF(u.name is null, '" + none + "', u.name)",
				RepFieldType.STRING, 
				"AGENT" 
				));
		
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, 
				"agents_email", 
				"u.email", 
				RepFieldType.EMAIL, 
				"AGENT EMAIL"
				));

		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, 
				"agents_extension", 
				"u.extension", 
				RepFieldType.STRING, 
				"EXTENSION"
				));

		// The id field is counted in the total row and offers only the actions named by
		// SEL_ORDER_CONDITION and the non-arithmetic aggregates.
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, 
				"agents_id", 
				"u.id", 
				RepFieldType.LONG, 
				"AGENT ID"
				).setTotalRowFunction(TotalRowFunction.COUNT)
				.setAllowedActions(
				FieldAction.SEL_ORDER_CONDITION).setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics
				));
		
		// video is enabled only when the account has video agents and the user has video flags set
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, 
				"agents_video_enabled", 
				"(select if(" + context.getVideoAgentsNumber() + ">0 and video_flags>0, 1, 0) from scc_user_settings scc_us where scc_us.id=u.scc_user_settings_fk)",
				RepFieldType.FLAG, 
				"ENABLED FOR VIDEO"
				));
		
		// char_length turns an empty string into NULL; for example, '' becomes NULL, so blank and
		// missing first names match.
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT,
                "agents_first_name",
                "IF(char_length(u.first_name)>0,u.first_name,NULL)",
                RepFieldType.STRING,
                "AGENT FIRST NAME"));

        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT,
                "agents_last_name",
                "IF(char_length(u.last_name)>0,u.last_name,NULL)",
                RepFieldType.STRING,
                "AGENT LAST NAME"));

        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT,
                "agents_full_name",
                "IF(char_length(u.full_name)>0,u.full_name,NULL)",
                RepFieldType.STRING,
                "AGENT NAME"));
		
		// START_DATE_SQL also feeds the month and year fields below, giving one column at three
		// levels of detail.
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, 
				"agents_start_date", 
				START_DATE_SQL, 
				RepFieldType.DATE, 
				"AGENT START DATE"
				)); 
		      
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, 
				"agents_start_month", 
				START_DATE_SQL, 
				RepFieldType.MONTH_OF_YEAR, 
				"AGENT START MONTH"
				)); 

		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, 
				"agents_start_year", 
				START_DATE_SQL, 
				RepFieldType.YEAR, 
				"AGENT START YEAR"
				));
		// The constant 1 makes each agent row count once in the counter field.
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT,
				"agents_counter",
				"1",
				RepFieldType.RECORD_COUNTER,
				"AGENT COUNTER"
				));

		// An empty array lets toArray allocate one of the list's size.
		return list.toArray(new RepFieldDefImpl[]{});
	}
	
	
	/**
	 * The list is empty, so this data source defines no criteria.
	 */
	protected CriteriaList makeCriteriaList() {
		return new CriteriaList();
	}

 

}
