package com.syratec.inf.report;

import com.google.gson.Gson;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.RecordingTable;
import com.syratec.i18n.LocalizationUtils;
import com.syratec.inf.cdr.impl.CDRUtil;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.report.interfaces.FieldOrderInfo;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportDefImpl;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportExecutionException;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.ReportRepository;
import com.syratec.inf.report.interfaces.ReportType;
import com.syratec.inf.report.interfaces.ReportValue;
import com.syratec.inf.report.interfaces.SQLSelFieldInfo;
import com.syratec.inf.report.interfaces.TimeCriteria;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportDataSourceFactory;
import com.syratec.inf.report.server.ReportExecutionContext;
import com.syratec.inf.report.server.ReportLocalizer;
import com.syratec.inf.report.server.TableModelBuilder;
import com.syratec.inf.report.server.charts.data.ChartsContainer;
import com.syratec.inf.report.util.XMLSerializer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.NameNotFoundException;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.xml.bind.JAXBException;

import org.jboss.logging.Logger;

/**
 * Helpers of the report server.
 */
public final class ReportUtil {

	private static final Logger log = Logger.getLogger(ReportUtil.class);

	/** The classes the XML form of a report definition is read and written with. */
	private static final Class<?>[] DEFINITION_CLASSES = {ReportDefinitionValue.class, TimeCriteria.class, ArrayList.class};

	/** Data sources of the digital channels: available where social (digital) reporting is on. */
	private static final Set<String> DIGITAL_DATA_SOURCES = new HashSet<>(
			Arrays.asList("MultiChannelDS", "TextDS", "agentMultiChannelDS", "TextLogDS"));

	/**
	 * Matches "%(name)" where the name holds letters, digits and underscores, e.g.
	 * "%(agent_name)"; group 1 is the bare name.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("%\\(([A-Za-z0-9_]+)\\)");

	private ReportUtil() {
	}

	/** The value is one of the given ones (by equals). */
	@SafeVarargs
	public static <T> boolean in(T value, T... values) {
		// A null varargs array gives false instead of throwing.
		if (values == null) {
			return false;
		}
		for (T v : values) {
			// A null candidate matches only a null value.
			if (v == null ? value == null : v.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The first value that is not null, or null. */
	@SafeVarargs
	public static <T> T coalesce(T... values) {
		// A null varargs array gives null instead of throwing.
		if (values == null) {
			return null;
		}
		for (T v : values) {
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Falls back instead of auto-unboxing, so a null Long never throws here.
	 */
	public static long coalesce(Long value, long defaultValue) {
		return value != null ? value : defaultValue;
	}

	public static double coalesce(Double value, double defaultValue) {
		return value != null ? value : defaultValue;
	}

	/** Equal, two nulls included. */
	public static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String getFullStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** Fills the %(name) placeholders of a template; a placeholder without a value stays as it is. */
	public static String format(String template, Map<String, String> values) {
		// The template must not be null; values is read only when a placeholder occurs.
		Matcher m = PLACEHOLDER.matcher(template);
		// appendReplacement fills a StringBuffer.
		StringBuffer result = new StringBuffer(template.length());
		while (m.find()) {
			String value = values.get(m.group(1));
			// quoteReplacement makes "$" and "\" in a value literal; an unknown name writes the
			// placeholder's own text back.
			m.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		// Copies the text after the last placeholder.
		m.appendTail(result);
		return result.toString();
	}

	/** Keeps the characters of Latin-1 (code points up to 255), e.g. for attachment file names. */
	public static String removeNotLatin1Symbols(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Works on UTF-16 units: both halves of a surrogate pair are above 0xFF and dropped,
			// e.g. "Müller€" gives "Müller".
			if (c <= 0xFF) {
				b.append(c);
			}
		}
		return b.toString();
	}

	/** A phone number as stored: without the separators people type ("(415) 555-0100" gives "4155550100"). */
	public static String filterPhoneNumber(String number) {
		if (number == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(number.length());
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			// Only these separators go; "+", digits and letters stay, e.g. "+1 (415)" gives
			// "+1415".
			if (c != ' ' && c != '(' && c != ')' && c != '-' && c != '.' && c != '/' && c != '\t') {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * A time interval as "h:mm:ss - h:mm:ss", from its start to its start plus the interval (both in
	 * milliseconds); with an interval of 0 only the start is given.
	 */
	public static String formatTimeInterval(long start, long interval) {
		// A negative interval also gives only the start.
		if (interval <= 0) {
			return formatDuration(start);
		}
		return formatDuration(start) + " - " + formatDuration(start + interval);
	}

	private static String formatDuration(long ms) {
		// Milliseconds are truncated and hours do not wrap at 24, e.g. 90,061,000 ms gives
		// "25:01:01".
		long seconds = ms / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/** The name of the calendar's time zone in the localizer's language, with a leading space. */
	public static String getTimeZoneName(Calendar calendar, ReportLocalizer localizer) {
		TimeZone tz = calendar.getTimeZone();
		Locale locale = localizer == null || localizer.getLocale() == null ? Locale.getDefault() : localizer.getLocale();
		// The daylight-saving name is chosen when the calendar's time falls in daylight time; the
		// leading space lets it be appended straight after a time.
		return " " + tz.getDisplayName(tz.inDaylightTime(calendar.getTime()), TimeZone.SHORT, locale);
	}

	// ------------------------------------------------------------ SQL of the call statistics

	/**
	 * Talk time: the talk duration with the hold, park and consult time it includes (NULL if any part
	 * is NULL).
	 */
	public static String getTalkTimeSQL(String talkSql, String holdSql, String parkSql, String consultSql) {
		return "(" + talkSql + "+" + holdSql + "+" + parkSql + "+" + consultSql + ")";
	}

	/** Talk time as getTalkTimeSQL counts it. */
	public static long getTalkTime(long talk, long hold, long park, long consult) {
		return talk + hold + park + consult;
	}

	/** The time of the video sessions of the call session "session" (NULL without any). */
	public static String getVideoTimeSQL(ReportContext context) {
		// greatest(...,0) counts a video session ending before its start as 0; "session" must be
		// the alias of the outer query.
		return "(select sum(greatest(a.end_time - a.start_time, 0)) from " + context.getMultiChannelActionTableName()
				+ " a where a.session_guid=session.session_guid and a.action_type="
				+ SegmentEvent.START_VIDEO_SESSION.getId() + ")";
	}

	/**
	 * The call was offered to the agent and missed: it was not answered (flag 16) but ran out of ring
	 * time (flag 0), was rejected (flag 22) or the caller hung up while it rang (flag 1), and no talk
	 * time was recorded.
	 */
	public static String getIsMissedCondition(String agentPartAlias, String agentDetailsAlias) {
		// The mask is 1 + 2 + 4,194,304 = 4,194,307; the "not answered" bit 16 is 65,536.
		long missedFlags = (1L << 0) | (1L << 1) | (1L << 22);
		// coalesce counts a missing details row as no talk time, so the call still counts as
		// missed.
		return "(" + agentPartAlias + ".flags&" + (1L << 16) + "=0 AND " + agentPartAlias + ".flags&" + missedFlags
				+ "<>0 AND coalesce(" + agentDetailsAlias + ".talk_duration,0)=0)";
	}

	private static String getReturnedSessionsSQL(long accountId, String sessionIdSql) {
		// Starts with a space and "from" so callers append it straight after their select list.
		return " from " + CDRUtil.getSessionTableName(accountId) + " returned_session where returned_session.parent_session_fk="
				+ sessionIdSql + " and returned_session.parent_session_relation=" + CDRSession.Relation.MISSED_CALL.getDbId();
	}

	/** 1 when a session was made to return the (missed) call of the session, else 0. */
	public static String getIsMissedAndReturnedSql(long accountId, String sessionIdSql) {
		return "IF(EXISTS(select 1" + getReturnedSessionsSQL(accountId, sessionIdSql) + "),1,0)";
	}

	/** The time from the end of the missed call to the first session returning it (NULL if none). */
	public static String getTimeToReturnMissedCall(long accountId, String sessionIdSql, String endTimeSql) {
		// min picks the first returning session; a return created before the end counts as 0, and
		// no return gives NULL.
		return "(select greatest(min(returned_session.create_time)-" + endTimeSql + ",0)"
				+ getReturnedSessionsSQL(accountId, sessionIdSql) + ")";
	}

	/**
	 * The agent leg is an interaction of its own: any call that is not internal, or on an internal
	 * call the main agent's leg (flag 23, the agent who placed it).
	 */
	public static String isTopLevelInteractionSQL(String callTypeSql, String agentPartAlias) {
		// Bit 23 is 8,388,608.
		return "(" + callTypeSql + " NOT IN (" + CallType.INTERNAL.getId() + "," + CallType.INTERNAL_SKILL.getId()
				+ ") OR " + agentPartAlias + ".flags&" + (1L << 23) + "<>0)";
	}

	// ------------------------------------------------------------ report definitions

	/** The stored form of a definition: its header as columns and the whole definition as XML. */
	public static ReportValue getReportValue(ReportDefinitionValue rdv) {
		String xml;
		try {
			// A definition that cannot be written throws unchecked, while reading gives null.
			xml = XMLSerializer.toXML(rdv, DEFINITION_CLASSES, false);
		} catch (JAXBException e) {
			throw new IllegalStateException("Cannot write report definition " + rdv + " as XML", e);
		}
		ReportDefImpl def = rdv.getDef();
		if (def == null) {
			return new ReportValue(null, null, null, null, xml, null);
		}
		// The type is stored as its ordinal, which getReportType reads back, so reordering
		// ReportType changes stored reports.
		return new ReportValue(def.getId(), def.getType() == null ? null : def.getType().ordinal(), def.getName(),
				def.getDescription(), xml, def.getFolderId());
	}

	/** The stored form of a definition given as XML (e.g. a standard report file). */
	public static ReportValue getReportValue(String xml) {
		// Parsing first rejects unreadable XML; the null header columns leave the XML's own header
		// as it is.
		ReportDefinitionValue rdv = getReportDefinitionValue(new ReportValue(null, null, null, null, xml, null));
		if (rdv == null) {
			throw new IllegalArgumentException("Invalid report definition");
		}
		return getReportValue(rdv);
	}

	/**
	 * The definition of a stored report, read from its XML; the id, folder, type, name and
	 * description the row has replace those of the XML. Null when there is no definition or it
	 * cannot be read.
	 */
	public static ReportDefinitionValue getReportDefinitionValue(ReportValue value) {
		if (value == null || value.getDefinition() == null) {
			return null;
		}
		ReportDefinitionValue rdv;
		try {
			Object o = XMLSerializer.fromXML(value.getDefinition(), DEFINITION_CLASSES);
			if (!(o instanceof ReportDefinitionValue)) {
				log.warn("Report " + value.getId() + " holds no report definition");
				return null;
			}
			rdv = (ReportDefinitionValue) o;
		} catch (JAXBException e) {
			log.warn("Cannot read the definition of report " + value.getId(), e);
			return null;
		}
		ReportType type = getReportType(value.getType());
		ReportDefImpl def = rdv.getDef();
		if (def == null) {
			// Without a header in the XML, one is made only when the row has an id or a name.
			if (value.getId() != null || value.getName() != null) {
				rdv.setDef(new ReportDefImpl(value.getId(), value.getFolderId(), type, value.getName(),
						value.getDescription()));
			}
		} else {
			// Each non-null column wins; a null column keeps the value from the XML.
			if (value.getId() != null) {
				def.setId(value.getId());
			}
			if (value.getFolderId() != null) {
				def.setFolderId(value.getFolderId());
			}
			if (type != null) {
				def.setType(type);
			}
			if (value.getName() != null) {
				def.setName(value.getName());
			}
			if (value.getDescription() != null) {
				def.setDescription(value.getDescription());
			}
		}
		return rdv;
	}

	/** The report type stored as a number (its position: 0 standard, 1 custom); null if unknown. */
	private static ReportType getReportType(Integer type) {
		// An unknown number gives null, so the type from the XML is kept.
		if (type == null || type < 0 || type >= ReportType.values().length) {
			return null;
		}
		return ReportType.values()[type];
	}

	/**
	 * Brings a definition read from storage to the form the report server works with: lists that
	 * are missing become empty and the header knows the data source. With a context, the data
	 * source must be one the server knows.
	 */
	public static void upgradeReportDefinition(ReportContext context, ReportDefinitionValue def)
			throws ReportExecutionException {
		if (def == null) {
			throw new ReportExecutionException("No report definition");
		}
		if (def.getSelectFields() == null) {
			def.setSelectFields(new ArrayList<SQLSelFieldInfo>());
		}
		if (def.getOrderByFields() == null) {
			def.setOrderByFields(new ArrayList<FieldOrderInfo>());
		}
		if (def.getCriteria() == null) {
			def.setCriteria(new ArrayList<ReportCriteria>());
		}
		if (def.getCustomFilterConditions() == null) {
			def.setCustomFilterConditions(new ArrayList<>());
		}
		// The header takes the definition's data source only when it has none of its own.
		if (def.getDef() != null && def.getDef().getDataSourceName() == null) {
			def.getDef().setDataSourceName(def.getDataSourceName());
		}
		// Without a context the data source is not checked.
		if (context != null && def.getDataSourceName() != null
				&& !ReportDataSourceFactory.getAllDataSourceNames().contains(def.getDataSourceName())) {
			throw new ReportExecutionException("Unknown data source " + def.getDataSourceName() + " in report " + def);
		}
		// Subreports get the same treatment; getSubreports must not be null here.
		for (ReportDefinitionValue subreport : def.getSubreports()) {
			upgradeReportDefinition(context, subreport);
		}
	}

	/** What a definition shows, for the audit log. */
	public static String getReportFields(ReportDefinitionValue def) {
		StringBuilder b = new StringBuilder();
		if (def.getDef() != null) {
			b.append("name=").append(def.getDef().getName()).append(", description=").append(def.getDef().getDescription())
					.append(", type=").append(def.getDef().getType()).append(", ");
		}
		b.append("dataSource=").append(def.getDataSourceName()).append(", kind=").append(def.getKind());
		b.append(", fields=").append(def.getSelectFields());
		List<String> order = new ArrayList<>();
		// The order list may still be null on a definition that is not upgraded; entries read e.g.
		// "[agent desc, date]".
		if (def.getOrderByFields() != null) {
			for (FieldOrderInfo f : def.getOrderByFields()) {
				order.add(f.getFieldName() + (f.isSortDescending() ? " desc" : ""));
			}
		}
		b.append(", groupBy=").append(order);
		b.append(", criteria=").append(def.getCriteria());
		b.append(", hideDetails=").append(def.getHideDetails()).append(", rowsLimit=").append(def.getRowsLimit());
		if (def.getPivotFieldName() != null) {
			b.append(", pivot=").append(def.getPivotFieldName());
		}
		return b.toString();
	}

	/**
	 * The chart goes into the output: an exported report, not CSV, whose charts are defined and whose
	 * chart export is switched on.
	 */
	public static boolean isChartExportRequired(boolean isExportRequired, ReportFormats format, ReportDefinitionValue def) {
		// The flag is a Boolean; TRUE.equals treats null as off.
		return isExportRequired && !format.isCSV() && def.getAmChartsProps() != null && def.getDef() != null
				&& Boolean.TRUE.equals(def.getDef().isChartExportEnabled());
	}

	/** The charts of the report page, read from the definition's chart JSON (null without charts). */
	public static ChartsContainer getChartContainer(ReportDefinitionValue def) {
		if (def.getAmChartsProps() == null) {
			return null;
		}
		// Malformed chart JSON throws Gson's JsonSyntaxException.
		return new Gson().fromJson(def.getAmChartsProps(), ChartsContainer.class);
	}

	// ------------------------------------------------------------ compound reports

	/** The rows of a compound report's master report (a static query of its data factory). */
	public static TableModel getSubreportDefaultTable(ReportExecutionContext master) {
		return master.getReportDataSet().getTableModel(0);
	}

	/**
	 * The rows of a subreport that belong to one row of the master report: those whose outer group
	 * field (the subreport's first import parameter) has the master row's value.
	 */
	public static TableModel getSubreportData(Object outerGroupValue, ReportExecutionContext subreport) {
		TableModel all = TableModelBuilder.buildOneModel(subreport.getStorage(), false).getTableModel(0);
		Vector<String> names = new Vector<>();
		for (int c = 0; c < all.getColumnCount(); c++) {
			names.add(all.getColumnName(c));
		}
		DefaultTableModel result = new DefaultTableModel(names, 0);
		// With no import parameter the column is -1 and every row is kept.
		String field = subreport.getImportParameters() == null || subreport.getImportParameters().isEmpty() ? null
				: subreport.getImportParameters().get(0);
		// A parameter name that is not a column also keeps every row.
		int column = field == null ? -1 : names.indexOf(field);
		for (int r = 0; r < all.getRowCount(); r++) {
			Object value = column < 0 ? null : all.getValueAt(r, column);
			// eq lets a null group value match null cells.
			if (column < 0 || eq(value, outerGroupValue)) {
				Vector<Object> row = new Vector<>();
				for (int c = 0; c < all.getColumnCount(); c++) {
					row.add(all.getValueAt(r, c));
				}
				result.addRow(row);
			}
		}
		return result;
	}

	// ------------------------------------------------------------ hosts, services and localizers

	/** The name of this report host (the configured host name, else the machine's name). */
	public static String getThisReportHostName() {
		// Falls back from the configured name to the machine name, then to "localhost".
		try {
			return PropUtil.getThisHostName();
		} catch (NameNotFoundException e) {
			try {
				return InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e1) {
				return "localhost";
			}
		}
	}

	/** A report service on any reporting host of this provider. */
	public static ReportServiceAccessor getReportServiceAccessor() throws ReportException {
		return ReportHostUtil.getReportServiceAccessor();
	}

	/** The report repository of a user, in the given locale. */
	public static ReportRepository getRepository(long userId, Locale locale) throws ReportException, RemoteException {
		return getReportServiceAccessor().getReportRepository(userId, locale);
	}

	/** The report localizer of a domain in the domain's default locale. */
	public static ReportLocalizer getDomainLocalizer(Long partitionId, long domainId) throws ObjectNotFoundException {
		return new ReportLocalizer(domainId, LocalizationUtils.getDefaultLocale(partitionId, domainId));
	}

	/**
	 * The data source is known and the context may use it: the digital channel data sources need
	 * social (digital) reporting.
	 */
	public static boolean isDatasourceAvailable(ReportContext context, String dataSourceName) {
		// An unknown or null name is unavailable whatever the context.
		if (dataSourceName == null
				|| !ReportDataSourceFactory.getAllDataSourceNames().contains(dataSourceName)) {
			return false;
		}
		// The context is used only for the digital data sources, so it may be null for others.
		if (DIGITAL_DATA_SOURCES.contains(dataSourceName)) {
			return context.isSocialEnabled();
		}
		return true;
	}

	/** A contact (CRM) field of the data sources. */
	public static boolean isCRMField(RepFieldDef field) {
		return field.getName() != null && field.getName().startsWith("crm_data_");
	}

	/** A custom call field (call variable) of the data sources. */
	public static boolean isCCFField(RepFieldDef field) {
		return field.getName() != null && field.getName().startsWith(ReportContext.CUSTOM_CALL_FIELD_PREFIX);
	}

	/** The file name of a recording of the domain, as its recording record holds it. */
	public static String getRecordingFilename(long domainId, RecordingTable recordingTable, long recordingId)
			throws FinderException {
		// findById throws FinderException when there is no such recording.
		RecordingValue recording = recordingTable.findById(recordingId);
		return recording.getFilename();
	}

	/**
	 * The time zones offered for a domain, as Windows lists them: the zone id (Region/City) to a
	 * label with the standard offset, e.g. "(GMT-08:00) Pacific Standard Time (Los Angeles)".
	 */
	public static HashMap<String, String> getWindowsTimeZones() {
		HashMap<String, String> result = new HashMap<>();
		for (String id : TimeZone.getAvailableIDs()) {
			int slash = id.indexOf('/');
			// Skips ids without a region prefix, such as "UTC", and the Etc/ and SystemV/ aliases.
			if (slash <= 0 || id.startsWith("Etc/") || id.startsWith("SystemV/")) {
				continue;
			}
			TimeZone tz = TimeZone.getTimeZone(id);
			// The raw offset ignores daylight saving; the sign is kept apart so -12,600,000 ms
			// gives "(GMT-03:30)" rather than negative minutes.
			int minutes = Math.abs(tz.getRawOffset()) / 60000;
			String offset = String.format("(GMT%s%02d:%02d)", tz.getRawOffset() < 0 ? "-" : "+", minutes / 60, minutes % 60);
			// The last segment names the city, e.g. "America/Argentina/Buenos_Aires" gives "Buenos
			// Aires".
			String city = id.substring(id.lastIndexOf('/') + 1).replace('_', ' ');
			// The label always uses the US English standard name, whatever the user's locale.
			result.put(id, offset + " " + tz.getDisplayName(false, TimeZone.LONG, Locale.US) + " (" + city + ")");
		}
		return result;
	}
}
