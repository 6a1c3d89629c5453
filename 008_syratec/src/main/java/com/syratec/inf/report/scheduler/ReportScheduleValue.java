/*
 * Holds a report schedule: the generic schedule fields from the base class plus report settings
 * (output format, report time zone, email destination, mail and FTP transfer flags, run hours and
 * minute, row limit, list update parameters) and the report definition itself. The constructor
 * taking an AppScheduleValue reads these settings from its params string through
 * ScheduleProperties and deserializes the definition from its data XML. getAppScheduleValue writes
 * them back with the same keys and class list, so the two must change together. The copy
 * constructor backs clone. calculateNextRunDate and the hourly description both use hoursOfDay and
 * minutes.
 */
package com.syratec.inf.report.scheduler;

import com.syratec.inf.interfaces.AppScheduleValue;
import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.ReportDefImpl;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportFormats;
import com.syratec.inf.report.interfaces.TimeCriteria;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;
import com.syratec.inf.report.util.XMLSerializer;
import com.syratec.scheduler.AppType;
import com.syratec.scheduler.BaseScheduleValue;
import com.syratec.scheduler.ScheduleProperties;
import com.syratec.util.DateUtils;
import com.syratec.util.PeriodType;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.jboss.logging.Logger;

public class ReportScheduleValue extends BaseScheduleValue implements Serializable {
	private static final Logger log = Logger.getLogger(ReportScheduleValue.class);

	private ReportDefinitionValue reportDefinition;
	private String reportTimeZone;
	private ReportFormats reportFormat;
	private String destinationEmail;
	/**
	 * Boxed flags stay null until set or loaded.
	 */
	private Boolean mailsTransferEnabled = null;
	private Boolean ftpTransferEnabled = null;
	/**
	 * Null means no hours chosen; getHoursOfDay turns null into an empty set.
	 */
	private Set<Integer> hoursOfDay = null;
	private int minutes;
	private ListUpdateParameters listUpdateParams = null;
	private int rowsLimit;
	/**
	 * Transient, so it is not serialized; getLocalizer falls back to a new ReportLocalizer when it
	 * is null.
	 */
	private transient ReportLocalizer localizer;

	public ReportScheduleValue() {
		super();
		setAppScheduleType(AppType.REPORTS);
	}

	public ReportScheduleValue(AppScheduleValue v) throws Exception {
		super(v);
		// super(v) takes the type from v, so a schedule of any other application type is rejected
		// here.
		if(getAppScheduleType() != AppType.REPORTS) {
			throw new Exception("Report scheduler: unknown schedule type "+getAppScheduleType());
		}

		ScheduleProperties p = new ScheduleProperties(v.getParams());

		reportTimeZone = p.getString("reportTimeZone");
		reportFormat = p.getEnum(ReportFormats.class, "reportFormat");
		destinationEmail = p.getString("destinationEmail");
		// Absent keys default to mail on and FTP off.
		mailsTransferEnabled = p.getBoolean("mailsTransferEnabled", true);
		ftpTransferEnabled = p.getBoolean("ftpTransferEnabled", false);
		hoursOfDay = p.getIntSet("hoursOfDay", true);

		// The key is "runAtMinute" but the value goes into minutes; an absent key gives 0.
		minutes = p.getInteger("runAtMinute", 0);
		rowsLimit = p.getInteger("rowsLimit", 0);
		listUpdateParams = ListUpdateParameters.getListUpdateParameters(p.getString("listUpdateParameter"));

		// A next run time of 0 disables the schedule on load.
		if(getNextRunTime() == 0) {
			setEnabled(false);
		}

		reportDefinition = null;
		try {
			// This class list must match the one in getAppScheduleValue. Any failure, including a
			// definition without a def, is rethrown with a fixed message.
			reportDefinition = (ReportDefinitionValue) XMLSerializer.fromXML(v.getData(),
				new Class[]{ReportDefinitionValue.class, TimeCriteria.class, ArrayList.class});
			reportDefinition.getDef().setFolderId(null);
		} catch(Exception e) {
			throw new Exception("Cannot deserialize report");
		}
	}

	@Override
	public ReportScheduleValue clone() {
		// Copies through the copy constructor instead of super.clone.
		return new ReportScheduleValue(this);
	}

	public ReportScheduleValue(ReportScheduleValue v) {
		super(v);
		reportTimeZone = v.reportTimeZone;
		reportFormat = v.reportFormat;
		destinationEmail = v.destinationEmail;
		mailsTransferEnabled = v.mailsTransferEnabled;
		ftpTransferEnabled = v.ftpTransferEnabled;
		// The definition and list update parameters are shared by reference. hoursOfDay gets a new
		// set, which is empty, never null, because getHoursOfDay maps null to an empty set.
		reportDefinition = v.reportDefinition;
		this.hoursOfDay = new HashSet<Integer>();
		this.hoursOfDay.addAll(v.getHoursOfDay());
		this.minutes = v.minutes;
		this.listUpdateParams = v.listUpdateParams;
		this.rowsLimit = v.rowsLimit;
	}

	@Override
	public AppScheduleValue getAppScheduleValue() throws Exception {
		AppScheduleValue v = super.getAppScheduleValue();

		// Starts from the base params so base keys are kept, and report keys are added or
		// replaced.
		ScheduleProperties p = new ScheduleProperties(v.getParams());

		p.setString("reportTimeZone", reportTimeZone);
		p.setEnum("reportFormat", reportFormat);
		p.setString("destinationEmail", destinationEmail);
		p.setBoolean("mailsTransferEnabled", mailsTransferEnabled);
		p.setBoolean("ftpTransferEnabled", ftpTransferEnabled);
		p.setIntSet("hoursOfDay", hoursOfDay);
		p.setInteger("runAtMinute", minutes);
		p.setInteger("rowsLimit", rowsLimit);
		// Stored as toString and read back through ListUpdateParameters.getListUpdateParameters.
		p.setString("listUpdateParameter", listUpdateParams == null ? null : listUpdateParams.toString());
		v.setParams(p.toString());

		try {
			// A missing definition is stored as null data.
			if(reportDefinition == null) {
				v.setData(null);
			} else {
				v.setData(XMLSerializer.toXML(reportDefinition,
					new Class[]{ReportDefinitionValue.class, TimeCriteria.class, ArrayList.class}, false));
			}
		} catch(JAXBException e) {
			throw new Exception("Cannot serialize report");
		}

		return v;
	}

	@Override
	public String getScheduleDetailsDescription(ReportLocalizer localizer) {
		// Only hourly schedules get this custom text; every other period uses the base
		// description.
		if(getPeriodType() != PeriodType.HOURLY) {
			return super.getScheduleDetailsDescription(localizer);
		}

		StringBuilder buf = new StringBuilder(150);

		DateFormat timeFormat = new SimpleDateFormat(localizer.getValue(ReportKeys.SCHEDULER_TIME_FORMAT));
		DateFormat dayFormat = new SimpleDateFormat(localizer.getValue(ReportKeys.SCHEDULER_DAY_FORMAT));

		buf.append(localizer.getValue(ReportKeys.SCHEDULER_RUN_AT) + " ");
		boolean first = true;
		if(hoursOfDay != null) {
			// Walking 0 to 23 prints the hours in ascending order whatever the set's order, and
			// ignores values outside that range.
			for(int i = 0; i < 24; i++) {
				if(hoursOfDay.contains(i)) {
					if(!first) {
						buf.append(", ");
					} else {
						first = false;
					}
					// Formats a time of day as milliseconds from the epoch in GMT. For example,
					// hour 9 and minute 30 give (9*60+30)*60*1000 = 34,200,000, which prints as
					// 09:30 in the time format. The schedule time zone is named after the list.
					buf.append(DateUtils.format("GMT", timeFormat, (i * 60 + getMinutes()) * 60 * 1000));
				}
			}
		}

		buf.append(" (");
		buf.append(localizer.getLocalizedTimezone(getScheduleTimeZone()));
		buf.append(")");
		buf.append(" " + localizer.getValue(ReportKeys.SCHEDULER_FROM) + " ");
		// Start and end dates are formatted in the schedule time zone.
		buf.append(DateUtils.format(getScheduleTimeZone(), dayFormat, getStartDate()));
		buf.append(" " + localizer.getValue(ReportKeys.SCHEDULER_TO) + " ");
		buf.append(DateUtils.format(getScheduleTimeZone(), dayFormat, getEndDate()));

		return buf.toString();
	}

	public String getDestinationEmail() {
		return destinationEmail;
	}

	public void setDestinationEmail(String destinationEmail) {
		this.destinationEmail = destinationEmail;
	}

	public Boolean getMailsTransferEnabled() {
		return mailsTransferEnabled;
	}

	public void setMailsTransferEnabled(Boolean mailsTransferEnabled) {
		this.mailsTransferEnabled = mailsTransferEnabled;
	}

	public Boolean getFtpTransferEnabled() {
		return ftpTransferEnabled;
	}

	public void setFtpTransferEnabled(Boolean ftpTransferEnabled) {
		this.ftpTransferEnabled = ftpTransferEnabled;
	}

	public ReportDefinitionValue getReportDefinition() {
		return reportDefinition;
	}

	public void setReportDefinition(ReportDefinitionValue reportDefinition) {
		this.reportDefinition = reportDefinition;
	}

	/**
	 * Requires a definition to be set; reportIdentification checks this first through
	 * isScheduleValid.
	 */
	public ReportDefImpl getReportDef() {
		return reportDefinition.getDef();
	}

	public ReportFormats getReportFormat() {
		return reportFormat;
	}

	public void setReportFormat(ReportFormats reportFormat) {
		this.reportFormat = reportFormat;
	}

	public String getReportTimeZone() {
		return reportTimeZone;
	}

	public void setReportTimeZone(String reportTimeZone) {
		this.reportTimeZone = reportTimeZone;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public Set<Integer> getHoursOfDay() {
		// Returns the live set when one exists. When the field is null, the returned set is fresh,
		// and additions to it are not kept.
		return hoursOfDay == null ? new HashSet<>() : hoursOfDay;
	}

	public void setHoursOfDay(Set<Integer> hoursOfDay) {
		this.hoursOfDay = hoursOfDay;
	}

	public ListUpdateParameters getListUpdateParameters() {
		return listUpdateParams;
	}

	public void setListUpdateParameters(ListUpdateParameters listUpdateParams) {
		this.listUpdateParams = listUpdateParams;
		//enable Mail transfer and disable Ftp transfer
		if(listUpdateParams != null) {
			this.setMailsTransferEnabled(true);
			this.setFtpTransferEnabled(false);
		}
	}

	public int getRowsLimit() {
		return rowsLimit;
	}

	public void setRowsLimit(int limit) {
		this.rowsLimit = limit;
	}

	@Override
	public Long calculateNextRunDate() {
		Long result = DateUtils.calculateNextDate(getStartDate(), getEndDate(), this.getPeriodType(),
			getDaysOfWeek(), getHoursOfDay(), getScheduleTimeZone(),
			getMinutes(), DateUtils.getCalendar(getScheduleTimeZone()));

		// A null result from DateUtils means no further run and becomes 0L, the value the loading
		// constructor treats as disabled.
		return result == null ? 0L : result.longValue();
	}

	public void setLocalizer(ReportLocalizer localizer) {
		this.localizer = localizer;
	}

	public ReportLocalizer getLocalizer() {
		return localizer == null ? new ReportLocalizer() : localizer;
	}

	/**
	 * Overloads Object.equals rather than overriding it, so it applies only when both sides are
	 * typed as ReportScheduleValue. It compares only the listed fields, not format, definition,
	 * hours or row limit.
	 */
	public boolean equals(ReportScheduleValue other) {
		if(this == other) {
			return true;
		}
		if(this.getEnabled() != other.getEnabled() || this.getFtpTransferEnabled() != other.getFtpTransferEnabled() ||
			this.getMailsTransferEnabled() != other.getMailsTransferEnabled() || this.getShared() != other.getShared() ||
			!Objects.equals(this.getDestinationEmail(), other.getDestinationEmail()) || this.getEndDate() != other.getEndDate() ||
			this.getMinutes() != other.getMinutes() || !Objects.equals(this.getScheduleTimeZone(), other.getScheduleTimeZone()) ||
			this.getLastRunTime() != other.getLastRunTime()
			) {
			return false;
		}
		return true;
	}

	// check fields required for regular report scheduling
	boolean isScheduleValid() {
		// Only logs and returns false; the messages mention disabling, but this method disables
		// nothing.
		if(this.getUser() == null) {
			log.error("Scheduled report(" + getId() + ") has no user. Disabling the schedule.");
			return false;
		}
		if(this.getReportDefinition() == null) {
			log.error("Scheduled report(" + getId() + ") has no definition. Disabling the schedule.");
			return false;
		}
		return true;
	}

	// returns short description of the report
	String reportIdentification() {
		// Validation comes first, so getReportDef and getUser are only dereferenced when both are
		// present.
		if(isScheduleValid()) {
			return "report " + this.getReportDef().getName() + " for user " + this.getUser().getName() + "(" + this.getUser().getId() + ")";
		}
		return "!invalid report: missing user or definition parameters!";
	}

}
