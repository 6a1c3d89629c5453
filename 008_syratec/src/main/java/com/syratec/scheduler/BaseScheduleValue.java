/*
 * Holds a general, serializable schedule model shared by applications: identity and state fields
 * plus recurrence settings (enabled flag, weekdays, start and end dates, period, time zone), a
 * last-run time, an error count and a bounded execution history. One constructor and
 * getAppScheduleValue convert it to and from AppScheduleValue, carrying the recurrence settings,
 * last run, error count and history inside the params string through ScheduleProperties. The
 * enabled and next-run setters also move the status between DISABLED and SCHEDULED. The time zone
 * is shared by the localized description, the next-run calculation and the history timestamps.
 */
package com.syratec.scheduler;

import com.syratec.inf.interfaces.AppScheduleValue;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;
import com.syratec.util.DateUtils;
import com.syratec.util.DayOfWeek;
import com.syratec.util.PeriodType;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 
 * General Representation of the Schedule for all applications
 * 
 */
public class BaseScheduleValue implements Serializable {
    private Long id = null;
    private String name = null;
    private AppType appScheduleType = null;
    private ScheduleStatus appScheduleStatus = ScheduleStatus.CREATED;
    private Boolean shared = Boolean.TRUE;
    /**
     * 0 means no next run; calculateNextRunDate also returns 0 when no date can be computed.
     */
    private long nextRunTime = 0L;
    private long lastRunTime = 0L;
    private int errorCount = 0;

    private Long partitionId = null;
    private UserKeyValue user = null;

    private Boolean enabled = null; /* null means not defined */
    private Set<DayOfWeek> daysOfWeek = null;
    /**
     * Holds both the first day of the schedule and, through its time of day, the run time shown in
     * the description.
     */
    private long startDate;
    private long endDate;
    private PeriodType periodType = PeriodType.WEEKLY;
    private String scheduleTimeZone = "";
    /**
     * Oldest entry first and newest last, with an optional ". . ." marker at the front after old
     * entries are dropped.
     */
    private ArrayList<String> executionHistory = null;

    public String getScheduleDetailsDescription(ReportLocalizer re) {

	StringBuilder buf = new StringBuilder(150);
	DateFormat timeFormat = new SimpleDateFormat(re.getValue(ReportKeys.SCHEDULER_TIME_FORMAT), re.getLocale());
	DateFormat dayFormat = new SimpleDateFormat(re.getValue(ReportKeys.SCHEDULER_DAY_FORMAT), re.getLocale());

	buf.append(re.getValue(ReportKeys.SCHEDULER_RUN) + " ");

	boolean first = true;
	// Only DAILY, WEEKLY and MONTHLY add a period phrase; any other value adds nothing here.
	switch (getPeriodType()) {
	case DAILY:
	    buf.append(" " + re.getValue(ReportKeys.SCHEDULER_EVERY_DAY) + " ");
	    break;
	case WEEKLY:
	    buf.append(" " + re.getValue(ReportKeys.SCHEDULER_EVERY) + " ");
	    if (daysOfWeek != null) {
		first = true;
		// Days are listed in the enum's declaration order, whatever order the set iterates in; an
		// empty set lists no days at all.
		for (DayOfWeek dow : DayOfWeek.values()) {
		    if (daysOfWeek.contains(dow)) {
			if (!first)
			    buf.append(",");
			else
			    first = false;
			buf.append(dow.getLocalizedShortTitle(re.getLocale()));
			buf.append(" ");
		    }
		}
	    } else {
		// A null set, unlike an empty one, prints the generic day word.
		buf.append(re.getValue(ReportKeys.SCHEDULER_DAY) + " ");
	    }
	    break;
	case MONTHLY:
	    buf.append(" " + re.getValue(ReportKeys.SCHEDULER_EVERY_MONTH) + " ");
	    break;
	}
	buf.append(" " + re.getValue(ReportKeys.SCHEDULER_FROM) + " ");
	buf.append(DateUtils.format(getScheduleTimeZone(), dayFormat, startDate));
	buf.append(" " + re.getValue(ReportKeys.SCHEDULER_TO) + " ");
	buf.append(DateUtils.format(getScheduleTimeZone(), dayFormat, endDate));
	buf.append(" " + re.getValue(ReportKeys.SCHEDULER_AT) + " ");
	// The time of day comes from startDate, formatted in the schedule's time zone.
	buf.append(DateUtils.format(getScheduleTimeZone(), timeFormat, startDate));
	buf.append(" (");
	buf.append(re.getLocalizedTimezone(getScheduleTimeZone()));
	buf.append(")");

	return buf.toString();
    }

    public BaseScheduleValue(BaseScheduleValue value) {
	id = value.getId();
	name = value.getName();
	appScheduleType = value.getAppScheduleType();
	appScheduleStatus = value.getAppScheduleStatus();
	shared = value.getShared();
	nextRunTime = value.getNextRunTime();
	lastRunTime = value.getLastRunTime();
	partitionId = value.getPartitionId();
	user = value.getUser();
	enabled = value.getEnabled();
	// The weekday set is copied into a new HashSet, so changing the copy's set leaves the source
	// unchanged.
	daysOfWeek = value.getDaysOfWeek() == null ? null : new HashSet<DayOfWeek>(value.getDaysOfWeek());
	startDate = value.getStartDate();
	endDate = value.getEndDate();
	periodType = value.getPeriodType();
	executionHistory = value.getExecutionHistory();
	scheduleTimeZone = value.getScheduleTimeZone();
	errorCount = value.getErrorCount();
    }

    public BaseScheduleValue(AppScheduleValue value) throws Exception {
	id = value.getId();
	name = value.getName();
	appScheduleType = AppType.getByNumber(value.getAppScheduleTypeId());
	appScheduleStatus = ScheduleStatus.getByNumber(value.getStatus());
	shared = value.getShared();
	// A null shared flag from storage becomes true, the same as the field default.
	if (shared == null) {
	    shared = true;
	}
	nextRunTime = value.getNextRunTime();
	partitionId = value.getPartitionId();
	user = value.getUser();

	// Everything beyond the bean's own columns is read from the params string by key.
	ScheduleProperties p = new ScheduleProperties(value.getParams());
	enabled = p.getBoolean("enabled");
	daysOfWeek = p.getEnumSet(DayOfWeek.class, "daysOfWeek", true);
	startDate = p.getLong("startDate");
	endDate = p.getLong("endDate");
	// A missing period type defaults to WEEKLY, while lastRunTime and errorCount default to 0.
	periodType = p.getEnum(PeriodType.class, "periodType", PeriodType.WEEKLY);

	lastRunTime = p.getLong("lastRunTime", 0L);
	scheduleTimeZone = p.getString("scheduleTimeZone");

	// After this constructor the history list is never null; it is empty when the params string
	// holds no history.
	executionHistory = new ArrayList<String>();
	errorCount = p.getInteger("errorCount", 0);
	String history = p.getString("executionHistory");
	if (history != null && history.length() > 0) {
	    // History in <String> collection is separated with character '\n'
	    char separator = '\n';
	    StringTokenizer t = new StringTokenizer(history, "" + separator);
	    while (t.hasMoreTokens()) {
		String item = t.nextToken();
		// Empty tokens are skipped, so blank lines in stored history are dropped on load.
		if (item != null && item.length() > 0)
		    executionHistory.add(item);
	    }
	}
    }

    public AppScheduleValue getAppScheduleValue() throws Exception {
	AppScheduleValue value = new AppScheduleValue();
	value.setId(id);
	value.setName(name);
	// appScheduleType must be set here, or the number() call throws; a null status, in contrast,
	// is stored as 0.
	value.setAppScheduleTypeId(appScheduleType.number());
	value.setStatus(appScheduleStatus != null ? appScheduleStatus.number() : 0L);
	value.setShared(shared);
	value.setNextRunTime(nextRunTime);
	value.setPartitionId(partitionId);
	value.setUser(user);

	ScheduleProperties p = new ScheduleProperties((String) null);
	p.setBoolean("enabled", enabled);
	p.setEnumSet("daysOfWeek", daysOfWeek);
	p.setLong("startDate", startDate);
	p.setLong("endDate", endDate);
	p.setEnum("periodType", periodType);

	p.setLong("lastRunTime", lastRunTime);
	p.setString("scheduleTimeZone", scheduleTimeZone);

	StringBuilder buf = new StringBuilder();
	// Items are joined with '\n'; for example ["a","b"] is stored as "a\nb". An item that itself
	// contains '\n' reloads as several items.
	if (executionHistory != null) {
	    // History in <String> collection is separated with character '\n'
	    char separator = '\n';

	    Iterator<String> i = executionHistory.iterator();
	    while (i.hasNext()) {
		if (buf.length() > 0)
		    buf.append(separator);
		String item = i.next();
		buf.append(item);

	    }
	}
	p.setString("executionHistory", buf.toString());
	p.setInteger("errorCount", errorCount);

	value.setParams(p.toString());

	return value;
    }

    public Set<DayOfWeek> getDaysOfWeek() {
	return daysOfWeek;
    }

    public void setDaysOfWeek(Set<DayOfWeek> daysOfWeek) {
	this.daysOfWeek = daysOfWeek;
    }

    public Boolean getEnabled() {
	return enabled;
    }

    public void setEnabled(Boolean enabled) {
	this.enabled = enabled;
	// Disabling forces status DISABLED, but enabling does not change the status; it returns to
	// SCHEDULED only through setNextRunTime.
	if (!enabled) {
	    appScheduleStatus = ScheduleStatus.DISABLED;
	}
    }

    public long getEndDate() {
	return endDate;
    }

    public void setEndDate(long endDate) {
	this.endDate = endDate;
    }

    public PeriodType getPeriodType() {
	return periodType;
    }

    public void setPeriodType(PeriodType periodType) {
	this.periodType = periodType;
    }

    /**
     * The run time is not stored separately; it is the start date.
     */
    public long getRunAt() {
	return startDate;
    }

    public void setRunAt(long runAt) {
    }

    public long getStartDate() {
	return startDate;
    }

    public void setStartDate(long startDate) {
	this.startDate = startDate;
    }

    public BaseScheduleValue() {
    }

    public ScheduleStatus getAppScheduleStatus() {
	return appScheduleStatus;
    }

    public void setAppScheduleStatus(ScheduleStatus appScheduleStatus) {
	this.appScheduleStatus = appScheduleStatus;
    }

    public AppType getAppScheduleType() {
	return appScheduleType;
    }

    public void setAppScheduleType(AppType appScheduleType) {
	this.appScheduleType = appScheduleType;
    }

    public Long getId() {
	return id;
    }

    public void setId(Long id) {
	this.id = id;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public long getNextRunTime() {
	return nextRunTime;
    }

    public void setNextRunTime(long nextRunTime) {
	this.nextRunTime = nextRunTime;
	// Re-enables the status only when all three hold: a non-zero time, enabled exactly TRUE, and
	// the current status DISABLED.
	if (nextRunTime != 0 && Boolean.TRUE.equals(enabled) && appScheduleStatus == ScheduleStatus.DISABLED) {
	    appScheduleStatus = ScheduleStatus.SCHEDULED;
	}
    }

    public Long getPartitionId() {
	return partitionId;
    }

    public void setPartitionId(Long partitionId) {
	this.partitionId = partitionId;
    }

    public Boolean getShared() {
	return shared;
    }

    public void setShared(Boolean shared) {
	this.shared = shared;
    }

    public UserKeyValue getUser() {
	return user;
    }

    public void setUser(UserKeyValue user) {
	this.user = user;
    }

    public ArrayList<String> getExecutionHistory() {
	return executionHistory;
    }

    public void setExecutionHistory(ArrayList<String> executionHistory) {
	this.executionHistory = executionHistory;
    }

    public String getScheduleTimeZone() {
	return scheduleTimeZone;
    }

    public void setScheduleTimeZone(String scheduleTimeZone) {
	this.scheduleTimeZone = scheduleTimeZone;
    }

    protected Calendar getCalendar() {
	return DateUtils.getCalendar(getScheduleTimeZone());
    }

    public Long calculateNextRunDate() {

	// Computes from the start and end dates, the period, the weekdays and the time zone; a null
	// result becomes 0, the value that means no next run.
	Long result = DateUtils.calculateNextDate(getStartDate(), getEndDate(), getPeriodType(), getDaysOfWeek(),
		getScheduleTimeZone());
	return result != null ? result : 0l;
    }

    public long getLastRunTime() {
	return lastRunTime;
    }

    public void setLastRunTime(long lastRunTime) {
	this.lastRunTime = lastRunTime;
    }

    public int getErrorCount() {
	return errorCount;
    }

    public void setErrorCount(int errorCount) {
	this.errorCount = errorCount;
    }

    public void addHistoryLine(String msg, DateFormat timeFormat) {
	final String ELLIPSIS = ". . .";

	if (executionHistory == null)
	    executionHistory = new ArrayList<String>();

	// The timestamp is the current time, formatted in the schedule's time zone with the caller's
	// format.
	String timestamp = DateUtils.format(getScheduleTimeZone(), timeFormat, System.currentTimeMillis());
	boolean truncated = false;
	// A leading marker is removed first, so it is not counted as an entry and is re-added only if
	// dropping happens again below.
	if (executionHistory.size() > 1) {
	    if (ELLIPSIS.equals(executionHistory.get(0))) {
		executionHistory.remove(0);
	    }
	}

	// keep at most 20 entries, marking dropped ones with a leading ellipsis
	while (executionHistory.size() >= 20) {
	    // Worked case: a list holding the marker plus 20 lines loses the marker (20 left), drops
	    // the oldest line (19), gets the marker back (20) and gains the new line (21), so a full
	    // list stays at 21 items.
	    executionHistory.remove(0);
	    truncated = true;
	}
	if (truncated) {
	    executionHistory.add(0, ELLIPSIS);
	}
	// The new line always goes at the end as "timestamp message".
	executionHistory.add(timestamp + " " + msg);
    }
}
