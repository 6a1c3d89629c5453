/*
 * Builds a report that lists CRM records and, for each record, call statistics computed by
 * correlated subqueries over the CDR session and PSTN participant tables. The constructor stores
 * every field definition; the statistics fields hold SQL templates with a {0} slot. getRepFieldDef
 * fills that slot at query time with a filter on session.crm_fk=CRM.id, plus the chosen time
 * period if there is one. The time-period and list criteria are kept out of the main WHERE clause.
 * The list instead picks the main table in getMainTableName, and the time period only narrows the
 * subqueries.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.ejb.Release;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.jboss.logging.Logger;

public class ListCRMCallStatsDataSource extends SimpleQueryReportDataSource {
	private final static Logger log = Logger.getLogger(ListCRMCallStatsDataSource.class);

	private final static String NUMBER_CREATE_TIMESTAMP_FIELDNAME = "number_create_timestamp";
	private final static String CREATE_TIMESTAMP_FIELDNAME = "create_timestamp";
	private final static String LIST_FIELDNAME = "list";
	public final static String NAME = "list_crm_calls";
	public final static boolean TIME_ZONE_REQUIRED = false;

	/**
	 * Marks the fields whose SQL template gets the per-record subquery filter substituted in
	 * getRepFieldDef.
	 */
	private final static String CLStatsGroupName = "CLSTATS";



	@Override
	public Release getRelease(){return Release.R74;}



	/**
	 * Wraps an expression in a summing subquery over PSTN rows joined to their session, for
	 * example "pstn.amount" gives "(SELECT sum(pstn.amount) FROM <pstn> pstn JOIN <session>
	 * session ON pstn.session_fk=session.id {0})". The {0} is left for MessageFormat to fill
	 * later.
	 */
	String getFromPSTNParticipantSQL(String sql){
		return "(SELECT sum("+sql+") FROM "+context.getCDRPSTNTableName()+" pstn JOIN "+context.getCDRSessionTableName()+" session ON pstn.session_fk=session.id {0})";
	}
	/**
	 * Same as above but sums over session rows only, so an IF(cond,1,0) argument counts matching
	 * sessions. With no matching rows, SQL sum gives NULL, not 0.
	 */
	String getNumberOfCallsSQL(String sql){
		return "(SELECT sum("+sql+") FROM "+context.getCDRSessionTableName()+" session {0})";
	}


	/**
	 * context is assigned first because the SQL helpers and the CRM field lookups below read it.
	 */
	public ListCRMCallStatsDataSource(ReportContext context) throws ReportException {
		this.context=context;

		try {
			ArrayList<RepFieldDefImpl> rdNew = new ArrayList<RepFieldDefImpl>();

			// Outbound covers three call types and always tests the session's type, while inbound,
			// manual and autodial charges and times test pstn.cdr_call_type_fk.
			String sql_outbound="(session.cdr_call_type_fk="+CallType.OUTBOUND.getId()+
											" or session.cdr_call_type_fk="+CallType.PREVIEW.getId()+
											" or session.cdr_call_type_fk="+CallType.QUEUE_CALLBACK.getId()+")";
			String sql_inbound="session.cdr_call_type_fk="+CallType.INBOUND.getId();

			// Talk time includes park but not after-call work; handle (session) time includes
			// after-call work but not park.
			String sql_pstn_talk_time="pstn.talk_duration+pstn.hold_duration+pstn.park_duration+pstn.consult_duration";
			String sql_pstn_session_time="pstn.talk_duration+pstn.hold_duration+pstn.acw_duration+pstn.consult_duration";



			// The constant expression "1" gives one per row, so the SUM total row equals the
			// number of records listed.
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "record_counter", "1", RepFieldType.RECORD_COUNTER,
											"RECORD COUNTER", "Record counter").setTotalRowFunction(TotalRowFunction.SUM));
			// No SQL expression is given here; getRepFieldDef substitutes one based on CRM.id.
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, NUMBER_CREATE_TIMESTAMP_FIELDNAME, RepFieldType.DATETIME,
									"NUMBER ADD TIME", "Date and time when number has been added to a list"));
			// NULLIF turns a zero call count into NULL.
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "total_calls", CLStatsGroupName,
											"NULLIF((SELECT count(session.cdr_call_type_fk) FROM "+context.getCDRSessionTableName()+" session {0}),0)",
											RepFieldType.INTEGER, "TOTAL CALLS", "Total calls count").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "total_charges", CLStatsGroupName,
					getFromPSTNParticipantSQL("pstn.amount"), RepFieldType.DOUBLE,
					"TOTAL COST", "Total call charges").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "total_talk_time", CLStatsGroupName,
					getFromPSTNParticipantSQL(sql_pstn_talk_time), RepFieldType.DURATION,
					"TOTAL TALK TIME", "Talk time").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "total_session_time", CLStatsGroupName,
					createNullIfLE0Sql(getFromPSTNParticipantSQL(sql_pstn_session_time)), RepFieldType.DURATION,
					"TOTAL HANDLE TIME", "Handle time").setTotalRowFunction(TotalRowFunction.SUM));

			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "outbound_calls", CLStatsGroupName,
					getNumberOfCallsSQL("IF("+sql_outbound+",1,0)"), RepFieldType.INTEGER, "OUTBOUND CALLS", "Outbound calls count").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "outbound_charges", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF("+sql_outbound+",pstn.amount,0)"), RepFieldType.DOUBLE,
					"OUTBOUND COST", "Outbound call charges").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "outbound_talk_time", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF("+sql_outbound+","+sql_pstn_talk_time+",0)"), RepFieldType.DURATION,
					"OUTBOUND TALK TIME", "Outbound calls talk time").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "outbound_session_time", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF("+sql_outbound+","+sql_pstn_session_time+",0)"), RepFieldType.DURATION,
					"OUTBOUND HANDLE TIME", "Outbound calls handle time").setTotalRowFunction(TotalRowFunction.SUM));

			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "inbound_calls", CLStatsGroupName,
					getNumberOfCallsSQL("IF("+sql_inbound+",1,0)"), RepFieldType.INTEGER, "INBOUND CALLS", "Inbound calls count").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "inbound_charges", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF(pstn.cdr_call_type_fk="+CallType.INBOUND.getId()+",pstn.amount,0)"), RepFieldType.DOUBLE,
					"INBOUND COST", "Inbound call charges").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "inbound_talk_time", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF(pstn.cdr_call_type_fk="+CallType.INBOUND.getId()+","+sql_pstn_talk_time+",0)"), RepFieldType.DURATION,
					"INBOUND TALK TIME", "Inbound calls talk time").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "inbound_session_time", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF(pstn.cdr_call_type_fk="+CallType.INBOUND.getId()+","+sql_pstn_session_time+",0)"), RepFieldType.DURATION,
					"INBOUND HANDLE TIME", "Inbound calls handle time").setTotalRowFunction(TotalRowFunction.SUM));
    
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "agent_calls", CLStatsGroupName,
					getNumberOfCallsSQL("IF(session.cdr_call_type_fk="+CallType.MANUAL.getId()+",1,0)"), RepFieldType.INTEGER, "MANUAL CALLS", "Manual calls count").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "agent_charges", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF(pstn.cdr_call_type_fk="+CallType.MANUAL.getId()+",pstn.amount,0)"), RepFieldType.DOUBLE,
					"MANUAL COST", "Manual call charges").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "agent_talk_time", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF(pstn.cdr_call_type_fk="+CallType.MANUAL.getId()+","+sql_pstn_talk_time+",0)"), RepFieldType.DURATION,
					"MANUAL TALK TIME", "Manual calls talk time").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "agent_session_time", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF(pstn.cdr_call_type_fk="+CallType.MANUAL.getId()+","+sql_pstn_session_time+",0)"), RepFieldType.DURATION,
					"MANUAL HANDLE TIME", "Manual calls handle time").setTotalRowFunction(TotalRowFunction.SUM));


			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "autodial_calls", CLStatsGroupName,
					getNumberOfCallsSQL("IF(session.cdr_call_type_fk="+CallType.AUTODIAL.getId()+",1,0)"), RepFieldType.INTEGER, "AUTODIAL CALLS", "AutoDial calls count").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "autodial_charges", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF(pstn.cdr_call_type_fk="+CallType.AUTODIAL.getId()+",pstn.amount,0)"), RepFieldType.DOUBLE,
					"AUTODIAL COST", "AutoDial call charges").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "autodial_talk_time", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF(pstn.cdr_call_type_fk="+CallType.AUTODIAL.getId()+","+sql_pstn_talk_time+",0)"), RepFieldType.DURATION,
					"AUTODIAL TALK TIME", "AutoDial calls talk time").setTotalRowFunction(TotalRowFunction.SUM));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "autodial_session_time", CLStatsGroupName,
					getFromPSTNParticipantSQL("IF(pstn.cdr_call_type_fk="+CallType.AUTODIAL.getId()+","+sql_pstn_session_time+",0)"), RepFieldType.DURATION,
					"AUTODIAL HANDLE TIME", "AutoDial calls handle time").setTotalRowFunction(TotalRowFunction.SUM));
    
			// These fields read the CRM alias, which getMainTableName always provides, with or
			// without a list.
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "crm_id", "CRM.id", RepFieldType.CRM_ID,
							"CRM ID", "CRM id"));
        
			// Wildcard entries standing for every CRM number field and every CRM field, followed
			// by the concrete fields the context supplies for CRM.id.
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRMN*", "CRMN*", RepFieldType.PHONE_NUMBER,
							"(CRM numbers)", "All CRM Number fields"));
			rdNew.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRM*", "CRM*", RepFieldType.STRING,
							"(CRM fields)", "All CRM fields"));		
			rdNew.addAll(context.getCRMNumberFields("CRM.id"));
			rdNew.addAll(context.getCRMFields("CRM.id"));


			// Any failure while building, including in the context lookups, is rethrown as a
			// ReportException carrying only the original message.
			fieldDefs = rdNew.toArray(new RepFieldDefImpl[0]);			
		} catch(Exception e) {
			throw new ReportException("Cannot create field list: " + e.getMessage());
		}
	}


	/**
	 * Gives the earliest create_time in the PSTN participant table.
	 */
	public String getStartTimeStampQuery(){
		return "select min(create_time) from "+context.getCDRPSTNTableName();
	}
	/**
	 * Without a selected list, the query runs over all CRM records. With list 12 it becomes
	 * "pd_list_12 list_table JOIN <crm> CRM on (list_table.crm_fk = CRM.id)", so only records in
	 * that list appear.
	 */
	public String getMainTableName() throws SQLException{
		Long list=findSingleSelectionWhereConditionValue(LIST_FIELDNAME);
		if (list==null)
			return context.getCrmTableName() + " CRM ";
		return "pd_list_"+list+" list_table JOIN "+ context.getCrmTableName()+ " CRM on (list_table.crm_fk = CRM.id) ";
	}


	/**
	 * Returns the shared static list itself, not a copy.
	 */
	@Override
	public ArrayList<ReportCriteria> getAvailableCriteria(){
		return staticCriteriaList;
	}
	public String getDescription(){
		return "CRM data with call statistics for specified list"; 
	}
	public String getDisplay() {
		return "List CRM with Call Statistics";
	}
	public String getItemName() {
		return "RECORD(s)";
	}
	public String getName() {
		return NAME;
	}
	public DataSourceGroup[] getGroups(){
		return new DataSourceGroup[]{DataSourceGroup.CALL, DataSourceGroup.CRM, DataSourceGroup.CAMPAIGN};
	}

	/**
	 * True for criteria registered with DO_NOT_USE_IN_WHERE, which here are the time period and
	 * the list.
	 */
	protected boolean isFakeConditionOnlyField(String fieldName){
		return staticCriteriaList.doNotUseInWhere(fieldName);
	}
	/**
	 * Returns null in place of the superclass SQL for those fields, because they are applied
	 * through the table choice and the subqueries instead.
	 */
	protected String getConditionSQL(WhereCondition condition, boolean selectAll) throws SQLException {
		if (isFakeConditionOnlyField(condition.field)) return null;
			return super.getConditionSQL(condition, selectAll);
	}
	/**
	 * Any construction failure is swallowed and null is returned, so callers must handle a null
	 * definition.
	 */
	public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context){
		try{
			ListCRMCallStatsDataSource ds = new ListCRMCallStatsDataSource(context);
			return ds.getDef();
		}catch(Exception ex){
			return null; 
		}
	}
	static ArrayList<ReportCriteria> getDefCriteriaList(){
		return staticCriteriaList;
	}
	



	/**
	 * Built once per instance, on the first statistics field requested, and never rebuilt. The
	 * where conditions must already be set by then, and later changes to them are not picked up.
	 */
	String clStatsConditionSql = null;

	@Override
	protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl rdb){
		// Swaps in the SQL from getSQLForNumberAddDate for CRM.id, since the field was defined
		// without an expression.
		if (NUMBER_CREATE_TIMESTAMP_FIELDNAME.equals(rdb.getName())){
			return dBFieldOverride(rdb, getSQLForNumberAddDate("CRM.id"));
		}
		else if (rdb.isInGroup(CLStatsGroupName)){
			// The base filter ties each subquery to the current row's CRM record. The time period,
			// if chosen, is added against session.create_time.
			if (null==this.clStatsConditionSql) {
				clStatsConditionSql=" WHERE session.crm_fk=CRM.id";
				WhereCondition condTimecriteria=this.findWhereConditionByFieldName(CREATE_TIMESTAMP_FIELDNAME); 
				if (null!=condTimecriteria)
				try {
					// If composing the time condition fails, the error is logged and the
					// statistics are computed without any time limit.
					clStatsConditionSql+=" AND " + getTimeCriteriaConditionSQL("session.create_time", RepFieldType.DATETIME, condTimecriteria);
				} catch (SQLException e) {
					log.error("failed to compose time criteria sql condition", e);
				}

			}
			// Fills the {0} slot, e.g. "(SELECT sum(IF(...,1,0)) FROM <session> session WHERE
			// session.crm_fk=CRM.id AND <time>)". MessageFormat treats single quotes as quoting,
			// and the templates here contain none.
			return dBFieldOverride(rdb, MessageFormat.format(rdb.getDBField(), clStatsConditionSql));
		}
		else return rdb;
	}
	@Override
	public boolean isTimeZoneCriteriaRequired(){
		return true;
	}
	/**
	 * Built once in the static block and shared by every instance.
	 */
	private static CriteriaList staticCriteriaList;
	
	static{
		// Both criteria are flagged DO_NOT_USE_IN_WHERE: the time period feeds getRepFieldDef, and
		// the list feeds getMainTableName.
		CriteriaList criteriaList = new CriteriaList();

		criteriaList.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME, CREATE_TIMESTAMP_FIELDNAME,
								"Please specify time interval (applied only for Call Statistics) to filter calls by", null, null, true, false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
		criteriaList.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "List", CriteriaType.VALUE_LIST, RepFieldType.LIST, LIST_FIELDNAME,
								"Please specify list(s) to filter calls by. If no list selected, no filtering by list will be made.", null, null, false, false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
		staticCriteriaList=criteriaList;
	}

	/**
	 * Returns the array filled by the constructor.
	 */
	public RepFieldDef[] getAllFields(){
		return fieldDefs;
	}

	/**
	 * Names the criteria field whose condition getRepFieldDef applies to session.create_time.
	 */
	@Override
	public String getTimestampFieldName() {
		return CREATE_TIMESTAMP_FIELDNAME;
	}
}
