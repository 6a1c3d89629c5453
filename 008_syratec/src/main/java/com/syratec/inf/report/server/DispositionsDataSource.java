/*
 * Defines a data source for call dispositions over a session table joined with its initial
 * participant row. A static criteria list offers time, agent, campaign and disposition filters,
 * and each instance builds its own field definitions. The per-hour field has no fixed source:
 * getRepFieldDef fills it in at query time from the bounds of the time-period where condition, so
 * that condition has to be present when the field is used.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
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
import java.util.List;

import org.jboss.logging.Logger;

public class DispositionsDataSource extends SimpleQueryReportDataSource{

	private static final Logger log;

	/**
	 * These names tie the criteria to the fields they filter; TIMESTAMP_FIELDNAME is also the
	 * field whose where condition supplies the time bounds for the per-hour rate.
	 */
	private static final String AGENT_FIELDNAME = "agent";
	private static final String CAMPAIGN_FIELDNAME = "campaign";
	private static final String DISPOSITION_FIELDNAME = "disposition";
	private static final String TIMESTAMP_FIELDNAME = "create_timestamp";
	private static final String PER_HOUR_FIELDNAME = "per_hour";

	/**
	 * Built once in the static block and returned as the same list object by every
	 * getAvailableCriteria call.
	 */
	private static ArrayList<ReportCriteria> staticCriteriaList;

	private static RepFieldDefImpl[] staticFieldList;

	static {
		log = Logger.getLogger(DispositionsDataSource.class);

		//! static list of criterias definitions
		CriteriaList criteriaList = new CriteriaList();

		criteriaList.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD,
									RepFieldType.DATETIME, TIMESTAMP_FIELDNAME,
									"Please specify time interval to run report for", null, null, true, false));
		criteriaList.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Users", CriteriaType.VALUE_LIST,
									RepFieldType.AGENT, AGENT_FIELDNAME,
									"Please specify agents to filter calls by. If no agents selected, calls handled by any agent will be shown.", null, null, false, true, false));
		criteriaList.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST,
                                                RepFieldType.CAMPAIGN, CAMPAIGN_FIELDNAME,
                                                "Please specify campaigns to show calls for. If no campaigns selected, calls for all campaigns will be shown.", null, null, false, true));
		criteriaList.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION , "Dispositions", CriteriaType.VALUE_LIST,
                                                RepFieldType.DISPOSITION, DISPOSITION_FIELDNAME,
                                                "Please specify dispositions to filter calls by. If no dispositions selected, calls with any disposition will be shown.", null, null, false, true));
		staticCriteriaList = criteriaList;
	}

	protected RepFieldDefImpl[] makeFieldList() {
		List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_time", "session.create_time", RepFieldType.TIME,
									"TIME", "Time when call has been created"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_timestamp","session.create_time", RepFieldType.DATETIME,
									"TIMESTAMP", "Date and time when call has been created").
									allowWordWrap(false));
		// Its source is the constant 1, so the SUM column total counts calls.
		list.add(new RepFieldDefImpl(RepFieldGroup.DISPOSITION, "record_counter", "1",  //  row counter
							RepFieldType.RECORD_COUNTER, "CALLS", "Calls").
								setTotalRowFunction(TotalRowFunction.SUM));

		// The campaign is read from the initial participant row, not from the session.
		list.add(new RepFieldDefImpl(RepFieldGroup.DISPOSITION, "campaign", "initial_part.campaign_fk",
							RepFieldType.CAMPAIGN,
							"CAMPAIGN", "Campaign", "pd_campaign", "name", "id", "campaign"));
		list.add(new RepFieldDefImpl(RepFieldGroup.DISPOSITION, "disposition", "session.disposition_fk",
							RepFieldType.DISPOSITION, "DISPOSITION", "Call disposition", "pd_disposition", "name", "id", "d"));
		// The agent is the user recorded on the session as having set the disposition.
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent", "session.disposition_user_fk", RepFieldType.AGENT, "AGENT", "Agent", "user_cust", "name", "id", "u"));
		// source expression is set at query time in getRepFieldDef
		list.add(new RepFieldDefImpl(RepFieldGroup.DISPOSITION, PER_HOUR_FIELDNAME, RepFieldType.DOUBLE, "DISPOSITIONS PER HOUR", "Dispositions per hour").
					setAllowedAggregates(new TotalRowFunction[] {TotalRowFunction.SUM}));

		return list.toArray(new RepFieldDefImpl[0]);
	}
	public DispositionsDataSource(ReportContext context) {
		this.context = context;
		fieldDefs = makeFieldList();
	}

	@Override
	public String getStartTimeStampQuery() {
		return "select min(create_time) from "+context.getCDRSessionTableName();
	}
	/**
	 * @param item field
	 * @return item updated field def. Currently only redefine "PER_HOUR" source member
	 *
	 * Implements virtual {@link SimpleQueryReportDataSource#getRepFieldDef}
	 * 
	 */
	@Override
	protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) {
		if(item.getName().equals(PER_HOUR_FIELDNAME)) {
			// Uses the bounds of the time-period condition as a span in milliseconds, which is why
			// the end is compared with System.currentTimeMillis().
			WhereCondition cond = findWhereConditionByFieldName(TIMESTAMP_FIELDNAME);
			Long start = (Long)cond.value1;
			Long finish = (Long)cond.value2;
			String result;
			if(start == null || finish == null) {
				log.error("Time criteria not specified!");
				result = null;
			}
			else {
				long ts = System.currentTimeMillis();
				// Clamps the end to now, so a period that runs into the future is measured only up
				// to the present.
				if(finish > ts) finish = ts;
				// Rounds the span to whole seconds: start 0 and finish 3,600,400 give (3,600,400 +
				// 500) / 1000 = 3600, so SUM becomes 3600 * sum(1) / 3600, the call count per
				// hour.
				long duration = (finish - start + 500)/1000;
				// An empty or inverted span yields the constant 0 instead of a division by zero or
				// a negative rate.
				if(duration <= 0) result = "0";
				else {
					if(item.hasAggregate()) {
						if(item.getAggregate() == TotalRowFunction.SUM) {
							result = " (3600 * sum(1) / " + duration + ")";
						}
						else {
							result = "1 ";
						}
					}
					else { // "PER HOUR" without aggregation - for grouped output
						// Without an aggregate each row contributes 3600 / duration, so a grouped
						// sum of these rows is again a per-hour rate.
						result = " (3600 * 1 / " + duration + ")";
					}
				}
			}
			// Replaces the field's source expression with the built SQL, or with null when no time
			// bounds were set.
			item = dBFieldOverride(item, result);
		}
		return item;
	}

	@Override
	public String getMainTableName() throws SQLException {
		// The join keeps only the participant row flagged as initial, which is the row the
		// campaign field reads from.
		return new StringBuilder(context.getCDRSessionTableName()).
			append(" session ").
			append(" JOIN ").
			append(context.getCDRParticipantTableName()).
			append(" initial_part ").
			append(" ON session.id=initial_part.session_fk and initial_part.is_initial=1").
			toString();
	}
	@Override
	public RepFieldDef[] getAllFields() {
		// Returns a new array, so callers cannot swap entries in fieldDefs, though the field
		// objects are shared.
		return fieldDefs.clone();
	}

	@Override
	public ArrayList<ReportCriteria> getAvailableCriteria() {
		return staticCriteriaList;
	}

	@Override
	public String getDescription() {
		return "Dispositions data source";
	}

	@Override
	public String getDisplay() {
		return "Dispositions";
	}

	@Override
	public String getItemName() {
		return "disposition(s)";
	}

	@Override
	public String getName() {
		return NAME;
	}
        
        @Override
        public DataSourceGroup [] getGroups() {
            return new DataSourceGroup[]{DataSourceGroup.CALL};
        }

	public static final String NAME = "dispositions";

	/* (non-Javadoc)
	 * @see com.syratec.inf.report.server.SimpleQueryReportDataSource#getTimestampFieldName()
	 */
	@Override
	public String getTimestampFieldName() {
		return TIMESTAMP_FIELDNAME;
	}
}
