/*
 * Supplies the system notice report: the field catalogue, the criteria a user can set, and the
 * FROM clause that joins notices to domains, hosts, users, acceptances and sent emails. The
 * constructor builds the field list once, with time fields first and notice fields after.
 * getMainTableName reads the current where conditions through getFieldCondition and places the
 * domain, host, notice and role filters inside join clauses. getConditionSQL returns null for
 * those same five fields, so each filter is applied in exactly one place. A time criterion on
 * create_timestamp is translated against the notice publish time.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.interfaces.EJBUtils;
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
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

/**
 * <p>Title: Datasource for System Notice report.</p>
 * <p>Description: Datasource for System Notice report.</p>
 */
public class SystemNoticeDataSource extends SimpleQueryReportDataSource {

	public SystemNoticeDataSource(ReportContext context) {
		this.context = context;
		// Field order in getAllFields follows makeFieldList: the nine time fields, then the eleven
		// notice fields.
		fieldDefs = makeFieldList();
	}

	@Override
	public String getMainTableName() {
		// Each filter below is either an empty string or text starting with " and ", so it can be
		// appended straight after a join's ON condition.
		String rolesSql = getFieldCondition("r.id", "notice_role");
		//if no role condition is set, the default roles list is used
		if (StringUtils.isEmpty(rolesSql)) {
			// With no role filter, only users holding one of these five named roles are joined
			// through domain_users.
			rolesSql = "and r.name in (" + mergeValues(","
					, false
					, true
					, new String[] { "Agent", "DomainAdmin", "DomainSupervisor", "PartitionAdmin", "Reporting" }) + ")";
		}
		//build domain condition
		String domainContitionSql = getFieldCondition("sub_d.id", "domain");

		// Because these filters sit in LEFT JOIN conditions, a non-matching domain or host does
		// not drop the row; its joined columns just come back null.
		String hostConditionSql = getFieldCondition("sub_dh.id", "domain_host");
		
		//build notice condition - filter by notice_name
		String noticeConditionSql = getFieldCondition("n.id", "notice_name");
		//build notice condition - filter by notice_id
		String noticeIdConditionSql = getFieldCondition("n.id", "notice_id");
		Long providerId;
		try {
			// Any exception falls back to provider 1, so the query is always built, though it may
			// then match the wrong provider's hosts.
			providerId = EJBUtils.getThisProviderId();
		} catch (Exception e) {
			LOG.error("Cannot not retrieve providerId. Provider with id=1 will be used");
			providerId = 1L;
		}
		/* build sql query to get notices base on domains and domain hosts
		source table - notice_domains, notice_hosts
		result table fields:
		notice_id
		domain_id
		domain_host_id*/
		return "("
				+ "( select sub_nd.notice_fk as notice_id,"
				+ " sub_d.id as domain_id,"
				+ " sub_dh.id as domain_host_id"
				+ " from notice_domains sub_nd "
				+ " left join domain sub_d on sub_d.id=sub_nd.domain_fk "
				+ domainContitionSql
				+ " left join domain_host sub_dh on sub_dh.id=sub_d.domain_host_fk "
				+ hostConditionSql
				+ " left join host sub_h on sub_h.id=sub_dh.host_fk and sub_h.provider_fk="+providerId
				+ " ) union "
				+ "( select sub_nh.notice_fk as notice_id,"
				+ " sub_d.id as domain_id,"
				+ " sub_dh.id as domain_host_id "
				+ " from notice_hosts sub_nh "
				+ " left join domain sub_d on sub_d.domain_host_fk=sub_nh.domain_host_fk "
				+ domainContitionSql
				+ " left join domain_host sub_dh on sub_dh.id=sub_nh.domain_host_fk "
				+ hostConditionSql
				+ " left join host sub_h on sub_h.id=sub_dh.host_fk and sub_h.provider_fk="+providerId+" )"

				
				+ ") main "
				+ " left join notice n on n.id=main.notice_id "
				+ noticeConditionSql
				+ noticeIdConditionSql
				+ " left join domain_users du on du.domain_fk=main.domain_id"
				+ " and du.user_fk in (select ur.user_fk from user_roles ur join role r on r.id=ur.role_fk "
				+ rolesSql
				+ ") left join notice_accept na on na.notice_fk=main.notice_id and na.user_fk=du.user_fk"
				+ " left join notice_sent_emails email on email.notice_fk=main.notice_id and email.domain_fk=main.domain_id";
	}

	/**
	 * @param fieldSql field name or alias for select into sub-query
	 * @param conditionName select from connditionList by name
	 * @return where sql
	 */
	private String getFieldCondition(String fieldSql, String conditionName) {
		// An empty result means no filter; callers append it unconditionally.
		String result = "";
		WhereCondition roleCondition = this.findWhereConditionByFieldName(conditionName);
		if (roleCondition != null) {
			//if there is any condition value for condition field
			if (roleCondition.value1 instanceof ArrayList) {
				// A list filter contributes only when it has at least one entry; an empty
				// selection means no filtering.
				ArrayList<?> list = (ArrayList)roleCondition.value1;
				if (!list.isEmpty()) {
					result = " and " + fieldSql + roleCondition.getSQL();
				}
			} else if (roleCondition.value1 instanceof Long) {
				Long value = (Long)roleCondition.value1;
				if (value != null) {
					// Example: a domain condition holding [5, 7] yields " and sub_d.id" followed
					// by whatever getSQL renders for that condition.
					result = " and " + fieldSql + roleCondition.getSQL();
				}
			}
		}
		return result;
	}

	@Override
	public String getStartTimeStampQuery() {
		// The report's earliest timestamp is taken from the first acceptance, not from publish or
		// email times.
		return "select min(notified_time) from notice_accept";
	}

	  
	/**
	 * Shared by the email sending date, time and timestamp fields, which differ only in
	 * RepFieldType.
	 */
	private static final String EMAIL_CREATE_TIME_SQL = "email.create_time";
	/**
	 * Used both as the create_timestamp column and as the column its time criterion filters on;
	 * the two must stay in step.
	 */
	private static final String PUBLISH_TIME_SQL = "n.publish_time";

	private static RepFieldDefImpl[] makeFieldList() {
		List<RepFieldDefImpl> list = new ArrayList<>();
		list.addAll(SystemNoticeDataSource.getTimeGroupFields());
		list.addAll(SystemNoticeDataSource.getSystemNoticeGroupFields());
		return list.toArray(new RepFieldDefImpl[list.size()]);
	}

	private static List<RepFieldDefImpl> getTimeGroupFields() {
		List<RepFieldDefImpl> list = new ArrayList<>();
		// The field named create_timestamp actually reports the notice publish time.
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME,
				"create_timestamp", PUBLISH_TIME_SQL,
				RepFieldType.DATETIME, "TIMESTAMP"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME,
				"email_sending_date", EMAIL_CREATE_TIME_SQL,
				RepFieldType.DATE, "EMAIL SENDING DATE"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME,
				"email_sending_time", EMAIL_CREATE_TIME_SQL,
				RepFieldType.TIME, "EMAIL SENDING TIME"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME,
				"email_create_timestamp", EMAIL_CREATE_TIME_SQL,
				RepFieldType.DATETIME, "EMAIL SENDING TIMESTAMP"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME,
				"email_update_timestamp", "email.update_time",
				RepFieldType.DATETIME, "EMAIL UPDATE TIMESTAMP"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME,
				"accept_date", "na.notified_time",
				RepFieldType.DATE, "ACCEPT DATE"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME,
				"accept_time", "na.notified_time",
				RepFieldType.TIME, "ACCEPT TIME"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME,
				"publish_date", "n.publish_time",
				RepFieldType.DATE, "PUBLISH DATE"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME,
				"unpublish_date", "n.unpublish_time",
				RepFieldType.DATE, "UNPUBLISH DATE"));
		return list;
	}
   
	private static List<RepFieldDefImpl> getSystemNoticeGroupFields() {
		List<RepFieldDefImpl> list = new ArrayList<>();

		// The constant expression "1" gives every row a value of one for the record counter.
		list.add(new RepFieldDefImpl(RepFieldGroup.SYSTEM_NOTICE,
				  	"record_counter", "1",
				  	RepFieldType.RECORD_COUNTER, "RECORD COUNTER"));
		// Notice ids are counted in the total row; aggregates that do arithmetic are not offered
		// for this field.
		list.add(new RepFieldDefImpl(RepFieldGroup.SYSTEM_NOTICE,
				  	"notice_id", "n.id",
				  	RepFieldType.LONG, "NOTICE ID")
				  	.setTotalRowFunction(TotalRowFunction.COUNT)
				  	.setAllowedActions(FieldAction.SEL_GROUP_ORDER_PIVOT)
				  	.setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));
		list.add(new RepFieldDefImpl(RepFieldGroup.SYSTEM_NOTICE,
				  	"sent_email", "email.email",
				  	RepFieldType.EMAIL, "EMAIL"));

		list.add(new RepFieldDefImpl(RepFieldGroup.SYSTEM_NOTICE,
				  	"campaign_name", "email.campaign_name",
				  	RepFieldType.STRING, "CAMPAIGN NAME"));
		list.add(new RepFieldDefImpl(RepFieldGroup.SYSTEM_NOTICE,
				  	"notice_name", "n.name",
				  	RepFieldType.NOTICE, "NOTICE NAME")
				  	.setAllowedActions(FieldAction.SEL_GROUP_ORDER_PIVOT));
		// The extra arguments name the lookup table, display column, key column and alias used to
		// show a domain by name.
		list.add(new RepFieldDefImpl(RepFieldGroup.SYSTEM_NOTICE,
				  	"domain", "main.domain_id",
				  	RepFieldType.DOMAIN, "DOMAIN", "domain", "name", "id", "d")
				  	.setAllowedActions(FieldAction.SEL_GROUP_ORDER_PIVOT));
		list.add(new RepFieldDefImpl(RepFieldGroup.SYSTEM_NOTICE,
				  	"domain_host", "main.domain_host_id",
				  	RepFieldType.DOMAIN_HOST, "DOMAIN HOST", "domain_host", "name", "id", "dh")
				  	.setAllowedActions(FieldAction.SEL_GROUP_ORDER_PIVOT));
	   	list.add(new RepFieldDefImpl(RepFieldGroup.SYSTEM_NOTICE,
					"vcc_user", "du.user_fk",
					RepFieldType.STRING, "VCC USER", "user_main", "name", "id", "u"));
		// A correlated subquery per notice joins its role names with ", " via MySQL group_concat,
		// so a notice with roles A and B shows "A, B".
		String roleSql = "(select group_concat(role.name separator ', ' ) from role where role.id IN"
					+ " (select nr.role_fk from notice_roles nr join role on nr.role_fk=role.id where nr.notice_fk=n.id))";
	   	list.add(new RepFieldDefImpl(RepFieldGroup.SYSTEM_NOTICE,
					"notice_role", roleSql,
					RepFieldType.ROLE, "NOTICE ROLE")
					.setAllowedActions(FieldAction.SEL_GROUP_ORDER_PIVOT));
	   	// The flag is 1 when an acceptance row exists or the sent email's status is 2, otherwise
	   	// 0.
	   	list.add(new RepFieldDefImpl(RepFieldGroup.SYSTEM_NOTICE,
				"is_accepted", "if(na.id is not null or email.status=2, 1, 0)",
				RepFieldType.FLAG, "ACCEPTED FLAG"));
	   	return list;
	}

	@Override
	protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
		switch (condition.field) {
		case "create_timestamp":
			// The time filter is built against n.publish_time rather than a column named
			// create_timestamp.
			return getTimeCriteriaConditionSQL(PUBLISH_TIME_SQL, RepFieldType.DATETIME, condition);
		case "notice_role":
		case "domain":
		case "domain_host":
		case "notice_name":
		case "notice_id":
			// These five filters are already inside getMainTableName's join clauses; returning
			// null keeps them from being applied a second time.
			return null;
		default:
			// Every other field uses the superclass's standard condition building.
			return super.getConditionSQL(condition, isCustom);
		}
	}

    public static final String NAME = "systemNotice";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDisplay() {
		return "System Notice";
	}

	@Override
	public String getDescription() {
		return "System notice data source";
	}

	@Override
	public RepFieldDef[] getAllFields() {
		// Returns a copy of the array so callers cannot replace entries in the shared definitions.
		return fieldDefs.clone();
	}
	
	@Override
	public String getItemName() {
		return "notice(s)";
	}

	private static ArrayList<ReportCriteria> staticCriteriaList;

	@Override
	public ArrayList<ReportCriteria> getAvailableCriteria() {
			// Returns the shared static list itself, not a copy, so changes made by a caller are
			// seen by every instance.
			return staticCriteriaList;
	}

	//initialize static criteria list
	static {
		// The field names given to these criteria must match the cases in getConditionSQL and the
		// names passed to getFieldCondition, or the filters will not be applied.
		CriteriaList criteriaList = new CriteriaList();
		//publish_time
		criteriaList.add(new ReportCriteria(
				ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD,
				RepFieldType.DATETIME, "create_timestamp", "", null, null, true, false));
		//notice_id
		criteriaList.add(new ReportCriteria(
				ReportCriteriaGroup.SYSTEM_NOTICE, "Notice ID", CriteriaType.STRING,
				RepFieldType.LONG, "notice_id", "", null, null, false, true));
		//notices
		criteriaList.add(new ReportCriteria(
				ReportCriteriaGroup.SYSTEM_NOTICE, "Notices", CriteriaType.VALUE_LIST,
				RepFieldType.NOTICE, "notice_name", "", null, null, false, true));
		//domain_host
		criteriaList.add(new ReportCriteria(
				ReportCriteriaGroup.SYSTEM_NOTICE, "Domain Hosts", CriteriaType.VALUE_LIST,
				RepFieldType.DOMAIN_HOST, "domain_host", "", null, null, false, true));
		//domain
		criteriaList.add(new ReportCriteria(
				ReportCriteriaGroup.SYSTEM_NOTICE, "Domains", CriteriaType.VALUE_LIST,
				RepFieldType.DOMAIN, "domain", "", null, null, false, true));
		//roles
		criteriaList.add(new ReportCriteria(
				ReportCriteriaGroup.SYSTEM_NOTICE, "Roles", CriteriaType.VALUE_LIST,
				RepFieldType.ROLE, "notice_role", "", null, null, false, true));

		// Built once at class load and shared by all instances.
		staticCriteriaList = criteriaList;
	}
	
	/** logger for this class */
    private static final Logger LOG = Logger.getLogger(SystemNoticeDataSource.class);
	
	@Override
	public DataSourceGroup[] getGroups() {
		return new DataSourceGroup[] { DataSourceGroup.NOTICES };
	}

	@Override
	public String getTimestampFieldName() {
		// Matches the field behind the "Time period" criterion, which resolves to the notice
		// publish time.
		return "create_timestamp";
	}
}
